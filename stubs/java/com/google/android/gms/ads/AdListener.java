package com.google.android.gms.ads;

/**
 * Stand-in for the ad listener of the Google ad service, which is not rebuilt: callbacks that do
 * nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
