/*
 * Converts density-independent pixels to device pixels, rounding to the nearest integer.
 */
package com.lordanor.wkb.util;

import android.content.res.Resources;

public final class DimensUtils {
    public static int dpToPx(float dp) {
        return (int) (Resources.getSystem().getDisplayMetrics().density * dp + 0.5f);
    }
}
