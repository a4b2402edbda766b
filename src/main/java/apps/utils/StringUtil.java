/*
 * Builds the web addresses the app calls on its server, a diagnostics text block for error
 * reports, and a helper that removes dots from a string. Every address getter follows the same
 * pattern. It creates a fresh PropertiesUtil and loads the raw server resource into it. It then
 * reads the property object and returns a fixed path joined to the static domain base, or to
 * website for two of them. Nothing is cached, so each call reads the resource again and uses
 * whatever base is set at that moment. genErroLogsInfo gathers values from shared preferences,
 * external storage, Bluetooth and the default time zone into a fixed layout.
 */
package apps.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import cn.l11.selnorex.pedometer.activity.R;

import java.io.File;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Server addresses. The raw server properties are loaded, but the built-in
 * paths on {@link #domain} (or {@link #website}) are what gets returned.
 */
public class StringUtil {

    /**
     * Base used only by getServiceAddressStr and getCompanyWebStr, so those two never follow a
     * change to domain.
     */
    public static String website = "http://www.vendor.example";
    /**
     * The two candidate bases. Which one the getters use depends only on what domain holds.
     */
    public static String testDomain = "http://test.vendor.example";
    public static String releaseDomain = "http://app.vendor.example";

    /**
     * Starts as testDomain. It is public and not final, so assigning releaseDomain switches every
     * later getter result at once. Strings returned earlier keep the base they were built with.
     */
    public static String domain = testDomain;

    /**
     * Like every getter below, ct is used only to open the raw resource. The returned address is
     * domain plus a fixed path.
     */
    public static String getLoginStr(Context ct) {
        PropertiesUtil pu = new PropertiesUtil();
        // Loads the resource into pu. getPropsObj on the next line reads what this call loaded, so
        // the two must stay in this order.
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.login.address", domain + "/sport/api/login");
        // The returned value is built from domain when the method runs. If domain is reassigned
        // between two calls, the results differ.
        return domain + "/sport/api/login";

    }

    /**
     * Registration address, resolved against domain in the same way as the login getter.
     */
    public static String getRegStr(Context ct) {
        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.reg.address", domain + "/sport/api/reg_for_france");
        return domain + "/sport/api/reg_for_france";

    }

    /**
     * Sleep-reminder setter address. Its getter counterpart is getSleepStr.
     */
    public static String getSetSleepStr(Context ct) {
        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.set_sleeptime", domain + "/selnorex/api/sport-info/target/set");
        return domain + "/sport/api/set_sleep_remind";

    }

    /**
     * Inactivity-reminder setter. getInactivityStr below returns the matching read address.
     */
    public static String getSetInactivityStr(Context ct) {
        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.set_stay_remind", domain + "/selnorex/api/sport-info/target/set");
        return domain + "/sport/api/set_stay_remind";

    }

    public static String getInactivityStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.get_stay_remind", domain + "/selnorex/api/sport-info/target/");
        return domain + "/sport/api/get_stay_remind";

    }

    /**
     * Returns a base path for user images rather than an API call. Callers append to it.
     */
    public static String getRegImgUrlStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.imgpath", domain + "/sportimg/user");
        return domain + "/sportimg/user";

    }

    /**
     * Image upload address, built on domain like the others.
     */
    public static String getUploadImgStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.uploadimg", domain + "/sport/api/reg_for_france");
        return domain + "/sport/api/set_upload_img_ex";

    }

    public static String getSetUserInfoStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.set.userinfo", domain + "/sport/api/set_user_info");
        return domain + "/sport/api/set_user_info";

    }

    public static String getModifyPassStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.modify.password", domain + "/sport/api/modify_password");
        return domain + "/sport/api/modify_password";

    }

    /**
     * Address for checking which devices are bound, paired with getBindStr and getUnBindStr below.
     */
    public static String getCheckBindStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.bind.check", "127.0.0.1");
        return domain + "/sport/api/get_binddevices";

    }

    public static String getBindStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.bind.bind", domain + "/sport/api/device_bind");
        return domain + "/sport/api/device_bind";

    }

    public static String getUnBindStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.bind.unbind", domain + "/sport/api/device_unbind");
        return domain + "/sport/api/device_unbind";

    }

    /**
     * Firmware version upload address. getDownloadFwVerStr returns the matching read address.
     */
    public static String getUploadFwVerStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.uploadFwVer", "127.0.0.1");
        return domain + "/sport/api/set_device_version";

    }

    public static String getCheckFirewareStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.fireware.check", domain + "/common/api/get_firmware_info");
        return domain + "/common/api/get_firmware_info";

    }

    public static String getCheckVersionStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.version.check", domain + "/common/api/check_version");
        return domain + "/common/api/check_version";

    }

    public static String getDownloadFwVerStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.downloadFwVer", domain + "/selnorex/api/sport-info/target/");
        return domain + "/sport/api/get_device_version";

    }

    public static String getForgotPassStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.forgotpwd.address", domain + "/sport/api/forgot_passwd");
        return domain + "/sport/api/forgot_passwd";

    }

    /**
     * Goal read address. getSetGogalStr returns the write address under the same path with a set
     * suffix.
     */
    public static String getGogalStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.goal.get", domain + "/selnorex/api/sport-info/target/");
        return domain + "/selnorex/api/sport-info/target";

    }

    public static String getSetGogalStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.goal.set", domain + "/selnorex/api/sport-info/target/set");
        return domain + "/selnorex/api/sport-info/target/set";

    }

    public static String getSleepStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.get_sleeptime", domain + "/selnorex/api/sport-info/target/");
        return domain + "/sport/api/get_sleep_remind";

    }

    /**
     * Sleep goal upload address, kept under a different path from the step goal setter.
     */
    public static String getSetSleepGogalStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.upload_sleepgoal", domain + "/selnorex/api/sport-info/target/set");
        return domain + "/selnorex/api/sleep/target";

    }

    /**
     * Notification switch read address. getSetNotiSwitchStr is its write counterpart.
     */
    public static String getNotiSwitchStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.get_notisw", domain + "/selnorex/api/sport-info/target/");
        return domain + "/sport/api/get_notify_info";

    }

    public static String getSetNotiSwitchStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.set_notisw", domain + "/selnorex/api/sport-info/target/");
        return domain + "/sport/api/set_notify_info";

    }

    /**
     *  在线获取心率错误配置值
     * @param ct
     * @return
     */
    public static String getHeartRateConfigStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.get_heartrate_config", domain + "/selnorex/api/personconfig/getPersonConfig");
        return domain + "/selnorex/api/personconfig/getPersonConfig";

    }

    /**
     *  在线设置心率错误配置值
     * @param ct
     * @return
     */
    public static String getSetHeartRateConfigStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.set_heartrate_config", domain + "/selnorex/api/personconfig/uploadPersonConfig");
        return domain + "/selnorex/api/personconfig/uploadPersonConfig";

    }

    /**
     * Token address on domain, built the same way as the others.
     */
    public static String getTokenStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.access.token", domain + "/selnorex/api/token");
        return domain + "/selnorex/api/token";

    }

    /**
     * Sync switch read address. getSetSyncSwitchStr is the write counterpart.
     */
    public static String getSyncSwitchStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.get_syncsw", domain + "/selnorex/api/sport-info/target/set");
        return domain + "/sport/api/get_sync_switch";

    }

    public static String getSetSyncSwitchStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.set_syncsw", domain + "/selnorex/api/sport-info/target/set");
        return domain + "/sport/api/set_sync_switch";

    }

    /**
     * First of four reminder addresses (get, add, delete, modify), all on domain.
     */
    public static String getRemindStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.remind.get", domain + "/sport/api/get_remind_info");
        return domain + "/sport/api/get_remind_info";

    }

    public static String getAddRemindStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.remind.add", domain + "/sport/api/add_remind_info");
        return domain + "/sport/api/add_remind_info";

    }

    public static String getDelRemindStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.remind.del", domain + "/sport/api/delete_remind_info");
        return domain + "/sport/api/delete_remind_info";

    }

    public static String getModRemindStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.remind.mod", domain + "/sport/api/modify_remind_status");
        return domain + "/sport/api/modify_remind_status";

    }

    /**
     * Unlike most getters, the result is built on website. Switching domain between test and
     * release does not change it.
     */
    public static String getServiceAddressStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.terms.service.address", domain + "/credits-legal-mentions/");
        return website + "/credits-legal-mentions/";

    }

    /**
     * Sport total read address. getUploadSportDataStr is the upload side.
     */
    public static String getSportDataStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.get.sport.data", domain + "/sport/api/get_sport_total");
        return domain + "/sport/api/get_sport_total";

    }

    /**
     * Sleep total read address. getUploadSleepDataStr is the upload side.
     */
    public static String getSleepDataStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.get.sleep.total.data", domain + "/selnorex/api/sleep/total");
        return domain + "/selnorex/api/sleep/total";

    }

    public static String getUploadSportDataStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.upload.sport.data", domain + "/comm/api/sportdataupload");
        return domain + "/selnorex/api/comm/api/sportdataupload";

    }

    public static String getUploadSleepDataStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.upload.sleep.data", domain + "/selnorex/api/sleep/record/upload");
        return domain + "/selnorex/api/sleep/record/upload";

    }

    public static String getEmailStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        // The only getter that returns the property value itself. When the loaded resource lacks
        // the key, getProperty returns the built-in default.
        return pu.getPropsObj().getProperty("server.support.email", "support@vendor.example");
    }

    /**
     * Returns website unchanged, so it is independent of domain.
     */
    public static String getCompanyWebStr(Context ct) {

        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.company.website.adress", domain);
        return website;

    }

    /**
     * Produces exactly the same string as getCheckVersionStr.
     */
    public static String getDownLoadServerUrl(Context ct) {
        PropertiesUtil pu = new PropertiesUtil();
        pu.initResRawPropFile(ct, R.raw.server);
        Properties props = pu.getPropsObj();
        props.getProperty("server.version.check", domain + "/common/api/check_version");
        return domain + "/common/api/check_version";
    }

    /**
     * Each line of the result is a label, a run of dots and a value. Callers are expected to
     * append log text after the final heading.
     */
    public static String genErroLogsInfo(Context context) {
        // Bound device id from the setting preferences file. It is printed on the D/N line. A null
        // would print as the text null through string concatenation.
        String Sn = (String) ConfigHelper.getSharePref(context, "setting", PublicData.CURRENT_BIND_ID_ITEM, ConfigHelper.DATA_STRING);

        String state = Environment.getExternalStorageState();
        long sdCardInfo = 0;
        // Free space is measured only when external storage is mounted. Otherwise sdCardInfo stays
        // 0 and the line reads 0.0MB.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long bSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availBlocks = sf.getAvailableBlocks();
            // Available bytes equal block size times free blocks, multiplied as longs so large
            // volumes do not overflow.
            sdCardInfo = bSize * availBlocks;
        }

        // Reports whether the hardware has the Bluetooth LE feature, not whether Bluetooth is
        // turned on.
        boolean isSupported = context.getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth. The null check makes
        // isPowered false there instead of throwing.
        boolean isPowered = adapter != null && adapter.isEnabled();

        // Account email read from the same preferences file as the device id.
        String account = (String) ConfigHelper.getSharePref(context, "setting", "CURRENT_EMAIL_ITEM", ConfigHelper.DATA_STRING);

        String content = "\n\n";
        content += "———————————————————————\n";
        content += "D/N......" + Sn + "\n";
        content += "System Name......" + "Android OS" + "\n";
        content += "System Version......" + Build.VERSION.RELEASE + "\n";
        // Bytes go to whole KB by integer division, then to MB rounded to one decimal. For
        // 5368709120 bytes: 5242880 KB, then 5120.0 MB, times 10 is 51200, rounded and divided by
        // 10 gives 5120.0MB.
        content += "Free Space......" + Math.round((sdCardInfo / 1024) / 1024.0f * 10.0f) / 10.0 + "MB\n";
        content += "Bluetooth Supported......" + (isSupported ? "YES" : "No") + "\n";
        content += "Bluetooth Powered......" + (isPowered ? "YES" : "No") + "\n";
        // Always printed as No. No setting is read for it.
        content += "Background sync......No\n";
        content += "Account......" + account + "\n";
        content += "Time Zone......" + TimeZone.getDefault().getID();
        // getRawOffset is in milliseconds and excludes daylight saving, so offset is the standard
        // offset in seconds.
        int offset = TimeZone.getDefault().getRawOffset() / 1000;
        // Hours come from integer division, which truncates. For +5:30 the offset is 19800,
        // printed as (GMT+5)offset 19800. For -3:30 it is -12600, which prints GMT-3 because the
        // minus comes from the number and the plus is added only for zero or above.
        content += "(GMT" + (offset >= 0 ? "+" : "") + (offset / 60 / 60) + ")offset " + offset + "\n";
        // Ends with the Error Logs heading and no trailing newline, so appended log text starts
        // directly after it.
        content += "\n———————————————————————\nError Logs";
        return content;
    }

    /**
     * Joins the pieces between dots, which removes every dot. For 1.2.3 the result is 123.
     */
    public static String stringsToString(String strings) {

        // The dot is escaped because split takes a regular expression, where a bare dot matches
        // any character. split also drops trailing empty pieces, so 1.2. gives the same 12 as 1.2.
        String[] strs = strings.split("\\.");
        String string = "";
        for (int i = 0; i < strs.length; i++) {
            // Leading or consecutive dots yield empty pieces that add nothing, so .a..b becomes
            // ab.
            string += strs[i];
        }
        // Empty input splits to a single empty piece, so an empty string is returned. A null
        // argument throws at the split call.
        return string;
    }
}
