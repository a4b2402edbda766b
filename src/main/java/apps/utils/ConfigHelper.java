/*
 * Reads and writes SharedPreferences files opened in private mode. The setters choose the typed
 * put call from the exact boxed class of the value and save with commit. The getters choose the
 * typed get call from a DATA_ code and fall back to -1, 0, 0.0f, false or an empty string when the
 * key is missing or no context is given. The helpers at the end reset values in the "setting" file
 * through PublicData.appContext2. A value must be read back with the code that matches the type it
 * was written as.
 */
package apps.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通用配置帮助类
 */

public class ConfigHelper {
    /**
     * Type codes for getSharePref and getCommonSharePref, used to choose the typed getter and its
     * default. Any other number makes those getters return null.
     */
    public final static int DATA_STRING = 1;
    public final static int DATA_INT = 2;
    public final static int DATA_LONG = 3;
    public final static int DATA_BOOLEAN = 4;
    public final static int DATA_FLOAT = 5;
    private static final String TAG = "NMGConfigHelper";

    /**
     * Returns the bind id from the "setting" file, or an empty string when none is stored or the
     * context is null.
     */
    public static String GetBind_DN(Context context) {
        return (String) ConfigHelper.getSharePref(context, "setting", PublicData.CURRENT_BIND_ID_ITEM, ConfigHelper.DATA_STRING);
    }

    /**
     * Returns false without writing when the value is null or its class is not exactly String,
     * Integer, Boolean, Long or Float. For example, a Double or a Short is rejected, so a caller
     * must pass 1.5f rather than 1.5.
     */
    public static boolean setSharePref(Context context, String sharePrefName, String strKey, Object strValue) {
        boolean result = false;
        if (strValue == null)
            return false;
        SharedPreferences share = context.getSharedPreferences(sharePrefName, context.MODE_PRIVATE);

        SharedPreferences.Editor editor = share.edit();
        Logger.i(TAG, "configValue.getClass() = " + strValue.getClass());
        if (strValue.getClass() == String.class) {
            Logger.i(TAG, "String.class");
            editor.putString(strKey, (String) strValue);
        } else if (strValue.getClass() == Integer.class) {
            editor.putInt(strKey, (Integer) strValue);
        } else if (strValue.getClass() == Boolean.class) {
            editor.putBoolean(strKey, (Boolean) strValue);
        } else if (strValue.getClass() == Long.class) {
            Logger.i(TAG, "Long.class");
            editor.putLong(strKey, (Long) strValue);
        } else if (strValue.getClass() == Float.class) {
            editor.putFloat(strKey, (Float) strValue);
        } else {
            return result;
        }
        // commit writes synchronously, but its result is ignored, so true means only that a
        // supported type was handed to the editor.
        editor.commit();
        result = true;
        return result;
    }

    /**
     * Uses the same dispatch as setSharePref but has no null check, so the value must not be null:
     * getClass in the log line would throw.
     */
    public static boolean setCommonSharePref(Context context, String sharePrefName, String strKey, Object strValue) {
        boolean result = false;
        SharedPreferences share = context.getSharedPreferences(sharePrefName, context.MODE_PRIVATE);

        SharedPreferences.Editor editor = share.edit();
        Logger.i(TAG, "configValue.getClass() = " + strValue.getClass());
        if (strValue.getClass() == String.class) {
            Logger.i(TAG, "String.class");
            editor.putString(strKey, (String) strValue);
        } else if (strValue.getClass() == Integer.class) {
            editor.putInt(strKey, (Integer) strValue);
        } else if (strValue.getClass() == Boolean.class) {
            editor.putBoolean(strKey, (Boolean) strValue);
        } else if (strValue.getClass() == Long.class) {
            Logger.i(TAG, "Long.class");
            editor.putLong(strKey, (Long) strValue);
        } else if (strValue.getClass() == Float.class) {
            editor.putFloat(strKey, (Float) strValue);
        } else {
            return result;
        }
        editor.commit();
        result = true;
        return result;
    }

    public static boolean delSharePref(Context context, String sharePrefName, String strKey) {
        SharedPreferences share = context.getSharedPreferences(sharePrefName, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // Removes one key. The return value is commit's result, so false means the write to
        // storage did not succeed.
        editor.remove(strKey);
        return editor.commit();
    }

    public static boolean delSharePref(Context context, String sharePrefName) {
        SharedPreferences share = context.getSharedPreferences(sharePrefName, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.clear();
        return editor.commit();
    }

    public static Object getSharePref(Context context, String sharePrefName, String strKey, int dataType) {
        Object result = null;
        // Without a context the type's default is returned, the same default used for a missing
        // key, so callers cannot tell the two cases apart.
        if (context == null) {
            switch (dataType) {
            case DATA_INT:
                result = -1;
                break;
            case DATA_LONG:
                result = 0L;
                break;
            case DATA_FLOAT:
                result = 0.0f;
                break;
            case DATA_BOOLEAN:
                result = false;
                break;
            case DATA_STRING:
                result = "";
                break;
            }
            return result;
        }

        try {
            SharedPreferences share = context.getSharedPreferences(sharePrefName, context.MODE_PRIVATE);

            switch (dataType) {
            case DATA_INT:
                result = share.getInt(strKey, -1);
                break;
            case DATA_LONG:
                result = share.getLong(strKey, 0);
                break;
            case DATA_FLOAT:
                try {
                    // The first getFloat is a probe: if the key holds another type it throws
                    // ClassCastException and 0.0f is returned. For example, TEMP_DAYSTEP, written
                    // as Integer 0, read with DATA_FLOAT gives 0.0f. Otherwise the value is read a
                    // second time.
                    share.getFloat(strKey, 0.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 0.0f;
                    break;
                }
                result = share.getFloat(strKey, 0.0f);
                break;
            case DATA_BOOLEAN:
                try {
                    result = share.getBoolean(strKey, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
                break;
            case DATA_STRING:
                result = share.getString(strKey, "");
                break;
            }

        } catch (Exception e) {
            // Only a String request gets a default here. For the other codes that reach this
            // catch, such as getInt on a key stored as a String, the result stays null.
            switch (dataType) {
            case DATA_STRING:
                result = "";
            }
        }

        return result;
    }

    /**
     * Works like getSharePref, except that the float is read once inside its own try and gives
     * 0.0f on failure, and a fixed marker is logged at error level on each boolean read.
     */
    public static Object getCommonSharePref(Context context, String sharePrefName, String strKey, int dataType) {
        Object result = null;
        if (context == null) {
            switch (dataType) {
            case DATA_INT:
                result = -1;
                break;
            case DATA_LONG:
                result = 0L;
                break;
            case DATA_FLOAT:
                result = 0.0f;
                break;
            case DATA_BOOLEAN:
                result = false;
                break;
            case DATA_STRING:
                result = "";
                break;
            }
            return result;
        }

        try {
            SharedPreferences share = context.getSharedPreferences(sharePrefName, context.MODE_PRIVATE);

            switch (dataType) {
            case DATA_INT:
                result = share.getInt(strKey, -1);
                break;
            case DATA_LONG:
                result = share.getLong(strKey, 0);
                break;
            case DATA_FLOAT:
                try {
                    result = share.getFloat(strKey, 0.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 0.0f;
                }
                break;
            case DATA_BOOLEAN:
                Logger.e("ConfigHelper", "+++++++++++++++++22");
                try {
                    result = share.getBoolean(strKey, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
                break;
            case DATA_STRING:
                result = share.getString(strKey, "");
                break;
            }

        } catch (Exception e) {
            switch (dataType) {
            case DATA_STRING:
                result = "";
            }
        }

        return result;
    }

    private static Runnable delLeaderBoardRunnable;

    // 将设备活动数据的本地缓存值重置为0
    public static void initSharePreferenceForDeviceActivityData() {
        // Steps, calories and minutes are stored as Integer, and the distance and sleep values as
        // Float. They must be read back with DATA_INT and DATA_FLOAT respectively, or the mismatch
        // path returns a default or null.
        ConfigHelper.setSharePref(PublicData.appContext2, "setting", "cur_steps_total", 0);
        ConfigHelper.setSharePref(PublicData.appContext2, "setting", "cur_calories_total", 0);
        ConfigHelper.setSharePref(PublicData.appContext2, "setting", "cur_dis_total", 0.0f);
        ConfigHelper.setSharePref(PublicData.appContext2, "setting", "cur_sporttime_total", 0);
        ConfigHelper.setSharePref(PublicData.appContext2, "setting", "TEMP_DAYSTEP", 0);
        ConfigHelper.setSharePref(PublicData.appContext2, "setting", "TEMP_DAYCAL", 0);
        ConfigHelper.setSharePref(PublicData.appContext2, "setting", "TEMP_DAYDIS", 0.0f);
        ConfigHelper.setSharePref(PublicData.appContext2, "setting", "TEMP_DAYMINS", 0);
        ConfigHelper.setSharePref(PublicData.appContext2, "setting", "TEMP_DAYSLEEP", 0.0f);
    }
	/**
	 * Writes empty strings and zeros instead of removing keys. Because getString defaults to an
	 * empty string, GetBind_DN afterwards reads the same value as if the key were gone.
	 */
	public static void cleanLocalData(){
		/***清除本地缓存的sp****/
		ConfigHelper.setSharePref(PublicData.appContext2, "setting", "MAC_KEY", "");
		ConfigHelper.setSharePref(PublicData.appContext2, "setting", PublicData.CURRENT_BIND_ID_ITEM, "");
		// Version items are stored as Integer 0, so a later DATA_INT read returns 0 rather than
		// the -1 given for a missing key.
		ConfigHelper.setSharePref(PublicData.appContext2, "setting", "CURRENT_VER_MAJOR_ITEM", 0);
		ConfigHelper.setSharePref(PublicData.appContext2, "setting", "CURRENT_VER_MINOR_ITEM", 0);

	}
}
