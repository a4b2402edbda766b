/*
 * Sleep-record download on RecordDownload. The base builds the request and walks the reply frames,
 * and this class names the GlobalVar list and count it fills and parses one five-byte record per
 * frame.
 */
package cn.selnorex.pedometer.protocol.AboutSportSleep;

import java.util.List;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.ParseUtil;
import cn.selnorex.pedometer.protocol.RecordDownload;

/**
 * 获取睡眠数据 (0x56). Record: time stamp (4, epoch s), sleep type (1).
 */
public class GetSleepData extends RecordDownload {
    public static final int RECORD_LEN = 5;

    public GetSleepData(IResultCallback result, int mode, int index, int count) {
        super(result, (byte) 0x56, mode, index, count);
    }

    @Override
    protected List records() {
        return GlobalVar.sleepDatas;
    }

    @Override
    protected void setCount(int count) {
        GlobalVar.sleepCount = count;
    }

    @Override
    protected boolean parseRecord(int index, byte[] c, int offset, int length) {
        // A short record makes the frame return -1 and adds nothing.
        if (length < RECORD_LEN) {
            return false;
        }
        GlobalVar.sleepDatas.add(record(index, c, offset));
        return true;
    }

    /** The record at offset (the older bands' sync uses the same layout). */
    public static SleepData record(int index, byte[] c, int offset) {
        // The time stamp comes from bytes 0 to 3 through ParseUtil.bytesToLong and the type is
        // byte 4 read unsigned. index is the watch's record index, not a list position.
        return new SleepData(index, c[offset + 4] & 0xff, ParseUtil.bytesToLong(c, offset, offset + 3));
    }
}
