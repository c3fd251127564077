/*
 * Serves test files through a ContentProvider so content Uris on any authority it is registered
 * under resolve to real files. serve fills an id-to-file map that query and openFile both read, so
 * ids must be served before the code under test asks for them. An id that is not served gives an
 * empty cursor from query and FileNotFoundException from openFile. The other operations change
 * nothing.
 */
package wp.winuponOA;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays a picker app's content provider: serves each file under an id, the Uri's last segment or
 * the first selection argument, with its display name, size, path ("_data") and bytes.
 */
public class PickerProvider extends ContentProvider {
    public static final String AUTHORITY = "wp.winuponOA.picker";
    /**
     * Serving the same id again replaces the earlier file.
     */
    private final Map<String, File> files = new HashMap<>();

    public void serve(String id, File file) {
        files.put(id, file);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection arguments win over the Uri, so a query with "42" as its first argument matches
        // whatever the path is; without them a document Uri's last segment, such as photo.png, is
        // the key.
        File file = files.get(selectionArgs != null ? selectionArgs[0] : uri.getLastPathSegment());
        // With no projection, it returns the two columns that OpenableColumns readers expect.
        String[] columns = projection != null ? projection : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (file != null) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Any column other than _data and _size gets the file name, so a projection of
                // _data, _size and title yields the absolute path, 3L and "photo.png"; the size
                // stays a Long so getLong reads it.
                row[i] = "_data".equals(columns[i]) ? file.getAbsolutePath()
                        : OpenableColumns.SIZE.equals(columns[i]) ? (Object) file.length() : file.getName();
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the last segment is used here, so a file served only for selection-argument queries
        // cannot be opened by a Uri that ends in another id.
        File file = files.get(uri.getLastPathSegment());
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
