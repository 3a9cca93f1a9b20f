/*
 * Screen helpers: the display width in pixels, and dp turned into pixels, rounded to nearest.
 */
package com.mivavel.pdd.utils;

import android.content.Context;

public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2Px(float dp, Context context) {
        // Adding 0.5 before the int cast rounds: 10dp at density 2.75 is 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
