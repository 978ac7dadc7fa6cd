// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): only what the app
// calls. A load never yields an ad, so the listener is never told of one and show() is never reached.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
