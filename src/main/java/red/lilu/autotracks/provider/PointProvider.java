/*
 * Exposes the point table of the shared tracks database as a content provider. onCreate opens one
 * writable database that every later call reuses. Insert, query, update and delete hand their
 * arguments straight to SQLite on that table. An insert notifies observers with the new row's URI,
 * and each query cursor registers for changes on the queried URI, so a view watching
 * Point.CONTENT_URI can refresh after an insert.
 */
package red.lilu.autotracks.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import red.lilu.autotracks.TracksDbHelper;

public class PointProvider extends ContentProvider {

    private static final String TABLE_NAME = "point";

    private SQLiteDatabase database;
    private TracksDbHelper helper;
    private ContentResolver resolver;

    public PointProvider() {
    }

    @Override
    public boolean onCreate() {
        helper = new TracksDbHelper(getContext());
        database = helper.getWritableDatabase();
        resolver = getContext().getContentResolver();
        return helper != null;
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        //插入数据
        long rowId = database.insert(TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 when the row cannot be written, so a non-positive id
        // skips the URI and reaches the exception below.
        if (rowId > 0) {
            Uri insertUri = ContentUris.withAppendedId(Point.CONTENT_URI, rowId);
            resolver.notifyChange(insertUri, null);
            return insertUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        //查询数据
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TABLE_NAME);

        Cursor cursor = queryBuilder.query(
                database,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );
        cursor.setNotificationUri(resolver, uri);
        return cursor;
    }

    /**
     * The uri plays no part in choosing rows: selection and its arguments alone decide, so a null
     * selection updates every point row.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        //更新数据
        return database.update(TABLE_NAME, values, selection, selectionArgs);
    }

    /**
     * As with update, the uri is not used, and a null selection deletes every row in the table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        //删除数据
        return database.delete(TABLE_NAME, selection, selectionArgs);
    }
}
