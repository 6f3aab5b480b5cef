package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's map (com.baidu.mapapi): no map is rendered; it keeps the markers
 * and the centre it is given, and its view lists the markers as text.
 */
public class BaiduMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final MapView view;
    private LatLng center;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void addOverlay(MarkerOptions marker) {
        markers.add(marker);
        view.show(markers);
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
