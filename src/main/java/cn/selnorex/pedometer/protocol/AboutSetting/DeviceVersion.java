/*
 * Firmware version query. The content is refer written into contentLen bytes. The reply is parsed
 * into seven version strings in GlobalVar, which screens read afterwards.
 */
package cn.selnorex.pedometer.protocol.AboutSetting;

import apps.utils.Logger;

import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;

/**
 * 固件版本 (0x03), query only. Reply: seven versions of two bytes (major, minor) each: software,
 * font, whole package, heart rate, nordic, touch panel, kl17.
 */
public class DeviceVersion extends Leaf {
    public static final int REPLY_LEN = 14;

    public DeviceVersion(IResultCallback result, int contentLen, int refer) {
        super(result, (byte) 3, (byte) 112);
        super.setContentLen(ParseUtil.intToByteArray(contentLen, 2));
        super.setContent(ParseUtil.intToByteArray(refer, contentLen));
    }

    @Override
    public int parse80BytesArray(int arrayLen, byte[] content) {
        // A short reply returns -1 and leaves every version field as it was.
        if (arrayLen < REPLY_LEN) {
            return -1;
        }
        // Each version reads two bytes at an even offset; for example, bytes 1 and 12 give "1.12".
        GlobalVar.softVersion = version(content, 0);
        GlobalVar.fontVersion = version(content, 2);
        GlobalVar.allVersion = version(content, 4);
        GlobalVar.heartVersion = version(content, 6);
        GlobalVar.nodicVersion = version(content, 8);
        GlobalVar.touchVersion = version(content, 10);
        GlobalVar.kl17Version = version(content, 12);
        Logger.i("BluetoothUtil_send", "查询返回 : 版本 " + GlobalVar.allVersion);
        return 0;
    }

    private static String version(byte[] content, int offset) {
        // Masking with 0xff keeps bytes above 127 positive, so a byte of -56 prints as 200.
        return (content[offset] & 0xff) + "." + (content[offset + 1] & 0xff);
    }
}
