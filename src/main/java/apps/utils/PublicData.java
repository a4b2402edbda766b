package apps.utils;

import android.content.Context;

/**
 * State shared by the screens, services and the watch link.
 */
public class PublicData {
    /** prefs key (file "setting") of the bound watch's id */
    public static final String CURRENT_BIND_ID_ITEM = "CURRENT_BIND_ID_ITEM";

    public static Context appContext2;

    /** model chosen on the model list; restored from CURRENT_BIND_DEVICE_ITEM at start */
    public static String selectDeviceName = "";
    public static String bindDeviceName = "";
    public static boolean BindingPedometer = false;
    public static boolean IsReSet = false;
    public static boolean isSynningSportData = false;
    public static boolean isScreenOn = true;
    public static boolean isScrollable = true;

    /** the first downloaded sleep day's number (TimesrUtils.getUnixDate); <= 0 none */
    public static long synSleep_date_begin = 0;

    /** 0 metric, 1 imperial */
    public static int heightVal_unit = 0;
    public static int weightVal_unit = 0;
    public static String SAVE_IMG_PATH = "";

    public static int cloud_goal_sleep, cloud_goal_step, cloud_goal_dis, cloud_goal_activity, cloud_goal_cal;
    public static int Remin_size;

    // firmware update
    public static String nordicZipName = "";
    public static String freescaleBinName = "";
    public static String updateUrl = "";
    public static String remindFlag = "0";
    public static int updateStep;
    public static String softVersion = "", resMapVersion = "", heartrateVersion = "", touchVersion = "", kl17Version = "";
    public static String serverNordicVersion = "", serverResMapVersion = "", serverHeartrateVersion = "",
            serverKl17Version = "", serverTouchVersion = "";
    public static boolean nordicUpVersion, resMapUpVersion, heartrateUpVersion, kl17UpVersion, touchUpVersion;

    /** The signed-in account's user id (common pref CURRENT_USERID_ITEM); "" if none. */
    public static String userId(Context context) {
        Object id = ConfigHelper.getCommonSharePref(context, "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
        return id == null ? "" : id.toString();
    }

    /** TX_81 and VIBE speak the L38i protocol; the other models are the older bands. */
    public static boolean isL38i(String model) {
        return "TX_81".equals(model) || "VIBE".equals(model);
    }

    /**
     * A watch is bound when a MAC address is stored.
     */
    public static boolean isBindingPedometer(Context context, boolean showTip) {
        String mac = (String) ConfigHelper.getSharePref(context, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
        return mac != null && mac.length() > 0;
    }
}
