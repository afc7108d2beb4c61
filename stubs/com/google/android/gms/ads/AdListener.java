/* Stand-in for the AdMob ad listener: the callbacks that MainActivity overrides. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
