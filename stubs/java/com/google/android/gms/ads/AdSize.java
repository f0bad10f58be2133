// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK): only SMART_BANNER, as
// high as the SDK's: 32 dp on a screen up to 400 dp high, 50 dp up to 720 dp, else 90 dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize("smart_banner");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screen = metrics.heightPixels / metrics.density;
        return Math.round((screen <= 400 ? 32 : screen <= 720 ? 50 : 90) * metrics.density);
    }

    @Override
    public String toString() {
        return name;
    }
}
