// Stand-in for the Mobile Ads SDK's rewarded video: it serves no ad, so every load tells the
// listener that there was none to fill.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private static final int ERROR_CODE_NO_FILL = 3;
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    // The ad lets go of the listener that the destroyed activity set.
    public void destroy(Context context) {
        if (listener == context) listener = null;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        if (listener != null) listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
    }
}
