/*
 * SMS push frame, one part per frame selected by the type byte that concat puts first. The
 * caller's length includes that byte. Any reply returns 0.
 */
package cn.selnorex.pedometer.protocol.AboutMsgPush;

import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;

/**
 * 短信推送 (0x71): [type, data...]; type 0 sender, 1 body, 2 time. The watch acks it.
 */
public class SmsPush extends Leaf {

    public SmsPush(IResultCallback result, int len, byte type, byte[] data) {
        super(result, (byte) 0x71, (byte) 0x71);
        super.setContentLen(ParseUtil.intToByteArray(len, 2));
        super.setContent(MsgCountPush.concat(type, data));
    }

    @Override
    public int parse80BytesArray(int arrayLen, byte[] content) {
        return 0;
    }
}
