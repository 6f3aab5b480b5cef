package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the map SDK's map view (com.baidu.mapapi): a renderer is not rebuilt, so the view
 * shows each marker's title and coordinates as text.
 */
public class MapView extends TextView {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    void show(List<MarkerOptions> markers) {
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            text.append(marker.title).append(' ').append(marker.position.latitude).append(',')
                    .append(marker.position.longitude).append('\n');
        }
        setText(text);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
