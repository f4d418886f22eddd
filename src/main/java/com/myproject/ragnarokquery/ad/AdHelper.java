/*
 * Helpers for banner ads: one builds a default ad request, and the other attaches a listener to an
 * AdView that slides the banner in on its first load and retries after a no-fill error.
 */
package com.myproject.ragnarokquery.ad;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdHelper {
    private static final String TAG = "AdHelper";
    public static AdRequest buildAdRequest() {
            return new AdRequest.Builder()
                    .build();
    }
    public static void buildAdListener(final AdView view) {
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Only animates when the view is hidden, so later reloads of an already visible
                // banner don't replay the slide.
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    // Starts one view height lower and slides up into place over 2000 ms.
                    TranslateAnimation translate = new TranslateAnimation(0, 0, view.getHeight(), 0);
                    translate.setDuration(2000);
                    view.startAnimation(translate);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Only no-fill is retried, every 2 s for as long as it repeats; other error codes
                // leave the view untouched.
                if (i == AdRequest.ERROR_CODE_NO_FILL) {
                    Log.d(TAG, "ERROR_CODE_NO_FILL");
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "send AdRequest");
                            view.loadAd(buildAdRequest());
                        }
                    }, 2000);
                }
            }
        });
    }
}
