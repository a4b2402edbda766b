package apps.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Number, byte and time formatting helpers.
 */
public class NumberUtils {
    private static final String TAG = "NumberUtils";

    /**
     * "6F 03 70 ..." for logging; "" for null.
     */
    public static String binaryToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b & 0xff));
        }
        return sb.toString().trim();
    }

    /**
     * "6f0370..." without separators; "" for null.
     */
    public static String bytes2HexString(byte[] bytes) {
        return binaryToHexString(bytes).replace(" ", "").toLowerCase(Locale.US);
    }

    /**
     * Epoch seconds as "yyyy-MM-dd HH:mm:ss", local time.
     */
    public static String timeStamp2format(long timeStamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeStamp * 1000L));
    }

    /** Two decimals, half up. */
    public static String getFormatData(String value) {
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    /** One decimal, half up. */
    public static String getFormatOneData(String value) {
        return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Extracts the zip at zipPath into the app's files folder.
     */
    public static void unZip(Context context, String zipPath) {
        File outDir = context.getFilesDir();
        byte[] buffer = new byte[4096];
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(outDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(outDir.getCanonicalPath())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zis.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, "unZip " + zipPath + ": " + e);
        }
    }

    /**
     * CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF) of data, low byte first.
     */
    public static byte[] crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return new byte[]{(byte) (crc & 0xff), (byte) ((crc >> 8) & 0xff)};
    }
}
