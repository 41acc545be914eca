/*
 * Initializes the Mobile Ads SDK when the application process starts, then creates one
 * interstitial ad and starts loading it, keeping it in a static field that other components can
 * reach.
 */
package com.fendafen.wavetounlock.test;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.fendafen.wavetounlock.R;

public class MyApp extends Application {
    public static InterstitialAd mInterstitialAdloading;

    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, getString(R.string.adid));
        mInterstitialAdloading = new InterstitialAd(this);
        mInterstitialAdloading.setAdUnitId(getString(R.string.interstitial));
        mInterstitialAdloading.loadAd(new AdRequest.Builder().build());
    }
}
