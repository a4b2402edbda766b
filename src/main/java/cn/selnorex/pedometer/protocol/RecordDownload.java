/*
 * Base for indexed record downloads. The constructor builds a three-byte request: mode, then index
 * in two bytes. parse80BytesArray handles each reply frame, leaving the record layout to
 * parseRecord and the target list and count to records and setCount. It returns -1 for a bad
 * frame, 0 when the download is done, 3 while more frames are due and 4 when re-requests are
 * pending.
 */
package cn.selnorex.pedometer.protocol;

import java.util.ArrayList;
import java.util.List;

import apps.utils.Logger;

/**
 * A download of indexed records. Mode 1 asks for every record: the watch answers one 0x80 frame per
 * record, payload [countLo countHi indexLo indexHi record...], or [0 0] when it holds none. Mode 2
 * asks for the one record at index. Records missing after the last index are asked for again (4).
 */
public abstract class RecordDownload extends Leaf {
    public static final int MODE_ALL = 1;
    public static final int MODE_ONE = 2;
    private static final int HEADER = 4;

    private final int mode;
    /**
     * Indexes seen by this object. A new request starts empty, so its first MODE_ALL frame
     * triggers the reset.
     */
    private final List<Integer> received = new ArrayList<Integer>();

    protected RecordDownload(IResultCallback callback, byte commandCode, int mode, int index, int count) {
        super(callback, commandCode, (byte) 0x70);
        this.mode = mode;
        byte[] indexBytes = ParseUtil.intToByteArray(index, 2);
        super.setContentLen(ParseUtil.intToByteArray(3, 2));
        super.setContent(new byte[]{(byte) mode, indexBytes[0], indexBytes[1]});
    }

    /** the record list in GlobalVar this download fills */
    protected abstract List records();

    /** sets the record count in GlobalVar */
    protected abstract void setCount(int count);

    /** adds the record at offset to records(); false if it is too short */
    protected abstract boolean parseRecord(int index, byte[] content, int offset, int length);

    @Override
    public int parse80BytesArray(int len, byte[] content) {
        if (len < 2) {
            return -1;
        }
        int count = (int) ParseUtil.bytesToLong(content, 0, 1);
        // Runs while received is empty, so a first frame that fails parsing still leaves the next
        // one to reset again.
        if (mode == MODE_ALL && received.isEmpty()) {
            records().clear();
            GlobalVar.indexsResendCommand.clear();
            setCount(count);
        }
        // Count 0 means the watch holds none; after the reset the lists stay empty and the
        // download ends.
        if (count == 0) {
            return 0;
        }
        if (len < HEADER) {
            return -1;
        }
        int index = (int) ParseUtil.bytesToLong(content, 2, 3);
        if (!parseRecord(index, content, HEADER, len - HEADER)) {
            return -1;
        }
        Logger.i(TAG, "record " + index + "/" + count + " of cmd " + getCommandCode());
        if (mode == MODE_ONE) {
            // A re-requested record has arrived, so its index leaves the pending list.
            GlobalVar.indexsResendCommand.remove(Integer.valueOf(index));
            return 0;
        }
        received.add(index);
        // Example: with count 5, frames 0 to 3 return 3 and frame 4 triggers the gap check.
        if (index < count - 1) {
            return 3;
        }
        // Runs on the frame indexed count-1. If 0, 1, 3 and 4 arrived, index 2 is queued and 4 is
        // returned.
        for (int i = 0; i < count; i++) {
            if (!received.contains(i)) {
                GlobalVar.indexsResendCommand.add(i);
            }
        }
        if (GlobalVar.indexsResendCommand.isEmpty()) {
            return 0;
        }
        // the head stays in flight until the queue is rebuilt with the re-requests
        BluetoothUtil.getInstance().enableSendDataFlag();
        return 4;
    }
}
