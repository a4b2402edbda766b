/*
 * Reminder download on RecordDownload. Each five-byte record becomes a RemindNotesData in
 * GlobalVar.remindNotesDatas, and the base sets remindCount and handles missing indexes.
 */
package cn.selnorex.pedometer.protocol.AboutState;

import java.util.List;

import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.RecordDownload;

/**
 * 获取提醒 (0x92). Record: type (1), hour (1), minute (1), weekdays (1, bit 0 Sunday ... bit 6
 * Monday), on (1).
 */
public class RemindSetting extends RecordDownload {
    public static final int RECORD_LEN = 5;

    public RemindSetting(IResultCallback result, int mode, int index, int count) {
        super(result, (byte) 0x92, mode, index, count);
    }

    @Override
    protected List records() {
        return GlobalVar.remindNotesDatas;
    }

    @Override
    protected void setCount(int count) {
        GlobalVar.remindCount = count;
    }

    @Override
    protected boolean parseRecord(int index, byte[] c, int offset, int length) {
        if (length < RECORD_LEN) {
            return false;
        }
        StringBuilder week = new StringBuilder();
        for (int day = 0; day < 7; day++) {
            // Example: weekday byte 65 (bits 0 and 6) gives "1000001".
            week.append((c[offset + 3] >> day & 1) == 1 ? '1' : '0');
        }
        // The id is -1 and the text empty because the record carries neither; the bytes are read
        // unsigned.
        GlobalVar.remindNotesDatas.add(new RemindNotesData(-1, c[offset] & 0xff, "",
                c[offset + 1] & 0xff, c[offset + 2] & 0xff, week.toString(), c[offset + 4] & 0xff));
        return true;
    }
}
