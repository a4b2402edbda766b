/*
 * Builds command 16 as a query (112) from a byte or a set (113) from an int. It stores the
 * one-byte reply in GlobalVar.vibration.
 */
package cn.selnorex.pedometer.protocol.AboutSetting;

import apps.utils.Logger;

import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;

/**
 * 震动强度
 */
public class VibrationIntensionSetting extends Leaf {

    public VibrationIntensionSetting(IResultCallback result, int contentLen, byte refer) {
        super(result, (byte) 16, (byte) 112);
        byte[] bContentLen = ParseUtil.intToByteArray(contentLen, 2);
        // The byte refer is widened to int and encoded into contentLen bytes.
        byte[] bContent = ParseUtil.intToByteArray(refer, contentLen);
        Logger.i("BluetoothUtil_send", "查询 : 震动...");
        super.setContentLen(bContentLen);
        super.setContent(bContent);
    }

    public VibrationIntensionSetting(IResultCallback result, int contentLen, int refer) {
        super(result, (byte) 16, (byte) 113);
        byte[] bContentLen = ParseUtil.intToByteArray(contentLen, 2);
        byte[] bContent = new byte[contentLen];
        // This replaces the contentLen-sized array, so the set payload is always one byte whatever
        // contentLen is.
        bContent = ParseUtil.intToByteArray(refer, 1);
        Logger.i("BluetoothUtil_send", "设置 : 震动强度..." + bContent);
        super.setContentLen(bContentLen);
        super.setContent(bContent);
    }

    @Override
    public int parse80BytesArray(int arrayLen, byte[] contentBytesArray) {

        int result = -1;
        // Only a reply of exactly one byte is accepted. The value is stored signed, without
        // masking, so bytes above 127 read as negative.
        if (arrayLen == 1) {
            GlobalVar.vibration = contentBytesArray[0];
            Logger.i("BluetoothUtil_send", "查询返回 : 自动检测心率时间是:" + GlobalVar.vibration);
            result = 0;
        }
        return result;
    }

}
