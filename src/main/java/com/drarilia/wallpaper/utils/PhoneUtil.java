package com.drarilia.wallpaper.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen measures: dp to px with the system density, and the display width in px.
 */
public class PhoneUtil {
    public static int dip2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel. At density 2.75, 10 dp is 27.5, plus 0.5 is 28
        // px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
