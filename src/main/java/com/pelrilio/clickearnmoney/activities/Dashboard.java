/*
 * Runs the main screen. A bottom navigation bar swaps four fragments into one container, the top
 * bar shows the wallet balance and a link button, and interstitial and rewarded-video ads are
 * loaded. onCreate first shows the balance cached by SessionManger. getUserData then sends an
 * authenticated GET through the Volley queue, and on success its listener refreshes the cached
 * profile and balance, the task counts and the link that onClick opens. The session token must be
 * read before the request goes out, because getHeaders reads the field when the request is sent.
 * onDestroy stops the queue and destroys the rewarded-video ad, and the rewarded-video callbacks
 * do nothing.
 */
package com.pelrilio.clickearnmoney.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.pelrilio.clickearnmoney.R;
import com.pelrilio.clickearnmoney.fragments.EarningsFrag;
import com.pelrilio.clickearnmoney.fragments.Frag_Home;
import com.pelrilio.clickearnmoney.fragments.Frag_Refer;
import com.pelrilio.clickearnmoney.fragments.Profile;
import com.pelrilio.clickearnmoney.utils.AppUtils;
import com.pelrilio.clickearnmoney.utils.Constants;
import com.pelrilio.clickearnmoney.utils.SessionManger;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Dashboard extends AppCompatActivity implements View.OnClickListener, RewardedVideoAdListener {

    private Context mContext = this;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private Toolbar toolbar;
    private Button balanceView;
    private ImageView you_tube;
    RequestQueue queue;
    /**
     * Both task counts are set only by a successful user-details response; until then the unseen
     * count is 0.
     */
    int  taskUnseenCount = 0;
    int taskSeenCount;
    SessionManger sessionManger;
    /**
     * The link starts empty, so tapping the link button before a successful response shows the
     * error toast rather than opening a browser.
     */
    String userSessionToken, youtTubeUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        BottomNavigationView navigation = findViewById(R.id.bottomNavigationView);
        toolbar = findViewById(R.id.toolbar);
        balanceView = findViewById(R.id.balanceTopBar);
        you_tube = findViewById(R.id.you_tube);

        // The queue must exist before getUserData is called below, and onDestroy stops it.
        queue = Volley.newRequestQueue(this);

        if (toolbar!=null)
        {
            setSupportActionBar(toolbar);
        }

        balanceView.setOnClickListener(this);
        you_tube.setOnClickListener(this);


        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // The home fragment is shown first; onCreate replaces whatever is in the container, so
        // after recreation a new Frag_Home is shown again.
        replaceFragment(new Frag_Home());
        sessionManger = new SessionManger(mContext);

        // The token is cached here because getHeaders builds the Authorization header from this
        // field, not from SessionManger.
        userSessionToken = sessionManger.getStoredValue(mContext.getResources().getString(R.string.authorization_token));
        String balance = sessionManger.getStoredValue(getResources().getString(R.string.shared_pref_wallet_amount));
        // This shows the balance saved by the last successful fetch until the request answers;
        // with nothing stored, three rupee signs are shown instead.
        if (!balance.isEmpty() || !balance.equalsIgnoreCase("")){
            balanceView.setText("\u20B9"+balance);
        }else{
            balanceView.setText("\u20B9\u20B9\u20B9");
        }

        getUserData();

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this);

        // Interstitial ads
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Reward video ad
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is registered before loadAd so that load results reach this activity's
        // callbacks.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd("ca-app-pub-3940256099942544/5224354917",
                new AdRequest.Builder().addTestDevice("FEA3EF618201F8B40C5D3D25D4E99692").build());

    }



    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Every path returns true, so the tapped item is always marked selected; an id not
            // handled here keeps the current fragment but still changes the highlighted item.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    replaceFragment(new Frag_Home());
                    break;
                case R.id.navigation_income:
                    replaceFragment(new EarningsFrag());
                    return true;
                case R.id.navigation_profile:
                    replaceFragment(new Profile());
                    break;
                case R.id.navigation_refer:
                    replaceFragment(new Frag_Refer());
                    return true;
            }
            return true;
        }
    };

    public void replaceFragment(Fragment fragment){
        // replace removes whatever fragment is in main_container, and commit applies the change
        // asynchronously after this call returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id){

            case R.id.balanceTopBar:
                AppUtils.showPopDialog(Dashboard.this, "Payment Alert", "You can withdraw your wallet amount into your paytm account once it reached to 250/-. \n\n Happy earning...:)");
                break;

            case R.id.you_tube:
                // An empty link means no successful response has supplied one yet, or the server
                // sent an empty one.
                if (youtTubeUrl.length() == 0 || youtTubeUrl.isEmpty() || youtTubeUrl.equalsIgnoreCase("")){
                    Toasty.error(Dashboard.this, getResources().getString(R.string.youtube_link_error)).show();
                }else{
                    AppUtils.openBrowser(Dashboard.this, youtTubeUrl);
                }
                break;

        }

    }

    private void getUserData() {

        // The GET has no body, and Volley parses the reply as a JSON object before calling
        // onResponse on the main thread.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Constants.GET_USER_DETAILS, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    String status_msg =  response.getString(getResources().getString(R.string.str_api_status));
                    String status_code =  response.getString(getResources().getString(R.string.str_api_code));
                    String setUserName, setMail, setMobile, setWalletBalance;

                    // Success needs the status text to equal the success string ignoring case, and
                    // the code to be exactly "1". The fail text with code "5" means the token was
                    // rejected, and any other pair is treated as an unknown error.
                    if (status_msg.toLowerCase().equalsIgnoreCase(getResources().getString(R.string.success).toLowerCase()) && status_code.equalsIgnoreCase("1")){

                        // The profile fields sit under data.userinfo and the balance under
                        // data.userbonusdata, so a missing object throws and falls to the catch.
                        JSONObject  jsonObject = response.getJSONObject(getResources().getString(R.string.str_api_data));
                        JSONObject userinfo = jsonObject.getJSONObject(getResources().getString(R.string.str_api_userinfo));

                        setUserName = userinfo.getString(getResources().getString(R.string.str_api_username));
                        setMail = userinfo.getString(getResources().getString(R.string.str_api_useremail));
                        setMobile = userinfo.getString(getResources().getString(R.string.str_api_usermobile));
                        String setGender = userinfo.getString(getResources().getString(R.string.str_api_usergender));

                        JSONObject userbonusdata = jsonObject.getJSONObject(getResources().getString(R.string.str_api_userbonusdata));

                        setWalletBalance = userbonusdata.getString(getResources().getString(R.string.str_api_userbonusvalue));

                        // These getInt/getString calls throw if a key is missing. The catch below
                        // shows the unknown-error toast, leaving the counts, link and cached values
                        // as they were.
                        taskSeenCount = jsonObject.getInt(getResources().getString(R.string.str_api_task_seen));
                        youtTubeUrl = jsonObject.getString(getResources().getString(R.string.youtube_link));
                        taskUnseenCount = jsonObject.getInt(getResources().getString(R.string.str_api_task_unseen));

                        // These values are written only after every field above has parsed, and
                        // the stored wallet amount is what onCreate shows on the next launch.
                        sessionManger.storeValue(getResources().getString(R.string.user_name), setUserName);
                        sessionManger.storeValue(getResources().getString(R.string.user_email), setMail);
                        sessionManger.storeValue(getResources().getString(R.string.user_mobile), setMobile);
                        sessionManger.storeValue(getResources().getString(R.string.user_gender), setGender);
                        sessionManger.storeValue(getResources().getString(R.string.shared_pref_wallet_amount), setWalletBalance);

                        balanceView.setText("\u20B9"+setWalletBalance);

                        Log.d("DashBoard", setUserName+ "-" +setMail+ "-" +setMobile+ "-" +setWalletBalance);

                    }else if (status_msg.toLowerCase().equalsIgnoreCase(getResources().getString(R.string.fail).toLowerCase()) && status_code.equalsIgnoreCase("5")) {

                        // invalid auth token
                        AppUtils.isSessionExpired(Dashboard.this, getResources().getString(R.string.str_oops) , getResources().getString(R.string.str_session_expired));
                        // On a rejected token the balance shows "000" without the rupee sign, and
                        // the cached value is left unchanged.
                        balanceView.setText("000");

                    }else {

                        // other reason
                        balanceView.setText("000");
                        Toasty.error(Dashboard.this, getResources().getString(R.string.unknownerror)).show();

                    }

                }catch (Exception e){
                    e.getMessage();
                    e.printStackTrace();
                    Toasty.error(Dashboard.this, getResources().getString(R.string.unknownerror)).show();
                }
            }
        } , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // A failed request with no connection gets the no-internet toast; otherwise
                    // the server's error body, if any, is turned into a message.
                    if(AppUtils.checkConnection(Dashboard.this)) {
                        Log.d("DashBoard", String.valueOf(error));
                        NetworkResponse errorRes = error.networkResponse;

                        if (errorRes != null && errorRes.data != null)
                        {
                            // The error body is decoded with the platform default charset before
                            // AppUtils.errorMessage extracts text from it.
                            String stringData = new String(errorRes.data);
                            Toasty.error(Dashboard.this, AppUtils.errorMessage(Dashboard.this, stringData)).show();
                        }
                        else
                        {
                            // null response data
                            Toasty.error(Dashboard.this, getResources().getString(R.string.unknownerror)).show();                        }
                    }else {
                        Toasty.error(Dashboard.this, getResources().getString(R.string.nointernet)).show();

                    }
                }catch (Exception e){
                    e.printStackTrace();
                    e.getMessage();
                }

            }
        }){

            // Volley calls this when it sends the request, so the header uses the token value held
            // at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "token " + userSessionToken);
                return headers;
            }
        };

        queue.add(jsonObjectRequest);

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts dispatch, so a pending user-details response is not delivered
        // to a destroyed activity.
        queue.stop();
        // The rewarded-video ad is released before super.onDestroy, while the activity is still
        // valid.
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    // Reward video ads call backs
    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
