/*
 * Collects a mobile number and asks the server to send a password-reset link for it. initViews
 * binds the input and button, creates a Volley queue, and sets the host activity's page number,
 * name and description views for this step. A button tap checks the number against the platform
 * phone pattern and, if it matches, forgetPassword posts a JSON body holding the number and an
 * empty url field. The listeners toast success, the server's message or a generic error, and the
 * queue is stopped when the view is destroyed.
 */
package com.pelrilio.clickearnmoney.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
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
import com.pelrilio.clickearnmoney.utils.AppUtils;
import com.pelrilio.clickearnmoney.utils.Constants;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPass_Frag extends Fragment implements View.OnClickListener
{
    View view;
    ImageView back_button;
    EditText loginMobile;
    FloatingActionButton forget_pass;
    /**
     * Created in initViews, so it exists before any click can queue a request; it is stopped in
     * onDestroyView.
     */
    RequestQueue queue;
    String TAG = LoginFrag.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.forgot_frag, container, false);
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }

    private void initViews() {
        forget_pass = view.findViewById(R.id.forget_pass);
        loginMobile = view.findViewById(R.id.loginMobile);
        queue = Volley.newRequestQueue(getActivity());
        // These views belong to the host activity, not to this fragment's layout, so the activity
        // must contain them or setText fails on a null view.
        TextView pageNumber = getActivity().findViewById(R.id.containerPageNumber);
        TextView pageName = getActivity().findViewById(R.id.containerPageName);
        TextView pageDesc = getActivity().findViewById(R.id.containerPageDesc);
        pageNumber.setText(getActivity().getResources().getString(R.string.pageNumber_3));
        pageName.setText(getActivity().getResources().getString(R.string.forgot_password));
        pageDesc.setText(getActivity().getResources().getString(R.string.enter_forget));
        forget_pass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.forget_pass:
                // The text is trimmed before validation, so surrounding spaces still pass; the
                // same trimmed text is what forgetPassword sends.
                if(isValidMobile(loginMobile.getText().toString().trim())){
                    forgetPassword();
                }else {
                    Toast.makeText(getActivity(),"Please enter valid mobile number",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    private boolean isValidMobile(String phone) {
        // Patterns.PHONE is a loose match of digits with optional separators, parentheses and a
        // leading plus. For example, "98765 43210" matches, but "12" is too short to match.
        return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Called from onClick only after the number has passed isValidMobile.
     */
    public void forgetPassword(){
        JSONObject forgetParam = null;
        try
        {
            forgetParam = new JSONObject();
            // Both body keys come from string resources, and the url value is always an empty
            // string.
            forgetParam.put(getActivity().getResources().getString(R.string.user_mobile),loginMobile.getText().toString().trim());
            forgetParam.put(getActivity().getResources().getString(R.string.url),"");
            Log.d(TAG,forgetParam.toString());
        }catch (Exception e)
        {
            e.getMessage();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.SEND_FORGET_PASSWORD_LINK,
                forgetParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d(TAG,response.toString());
                    // Success needs the success status, compared ignoring case, and a code of
                    // exactly "1"; anything else goes to the message branch.
                    if (response.getString(getActivity().getResources().getString(R.string.str_api_status)).equalsIgnoreCase(
                            getActivity().getResources().getString(R.string.success)) && response.getString(getContext().getResources().getString(R.string.str_api_code)).equalsIgnoreCase("1")) {
                        Toasty.success(getContext(), getContext().getResources().getString(R.string.forgot_password_link)).show();
                    } else {
                        // This key is the literal "message", not a resource. An empty message
                        // falls back to the unknown-error text, shown for Toast.LENGTH_LONG
                        // without Toasty's icon.
                        String str_message = response.getString("message");
                        Toasty.error(getContext(), str_message.equalsIgnoreCase("") ?
                                (getActivity().getResources().getString(R.string.unknownerror)) : (str_message), Toast.LENGTH_LONG, false).show();
                    }
                } catch (Exception e) {
                    e.getMessage();
                    // isAdded guards the toast because the response can arrive after the fragment
                    // is detached, when getResources would throw.
                    if (isAdded()) Toasty.error(getContext(), getResources().getString(R.string.unknownerror)).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Connectivity is rechecked to separate a lost connection from a server error;
                    // a response body, when present, is turned into the toast text by
                    // AppUtils.errorMessage.
                    if (AppUtils.checkConnection(getContext())) {
                        Log.d(TAG, String.valueOf(error));
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            String result = new String(response.data);
                            Toasty.error(getContext(), AppUtils.errorMessage(getContext(), result)).show();
                        }else {
                            Toasty.error(getContext(), getResources().getString(R.string.unknownerror)).show();
                        }
                    }else {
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
                Map<String, String> headers = new HashMap<String, String>();
                // Only a content type is sent; unlike the earnings and home requests, no
                // Authorization header is added.
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        queue.add(jsonObjectRequest);
    }
}
