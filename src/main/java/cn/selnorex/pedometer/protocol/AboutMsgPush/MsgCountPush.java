/*
 * Outgoing count push for the watch. The content is msgType followed by the count bytes, and the
 * caller passes the declared length. parse80BytesArray accepts any reply by returning 0. The phone
 * and SMS pushes reuse concat to put their type byte first.
 */
package cn.selnorex.pedometer.protocol.AboutMsgPush;

import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;

/**
 * 消息条数 (0x72): [msgType, count], or [msgType, appCount, socialTotal] for the social apps.
 * The watch acks it.
 */
public class MsgCountPush extends Leaf {

    public MsgCountPush(IResultCallback result, int len, byte msgType, byte count) {
        this(result, len, msgType, new byte[]{count});
    }

    public MsgCountPush(IResultCallback result, int len, byte msgType, byte[] counts) {
        super(result, (byte) 0x72, (byte) 0x71);
        // len comes from the caller and should count msgType plus the counts, for example 2 for
        // the single-count form.
        super.setContentLen(ParseUtil.intToByteArray(len, 2));
        super.setContent(concat(msgType, counts));
    }

    @Override
    public int parse80BytesArray(int arrayLen, byte[] content) {
        return 0;
    }

    /**
     * Example: first 8 with rest {3, 5} gives {8, 3, 5}; an empty rest gives just {first}.
     */
    static byte[] concat(byte first, byte[] rest) {
        byte[] content = new byte[rest.length + 1];
        content[0] = first;
        System.arraycopy(rest, 0, content, 1, rest.length);
        return content;
    }
}
