/*
 * Places banner and interstitial ads from AdMob or Audience Network for one context. Each public
 * entry point stores the unit ids it is given and routes to addBanner or showInterstitial with an
 * AdType. For RANDOM, a boolean kept in Shared picks AdMob when true and Audience Network when
 * false, and its negation is then stored, so successive RANDOM requests alternate networks. Each
 * instance adds one banner at most. Interstitials can be thinned by a call count and throttled by
 * a time window. While the window's Handler is pending, requests are dropped.
 */
package com.telnenor.api.ad;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.telnenor.api.ad.admob.Admob;
import com.telnenor.api.manra.Shared;

public class AdHelper{

    private static final String TAG = "AdHelper";
    private Shared shared;
    /**
     * Once true, every later banner call on this instance does nothing, even with a different
     * layout.
     */
    private boolean bannerCreated = false;
    private final String BANNER_LAST = "banner_last";
    private final String INTERSTITIAL_LAST = "interstitial_last";
    private String facebookBannerId = null;
    private String admobBannerId = null;
    private String facebookInterstitialId = null;
    private String admobInterstitialId = null;
    /**
     * Counts interstitialRANDOM calls, but only while the delay is above 1.
     */
    private int interstitialCount = 0;
    private int interstitialDelay = 1;
    /**
     * In seconds; 0 turns the window off.
     */
    private int interstitialTimeLimit = 0;
    /**
     * Non-null only while a time-limit window is open.
     */
    private Handler timeLimitHandler = null;
    private Context context;



    public AdHelper(Context context){
        this.context = context;
    }

    public void bannerFacebook(LinearLayout linearLayout, String facebookBannerId){
        this.facebookBannerId = facebookBannerId;
        addBanner(AdType.FACEBOOK,linearLayout);
    }

    public void bannerAdmob(LinearLayout adView, String admobBannerId) {
       this.admobBannerId = admobBannerId;
       addBanner(AdType.ADMOB, adView);
    }

    public void bannerRANDOM(LinearLayout adView, String admobBannerId, String facebookBannerId){
        this.facebookBannerId = facebookBannerId;
        this.admobBannerId = admobBannerId;
        addBanner(AdType.RANDOM, adView);
    }
    private void addBanner(AdType type,LinearLayout adView){
        Log.d(TAG, "addBanner: "+type);
        // This check comes before the RANDOM branch, so after a banner exists the stored
        // alternation flag stops flipping.
        if(bannerCreated)
            return;
        if(type == AdType.FACEBOOK){
            // With a null id nothing is added and bannerCreated stays false, so a later call can
            // still place a banner.
            if(facebookBannerId != null){
                adView.setGravity(Gravity.CENTER);
                adView.addView(AdFacebook.newBanner(context,facebookBannerId));
                bannerCreated = true;
            }
        }
        else if(type == AdType.ADMOB){
            if(admobBannerId != null){
                adView.setGravity(Gravity.CENTER);
                adView.addView(Admob.newBanner(context,admobBannerId));
                bannerCreated = true;
            }
        }else if(type == AdType.RANDOM){
            shared = new Shared(context);
            // The recursive call carries a concrete type, so RANDOM recurses only one level.
            if(shared.getBoolean(BANNER_LAST)){
                addBanner(AdType.ADMOB, adView);
            }else {
                addBanner(AdType.FACEBOOK, adView);
            }
            // Flipped after the choice even when the chosen id was null and no banner was added,
            // so the next RANDOM call tries the other network.
            shared.newEntry(BANNER_LAST, !shared.getBoolean(BANNER_LAST));
        }
    }

    public void  interstitialAdmob(String admobInterstitialId){
        this.admobInterstitialId = admobInterstitialId;
        showInterstitial(AdType.ADMOB);
    }

    public void  interstitialFacebook(String facebookInterstitialId){
        this.facebookInterstitialId = facebookInterstitialId;
        showInterstitial(AdType.FACEBOOK);
    }

    public void  interstitialRANDOM(String admobInterstitialId, String facebookInterstitialId){
        // A delay of 1 means every call goes on to showInterstitial.
        interstitialRANDOM(admobInterstitialId,facebookInterstitialId,1);
    }

    public void setInterstitialTimeLimit(int seconds) {
        interstitialTimeLimit = seconds;
    }

    public void  interstitialRANDOM(String admobInterstitialId, String facebookInterstitialId, int delay){
        this.admobInterstitialId = admobInterstitialId;
        this.facebookInterstitialId = facebookInterstitialId;
        this.interstitialDelay = delay;
        // With a delay of 3, calls 1 and 2 return here (1 % 3 and 2 % 3 are nonzero), call 3 goes
        // on, then 6, 9 and so on; a delay of 1 or less skips counting and shows every time.
        if(interstitialDelay > 1){
            interstitialCount++;
            Log.d(TAG, "interstitialRANDOM: "+interstitialCount+" "+interstitialDelay);
            if(interstitialCount % interstitialDelay != 0){
                return;
            }
        }
        showInterstitial(AdType.RANDOM);
    }
    private void showInterstitial(AdType type){
        Log.d(TAG, "showInterstitial: "+type);
        // While a window is open every request is dropped before the RANDOM branch runs, so the
        // stored alternation flag does not advance either.
        if(interstitialTimeLimit != 0 && timeLimitHandler != null){
            Log.d(TAG, "showInterstitial: time limit");
            return;
        }
        if(type == AdType.FACEBOOK){
            if(facebookInterstitialId != null){
                AdFacebook.showInterstitial(context,facebookInterstitialId);
                // The window opens when the ad is requested, not when it appears, so a load that
                // fails still starts it.
                setTimeLimitHandler();
            }
        }
        else if(type == AdType.ADMOB){
            if(admobInterstitialId != null){
                Admob.showInterstitial(context,admobInterstitialId);
                setTimeLimitHandler();
            }
        }else if(type == AdType.RANDOM){
            shared = new Shared(context);
            // A new Shared is built on each RANDOM request from this instance's context.
            if(shared.getBoolean(INTERSTITIAL_LAST))
                showInterstitial(AdType.ADMOB);
            else showInterstitial(AdType.FACEBOOK);
            // Flipped even when the chosen network's id was null and nothing was requested.
            shared.newEntry(INTERSTITIAL_LAST, !shared.getBoolean(INTERSTITIAL_LAST));
        }
    }

    /**
     * Does nothing with no limit set or with a window already open, so new requests never extend a
     * running window. The no-argument Handler binds to the calling thread's Looper, so this must
     * run on a thread that has one.
     */
    public void  setTimeLimitHandler(){
        if(interstitialTimeLimit != 0 && timeLimitHandler == null){
            timeLimitHandler = new Handler();
            timeLimitHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Dropping the reference lets the check in showInterstitial pass the next
                    // request.
                    timeLimitHandler = null;
                }
            },interstitialTimeLimit * 1000);
        }
    }

}
