/*
 * Builds command 88 to query or set the automatic sleep window: entry hour and minute, exit hour
 * and minute, and a reminder cycle. A five-byte reply to the query is copied into GlobalVar.
 */
package cn.selnorex.pedometer.protocol.AboutSportSleep;

import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;

/**
 * 自动睡眠检测设置88
 */
public class AutoSleep extends Leaf {

    /**
     * 查询自动睡眠设置
     */
    public AutoSleep(IResultCallback result, int contentLen, int refer) {
        super(result, (byte) 88, (byte) 112);
        byte[] bContentLen = ParseUtil.intToByteArray(contentLen, 2);
        // Query payload: refer encoded into contentLen bytes. The length header uses the same
        // contentLen, so the two agree.
        byte[] bContent = ParseUtil.intToByteArray(refer, contentLen);

        super.setContentLen(bContentLen);
        super.setContent(bContent);
    }

    public AutoSleep(IResultCallback result, int contentLen, byte enterSleepHour,
                     byte enterSleepMin, byte quitSleepHour, byte quitSleepMin, byte remindSleepCycle) {
        // Command 88 set. The payload is always five bytes, in parameter order, regardless
        // of contentLen.
        super(result, (byte) 88, (byte) 113);
        // The two-byte length header comes only from contentLen, so callers pass 5 to match the
        // fixed payload.
        byte[] bContentLen = ParseUtil.intToByteArray(contentLen, 2);
        byte[] bContent = new byte[5];
        bContent[0] = enterSleepHour;
        bContent[1] = enterSleepMin;
        bContent[2] = quitSleepHour;
        bContent[3] = quitSleepMin;
        bContent[4] = remindSleepCycle;

        super.setContentLen(bContentLen);
        super.setContent(bContent);
    }

    @Override
    public int parse80BytesArray(int arrayLen, byte[] contentBytesArray) {

        int result = -1;
        // Any reply length other than five leaves GlobalVar untouched and returns -1.
        if (arrayLen == 5) {
            // Each field is masked to 0–255. For example, a quit hour byte of 0x17 stores 23.
            GlobalVar.enterSleepHour = contentBytesArray[0] & 0xff;
            GlobalVar.enterSleepMin = contentBytesArray[1] & 0xff;
            GlobalVar.quitSleepHour = contentBytesArray[2] & 0xff;
            GlobalVar.quitSleepMin = contentBytesArray[3] & 0xff;
            GlobalVar.remindSleepCycle = contentBytesArray[4] & 0xff;
            result = 0;
        }
        return result;
    }
}
