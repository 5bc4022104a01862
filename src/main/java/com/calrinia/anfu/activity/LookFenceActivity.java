/*
 * Shows a stored circular fence on a map. The centre latitude, longitude, radius and an address
 * text arrive as string extras. initView sets up the map, asks for permissions, starts a repeating
 * location client and loads track points from an asset file into lineLatLngs; the activity's
 * lifecycle callbacks are forwarded to the map view. The circle is drawn when the add-circle
 * button is tapped, or when a non-null location fix arrives and all three fence extras are
 * non-empty. That first non-null fix also shuts the location client down, and when the map reports
 * ready it is centred on a fixed coordinate.
 */
package com.calrinia.anfu.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.cs.ConvertUtils;
import com.calrinia.anfu.cs.model.LatLntData;
import com.calrinia.anfu.cs.model.LocationData;
import com.calrinia.anfu.tool.screen.StatusBarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallano.location.WzException;
import com.tallano.location.WzLocation;
import com.tallano.location.WzLocationClient;
import com.tallano.location.WzLocationClientOption;
import com.tallano.location.WzLocationListener;
import com.wz.location.map.Map;
import com.wz.location.map.model.Circle;
import com.wz.location.map.model.CircleOptions;
import com.wz.location.map.model.LatLng;
import com.wz.location.map.model.Marker;
import com.wz.location.map.view.WZMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LookFenceActivity extends BaseActivity  implements WzLocationListener, Map.MapReadyListener {
    private WZMap wzMap;
    private WzLocationClient wzLocationClient;
    private WzLocationClientOption clientOption;
    private Button btnAddCircle;
    private Circle circle;
    double epsilon = 0.00004f;
    /**
     * Fence values as text. initView overwrites these defaults with getStringExtra, and they are
     * parsed to numbers only when a circle is drawn, so a non-numeric value throws
     * NumberFormatException at that point.
     */
    String intent_radius="";
    String intent_pointLat="";
    String intent_pointLng="";
    String intent_coordinate="";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_look_fence;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Lets the layout draw under a translucent status bar; a dark status-bar text theme is
        // tried first.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);

        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        // The extras are read before the location client starts below, because its callback reads
        // these fields.
        intent_radius=getIntent().getStringExtra("intent_radius");
        intent_pointLat=getIntent().getStringExtra("intent_pointLat");
        intent_pointLng=getIntent().getStringExtra("intent_pointLng");
        intent_coordinate=getIntent().getStringExtra("intent_coordinate");
        wzMap = findViewById(R.id.wzMapView);
        btnAddCircle = findViewById(R.id.bt_add_circle);
        TextView tv_addres=findViewById(R.id.tv_addres);
        tv_addres.setText(intent_coordinate);
        // Forwards creation to the map view with the state the base activity keeps. The lifecycle
        // overrides further down forward the rest.
        wzMap.onCreate(get_savedInstanceState());
        wzMap.setMapReadyListener(this);
        // The permission request is asynchronous. Location starts right after it without waiting
        // for the user's answer, and starts again once the answer comes.
        checkPermission();
        initLocationClient();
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

        // Each tap adds another circle, and circle keeps only the newest one. It has stroke width
        // 1, a dotted border, and the app colour for both fill and stroke. Context.getColor needs
        // API 23, hence the version check; below that level the tap does nothing.
        btnAddCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //圆点 ,半径，边框，线框，填色
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    Log.e("intent_pointLng=="+intent_pointLng,"intent_pointLat=="+intent_pointLat);
                    // For example, extras "23.1", "113.4" and "500" give centre LatLng(23.1,
                    // 113.4) and radius 500f.
                    Double intent_pointLatd = Double.parseDouble(intent_pointLat);
                    Double intent_pointLngd=Double.parseDouble(intent_pointLng);
                    float  intent_radiusd = Float.parseFloat(intent_radius);

                    circle = wzMap.addCircle(new CircleOptions().center(new LatLng(intent_pointLatd,intent_pointLngd)).radius(intent_radiusd)
                            .strokeWidth(1).setDottedLine(true).fillColor(LookFenceActivity.this.getColor(R.color.app_color))
                            .strokeColor(LookFenceActivity.this.getColor(R.color.app_color)));
                }
            }
        });

        // Drag events only log the marker id and, during the drag, its position; they change no
        // state.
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



    @Override
    protected void onStart() {
        super.onStart();
        wzMap.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wzMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wzMap.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        wzMap.onStop();
    }

    @Override
    protected void onDestroy() {
        // The client is stopped before the activity and map are torn down. onLocationReceived may
        // already have called onDestroy on it, in which case this is the second call.
        wzLocationClient.onDestroy();
        super.onDestroy();
        wzMap.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        wzMap.onLowMemory();
    }


    /**
     * Asks for continuous updates rather than a single fix, with interval 50 and fast mode off.
     * Updates flow into onLocationReceived until it destroys the client.
     */
    private void initLocationClient() {
        clientOption = new WzLocationClientOption();
        clientOption.setInterval(50);
        clientOption.setFastLocation(false);
        clientOption.setOnceLocate(false);
        clientOption.setNeedPosition(true);
        wzLocationClient = new WzLocationClient(this, clientOption);
        if (wzLocationClient != null) {
            wzLocationClient.startLocation(this);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts locating again after any permission answer, granted or not, and whatever the
        // request code.
        wzLocationClient.startLocation(this);
    }

    /**
     * Requests only when checkPermissionImp finds a checked permission missing. Request code 0,
     * and the result restarts locating.
     */
    private void checkPermission() {
        if (checkPermissionImp()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.INTERNET}, 0);
            }
        }

    }


    private boolean checkPermissionImp() {
        // True only on API 23 or later when any of coarse location, fine location, read storage,
        // write storage or phone state is not granted. This set differs from the list
        // checkPermission requests.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED);
    }

    /*
     *  定位结果回调 监听，主要用于获取定位的坐标信息
     */
    @Override
    public void onLocationReceived(WzLocation wzLocation) {
        // A null fix is ignored and leaves the client running.
        if (wzLocation != null) {

            Log.i("TAG_TEST当前坐标信息终止定位开始", "lat: "+wzLocation.getCity());
            Log.i("TAG_TEST当前坐标终止定位", "lat: "+wzLocation.getLatitude()+"lon : "+wzLocation.getLongitude());
            // Drawing needs all three fence extras to be non-empty. Either way the client is
            // destroyed after the first non-null fix.
            if (intent_radius.length()>0&&intent_pointLat.length()>0&&intent_pointLng.length()>0){
                // showLocationView takes longitude first, the reverse of LatLng. The view is
                // centred on the fence centre rather than on the fix, and only the fix's accuracy
                // is used, as the third argument.
                wzMap.showLocationView(Double.parseDouble(intent_pointLng), Double.parseDouble(intent_pointLat), wzLocation.getAccuracy());
                //圆点 ,半径，边框，线框，填色
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    Double intent_pointLatd = Double.parseDouble(intent_pointLat);
                    Double intent_pointLngd=Double.parseDouble(intent_pointLng);
                    float  intent_radiusd = Float.parseFloat(intent_radius);
                    // Draws the same circle the button draws, so a fence can end up drawn twice.
                    circle = wzMap.addCircle(new CircleOptions().center(new LatLng(intent_pointLatd,intent_pointLngd)).radius(intent_radiusd)
                            .strokeWidth(1).setDottedLine(true).fillColor(LookFenceActivity.this.getColor(R.color.app_color))
                            .strokeColor(LookFenceActivity.this.getColor(R.color.app_color)));
                }
            }
            wzLocationClient.onDestroy();
        }
    }

    @Override
    public void onLocationError(WzException e) {
        e.getErrorMessage();

    }

    /**
     * 地图加载完毕回调
     */
    @Override
    public void onMapReady() {
        // Centres on a fixed longitude and latitude with 10.0 as the third argument, regardless of
        // the extras. If a fix arrives later, onLocationReceived re-centres the view on the fence.
        wzMap.showLocationView(113.456323,23.167132,10.0);


    }

    /**
     * Track points from the asset, in file order. getTrackLines only appends to this list.
     */
    List<LatLng> lineLatLngs = new ArrayList<>();

    /**
     * 获取json中经纬度信息
     */
    private void loadData() {
        // Any failure is printed and swallowed, including a missing asset, malformed JSON, or a
        // record whose nested location is null. Points added before the failing record stay in
        // lineLatLngs.
        try {
            String json = ConvertUtils.toString(getAssets().open("request_line.json"));
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<LocationData> type, so Gson
            // builds LocationData elements rather than maps.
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
        // A JSON null or empty input gives a null list, which is skipped. Each record's
        // location.position.point supplies latitude, then longitude.
        if (requestDatas != null) {
            for (LocationData data : requestDatas) {
                LatLntData latLntData = data.getLocation().getPosition().getPoint();
                LatLng templatLng = new LatLng(latLntData.getLatitude(), latLntData.getLongitude());
                lineLatLngs.add(templatLng);
            }
        }
    }

}
