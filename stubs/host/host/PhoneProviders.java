/*
 * Stand-in for the phone's SMS, call-log and contacts providers, for tests and the start under
 * Robolectric (which has none): each authority keeps its rows in an in-memory SQLite table and
 * tells observers of inserts. Contacts answer the phone-lookup path data/phones/filter/<number>.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

public class PhoneProviders extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the providers; content://sms, content://call_log/calls, content://com.android.contacts. */
    public static void install() {
        for (String authority : new String[]{"sms", "call_log", "com.android.contacts"}) {
            Robolectric.setupContentProvider(PhoneProviders.class, authority);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (address TEXT, person TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER)");
        db.execSQL("CREATE TABLE call_log (number TEXT, date INTEGER, type INTEGER, new INTEGER)");
        db.execSQL("CREATE TABLE contacts (display_name TEXT, number TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        return "com.android.contacts".equals(uri.getAuthority()) ? "contacts" : uri.getAuthority();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if ("contacts".equals(table(uri)) && uri.getPath().startsWith("/data/phones/filter/")) {
            // Here the numbers must be equal as text, whereas the real contacts provider's phone
            // filter also matches differently formatted forms of a number.
            selection = "number = ?";
            args = new String[]{uri.getLastPathSegment()};
        }
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // No change notice goes out, unlike the real SMS provider, so callers notify observers
        // themselves.
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
