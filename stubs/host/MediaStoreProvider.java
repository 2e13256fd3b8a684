/*
 * Stand-in for the device's media store, a host part: under Robolectric nothing answers
 * content://media. The tests and the start register it under MediaStore.AUTHORITY; the app's
 * manifest never declares it, as a device has its own. Nothing here scans photos into it, so it
 * holds no rows, and a delete matches none, as on a device whose scanner has not yet reached the
 * photo.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Returns null where a device's media store returns a cursor.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
