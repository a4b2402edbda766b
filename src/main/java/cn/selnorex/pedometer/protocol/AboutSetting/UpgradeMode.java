/*
 * Builds command 14 as a query (112) with an encoded int, or as a set (113) with one byte. It
 * reads the device's one-byte status reply.
 */
package cn.selnorex.pedometer.protocol.AboutSetting;

import apps.utils.Logger;

import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;

/**
 * 升级模式
 */
public class UpgradeMode extends Leaf {

    public UpgradeMode(IResultCallback result, int contentLen, int refer) {
        super(result, (byte) 14, (byte) 112);
        byte[] bContentLen = ParseUtil.intToByteArray(contentLen, 2);
        byte[] bContent = ParseUtil.intToByteArray(refer, contentLen);

        super.setContentLen(bContentLen);
        super.setContent(bContent);
    }

    public UpgradeMode(IResultCallback result, int contentLen, byte refer) {
        super(result, (byte) 14, (byte) 113);
        byte[] bContentLen = ParseUtil.intToByteArray(contentLen, 2);
        // The set payload is always exactly one byte, while the length header still comes from
        // contentLen.
        byte[] bContent = new byte[1];
        bContent[0] = refer;

        super.setContentLen(bContentLen);
        super.setContent(bContent);
    }

    @Override
    public int parse80BytesArray(int arrayLen, byte[] contentBytesArray) {

        int result = 0;
        // The conditional keeps the log from indexing an empty reply.
        Logger.i("BluetoothUtil_send", "解析升级模式的80:" + (arrayLen > 0 ? contentBytesArray[0] : ""));
        // Returns 0 only when the reply has at least one byte and its first byte is zero. An empty
        // or nonzero reply gives 1.
        if (arrayLen > 0) {
            if (contentBytesArray[0] != 0x00) {
                result = 1;
            }
        } else {
            result = 1;
        }
        return result;
    }
}
