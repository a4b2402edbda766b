package cn.selnorex.pedometer.Contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import apps.utils.Logger;

/**
 * Unread message and missed call counts from the phone's providers.
 */
public class ContactUtils {
    private static final String TAG = "ContactUtils";

    /** Received SMS not yet read. */
    public static int UpdateUnreadMmsSms(Context context) {
        return count(context, Uri.parse("content://sms/inbox"), "read = ?", new String[]{"0"});
    }

    /** Missed calls not yet seen. */
    public static int UpdateUnAnsweredCalls(Context context) {
        return count(context, CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"});
    }

    private static int count(Context context, Uri uri, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, selection, args, null)) {
            return cursor == null ? 0 : cursor.getCount();
        } catch (RuntimeException e) {
            Logger.e(TAG, "count " + uri + ": " + e);
            return 0;
        }
    }
}
