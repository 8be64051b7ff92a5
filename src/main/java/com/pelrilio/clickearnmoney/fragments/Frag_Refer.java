/*
 * Loads the signed-in user's referral id from the server, turns it into a Firebase short dynamic
 * link, shows that link and shares it from the refer button. onCreateView reads the stored auth
 * token and creates the Volley queue, then calls getReferrelCode. getReferrelCode sends the token
 * in the Authorization header, and on success hands the id found under "data" to getshortLink.
 * getshortLink keeps the result in the shared shortLink field, which onClick reads, so sharing
 * works only after both network steps have succeeded.
 */
package com.pelrilio.clickearnmoney.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.pelrilio.clickearnmoney.R;
import com.pelrilio.clickearnmoney.utils.AppUtils;
import com.pelrilio.clickearnmoney.utils.Constants;
import com.pelrilio.clickearnmoney.utils.SessionManger;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Frag_Refer extends Fragment implements View.OnClickListener{
    private TextView tvuserreferrelLink;
    private SessionManger sessionManger;
    private String userSessionToken;
    Button referButton;

    /**
     * Holds the link that is shared. It stays null until the Firebase task completes successfully.
     */
    Uri shortLink;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_referrals,container,false);
        tvuserreferrelLink = view.findViewById(R.id.referLink);
        referButton = view.findViewById(R.id.referButton);
        // The token must be read before the request is queued, because getHeaders reads
        // userSessionToken when Volley sends the request.
        getUserToken();
        // The queue has to exist before getReferrelCode adds to it. onDestroyView stops it, and
        // the next onCreateView creates a new one.
        queue = Volley.newRequestQueue(getContext());
        // When offline, no request is sent, so shortLink stays null and the refer button only
        // shows the error toast.
        if (AppUtils.checkConnection(getContext())) {
            getReferrelCode();
        } else {
            Toast.makeText(getActivity(), "No Internet connection available", Toast.LENGTH_SHORT).show();
        }

        referButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue halts its cache and network dispatchers, so requests still queued for
        // this view are not sent.
        queue.stop();
    }

    private void getUserToken() {
        sessionManger = new SessionManger(getContext());
        // The value is read from SessionManger under the key given by the authorization_token
        // string resource. LoginFrag stores the token under that same key.
        userSessionToken = sessionManger.getStoredValue(getContext().getResources().getString(R.string.authorization_token));
    }

   private String TAG = Frag_Refer.class.getSimpleName();
    RequestQueue queue;
    private void getReferrelCode() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Constants.REFERREL_LINK, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d(TAG,response.toString());
                    // getString throws JSONException when a key is absent. The catch below then
                    // shows the unknown-error toast.
                    String api_status = response.getString(getContext().getResources().getString(R.string.str_api_status));
                    String api_code = response.getString(getContext().getResources().getString(R.string.str_api_code));
                    // A success status leads on to the link. A fail status with code "5" is
                    // treated as an expired session. Any other response shows the server's
                    // message.
                    if (response.getString(getActivity().getResources().getString(R.string.str_api_status)).equalsIgnoreCase(getActivity().getResources().getString(R.string.success))) {
                        JSONObject jsonobject = response.getJSONObject("data");
                        // The referral id from the data object becomes the host and path part of
                        // the long link built in getshortLink.
                        String myReferrelLink = jsonobject.getString(getContext().getResources().getString(R.string.referal_id));
                        getshortLink(myReferrelLink );

                    } else if (api_status.toLowerCase().equalsIgnoreCase(getContext().getResources().getString(R.string.fail).toLowerCase()) && api_code.equalsIgnoreCase("5")) {
                        // AppUtils.isSessionExpired is given the oops and session-expired strings,
                        // to show to the user.
                        AppUtils.isSessionExpired(getActivity(), getContext().getResources().getString(R.string.str_oops), getContext().getResources().getString(R.string.str_session_expired));
                    } else {
                        String api_message = response.getString(getContext().getResources().getString(R.string.str_api_message));
                        Toasty.error(getContext(), api_message).show();
                    }

                } catch (Exception e) {
                    e.getMessage();
                    // The isAdded check stops getResources from running once the fragment is
                    // detached, since the call throws in that state.
                    if (isAdded()) Toasty.error(getContext(), getResources().getString(R.string.unknownerror)).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Network errors are only logged. No toast is shown and the link text stays
                    // unset.
                    Log.d(TAG, "" + error.getMessage());
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The server gets a JSON content type and "token " followed by the stored session
                // token.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", "token " + userSessionToken);
                return params;
            }
        };
        queue.add(jsonObjectRequest);
    }



    private void getshortLink( String referrel_link) {
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(Constants.FIREBASE_BASEURL + "?link"+ "=" + "https://"+referrel_link+"&apn="+getActivity().getPackageName()))
                .buildShortDynamicLink()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Storing the link in the field is what enables sharing in onClick.
                            // The text view shows the same value.
                            shortLink = task.getResult().getShortLink();
                            tvuserreferrelLink.setText(""+shortLink);
                        } else
                            showToast("Error occured while sharing in formation");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        showToast("Error occured while sharing information");
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        showToast("Error occured while sharing information");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        showToast("Error occured while sharing information");
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        showToast("Error occured while sharing information");
                    }
                });
    }

    /**
     * The toast uses getActivity(), so it is meant for use while the fragment is attached.
     */
    private void showToast(String info) {
        Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {

        // Only the refer button is registered with this listener, so that is the only case
        // handled.
        switch (view.getId())
        {
            case R.id.referButton:
                // Nothing is shared until the short link has come.
                if (shortLink == null) {
                    showToast("Error occured while sharing information");
                    break;
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                // The shared text is a fixed invitation line, then a newline, then the short link.
                String link = "Install Click Earn Money app and earn money by simply watching ads...\n"+shortLink;
                sendIntent.putExtra(Intent.EXTRA_TEXT,link);
                // The chooser lets the user pick the app that sends the text, subject included.
                startActivity(Intent.createChooser(sendIntent, "choose one"));
                break;
        }
    }
}
