/*
 * Shows a map centred on the position given by the string extras "longitude" and "latitude",
 * falling back to a fixed coordinate. initView sets up a translucent status bar, then initMapView
 * creates the map view, asks for permissions and loads track points from an asset file into
 * lineLatLngs. Centring happens only in onMapReady, once the map reports it has loaded. The
 * activity's start, stop and destroy callbacks are forwarded to the map view.
 */
package com.calrinia.anfu.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.cs.ConvertUtils;
import com.calrinia.anfu.cs.model.LatLntData;
import com.calrinia.anfu.cs.model.LocationData;
import com.calrinia.anfu.tool.screen.StatusBarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallano.location.WzLocationClientOption;
import com.wz.location.map.Map;
import com.wz.location.map.model.LatLng;
import com.wz.location.map.model.Marker;
import com.wz.location.map.view.WZMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BaseActivity  implements Map.MapReadyListener {
    private WZMap wzMap;
    private WzLocationClientOption clientOption;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_map2;
    }

    @Override
    protected void onStart() {
        super.onStart();
        wzMap.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        wzMap.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wzMap.onDestroy();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);

        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        // The map is set up only after the status bar is configured, using the saved state the
        // base activity keeps.
        initMapView(get_savedInstanceState());
    }
    /**
     * 地图加载完毕回调
     */
    @Override
    public void onMapReady() {
        // Longitude first, then latitude: the battery's position from the extras when both are
        // numbers, else 125.321786, 43.836311; the third argument is 10.0.
        double longitude = 125.321786, latitude = 43.836311;
        // Both values are parsed before either is assigned, so one bad extra keeps both fallbacks.
        // For example, longitude "126.5" with latitude missing gives null, parseDouble throws
        // NullPointerException, and 125.321786, 43.836311 is used.
        try {
            double lon = Double.parseDouble(getIntent().getStringExtra("longitude"));
            double lat = Double.parseDouble(getIntent().getStringExtra("latitude"));
            longitude = lon;
            latitude = lat;
        } catch (NullPointerException | NumberFormatException e) {
            Log.i("MapActivity", "no battery position: " + e.getMessage());
        }
        wzMap.showLocationView(longitude,latitude,10.0);


    }

    /**
     * Creates the map view with the saved state and registers this activity for onMapReady, then
     * requests permissions and loads the asset track. Centring waits for onMapReady rather than
     * happening here.
     */
    protected void initMapView(Bundle savedInstanceState) {
        wzMap = findViewById(R.id.wzMapView);
        wzMap.onCreate(savedInstanceState);
        wzMap.setMapReadyListener(this);
        checkPermission();
        initLocationClient();
        //加载线路
        loadData();
        wzMap.addOnMapLongClickListener(new Map.MapLongClickListener() {
            @Override
            public void OnMapLongClickListener(LatLng latLng) {

            }
        });
        wzMap.setOnMarkerClickListener(new Map.OnMarkerClickListener() {
            //marker 的点击事件
            @Override
            public boolean onMarkerClick(Marker marker) {
                //显示隐藏infoWindows
                if (!marker.isInfoWindowShown()) {
                    marker.showInfoWindow();
                } else {
                    marker.hideInfoWindow();
                }
                return false;
            }
        });


        // Drag events only log; no marker state is stored.
        wzMap.setOnMarkerDragListener(new Map.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                Log.i("TAG_TEST", "onMarkerDragStart ： " + marker.getId());
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                Log.i("TAG_TEST", "onMarkerDrag ： " + marker.getId() + "lat: "+marker.getPosition().lat+"lon :"+marker.getPosition().lon);
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                Log.i("TAG_TEST", "onMarkerDragEnd ： " + marker.getId());
            }
        });

    }

    private void checkPermission() {
        // Requests with code 0 when checkPermissionImp finds any checked permission missing. This
        // class has no onRequestPermissionsResult, so the answer triggers nothing here.
        if (checkPermissionImp()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET}, 0);
            }
        }

    }

    private boolean checkPermissionImp() {
        // True only on API 23 or later when any of the five checked permissions is not granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED);
    }

    private void initLocationClient() {
        clientOption = new WzLocationClientOption();
        clientOption.setInterval(50);
        clientOption.setFastLocation(false);
        clientOption.setOnceLocate(false);
        clientOption.setNeedPosition(true);

    }

    /**
     * Track points from the asset, in file order; getTrackLines appends to this list.
     */
    List<LatLng> lineLatLngs = new ArrayList<>();

    /**
     * 获取json中经纬度信息
     */
    private void loadData() {
        // Any failure is printed and swallowed. Points added before a bad record stay in
        // lineLatLngs.
        try {
            String json = ConvertUtils.toString(getAssets().open("request_line.json"));
            Gson gson = new Gson();
            List<LocationData> requestDatas = gson.fromJson(json, new TypeToken<List<LocationData>>() {
            }.getType());
            getTrackLines(requestDatas);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取线路坐标点
     */
    private void getTrackLines(List<LocationData> requestDatas) {
        // A null list, for example from JSON null, is skipped. Each record's nested point gives
        // latitude, then longitude, for the LatLng.
        if (requestDatas != null) {
            for (LocationData data : requestDatas) {
                LatLntData latLntData = data.getLocation().getPosition().getPoint();
                LatLng templatLng = new LatLng(latLntData.getLatitude(), latLntData.getLongitude());
                lineLatLngs.add(templatLng);
            }
        }
    }

}
