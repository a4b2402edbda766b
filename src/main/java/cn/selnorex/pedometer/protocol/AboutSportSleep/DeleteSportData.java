/*
 * Builds a command 83 set (113) request, whose payload is refer encoded into contentLen bytes. Its
 * reply is always treated as success.
 */
package cn.selnorex.pedometer.protocol.AboutSportSleep;

import apps.utils.Logger;

import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;

/**
 * 删除设备中的运动数据83
 */
public class DeleteSportData extends Leaf {

    /**
     * 删除设备中的运动数据
     */
    public DeleteSportData(IResultCallback result, int contentLen, int refer) {
        super(result, (byte) 83, (byte) 113);
        byte[] bContentLen = ParseUtil.intToByteArray(contentLen, 2);
        byte[] bContent = ParseUtil.intToByteArray(refer, contentLen);

        super.setContentLen(bContentLen);
        super.setContent(bContent);
        Logger.i("BluetoothUtil_send", "修改 : 准备删除设备中的运动数据...");
    }

    @Override
    public int parse80BytesArray(int arrayLen, byte[] contentBytesArray) {

        // Returns 0 whatever arrayLen is, and the reply bytes are never examined.
        return 0;
    }
}
