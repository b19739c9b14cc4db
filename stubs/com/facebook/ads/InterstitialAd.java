// Stand-in for the Facebook Audience Network SDK interstitial. No ad service here: no ad ever
// loads, so no listener method is ever called and show does nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public void show() {
    }
}
