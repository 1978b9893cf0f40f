/*
 * Wraps one Google Mobile Ads rewarded video for a RewardListener. The constructor wires the SDK
 * callbacks to the listener and starts loading; isReady(true) reports a loaded ad, and show plays
 * it only if it is loaded. finish(true, amount) comes from onRewarded, while closing or a load
 * failure sends finish(false, 0), so a viewer who earns the reward and then closes receives both
 * calls.
 */
package com.telnenor.api.ad.admob;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class Reward {
    private static final String TAG = "Reward";
    RewardedVideoAd mRewardedVideoAd;
    String id;
    public Reward(Context context, String id, final RewardListener listener){
        this.id = id;
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                listener.isReady(true);
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                listener.finish(false,0);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                listener.finish(true,rewardItem.getAmount());
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                listener.finish(false,0);
            }
        });
        start();
    }
    /**
     * Does nothing when an ad is already loaded, so repeated calls do not request another one.
     */
    public void start(){
        if(!mRewardedVideoAd.isLoaded())
            mRewardedVideoAd.loadAd(this.id, new AdRequest.Builder().build());
    }
    /**
     * Returns false without showing anything when no ad is loaded yet.
     */
    public boolean show(){
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
            return true;
        }
        return false;
    }
}
