/*
 * Creates and opens the local SQLite file "Tracks.db" at schema version 1. It has a section table
 * holding one summary row per recorded track and a point table holding the recorded fixes. Point
 * rows link to their section through _section_id. Upgrades leave the schema as it is, and
 * downgrades are sent to the same empty upgrade.
 */
package red.lilu.autotracks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Tracks数据库帮助类
 */
public class TracksDbHelper extends SQLiteOpenHelper {
    public TracksDbHelper(Context context) {
        super(context, "Tracks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Times are stored as TEXT rather than numbers, so readers must parse them back with a
        // matching date pattern.
        db.execSQL("Create table section( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_time TEXT," +
                "_start_location REAL," +
                "_start_address TEXT," +
                "_end_location REAL," +
                "_end_address TEXT," +
                "_avg_speed REAL," +
                "_total_seconds REAL," +
                "_mileage REAL " +
                ");");
        db.execSQL("Create table point( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_section_id INTEGER," +
                "_time TEXT," +
                "_latitude REAL," +
                "_longitude REAL," +
                "_accuracy REAL," +
                "_altitude REAL," +
                "_bearing REAL," +
                "_speed REAL," +
                "_mileage REAL " +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this stops SQLiteOpenHelper's default downgrade handling, which throws, so
        // opening with a lower version succeeds and keeps the current tables.
        onUpgrade(db, oldVersion, newVersion);
    }
}
