package apps.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads a raw resource in java.util.Properties form.
 */
public class PropertiesUtil {
    private static final String TAG = "PropertiesUtil";
    private Properties props = new Properties();

    public void initResRawPropFile(Context context, int rawResId) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            props.load(in);
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "initResRawPropFile: " + e);
        }
    }

    /** Never null; empty when nothing was loaded. */
    public Properties getPropsObj() {
        return props;
    }
}
