/*
 * Shows the signed-in user's earnings as a vertical list loaded from the earnings endpoint.
 * onCreateView inflates the layout, reads the auth token from SessionManger, sets up the
 * RecyclerView and, only when AppUtils reports a connection, queues an authenticated GET on a
 * Volley queue created for this view. The success listener either fills the list through
 * JsonParsing and EarningsAdapter, shows an empty-state message, starts the session-expired flow,
 * or toasts the server message. The error listener toasts a parsed error body or a generic
 * message, and the queue is stopped when the view is destroyed.
 */
package com.pelrilio.clickearnmoney.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.pelrilio.clickearnmoney.R;
import com.pelrilio.clickearnmoney.adapters.EarningsAdapter;
import com.pelrilio.clickearnmoney.beans.Earnings;
import com.pelrilio.clickearnmoney.utils.AppUtils;
import com.pelrilio.clickearnmoney.utils.Constants;
import com.pelrilio.clickearnmoney.utils.JsonParsing;
import com.pelrilio.clickearnmoney.utils.SessionManger;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EarningsFrag extends Fragment{
    View view;
    private SessionManger sessionManger;
    /**
     * Read in getUserToken and sent in the Authorization header as "token " followed by this
     * value.
     */
    private String userSessionToken;
    private String TAG = EarningsFrag.class.getSimpleName();
    /**
     * Starts empty in initViews and is replaced by the list JsonParsing builds when the data array
     * is non-empty.
     */
    ArrayList<Earnings.DataBean> earningsList;
    /**
     * Created in onCreateView and stopped in onDestroyView, so each view lifetime gets its own
     * queue.
     */
    RequestQueue queue;
    RecyclerView earningsRV;
    EarningsAdapter earningsAdapter;
    LinearLayoutManager earningsLayoutManager;
    LinearLayout emptyViewLL;
    TextView noRecordsFoundtv;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public EarningsFrag() {
        //empty constructor
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.view = inflater.inflate(R.layout.earnings_frag, container, false);

//------------------------ initialize views and variables
        getUserToken();
        // getUserToken and initViews must both run before the request is queued: the headers read
        // userSessionToken, and the response listener writes to earningsRV and the empty-state
        // views.
        this.initViews();
//------------------------ Earnings Api
        queue = Volley.newRequestQueue(getContext());
        // When offline, no request is queued, no adapter is attached and only a toast is shown.
        if (AppUtils.checkConnection(getContext())){
            this.getUserEarnings();
        }else{
            Toasty.error(getContext(), getResources().getString(R.string.nointernet)).show();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }

    /**
     * Resets the list and binds the RecyclerView, the empty-state layout and its text; the adapter
     * is attached later, once data arrives.
     */
    private void initViews() {
        earningsList = new ArrayList<>();
        earningsRV = view.findViewById(R.id.earningRV);
        emptyViewLL = view.findViewById(R.id.emptyViewLL);
        noRecordsFoundtv = view.findViewById(R.id.noresultsFoundText);
        earningsLayoutManager = new LinearLayoutManager(getActivity());
        earningsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        earningsRV.setLayoutManager(earningsLayoutManager);
        earningsRV.setItemAnimator(new DefaultItemAnimator());
        earningsRV.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));

    }

    private void getUserToken() {
        this.sessionManger = new SessionManger(getContext());
        // The lookup key is itself a string resource, so the token is read under whatever
        // R.string.authorization_token holds.
        this.userSessionToken = this.sessionManger.getStoredValue(getContext().getResources()
                .getString(R.string.authorization_token));
    }

    /**
     * Builds a GET with no body against Constants.EARNINGS_LINK and queues it; the result arrives
     * asynchronously in one of the two listeners.
     */
    private void getUserEarnings() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Constants.EARNINGS_LINK,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d(TAG,response.toString());
                    String str_status = response.getString(getContext().getResources()
                            .getString(R.string.str_api_status));
                    String str_code = response.getString(getContext().getResources()
                            .getString(R.string.str_api_code));
                    // Success requires a status equal to the success string, ignoring case, and a
                    // code of exactly "1". For example, status "SUCCESS" with code "1" passes,
                    // while a success status with code "0" falls through to the final branch.
                    if (response.getString(getActivity().getResources()
                            .getString(R.string.str_api_status))
                            .equalsIgnoreCase(getActivity().getResources().getString(R.string.success)) &&
                            response.getString(getActivity().getResources()
                                    .getString(R.string.str_api_code)).equalsIgnoreCase("1")) {

                        JSONArray jsonArray = response.getJSONArray(getContext().getResources().getString(R.string.str_api_data));
                        // An empty data array is not treated as an error: the list is hidden and
                        // the no-earnings text is shown in the empty view.
                        if (jsonArray.length() > 0){
                            JsonParsing jsonParsing = new JsonParsing();
                            earningsList = jsonParsing.getEarnings(getContext(), jsonArray);
                            // A new adapter is attached on each successful load rather than an
                            // existing one being updated.
                            earningsAdapter = new EarningsAdapter(getContext(), earningsList);
                            earningsRV.setAdapter(earningsAdapter);
                        }else {
                            earningsRV.setVisibility(View.GONE);
                            emptyViewLL.setVisibility(View.VISIBLE);
                            noRecordsFoundtv.setVisibility(View.VISIBLE);
                            noRecordsFoundtv.setText(getContext().getResources()
                                    .getString(R.string.str_no_earnings));
                        }
                    } else if (str_status.toLowerCase().equalsIgnoreCase(getContext().getResources()
                            .getString(R.string.fail).toLowerCase()) && str_code.equalsIgnoreCase("5")) {
                        // A fail status with code "5" is treated as an expired session and handed
                        // to AppUtils.isSessionExpired with the oops title and the session-expired
                        // text.
                        AppUtils.isSessionExpired(getActivity(), getContext().getResources().getString(R.string.str_oops)
                                , getContext().getResources().getString(R.string.str_session_expired));
                    } else {
                        // Any other status and code pair shows the server's message; if that key
                        // is missing, getString throws and the catch shows the generic error
                        // instead.
                        String str_message = response.getString(getContext().getResources().getString(R.string.str_api_message));
                        Toasty.error(getContext(), str_message).show();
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
                    // Connectivity is checked again at failure time to tell a lost connection
                    // apart from a server-side error.
                    if (AppUtils.checkConnection(getContext())) {
                        Log.d(TAG, String.valueOf(error));
                        NetworkResponse response = error.networkResponse;
                        // When a response body is present, AppUtils.errorMessage turns it into the
                        // toast text; failures with no body, such as timeouts, get the generic
                        // message.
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
                headers.put("Authorization","token " + userSessionToken);
                return headers;
            }
        };

        queue.add(jsonObjectRequest);
    }

}
