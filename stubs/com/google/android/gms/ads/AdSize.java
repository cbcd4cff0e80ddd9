// Stands in for Google Mobile Ads' AdSize: a banner size, which the empty AdView does not use.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private AdSize() { }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
