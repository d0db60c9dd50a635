/*
 * Names the table, its columns, the provider authority and the content URI that callers use to
 * read and write recorded location points. Each point links to a section through its section id
 * column. The default order lists points oldest first by time.
 */
package red.lilu.autotracks.provider;

import android.net.Uri;

public class Point {
    public final static String AUTHORITY = "red.lilu.autotracks.provider.point";
    public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/item");

    public static final String TABLE_NAME = "point";
    public static final String ID = "_id";
    public static final String SECTION_ID = "_section_id";
    public static final String TIME = "_time";
    public static final String LATITUDE = "_latitude";
    public static final String LONGITUDE = "_longitude";
    public static final String ACCURACY = "_accuracy";
    public static final String ALTITUDE = "_altitude";
    public static final String BEARING = "_bearing";
    public static final String SPEED = "_speed";
    public static final String MILEAGE = "_mileage";

    public static final String DEFAULT_SORT_ORDER = "_time asc";


}
