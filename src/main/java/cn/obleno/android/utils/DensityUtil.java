/*
 * Converts dp to whole pixels with the app's display density, rounding to the nearest pixel by
 * adding 0.5 before truncation.
 */
package cn.obleno.android.utils;

import cn.obleno.android.base.BaseApp;

public class DensityUtil {
    public static int dip2px( float dpValue)  {
        final float scale = BaseApp.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
