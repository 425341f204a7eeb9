/*
 * Stand-in for Google Mobile Ads' AdListener: the callbacks that the app overrides. The stand-in
 * InterstitialAd never loads an ad, so none of them is called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdImpression() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
