/*
 * Shows the signed-in user's stored name, email and mobile, and links out to the about, terms and
 * privacy pages, feedback, sharing and rating through AppUtils. Each profile value is read once
 * from SessionManger when the view is created, and the app name is shown in place of an empty
 * value. Logout asks for confirmation first, then wipes all session data and starts LoginActivity
 * in a cleared task.
 */
package com.pelrilio.clickearnmoney.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrilio.clickearnmoney.R;
import com.pelrilio.clickearnmoney.activities.LoginActivity;
import com.pelrilio.clickearnmoney.utils.AppUtils;
import com.pelrilio.clickearnmoney.utils.SessionManger;

public class Profile extends Fragment implements View.OnClickListener{
     LinearLayout aboutUs;
     LinearLayout logout,privacy_policy,terms_conditions,feedbackLL,shareLL,rateusLL;
     SessionManger sessionManger;
     TextView userProfileName,userProfileEmail,userProfileMobile;
     String userName,userEmail,userMobile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null root, the layout params of the XML root are not resolved against a parent
        // container.
        View mprofileView = inflater.inflate(R.layout.profile, null,false);

        sessionManger = new SessionManger(getContext());

        aboutUs = mprofileView.findViewById(R.id.aboutUs);
        logout = mprofileView.findViewById(R.id.logout);
        privacy_policy = mprofileView.findViewById(R.id.privacy_policy);
        terms_conditions = mprofileView.findViewById(R.id.terms_conditions);
        feedbackLL = mprofileView.findViewById(R.id.feedbackLL);

        shareLL = mprofileView.findViewById(R.id.shareLL);

        userProfileName = mprofileView.findViewById(R.id.userProfileName);
        userProfileEmail = mprofileView.findViewById(R.id.userProfileEmail);
        userProfileMobile = mprofileView.findViewById(R.id.userProfileMobile);

        rateusLL = mprofileView.findViewById(R.id.rateUsLL);

        // The values are read only here, so later changes appear only after the view is recreated.
        userName = sessionManger.getStoredValue(getContext().getResources().getString(R.string.user_name));
        userEmail = sessionManger.getStoredValue(getContext().getResources().getString(R.string.user_email));
        userMobile = sessionManger.getStoredValue(getContext().getResources().getString(R.string.user_mobile));


        // Example: an empty stored name shows the app_name string instead. Each stored value must
        // be non-null, because equalsIgnoreCase is called on it.
        userProfileName.setText(userName.equalsIgnoreCase("")?getContext().getResources().getString(R.string.app_name):userName);
        userProfileEmail.setText(userEmail.equalsIgnoreCase("")?getContext().getResources().getString(R.string.app_name):userEmail);
        userProfileMobile.setText(userMobile.equalsIgnoreCase("")?getContext().getResources().getString(R.string.app_name):userMobile);

        aboutUs.setOnClickListener(this);
        logout.setOnClickListener(this);
        shareLL.setOnClickListener(this);
        rateusLL.setOnClickListener(this);
        feedbackLL.setOnClickListener(this);
        terms_conditions.setOnClickListener(this);
        privacy_policy.setOnClickListener(this);

        return mprofileView;
    }



    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.aboutUs:
                // The null check skips the browser call when the fragment is no longer attached to
                // an activity.
                if (getActivity() != null)
                    AppUtils.openBrowser(getActivity(), getActivity().getResources().getString(R.string.aboutus_url));
                break;
            case R.id.logout:
                LogoutAlert();
                break;
            case R.id.terms_conditions:
                if (getActivity() != null)
                    AppUtils.openBrowser(getActivity(), getActivity().getResources().getString(R.string.terms_conditions_url));
                break;
            case R.id.privacy_policy:
                if (getActivity() != null)
                    AppUtils.openBrowser(getActivity(), getActivity().getResources().getString(R.string.privacy_policy_url));
                break;
            case R.id.feedbackLL:
                // The feedback goes to the address in the contactus_email resource, and
                // AppUtils.sendFeedBack builds the message.
                AppUtils.sendFeedBack(getContext(), getContext().getResources().getString(R.string.contactus_email));
                break;
            case R.id.shareLL:
                AppUtils.shareRewardsApp(getContext());
                break;
            case R.id.rateUsLL:
                AppUtils.rateRewardsApp(getContext());
                break;
        }
    }

    /**
     * Builds a cancelable confirmation dialog. Only the Yes button acts, while No or a tap outside
     * simply closes the dialog.
     */
    public void LogoutAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle("Logout");
        builder.setMessage("Are you sure you want to logout .?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The session data is wiped before LoginActivity starts, so no stored auth
                        // token or profile value carries over.
                        sessionManger.wipeOffAllData();

                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        // The new-task and clear-task flags, together with finish(), leave only
                        // LoginActivity in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();

                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    // The listener is empty, and the dialog dismisses itself when the button is
                    // pressed.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }
}
