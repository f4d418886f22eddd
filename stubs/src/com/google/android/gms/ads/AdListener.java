// Stand-in for Google Mobile Ads (not the real library): ad event callbacks; all do nothing
// unless overridden.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
