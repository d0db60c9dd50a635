// Stand-in for the AMap map SDK (a native renderer that can't run on a JVM): only the members that
// the app calls. What the app adds to the map is kept, not drawn. The map counts as loaded once
// this view has resumed.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class TextureMapView extends View {
    private final AMap map = new AMap();

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here, whereas AMap's view creates its map in onCreate.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        map.loaded(this);
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public AMap getMap() {
        return map;
    }
}
