/*
 * Runs the sign-up screen: building the view opens the Google account picker, and the chosen
 * account's display name and email fill the header and the shared fields firstName, lastName and
 * mailID. The user can edit those three values in a dialog, or sign out to pick another account.
 * On submit, isvalidDetails checks the phone, password, names and email and converts the radio
 * label into the numeric gender that insertUser then sends. insertUser posts everything as JSON to
 * Constants.REGISTER through the fragment's Volley queue. A success reply hands control to the
 * host activity through ILoginListener.
 */
package com.pelrilio.clickearnmoney.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pelrilio.clickearnmoney.R;
import com.pelrilio.clickearnmoney.interfaces.ILoginListener;
import com.pelrilio.clickearnmoney.utils.AppUtils;
import com.pelrilio.clickearnmoney.utils.Constants;

import es.dmoral.toasty.Toasty;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SingUpFrag extends Fragment implements View.OnClickListener {

    FloatingActionButton profile_submit;
    FragmentManager fragmentManager;
    RequestQueue queue;
    RadioGroup gender_type;
    Calendar myCalendar = Calendar.getInstance();
    EditText phone_no, password;
    /**
     * Numeric gender sent to the server as a string, "1" for a label equal to "male" ignoring case
     * and "0" for anything else. Only isvalidDetails sets it, so it must run before insertUser.
     */
    int selectedGender = 1;
    View view;

    // date obj
    int selectedYear, selectedMonth, selectedDate;
    /**
     * Holds the visible text of the checked radio button, not an id, and starts as "Male" until
     * the check listener changes it.
     */
    String gender = "Male";

    LinearLayout mail_details_layout;
    private GoogleSignInClient mGoogleSignInClient;
    private String username = "", gmail = "";

    public static String commingFrom = "";
    ImageView edit_mail;
    String TAG = SingUpFrag.class.getSimpleName();
    TextView name_text, mail_text;

    /**
     * Shared state for the profile. updateUIWithDetails fills it from the Google account, the
     * details dialog overwrites it, and isvalidDetails and insertUser read it.
     */
    String firstName = "", lastName = "", mailID = "";

    public static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    private static final int REQUEST_ACCOUNT_PICKER = 1000;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.signup_frag, container, false);
        // initView finds every widget through the inflated view, so it must run after the inflate
        // above.
        initView();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue built in initView; a rebuilt view creates a fresh one.
        queue.stop();
    }

    private void initView() {
        profile_submit = view.findViewById(R.id.profile_submit);
        fragmentManager = getActivity().getSupportFragmentManager();

        edit_mail = view.findViewById(R.id.edit_mail);
        name_text = view.findViewById(R.id.name_text);
        mail_text = view.findViewById(R.id.mail_text);

        password = view.findViewById(R.id.password);
        phone_no = view.findViewById(R.id.phone_no);

        mail_details_layout = view.findViewById(R.id.mail_details_layout);
        gender_type = view.findViewById(R.id.gender_type);

        // toolbar

        TextView pageNumberView = getActivity().findViewById(R.id.containerPageNumber);
        TextView pageNameView = getActivity().findViewById(R.id.containerPageName);
        TextView pageDescView = getActivity().findViewById(R.id.containerPageDesc);

        // These header views live in the host activity's layout rather than this fragment's, so
        // that activity must contain them or these calls fail.
        pageNumberView.setText(getActivity().getResources().getString(R.string.pageNumber_2));
        pageNameView.setText(getActivity().getResources().getString(R.string.signup));
        pageDescView.setText(getActivity().getResources().getString(R.string.enter_signup));
        // A new request queue is created each time the view is built, and stopped with the view.
        queue = Volley.newRequestQueue(getActivity());
        // date one time
        Calendar c = Calendar.getInstance();
        // Today's date is stored once per view build. Calendar.MONTH is zero-based, so January is
        // stored as 0.
        selectedYear = c.get(Calendar.YEAR);
        selectedMonth = c.get(Calendar.MONTH);
        selectedDate = c.get(Calendar.DATE);

        // Opens the account picker on every view build, so returning to this screen asks for an
        // account again.
        getPersonalInfoFromGoogleAccount();
        // click listeners
        profile_submit.setOnClickListener(this);
        edit_mail.setOnClickListener(this);
        mail_details_layout.setOnClickListener(this);

        gender_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked id is looked up in the fragment view, and its label becomes gender.
                // isvalidDetails later compares that label, not the id.
                RadioButton rb = view.findViewById(i);

                gender = rb.getText().toString();
                Log.d("Gender", gender);
            }
        });
    }

    /**
     * Signs out first so the next picker does not reuse the cached account. The picker is
     * relaunched only from the completion callback, after sign-out has finished.
     */
    private void signOut() {
        mGoogleSignInClient.signOut().addOnCompleteListener(getActivity(),
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        getPersonalInfoFromGoogleAccount();
                    }
                });
    }

    /**
     * Stores the client in mGoogleSignInClient for signOut to use. The picker runs under request
     * code 9001, which onActivityResult matches.
     */
    public void getPersonalInfoFromGoogleAccount() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Started on the fragment, so the result is delivered to this fragment's onActivityResult.
        startActivityForResult(signInIntent, 9001);
    }

    private void startPickAccountIntet() {
        // Does nothing until getPersonalInfoFromGoogleAccount has created the client. The sign-out
        // here is not awaited before the new picker intent is built.
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 9001);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. A cancelled or failed pick arrives as a failed task,
        // which handleSignInResult catches as an ApiException.
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);

        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws the task's ApiException on failure. In that case the catch only
            // logs it, and the previously shown name and email stay.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateUIWithDetails(account);
            // Signed in successfully, show authenticated UI.
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            e.printStackTrace();

        }
    }

    /**
     * Splits the display name on single spaces and keeps only the first two words, so "Ann Lee
     * Smith" gives first "Ann" and last "Lee". A one-word name empties lastName, which fails
     * validation until the details dialog supplies one.
     */
    private void updateUIWithDetails(GoogleSignInAccount account) {
        name_text.setText(account.getDisplayName());
        mail_text.setText(account.getEmail());

        username = account.getDisplayName();
        mailID = account.getEmail();

        String[] nameSplit = username.split(" ");

        if (nameSplit.length > 1) {
            firstName = nameSplit[0].trim();
            lastName = nameSplit[1].trim();
        } else {
            firstName = nameSplit[0];
            lastName = "";
        }

        Log.d("name", account.getDisplayName());
        Log.d("email", account.getEmail());
    }

    private boolean isValidMobile(String phone) {
        // matches() requires the whole trimmed text to fit Android's general phone pattern, not
        // just a part of it.
        return Patterns.PHONE.matcher(phone).matches();

    }

    public void insertUser() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Keys come from string resources, so renaming a resource changes the JSON field. The
            // name is rebuilt from the two parts with one space, so "Ann" and "Lee" send "Ann
            // Lee".
            jsonObject.put(getActivity().getResources().getString(R.string.user_name), firstName + " " + lastName);
            jsonObject.put(getActivity().getResources().getString(R.string.user_email), mailID);
            jsonObject.put(getActivity().getResources().getString(R.string.user_mobile), phone_no.getText().toString().trim());
            jsonObject.put(getActivity().getResources().getString(R.string.user_password), password.getText().toString().trim());
            // Sends "1" or "0" as set by isvalidDetails, and status is always "1".
            jsonObject.put(getActivity().getResources().getString(R.string.user_gender), "" + selectedGender);
            jsonObject.put(getActivity().getResources().getString(R.string.user_profile_pic), "");
            jsonObject.put(getActivity().getResources().getString(R.string.user_status), "1");
            jsonObject.put("refered_user_id", "");
            // When AppUtils.getMacAddr returns an empty string, a fixed all-zero address is sent
            // in its place.
            jsonObject.put("mac_ip", AppUtils.getMacAddr().equalsIgnoreCase("") ? "00:00:00:00:00:00" : AppUtils.getMacAddr());
        } catch (Exception e) {
            e.getMessage();
        }

        // Volley delivers both listeners on the main thread, and they touch the UI directly.
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, Constants.REGISTER, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, response.toString());
                            // Registration counts as successful only when the status matches the
                            // success string and the code is "1", both compared
                            // case-insensitively. Any other reply shows the server's message. A
                            // missing key throws, and the catch shows the unknown-error toast.
                            if (response.getString(getActivity().getResources().getString(R.string.str_api_status)).
                                    equalsIgnoreCase(getActivity().getResources().getString(R.string.success)) &&
                                    response.getString(getContext().getResources().getString(R.string.str_api_code)).equalsIgnoreCase("1")) {
                                Toasty.success(getContext(), getContext().getResources().getString(R.string.signup_success)).show();
                                ((ILoginListener) getContext()).replaceFragment(0);
                            } else {
                                String message = response.getString(getContext().getResources().getString(R.string.str_api_message));
                                Toasty.error(getActivity(), message).show();
                            }
                        } catch (Exception e) {
                            e.getMessage();
                            if (isAdded()) Toasty.error(getContext(), getResources().getString(R.string.unknownerror)).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // No connection gives the no-internet toast. A server error with no response
                    // body gives the unknown-error toast, one with a body shows its message.
                    if (AppUtils.checkConnection(getContext())) {
                        Log.d(TAG, error + "");
                        if (error.networkResponse == null || error.networkResponse.data == null) {
                            Toasty.error(getContext(), getResources().getString(R.string.unknownerror)).show();
                        } else {
                            Toasty.error(getContext(), AppUtils.errorMessage(getContext(), new String(error.networkResponse.data))).show();
                        }
                    } else {
                        Toasty.error(getContext(), getResources().getString(R.string.nointernet)).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/json");
                return params;
            }

        };

        // The request runs on the fragment's queue, which onDestroyView stops.
        queue.add(getRequest);
    }

    /**
     * Opens a cancelable dialog prefilled with the current name and email. Submit copies the
     * trimmed values into the shared fields before checking them, so a failing submit still
     * overwrites them. Closing afterwards keeps those values, and isvalidDetails then rejects any
     * that are empty.
     */
    private void showProfileDetails() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.user_detals_dialog);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final EditText email_id, first_name, last_name;
        email_id = dialog.findViewById(R.id.email_id);
        first_name = dialog.findViewById(R.id.first_name);
        last_name = dialog.findViewById(R.id.last_name);

        email_id.setText(mailID);
        first_name.setText(firstName);
        last_name.setText(lastName);

        Button clear = dialog.findViewById(R.id.clear);
        Button submit = dialog.findViewById(R.id.submit);
        ImageView close_icon = dialog.findViewById(R.id.close);

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the dialog inputs; the shared fields change only on submit.
                email_id.setText("");
                first_name.setText("");
                last_name.setText("");
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mailID = email_id.getText().toString().trim();
                firstName = first_name.getText().toString().trim();
                lastName = last_name.getText().toString().trim();

                if (mailID.isEmpty()) {
                    email_id.setError("Please enter email id code");
                } else if (firstName.isEmpty()) {
                    first_name.setError("Please enter first name");
                } else if (lastName.isEmpty()) {
                    last_name.setError("Please enter last name");

                } else {
                    // set text
                    name_text.setText(firstName + " " + lastName);
                    mail_text.setText(mailID);
                    dialog.dismiss();

                }
            }
        });

        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Routes the three clickable views registered in initView.
        switch (view.getId()) {
            case R.id.profile_submit:
                // Nothing is sent unless every check passes, and isvalidDetails shows its own
                // toast on failure.
                if (isvalidDetails()) {
                    insertUser();
                }
                break;

            case R.id.edit_mail:
                // Changing the account goes through sign-out, which reopens the picker when it
                // completes.
                signOut();
                break;
            case R.id.mail_details_layout:
                showProfileDetails();
                break;
        }
    }

    /**
     * Also sets selectedGender as a side effect before validating. Checks run in the order phone,
     * password, first name, last name, email, and the first failure shows a long toast and returns
     * false. For example, a valid phone with a blank password shows "Please enter password", and
     * no request is made.
     */
    private boolean isvalidDetails() {

        if (gender.equalsIgnoreCase("male")) {
            selectedGender = 1;
        } else {
            selectedGender = 0;
        }

        if (!isValidMobile(phone_no.getText().toString().trim())) {
            showToast("Please enter valid phone number");
            return false;
        } else if (password.getText().toString().trim().isEmpty()) {
            showToast("Please enter password");
            return false;
        } else if (firstName.isEmpty()) {
            showToast("First name can not be empty");
            return false;
        } else if (lastName.isEmpty()) {
            showToast("Last name can not be empty");
            return false;
        } else if (mailID.isEmpty()) {
            showToast("Email id can not be empty");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the message as a long Android toast on the host activity.
     */
    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
