/*
 * Names the table, its columns, the authority and the content URI for recorded track sections.
 * Each section holds total seconds, mileage, average speed, and start and end address and
 * location. The default order lists sections newest first by id.
 */
package red.lilu.autotracks.provider;

import android.net.Uri;

public class Section {
    public final static String AUTHORITY = "red.lilu.autotracks.provider.section";
    public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/item");

    public static final String TABLE_NAME = "section";
    public static final String ID = "_id";
    public static final String TOTAL_SECONDS = "_total_seconds";
    public static final String TIME = "_time";
    public static final String MILEAGE = "_mileage";
    public static final String AVG_SPEED = "_avg_speed";
    public static final String START_ADDRESS = "_start_address";
    public static final String END_ADDRESS = "_end_address";
    public static final String START_LOCATION = "_start_location";
    public static final String END_LOCATION = "_end_location";

    public static final String DEFAULT_SORT_ORDER = "_id desc";
}
