// Stand-in for jaaksi pickerview's Util: a small working replacement written from this app's calls.
package org.jaaksi.pickerview.util;

import android.content.Context;

public final class Util {
    private Util() {}

    /** dp to whole pixels for the context's screen density. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
