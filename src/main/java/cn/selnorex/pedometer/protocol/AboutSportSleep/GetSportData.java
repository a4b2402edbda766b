/*
 * Step-record download on RecordDownload. The base sends the request, resets GlobalVar.sportsDatas
 * and sportCount on a full download and tracks the indexes. This class parses each twelve-byte
 * record.
 */
package cn.selnorex.pedometer.protocol.AboutSportSleep;

import java.util.List;

import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.ParseUtil;
import cn.selnorex.pedometer.protocol.RecordDownload;

/**
 * 获取运动数据 (0x54). Record: time stamp (4, epoch s), steps (2), distance (2), calories (2),
 * active time (2).
 */
public class GetSportData extends RecordDownload {
    public static final int RECORD_LEN = 12;

    public GetSportData(IResultCallback result, int mode, int index, int count) {
        super(result, (byte) 0x54, mode, index, count);
    }

    @Override
    protected List records() {
        return GlobalVar.sportsDatas;
    }

    @Override
    protected void setCount(int count) {
        GlobalVar.sportCount = count;
    }

    @Override
    protected boolean parseRecord(int index, byte[] c, int offset, int length) {
        // A short record makes the frame return -1 and adds nothing.
        if (length < RECORD_LEN) {
            return false;
        }
        GlobalVar.sportsDatas.add(record(c, offset));
        return true;
    }

    /** The record at offset (the older bands' sync uses the same layout). */
    public static SportsData record(byte[] c, int offset) {
        // This is the six-argument constructor, so type is 0 and sport_id stays -1. The five
        // fields go in order into time stamp, sport_steps, sport_energy, sport_cal and
        // sport_timeTotal, so the distance lands in sport_energy.
        return new SportsData(0,
                ParseUtil.bytesToLong(c, offset, offset + 3),
                (int) ParseUtil.bytesToLong(c, offset + 4, offset + 5),
                (int) ParseUtil.bytesToLong(c, offset + 6, offset + 7),
                (int) ParseUtil.bytesToLong(c, offset + 8, offset + 9),
                (int) ParseUtil.bytesToLong(c, offset + 10, offset + 11));
    }
}
