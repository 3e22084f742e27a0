// Stand-in for Google Mobile Ads' interstitial: shows nothing and logs its request (tag Ads).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Only logs here; the SDK fetches an ad.
     */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "Interstitial requested: " + adUnitId);
    }
}
