/*
 * Shows the home screen with a banner ad and, when the task button is tapped, fetches the next
 * advertisement task and opens it. onCreateView initializes the mobile ads SDK and loads the
 * banner. onStart binds the button, creates a Volley queue and reads the session token, and onStop
 * stops that queue, so taps are handled between onStart and onStop. A successful response with
 * unseen tasks launches WebViewTaskActivity with the ad's link, code and name and finishes the
 * host activity; with no unseen tasks, a completion dialog is shown instead.
 */
package com.pelrilio.clickearnmoney.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.pelrilio.clickearnmoney.R;
import com.pelrilio.clickearnmoney.activities.WebViewTaskActivity;
import com.pelrilio.clickearnmoney.utils.AppUtils;
import com.pelrilio.clickearnmoney.utils.Constants;
import com.pelrilio.clickearnmoney.utils.SessionManger;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Frag_Home extends Fragment implements View.OnClickListener {
    private SessionManger sessionManger;
    Button btnTask;
    View view;
    private String userSessionToken;
    RequestQueue queue;
    /**
     * Both counts are filled from the response data object; only taskUnseenCount decides which
     * branch runs.
     */
    int taskSeenCount;
    int taskUnseenCount = 0;
    /**
     * These fields are refilled from the ads object on each fetch; link, code and name are passed
     * on to WebViewTaskActivity.
     */
    String advt_id,advt_code,advt_name,advt_price,advt_type;
    String advt_link = "";
    private final String TAG = Frag_Home.class.getSimpleName();

    /**
     * The banner view from the layout; its resume, pause and destroy calls are forwarded from this
     * fragment's lifecycle methods.
     */
    private AdView mAdView;

    public Frag_Home()
    {
        //empty constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The banner is set up here, so mAdView is non-null by the time onResume, onPause and
        // onDestroy use it.
        view = inflater.inflate(R.layout.home_fragment,container,false);

//----------------------- initializing AdMob
        MobileAds.initialize(getActivity());
        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
//-------------------casting views and variables
        btnTask = view.findViewById(R.id.btnTask);
        queue = Volley.newRequestQueue(getContext());
        getUserToken();
        btnTask.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnTask:
                // Connectivity is checked on each tap; when offline, no request is made and only a
                // toast is shown.
                if (AppUtils.checkConnection(getContext())){
                    this.getAdvertisement();
                }else{
                    Toasty.error(getContext(), getResources().getString(R.string.nointernet)).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdView.resume();
    }

    @Override
    public void onPause() {
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart makes a new queue each time.
        queue.stop();
    }

    @Override
    public void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    private void getUserToken() {
        this.sessionManger = new SessionManger(getContext());
        this.userSessionToken = this.sessionManger.getStoredValue(getContext().getResources()
                .getString(R.string.authorization_token));
    }
    /**
     * Sends an authenticated GET to Constants.ADVERTISEMENT_URL on the queue created in onStart;
     * the outcome is handled asynchronously by the two listeners.
     */
    private void getAdvertisement() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Constants.ADVERTISEMENT_URL,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String str_status = response.getString(getContext().getResources()
                            .getString(R.string.str_api_status));
                    String str_code = response.getString(getContext().getResources()
                            .getString(R.string.str_api_code));
                    // Success needs the success status, compared ignoring case, and a code of
                    // exactly "1".
                    if (str_status.toLowerCase().equalsIgnoreCase(getContext().getResources()
                            .getString(R.string.success).toLowerCase()) && str_code.equalsIgnoreCase("1")) {
                        JSONObject dataObj = response.getJSONObject(getContext().getResources()
                                .getString(R.string.str_api_data));
                        // getInt throws if a count is missing or cannot be read as an int, so a
                        // malformed data object ends in the catch with the unknown-error toast.
                        taskSeenCount = dataObj.getInt(getContext().getResources()
                                .getString(R.string.str_api_task_seen));
                        taskUnseenCount = dataObj.getInt(getContext().getResources()
                                .getString(R.string.str_api_task_unseen));
                        // For example, an unseen count of 3 opens the next ad, while an unseen
                        // count of 0 shows the completion dialog whatever the seen count is.
                        if (taskUnseenCount != 0){
                            JSONObject adsObject = dataObj.getJSONObject(getContext().getResources()
                                    .getString(R.string.str_api_ads));
                            // Each getString throws if its key is missing. One absent field
                            // therefore lands in the catch, which shows the unknown-error toast, and
                            // no task is opened.
                            advt_id = adsObject.getString(getContext().getResources()
                                    .getString(R.string.str_api_ads_id));
                            advt_code = adsObject.getString(getContext().getResources()
                                    .getString(R.string.str_api_ads_advt_code));
                            advt_name = adsObject.getString(getContext().getResources()
                                    .getString(R.string.str_api_ads_advt_name));
                            advt_link = adsObject.getString(getContext().getResources()
                                    .getString(R.string.str_api_ads_advt_link));
                            advt_price = adsObject.getString(getContext().getResources()
                                    .getString(R.string.str_api_ads_advt_price));
                            advt_type = adsObject.getString(getContext().getResources()
                                    .getString(R.string.str_api_ads_advt_type));
                            // WebViewTaskActivity receives the link, code and name under the extra
                            // keys adLink, adCode and adName.
                            Intent taskIntent = new Intent(getActivity(), WebViewTaskActivity.class);
                            taskIntent.putExtra("adLink", advt_link);
                            taskIntent.putExtra("adCode", advt_code);
                            taskIntent.putExtra("adName", advt_name);
                            startActivity(taskIntent);
                            // The host activity is finished after the task starts, so this screen
                            // is not left under the task activity on the back stack.
                            getActivity().finish();
                        }else {
                            AppUtils.showPopDialog(getActivity(),getContext().getResources().getString(R.string.success)
                                    ,getContext().getResources().getString(R.string.str_tasks_completed));
                        }
                    } else if (str_status.toLowerCase().equalsIgnoreCase(getContext().getResources()
                            .getString(R.string.fail).toLowerCase()) && str_code.equalsIgnoreCase("5")) {
                        // A fail status with code "5" is treated as an expired session and handed
                        // to AppUtils.isSessionExpired with the oops title and the session-expired
                        // text.
                        AppUtils.isSessionExpired(getActivity(), getContext().getResources().getString(R.string.str_oops)
                                , getContext().getResources().getString(R.string.str_session_expired));
                    } else {
                        // Any other status and code pair shows the generic error here; the
                        // server's message is not read.
                        Toasty.error(getContext(), getContext().getResources().getString(R.string.unknownerror)).show();
                    }
                } catch (Exception e) {
                    e.getMessage();
                    e.printStackTrace();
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
                headers.put("Content-Type", "application/json");
                // The token is read when Volley sends the request, so this uses the value that
                // getUserToken loaded in the most recent onStart.
                headers.put("Authorization","token " + userSessionToken);
                return headers;
            }
        };

        queue.add(jsonObjectRequest);
    }
}
