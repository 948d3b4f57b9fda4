/*
 * Converts dp to pixels with the display density and reads the screen width in pixels.
 */
package com.emc.mobileapps.elabnavigator.utils;

import android.content.Context;

/**
 * Screen size and unit conversions.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 1.5 dp at
        // density 3 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
