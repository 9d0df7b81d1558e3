package gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Android's media provider (the gallery), which is not rebuilt here and which
 * Robolectric lacks. Tests register it for MediaStore.AUTHORITY. Each inserted row is a file named
 * after the row's id in the app's cache dir.
 */
public class GalleryProvider extends ContentProvider {
    private final Set<Uri> mRows = new HashSet<>();
    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, mNextId++);
        mRows.add(row);
        return row;
    }

    /**
     * Opens the row's file for writing, whatever the mode string says.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                | ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Ignores the values, unlike Android's media provider, which writes them to the row.
        return mRows.contains(uri) ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Always null, whereas Android's media provider returns a cursor.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing, unlike the real provider.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
