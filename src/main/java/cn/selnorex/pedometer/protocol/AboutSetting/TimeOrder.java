/*
 * Builds the device command that reads or writes a set of display-format flags, and stores the
 * device's reply in shared fields. Both constructors pass the callback and command bytes 5 and 112
 * (query) or 113 (set) to Leaf. Each then sets a two-byte content length and a payload.
 * parse80BytesArray copies the reply's first seven bytes into GlobalVar, where other code reads
 * them, and returns 0 on success and -1 otherwise.
 */
package cn.selnorex.pedometer.protocol.AboutSetting;

import apps.utils.Logger;

import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;

/**
 * 设备的时间格式
 */
public class TimeOrder extends Leaf {

    /**
     * 查询设备的时间格式
     */
    public TimeOrder(IResultCallback result, int contentLen, int refer) {
        super(result, (byte) 5, (byte) 112);
        byte[] bContentLen = ParseUtil.intToByteArray(contentLen, 2);
        // The query payload is refer encoded by ParseUtil into exactly contentLen bytes.
        byte[] bContent = ParseUtil.intToByteArray(refer, contentLen);
        Logger.i("BluetoothUtil_send", "查询 : 准备获取设备时间格式...");
        super.setContentLen(bContentLen);
        super.setContent(bContent);
    }

    /**
     * 设置设备的时间格式
     */
    public TimeOrder(IResultCallback result, int contentLen, byte dateFormat, byte timeFormat,
                     byte batteryFormat, byte lunarFormat, byte screenFormat, byte heartRateFormat,
                     byte userNameFormat, byte reserved) {
        super(result, (byte) 5, (byte) 113);
        byte[] bContentLen = ParseUtil.intToByteArray(contentLen, 2);
        // Eight indices are written below, so contentLen must be at least 8 or an
        // ArrayIndexOutOfBoundsException is thrown. Any bytes past index 7 stay zero.
        byte[] bContent = new byte[contentLen];
        bContent[0] = dateFormat;
        bContent[1] = timeFormat;
        bContent[2] = batteryFormat;
        bContent[3] = lunarFormat;
        bContent[4] = screenFormat;
        bContent[5] = heartRateFormat;
        bContent[6] = userNameFormat;
        bContent[7] = reserved;
        Logger.i("BluetoothUtil_send", "设置 : 准备设置设备时间格式...");
        super.setContentLen(bContentLen);
        super.setContent(bContent);
    }

    @Override
    public int parse80BytesArray(int arrayLen, byte[] contentBytesArray) {

        int result = -1;
        if (arrayLen > 1) {

            // Masking with 0xff stores each flag as 0–255, so a byte of -1 becomes 255. The
            // reserved byte at index 7 is not read back.
            GlobalVar.dateFormat = contentBytesArray[0] & 0xff;
            GlobalVar.timeFormat = contentBytesArray[1] & 0xff;
            GlobalVar.batteryFormat = contentBytesArray[2] & 0xff;
            GlobalVar.lunarFormat = contentBytesArray[3] & 0xff;
            GlobalVar.screenFormat = contentBytesArray[4] & 0xff;
            GlobalVar.heartRateFormat = contentBytesArray[5] & 0xff;
            GlobalVar.userNameFormat = contentBytesArray[6] & 0xff;
            Logger.i("BluetoothUtil_send", "查询返回 : 设备的时间格式");
            result = 0;
        }
        return result;
    }
}
