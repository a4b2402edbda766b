/*
 * Static little-endian conversions between byte arrays and numbers, plus a date-time formatter
 * built on them.
 */
package cn.selnorex.pedometer.protocol;

/**
 * 解析数组的util
 */
public class ParseUtil {

    /**
     * Reads a 2-byte little-endian year, then one unsigned byte each for month through second;
     * fields are printed without zero padding.
     */
    public static String getDateTime(byte[] values, int offset) {
        int year = (int) bytesToLong(values, offset, offset + 1);
        int month = values[offset + 2] & 0xff;
        int day = values[offset + 3] & 0xff;
        int hour = values[offset + 4] & 0xff;
        int min = values[offset + 5] & 0xff;
        int sec = values[offset + 6] & 0xff;
        return year + "-" + month + "-" + day + " " + hour + ":" + min + ":" + sec;
    }

    /**
     * Sums bytes left..right inclusive as unsigned little-endian: {0x34,0x12} gives 0x1234.
     * Returns -1 when left > right.
     */
    public static long bytesToLong(byte[] values, int left, int right) {
        long sum = 0;
        if (left > right)
            return -1;
        int j = 0;
        for (int i = left; i < right + 1; i++, j += 8) {
            sum += (long) (values[i] & 0xff) << j;
        }
        return sum;
    }

    /**
     * Lowest byte first: intToByteArray(5, 2) gives {5, 0}.
     */
    public static byte[] intToByteArray(int num, int len) {
        byte[] byteNum = new byte[len];
        for (int ix = 0; ix < len; ++ix) {
            int offset = ix * 8;
            byteNum[ix] = (byte) ((num >> offset) & 0xff);
        }
        return byteNum;
    }
}
