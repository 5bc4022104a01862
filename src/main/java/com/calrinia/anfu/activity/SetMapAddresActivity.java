/*
 * Lets the user search for a place by name within the city the device is in, pick one result, and
 * hand its longitude, latitude and name back to the calling screen. A location client starts
 * during initView, and its first fix with a city fills cityName, which the search button requires;
 * each fix also recenters the map. Search responses refill the shared addresData list, which the
 * inner adapter draws and the item-click handler reads to set selectLocal and selectLocalName. The
 * confirm button parses selectLocal and finishes with result code 1. The map view receives the
 * activity's lifecycle calls, and separate buttons add markers or a circle to it.
 */
package com.calrinia.anfu.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.cs.ConvertUtils;
import com.calrinia.anfu.cs.model.AddresBean;
import com.calrinia.anfu.cs.model.LatLntData;
import com.calrinia.anfu.cs.model.LocationData;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.ToastyUtil;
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
import com.wz.location.map.model.MarkerOptions;
import com.wz.location.map.view.WZMap;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SetMapAddresActivity extends BaseActivity  implements WzLocationListener, Map.MapReadyListener {

    private Circle circle;
    private WZMap wzMap;
    private Button btnAddMark;
    private Button btnAddCircle, btnRemoveCircle;
    private WzLocationClient wzLocationClient;
    private WzLocationClientOption clientOption;
    private WzLocation curLocation;
    /**
     * Grows by 0.00005 before each marker is placed, so every new marker sits further north-east
     * of the current fix. It starts from a float literal widened to double, so the start is only
     * close to 0.00004.
     */
    double markerOffset = 0.00004f;
    /**
     * Empty until a location fix supplies a city. The search button refuses to run while it is
     * empty, and once set it is sent unencoded as the city parameter of the search request.
     */
    String cityName="";
    @BindView(R.id.edit_content)
    EditText edit_content;
    @BindView(R.id.listview)
    ListView listview;
    /**
     * Replaced by each usable search response and read by both MyAdapter and the item-click
     * handler, so a row position is also an index into this list.
     */
    List<AddresBean> addresData=new ArrayList<>();
    /**
     * Comma-separated point of the chosen result whose first part is read as longitude and second
     * as latitude; null until a row is clicked, which the confirm button checks.
     */
    String selectLocal;
    String selectLocalName;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_set_map_addres;
    }

    @Override
    protected void initData() {

    }
    /**
     * Search needs non-empty text and a known city before it shows the list and sends the request.
     * Confirm needs a selected point; if it does not split into exactly two parts, both
     * coordinates go back as 0. Coordinates are stored as strings, so a caller must parse them,
     * and the result code is 1 rather than RESULT_OK (-1).
     */
    @OnClick({R.id.btn_search,R.id.tv_qr})
    public void onClick (View v){
        switch (v.getId()) {
            case R.id.btn_search:
                if(TextUtils.isEmpty(edit_content.getText().toString())){
                    ToastyUtil.showWarning(this,"请输入地址");
                    return;
                }
                 if(TextUtils.isEmpty(cityName)){
                    ToastyUtil.showWarning(this,"正在定位当前城市请稍等");
                    return;
                }

                listview.setVisibility(View.VISIBLE);
                 http_addresData(edit_content.getText().toString());


                break;
            case R.id.tv_qr:
                if(TextUtils.isEmpty(selectLocal)){
                    ToastyUtil.showWarning(this,"您尚未选择地址");
                    return;
                }
                    // Double.parseDouble throws NumberFormatException on a non-numeric part, and
                    // nothing here catches it.
                    String[] parts = selectLocal.split(",");

                    double longitude = 0, latitude = 0;
                    if (parts.length == 2) {
                        longitude = Double.parseDouble(parts[0]);
                        latitude = Double.parseDouble(parts[1]);

                        System.out.println("经度: " + longitude);
                        System.out.println("纬度: " + latitude);
                    }
                Intent intent=new Intent();
                //把返回数据存入Intent
                intent.putExtra("longitude", "" +longitude);
                intent.putExtra("latitude", "" +latitude);
                intent.putExtra("selectLocal", "" +selectLocalName);
                //设置返回数据
                this.setResult(1, intent);
                //关闭Activity
                this.finish();
                break;

        }
    }
    /**
     * Inflates a fresh row on every call instead of reusing convertView and shows only the name.
     * getItem and getItemId return fixed values, so the click handler reads addresData by position
     * instead.
     */
    class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return addresData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = View.inflate(SetMapAddresActivity.this, R.layout.item_addres, null);
            TextView tv_1=v.findViewById(R.id.tv_1);
            tv_1.setText(addresData.get(position).getName());
            return v;
        }
    }
    /**
     * Requests the first page of up to ten results, with the name URL-encoded and the city
     * appended as is. A body that is empty or at most 10 characters is ignored and leaves the
     * previous list in place. Otherwise the body is parsed as a JSON array of AddresBean, the list
     * is replaced, and a new adapter and click listener are installed. Exceptions in this handler
     * are swallowed and onError does nothing, so a failed search shows no message.
     */
    public void http_addresData(String addres) {
        OkHttpUtils.get()
                .url("https://api.newayz.com/location/scenario/v1/placesearch?name="+Uri.encode(addres)+"&city="+cityName+"&access_key=YOUR_ACCESS_KEY&page_index=1&page_size=10")
                .build()
                .execute(new MyStringCallback(this) {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            if (TextUtils.isEmpty(response) || response.length() <= 10)
                                return;
                            addresData.clear();
                            addresData.addAll(JSON.parseArray(response, AddresBean.class));
                            listview.setAdapter(new MyAdapter());
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Hides the list and records both the point and its name. When
                                    // the point has two parts, the map is recentered on it with 10
                                    // as the third argument, the same value onMapReady uses.
                                    listview.setVisibility(View.GONE);
                                    selectLocal=addresData.get(position).getGeoPoint();
                                    selectLocalName=addresData.get(position).getName();
                                    String[] parts = selectLocal.split(",");
                                    if (parts.length == 2) {
                                        double longitude = Double.parseDouble(parts[0]);
                                        double latitude = Double.parseDouble(parts[1]);

                                        System.out.println("经度: " + longitude);
                                        System.out.println("纬度: " + latitude);
                                        wzMap.showLocationView(longitude, latitude, 10);
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
    }
    /**
     * Sets up the status bar, finds the map and buttons, and passes the saved state to the map
     * before registering the ready listener. It then asks for permissions, starts location, and
     * loads route points from assets.
     */
    @Override
    protected void initView() {
        //设置布局内容和状态栏重合
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        //设置状态使用深色文字图标风格
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格, 设置一个半透明的状态栏颜色
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        wzMap = findViewById(R.id.wzMapView);
        btnAddMark = findViewById(R.id.bt_add_mark);
        btnAddCircle = findViewById(R.id.bt_add_circle);
        btnRemoveCircle = findViewById(R.id.bt_remove_circle);
        // Matches the onStart through onDestroy methods below, which pass each activity lifecycle
        // step on to the map view.
        wzMap.onCreate(get_savedInstanceState());
        wzMap.setMapReadyListener(this);
        checkPermission();
        // The client is started right after the permission request, without waiting for its
        // result, and started again on the result.
        initLocationClient();

        loadData();
        wzMap.addOnMapLongClickListener(new Map.MapLongClickListener() {
            @Override
            public void OnMapLongClickListener(LatLng latLng) {
            }
        });
        wzMap.setOnMarkerClickListener(new Map.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                if (!marker.isInfoWindowShown()) {
                    marker.showInfoWindow();
                } else {
                    marker.hideInfoWindow();
                }
                return false;
            }
        });

        btnAddCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Context.getColor(int) exists only from API 23, hence the version check. The
                // circle has a fixed center and a radius of 100. Only the newest circle is kept in
                // the field, so the remove button can remove only that one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    circle = wzMap.addCircle(new CircleOptions().center(new LatLng(43.830712,125.055742))
                            .radius(100)
                            .strokeWidth(5f)
                            .setDottedLine(true)
                            .fillColor(getColor(R.color.app_color))
                            .strokeColor(getColor(R.color.app_color)));
                }
            }
        });

        btnRemoveCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (circle != null) {
                    circle.remove();
                }
            }
        });

        wzMap.setOnMarkerDragListener(new Map.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                Log.i("TAG_TEST", "onMarkerDragStart ： " + marker.getId());
            }

            @Override
            public void onMarkerDrag(Marker marker) {

                Log.i("TAG_TEST", "onMarkerDrag ： " + marker.getId() + "lat: " + marker.getPosition().lat+ "lon :"+marker.getPosition().lon);

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {

                Log.i("TAG_TEST", "onMarkerDragEnd ： " + marker.getId());

            }
        });

        btnAddMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least one fix. Example: with a fix latitude of 23.167132, the first
                // click places the marker near 23.167222 (offset about 0.00009); each later click
                // adds another 0.00005.
                if (curLocation != null) {
                    markerOffset = markerOffset + 0.00005;
                    LatLng latLng = new LatLng(curLocation.getLatitude() + markerOffset, curLocation.getLongitude() + markerOffset);
                    wzMap.addMarker(new MarkerOptions().title("title")
                            .snippet("经纬度：" + latLng.lon + "," + latLng.lat).position(latLng)
                            .icon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_add)));
                }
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
        // The location client is released before the activity's own teardown, and the map is
        // destroyed last.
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
     * Requests continuous fixes with positions, with 50 passed as the interval, and starts at once
     * with this activity as listener.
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

    /**
     * Restarts location for any request code and any grant outcome, so it runs even when
     * permissions were denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        wzLocationClient.startLocation(this);
    }

    /**
     * Requests eight permissions with request code 0, only on API 23 and up and only when
     * checkPermissionImp reports that one of its five checked permissions is missing.
     */
    private void checkPermission() {
        if (checkPermissionImp()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissons = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.INTERNET

                };
                requestPermissions(permissons, 0);
            }
        }
    }

    /**
     * Returns true when a request is needed. Below API 23 it returns false because runtime grants
     * do not apply; otherwise it returns true if any of the five listed permissions is not
     * granted.
     */
    private boolean checkPermissionImp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // 动态检查用户授权的权限
        if ((checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED) ||
                (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)||
                (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            return true;
        }
        return false;
    }
    /**
     * The parameter shadows the field, so this.curLocation is used for the assignment. The first
     * fix that brings a non-empty city sets cityName and stops the client, which ends the
     * continuous updates. If getCity is empty, cityName stays empty and the client keeps running
     * until a later fix supplies one. Every fix also updates curLocation and recenters the map
     * using its accuracy.
     */
    @Override
    public void onLocationReceived(WzLocation curLocation) {
        if (curLocation != null) {
            Log.i("TAG_TEST当前坐标信息", "lat: " + curLocation.getCity() );
            if(TextUtils.isEmpty(cityName)){
                cityName=curLocation.getCity();
                wzLocationClient.onDestroy();
            }
            Log.i("TAG_TEST当前坐标", "lat: " + curLocation.getLatitude() + "lon : " + curLocation.getLongitude());
            this.curLocation = curLocation;
            wzMap.showLocationView(curLocation.getLongitude(), curLocation.getLatitude(), curLocation.getAccuracy());
        }
    }

    @Override
    public void onLocationError(WzException error) {
        // The message is read but not used, so location errors have no visible effect.
        error.getErrorMessage();
    }
    /**
     * Shows a fixed starting point until the first location fix replaces it.
     */
    @Override
    public void onMapReady() {
        wzMap.showLocationView(113.456323, 23.167132, 10);
    }

    /**
     * 加载路线数据
     */
    private void loadData() {
        // The anonymous TypeToken subclass keeps the generic List<LocationData> type that Gson
        // needs at runtime. Any read or parse failure is only printed, which leaves lineLatLngs
        // empty.
        try {
            InputStream in = getAssets().open("request_line.json");
            String json = ConvertUtils.toString(in);
            Gson gson = new Gson();
            List<LocationData> locations = gson.fromJson(json, new TypeToken<List<LocationData>>() {
            }.getType());
            getTrackLines(locations);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取路线信息
     */
    private void getTrackLines(List<LocationData> datas) {
        // Appends each point as a LatLng with latitude first. A null list is skipped. A null
        // nested location or position throws a NullPointerException, which loadData catches after
        // part of the list has been added.
        if (datas == null) {
            return;
        }
        for (LocationData data : datas) {
            LatLntData point = data.getLocation().getPosition().getPoint();
            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
            lineLatLngs.add(latLng);
        }
    }
    /**
     * Although declared after the methods, this field is initialized when the activity is
     * constructed, before initView calls loadData.
     */
    List<LatLng> lineLatLngs = new ArrayList<LatLng>();

}
