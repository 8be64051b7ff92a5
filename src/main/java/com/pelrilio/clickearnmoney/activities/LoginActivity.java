/*
 * Hosts the login, sign-up and forgot-password screens in one container, and the fragments switch
 * among them through the ILoginListener replaceFragment(int) callback. FragmentState records the
 * screen shown (0 login, 1 sign-up, 2 forgot password). It is saved across recreation, decides
 * what Back does, and controls whether onStart rebuilds the login screen.
 */
package com.pelrilio.clickearnmoney.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.pelrilio.clickearnmoney.R;
import com.pelrilio.clickearnmoney.fragments.ForgetPass_Frag;
import com.pelrilio.clickearnmoney.fragments.LoginFrag;
import com.pelrilio.clickearnmoney.fragments.SingUpFrag;
import com.pelrilio.clickearnmoney.interfaces.ILoginListener;

public class LoginActivity extends AppCompatActivity implements ILoginListener {

    public TextView containerPageName, containerPageNumber, containerPageDesc;
    private Context mContext = this;
    private final String TAG = LoginActivity.class.getSimpleName();

    private int FragmentState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        FragmentState = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the activity on the login form resets the header texts and shows LoginFrag
        // again; sign-up and forgot-password are kept as they were.
        if (FragmentState == 0)
            initViews();
    }

    private void initViews() {

        containerPageName = findViewById(R.id.containerPageName);
        containerPageNumber = findViewById(R.id.containerPageNumber);
        containerPageDesc = findViewById(R.id.containerPageDesc);

        containerPageName.setText(mContext.getResources().getString(R.string.login));
        containerPageNumber.setText(mContext.getResources().getString(R.string.pageNumber_1));
        containerPageDesc.setText(mContext.getResources().getString(R.string.enter_credentials));

        replaceFragment(new LoginFrag());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("FragmentState", FragmentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onStart, and onCreate has already reset the state to
        // 0. So on recreation LoginFrag and the login headers are set first. A saved 1 then swaps
        // in SingUpFrag, and any other non-zero value swaps in ForgetPass_Frag.
        int State = savedInstanceState.getInt("FragmentState");

        if (State == 0){
            replaceFragment(new LoginFrag());
        }else {
            Fragment fragment = null;
            if (State == 1)
                fragment = new SingUpFrag();
            else
                fragment = new ForgetPass_Frag();

            replaceFragment(fragment);
            FragmentState = State == 1 ? 1 : 2;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from sign-up or forgot-password returns to the login form instead of closing the
        // activity.
        if (FragmentState != 0)
            replaceFragment(0);
        else
            super.onBackPressed();
    }

    @Override
    public void pageNumberListener() {

    }

    @Override
    public void replaceFragment(int index) {
        // Any index other than 0 or 1 shows ForgetPass_Frag and sets state 2. The header texts are
        // not changed here; only initViews sets them.
        if (index == 0){
            replaceFragment(new LoginFrag());
            FragmentState = 0;
        }else {
            replaceFragment(index == 1 ? new SingUpFrag() : new ForgetPass_Frag());
            FragmentState = index == 1 ? 1 : 2;
        }
    }

    public void replaceFragment(Fragment fragment){
        getSupportFragmentManager().beginTransaction().replace(R.id.Framecontainer, fragment).commit();
    }

}
