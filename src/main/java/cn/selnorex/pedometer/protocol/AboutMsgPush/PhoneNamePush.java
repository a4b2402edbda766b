/*
 * Call push frame. MsgCountPush.concat puts the type byte before the data, and the caller's length
 * must count that byte. Replies are accepted without parsing, since parse80BytesArray returns 0.
 */
package cn.selnorex.pedometer.protocol.AboutMsgPush;

import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;

/**
 * 来电推送 (0x70): [type, data...]; type 0 incoming-call name, 2 missed-call name, 3 time
 * "yyyyMMdd'T'HHmmss". The watch acks it.
 */
public class PhoneNamePush extends Leaf {

    public PhoneNamePush(IResultCallback result, int len, byte type, byte[] data) {
        super(result, (byte) 0x70, (byte) 0x71);
        super.setContentLen(ParseUtil.intToByteArray(len, 2));
        super.setContent(MsgCountPush.concat(type, data));
    }

    @Override
    public int parse80BytesArray(int arrayLen, byte[] content) {
        return 0;
    }
}
