/*
 * Queries command 87 (112) for the totals the device currently shows. It splits a 20-byte reply
 * into five 4-byte values stored in GlobalVar.
 */
package cn.selnorex.pedometer.protocol.AboutSportSleep;

import apps.utils.Logger;

import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;

/**
 * 设备端显示的当前的运动睡眠数据
 */
public class DeviceDisplaySportSleep extends Leaf {

    /**
     * 查询
     */
    public DeviceDisplaySportSleep(IResultCallback result, int contentLen, int refer) {
        super(result, (byte) 87, (byte) 112);
        byte[] bContentLen = ParseUtil.intToByteArray(contentLen, 2);
        byte[] bContent = ParseUtil.intToByteArray(refer, contentLen);

        super.setContentLen(bContentLen);
        super.setContent(bContent);
    }

    @Override
    public int parse80BytesArray(int arrayLen, byte[] contentBytesArray) {

        Logger.i("BluetoothUtil_send", "查询 : 共条设备端现在数据,准备获取len..." + arrayLen);
        int result = -1;
        // Only a reply of exactly 20 bytes is parsed. Any other length returns -1 and keeps the
        // previous GlobalVar values.
        if (arrayLen == 20) {
            // Byte ranges are inclusive: 0–3 steps, 4–7 calories, 8–11 distance, 12–15 sleep,
            // 16–19 step time. Casting the long to int keeps its low 32 bits.
            GlobalVar.deviceDisplayStep = (int) ParseUtil.bytesToLong(contentBytesArray, 0, 3);
            GlobalVar.deviceDisplayCalorie = (int) ParseUtil.bytesToLong(contentBytesArray, 4, 7);
            GlobalVar.deviceDisplayDistance = (int) ParseUtil.bytesToLong(contentBytesArray, 8, 11);
            GlobalVar.deviceDisplaySleep = (int) ParseUtil.bytesToLong(contentBytesArray, 12, 15);
            GlobalVar.deviceDisplayStepTime = (int) ParseUtil.bytesToLong(contentBytesArray, 16, 19);
            result = 0;
        }
        return result;
    }
}
