// Stand-in (stubs/) for AndroidAutoSize's AutoSizeUtils: only the dp2px the app calls.
package me.jessyan.autosize.utils;

import android.content.Context;

public final class AutoSizeUtils {

    private AutoSizeUtils() {
    }

    /** Converts {@code value} dp to pixels with the display density, rounded. */
    public static int dp2px(Context context, float value) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }
}
