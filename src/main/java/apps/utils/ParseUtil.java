package apps.utils;

import android.content.res.Resources;

/**
 * Screen unit conversion without a Context.
 */
public class ParseUtil {

    public static int px2dip(int px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
