// Stand-in for the phone's contacts provider, a device part that Robolectric lacks. Registered by the
// start and the tests for ContactsContract.AUTHORITY; it keeps rows in an in-memory SQLite table whose
// columns carry ContactsContract's names, and answers Phone and RawContacts queries from it.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " display_name TEXT, data1 TEXT, data4 TEXT, times_contacted INTEGER DEFAULT 0,"
                + " photo_uri TEXT, account_type TEXT)");
        return true;
    }

    /** Answers Phone.CONTENT_URI and RawContacts.CONTENT_URI alike: one row a number. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Adds a row; the normalized number is made from the number where none is given. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!values.containsKey(Phone.NORMALIZED_NUMBER) && values.containsKey(Phone.NUMBER)) {
            values.put(Phone.NORMALIZED_NUMBER, PhoneNumberUtils.normalizeNumber(values.getAsString(Phone.NUMBER)));
        }
        return ContentUris.withAppendedId(uri, db.insert("data", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
