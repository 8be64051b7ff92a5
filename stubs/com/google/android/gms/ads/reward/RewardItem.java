// Stand-in for the Mobile Ads SDK's reward; no ad is served, so none is ever given.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
