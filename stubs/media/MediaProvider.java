/*
 * Keeps inserted rows in memory per exact URI and filters only on a single "column=?" selection.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks.
 * It keeps the rows it is given per URI, in memory, for as long as it is registered.
 */
public class MediaProvider extends ContentProvider {
	private final Map<Uri, List<ContentValues>> tables = new HashMap<Uri, List<ContentValues>>();
	private long lastId;

	private List<ContentValues> table(Uri uri) {
		List<ContentValues> rows = tables.get(uri);
		if (rows == null) {
			rows = new ArrayList<ContentValues>();
			tables.put(uri, rows);
		}
		return rows;
	}

	// Takes a selection of the form "column=?", or none for every row.
	private static boolean matches(ContentValues row, String selection, String[] selectionArgs) {
		if (selection == null) {
			return true;
		}
		String column = selection.substring(0, selection.indexOf('=')).trim();
		return selectionArgs[0].equals(row.getAsString(column));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : new String[] { MediaStore.MediaColumns.DATA };
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : table(uri)) {
			if (matches(row, selection, selectionArgs)) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					values[i] = row.get(columns[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		table(uri).add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, ++lastId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleted = 0;
		for (Iterator<ContentValues> it = table(uri).iterator(); it.hasNext();) {
			if (matches(it.next(), selection, selectionArgs)) {
				it.remove();
				deleted++;
			}
		}
		return deleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes no row and returns 0 in this stub, while the platform's media provider updates
		// matching rows and returns their count.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
