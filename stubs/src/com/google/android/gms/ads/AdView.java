// Stand-in for Google Mobile Ads (not the real library): a banner view. loadAd always "fills":
// on the main thread it shows a plain grey placeholder with the word "AD" (the height of the ad
// size, 50dp by default) and then calls the listener's onAdLoaded(). After destroy() nothing
// more is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdListener mAdListener;
    private AdSize mAdSize = AdSize.BANNER;
    private TextView mPlaceholder;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes effect with the next placeholder shown. */
    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                showPlaceholder();
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    /** No-op: the placeholder has nothing to pause. */
    public void pause() {
    }

    /** No-op: the placeholder has nothing to resume. */
    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
        mPlaceholder = null;
    }

    private void showPlaceholder() {
        if (mPlaceholder != null) {
            return;
        }
        mPlaceholder = new TextView(getContext());
        mPlaceholder.setText("AD");
        mPlaceholder.setGravity(Gravity.CENTER);
        mPlaceholder.setTextColor(Color.BLACK);
        mPlaceholder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mPlaceholder.setBackgroundColor(Color.LTGRAY);
        addView(mPlaceholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx()));
    }

    private int heightPx() {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mAdSize.heightDp,
                getResources().getDisplayMetrics()));
    }
}
