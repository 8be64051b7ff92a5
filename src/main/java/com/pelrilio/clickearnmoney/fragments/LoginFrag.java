/*
 * Handles the login screen. It validates the mobile number and password, posts them together with
 * the stored FCM token, and on success saves the auth token and opens Dashboard in a fresh task.
 * The register and forgot-password buttons ask the host activity to swap fragments through
 * ILoginListener, so the host must implement that interface. The host must also contain the
 * container header views that initViews fills. Every click first copies the field text into
 * userName and password, which the validation and request methods then read. A progress dialog
 * covers the request, and both Volley callbacks close it.
 */
package com.pelrilio.clickearnmoney.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.pelrilio.clickearnmoney.R;
import com.pelrilio.clickearnmoney.activities.Dashboard;
import com.pelrilio.clickearnmoney.interfaces.ILoginListener;
import com.pelrilio.clickearnmoney.utils.AppUtils;
import com.pelrilio.clickearnmoney.utils.Constants;
import com.pelrilio.clickearnmoney.utils.SessionManger;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginFrag extends Fragment implements View.OnClickListener {
    /**
     * The inflated root is kept so that initViews can find the child views after onCreateView.
     */
    View view;
    EditText edtUserName, edtPassword;
    FloatingActionButton loginFAB, registerFAB;
    TextView forgot_passL;
    /**
     * Both values are refreshed from the edit texts at the start of every click, by
     * typeCastValues.
     */
    String userName, password;
    String TAG = LoginFrag.class.getSimpleName();
    ProgressDialog progressDialog;
    RequestQueue queue;
    SessionManger sessionManger;
    SharedPreferences preferences;
    ImageView show_pass;
    /**
     * Tracks whether the password is masked. It starts true, and each show_pass click flips it
     * along with the field's transformation method and icon.
     */
    boolean isPasswordHide = true;
    String fcmToken = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.login_frag, container, false);

        //getting saved pref
        preferences = getContext().getSharedPreferences("rewardsapp", Context.MODE_PRIVATE);
        // If no FCM token was saved under "rewardsapp", the empty default is still sent in the
        // login body.
        fcmToken = preferences.getString("fcm_token", "");

        initViews();

        return view;
    }

    private void initViews() {

        edtUserName = view.findViewById(R.id.loginMobile);
        edtPassword = view.findViewById(R.id.loginPassword);
        loginFAB = view.findViewById(R.id.loginFAB);
        registerFAB = view.findViewById(R.id.registerLFAB);
        forgot_passL = view.findViewById(R.id.forgot_passL);
        show_pass = view.findViewById(R.id.show_pass);

        //initialising container layout
        TextView containerPageNumber = getActivity().findViewById(R.id.containerPageNumber);
        TextView containerPageName = getActivity().findViewById(R.id.containerPageName);
        TextView containerPageDesc = getActivity().findViewById(R.id.containerPageDesc);

        //setting container layout
        containerPageNumber.setText(getActivity().getResources().getString(R.string.pageNumber_1));
        containerPageName.setText(getActivity().getResources().getString(R.string.login));
        containerPageDesc.setText(getActivity().getResources().getString(R.string.enter_credentials));

        //creating sessionManager object
        sessionManger = new SessionManger(getActivity());

        //initialising volley
        queue = Volley.newRequestQueue(getActivity());


        registerFAB.setOnClickListener(this);
        forgot_passL.setOnClickListener(this);
        loginFAB.setOnClickListener(this);
        show_pass.setOnClickListener(this);
    }

    /**
     * Copies the current field text into the fields that areCredentialsValid and
     * checkUserCredentials read.
     */
    public void typeCastValues() {
        userName = edtUserName.getText().toString();
        password = edtPassword.getText().toString();
    }

    @Override
    public void onClick(View view) {
        typeCastValues();
        switch (view.getId()) {
            case R.id.registerLFAB:

                //calling interface method to replace register fragment
                ((ILoginListener) getActivity()).replaceFragment(1);
                break;

            case R.id.loginFAB:

                //checking whether network is available
                if (AppUtils.checkConnection(getContext())) {
                    // Validation runs only while a connection is available, so an offline user
                    // sees just the no-internet toast.
                    if (areCredentialsValid()) {
                        checkUserCredentials();
                    }
                } else {
                    Toasty.error(getContext(), getContext().getResources().getString(R.string.nointernet)).show();
                }

                break;
            case R.id.forgot_passL:

                //calling interface method to replace forgot password fragment
                ((ILoginListener) getActivity()).replaceFragment(2);
                break;

            case R.id.show_pass:
             // When masked, HideReturnsTransformationMethod reveals the text and the show_pass
             // icon is set. Otherwise the password mask and the hide_pass icon come back.
             if(isPasswordHide)
             {
              isPasswordHide = false;
              edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
              show_pass.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.show_pass));
             }
            else
            {
                isPasswordHide = true;
                edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                show_pass.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hide_pass));
            }

        }
    }

    //checking whether user has entered mobile and password or not
    private boolean areCredentialsValid() {
        // The checks run in order and stop at the first failure. Empty mobile and password
        // together show only the empty-mobile message, and a wrong mobile format is checked only
        // once both fields are filled.
        if (AppUtils.isFieldEmpty(userName, 1)) {
            Toasty.error(getContext(), getContext().getResources().getString(R.string.str_empty_mobile), Toast.LENGTH_LONG, false).show();
            return false;
        } else if (AppUtils.isFieldEmpty(password, 2)) {
            Toasty.error(getContext(), getContext().getResources().getString(R.string.str_empty_password), Toast.LENGTH_LONG, false).show();
            return false;
        } else if (!AppUtils.isMobileValid(userName)) {
            Toasty.error(getContext(), getContext().getResources().getString(R.string.str_valid_phone), Toast.LENGTH_LONG, false).show();
            return false;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }

    //sends the login request
    public void checkUserCredentials() {
        // A new dialog is made for each attempt. It is not cancelable, so it stays up until a
        // Volley callback dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.pleasewait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        JSONObject jsonObject = null;
        try {
            // The JSON body keys come from string resources, so they must match the names the
            // login endpoint expects.
            jsonObject = new JSONObject();
            jsonObject.put(getActivity().getResources().getString(R.string.str_api_login_usermobile), userName);
            jsonObject.put(getActivity().getResources().getString(R.string.str_api_login_user_password), password);
            jsonObject.put(getActivity().getResources().getString(R.string.str_api_login_fcm_token), fcmToken);
        } catch (Exception e) {
            e.getMessage();
        }


        // The request is a POST of the JSON body to Constants.LOGIN, and no auth token is sent
        // yet.
        JsonObjectRequest loginJsonObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.LOGIN, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    //checking for success
                    if (response.getString(getActivity().getResources().getString(R.string.str_api_status)).
                            equalsIgnoreCase(getActivity().getResources().getString(R.string.success))
                            && response.getString(getActivity().getResources().getString(R.string.str_api_code)).equalsIgnoreCase("1")) {
                        JSONObject dataObject = response.getJSONObject("data");

                        //storing authorization token to session manager
                        sessionManger.storeValue(getActivity().getResources().getString(R.string.authorization_token), dataObject.getString(getActivity().getResources().getString(R.string.authorization_token)));

                        Intent intent = new Intent(getActivity(), Dashboard.class);
                        // The new task, clear top and clear task flags, together with finish(),
                        // leave no login screen behind Dashboard.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();

                    }
                    //checking failure
                    else {
                        String errorMessage = response.getString("message");
                        // An empty server message is replaced by the generic unknown error text. A
                        // missing "message" key throws, and the catch shows that text too.
                        Toasty.error(getContext(), errorMessage.equalsIgnoreCase("") ? getActivity().getResources().getString(R.string.unknownerror) : errorMessage, Toast.LENGTH_LONG, false).show();
                    }

                } catch (Exception e) {
                    e.getMessage();
                    if (isAdded()) Toasty.error(getContext(), getResources().getString(R.string.unknownerror)).show();
                }
                // Runs after the success, failure and exception paths alike, so the dialog never
                // stays up after a response arrives.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The dialog is dismissed first, so it closes even if the later steps throw.
                    progressDialog.dismiss();
                    // Connectivity is checked again to tell an offline device apart from a server
                    // or HTTP error.
                    if (AppUtils.checkConnection(getContext())) {
                        Log.d(TAG, String.valueOf(error));
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            // The error body is decoded with the platform default charset, and
                            // AppUtils.errorMessage picks the text to show from it.
                            String jsonError = new String(networkResponse.data);
                            Toasty.error(getContext(), AppUtils.errorMessage(getContext(), jsonError)).show();
                        } else {
                            Toasty.error(getContext(), getResources().getString(R.string.unknownerror)).show();
                        }
                    } else {
                        Toasty.error(getContext(), getResources().getString(R.string.nointernet)).show();
                    }
                } catch (Exception e) {
                    // Any exception in the error path is only printed, so the user may see no
                    // toast in that case.
                    e.printStackTrace();
                    e.getMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only the content type is sent, because the user has no token before logging in.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }
        };
        queue.add(loginJsonObjRequest);
    }
}
