/*
 * Marks the event location on a Baidu map and centers the map there. A second marker is added at
 * the device position once App reports a location. The map view's lifecycle calls are forwarded
 * from this activity's onResume, onPause and onDestroy.
 */
package com.peltatix.twa.activity;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.peltatix.twa.App;
import com.peltatix.twa.R;

/**
 * 地图导航：显示活动地点和当前位置
 */
public class MapGuideActivity extends BaseActivity {
    MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_map_guide, null);
        setContentView(rootView);
        initToolbar();
    }

    @Override
    public void initViews() {
        super.initViews();
        mMapView = $(R.id.mMapView);
        final BaiduMap map = mMapView.getMap();
        // lat and lon arrive as string extras, and parseDouble throws if either one is missing or
        // is not a number.
        LatLng destination = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")), Double.parseDouble(getIntent().getStringExtra("lon")));
        map.addOverlay(new MarkerOptions().position(destination).title("目的地"));
        map.setCenter(destination);
        // map is final so that this callback can capture it and add the second marker whenever the
        // location arrives.
        App.getLocation(new App.LocationCallBack() {
            @Override
            public void onCallBack(BDLocation location) {
                map.addOverlay(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).title("我的位置"));
            }
        });
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("地图导航");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs these calls to follow the activity lifecycle, so each one is forwarded
        // after the superclass call.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
