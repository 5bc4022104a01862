/*
 * Shows a map view and drives it from a continuous location client and a row of buttons. Fixes
 * reach onLocationReceived, which stores the latest in curLocation and draws it on the map; the
 * marker button places markers at growing offsets from that stored fix. Further buttons add and
 * remove one polyline, circle and polygon, keeping the last of each in a field so the matching
 * remove button can reach it. Every lifecycle callback is passed on to the map view, and onDestroy
 * also tears down the location client. loadData reads a JSON asset through ConvertUtils and Gson
 * and appends its points to lineLatLngs, the list the polyline button also fills.
 */
package com.calrinia.anfu.cs;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.calrinia.anfu.R;
import com.calrinia.anfu.cs.model.LatLntData;
import com.calrinia.anfu.cs.model.LocationData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallano.location.WzException;
import com.tallano.location.WzLocation;
import com.tallano.location.WzLocationClient;
import com.tallano.location.WzLocationClientOption;
import com.tallano.location.WzLocationListener;
import com.wz.location.map.Map;
import com.wz.location.map.common.MapType;
import com.wz.location.map.model.Circle;
import com.wz.location.map.model.CircleOptions;
import com.wz.location.map.model.LatLng;
import com.wz.location.map.model.Marker;
import com.wz.location.map.model.MarkerOptions;
import com.wz.location.map.model.Polygon;
import com.wz.location.map.model.PolygonOptions;
import com.wz.location.map.model.Polyline;
import com.wz.location.map.model.PolylineOptions;
import com.wz.location.map.view.WZMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself as both listeners: with the location client through
 * startLocation(this), and with the map through setMapReadyListener(this).
 */
public class MainActivity extends AppCompatActivity implements WzLocationListener, Map.MapReadyListener {
    /**
     * 标记点的偏移量
     */
    double markerOffset = 0.00004f;

    private WZMap wzMap;
    private RadioGroup radioGroup;
    /**
     * The seven buttons are bound in onCreate and each gets its own click handler there.
     */
    private Button btnAddMark, btAddPoly, btRemovePoly, btnAddCircle, btnRemoveCircle,btnAddPolygon,btnRemovePolygon;


    /**
     * Created once in initLocationClient and restarted from the style switch and the permission
     * result.
     */
    private WzLocationClient wzLocationClient;
    private WzLocationClientOption clientOption;

    /**
     * Null until the first non-null fix arrives; while it is null the marker button does nothing.
     */
    private WzLocation curLocation;
    /**
     * Holds the line drawn most recently, which the add button removes before drawing another and
     * the remove button removes.
     */
    private Polyline polyline;

    /**
     * Shared by the polyline button and getTrackLines. Each polyline click starts it afresh with
     * its ten points.
     */
    List<LatLng> lineLatLngs = new ArrayList<>();
    /**
     * Each add-circle click overwrites this reference, so the remove button reaches the most
     * recently added circle.
     */
    private Circle circle;
    /**
     * Overwritten by each add-polygon click, so the remove button acts on the latest polygon.
     */
    private Polygon polygon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        wzMap = findViewById(R.id.wzMapView);
        radioGroup = findViewById(R.id.rg_style);
        btnAddMark = findViewById(R.id.bt_add_mark);
        btAddPoly = findViewById(R.id.bt_add_poly);
        btRemovePoly = findViewById(R.id.bt_remove_poly);

        btnAddCircle = findViewById(R.id.bt_add_circle);
        btnRemoveCircle = findViewById(R.id.bt_remove_circle);

        btnAddPolygon = findViewById(R.id.bt_add_polygon);
        btnRemovePolygon = findViewById(R.id.bt_remove_polygon);
        // The map view is handed the saved state here and receives each later lifecycle event from
        // the matching activity callback below.
        wzMap.onCreate(savedInstanceState);
        wzMap.setMapReadyListener(this);

        // requestPermissions returns at once, so the location client below starts before the user
        // has answered the permission dialog, and starts again on the answer.
        checkPermission();

        // Starts repeating fixes with this activity as listener; see initLocationClient for the
        // options.
        initLocationClient();

        // The check runs before the listener is set, so this first selection neither changes the
        // map type nor restarts locating.
        radioGroup.check(R.id.rb_default);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that matches none of the four branches leaves the map type as it was, yet
                // locating is still restarted below.
                if (checkedId == R.id.rb_default)
                    wzMap.setMapType(MapType.DEFAULT);
                else if (checkedId == R.id.rb_gray_white)
                    wzMap.setMapType(MapType.GRAY_WHITE);
                else if (checkedId == R.id.rb_light_blue)
                    wzMap.setMapType(MapType.LIGHT_BLUE);
                else if (checkedId == R.id.rb_dark_blue)
                    wzMap.setMapType(MapType.DARK_BLUE);

                // Every style change restarts locating with this activity as listener.
                wzLocationClient.startLocation(MainActivity.this);
            }
        });


        // The long-click listener is registered with an empty body, so a long press has no effect.
        wzMap.addOnMapLongClickListener(new Map.MapLongClickListener() {
            @Override
            public void OnMapLongClickListener(LatLng latLng) {

            }
        });

        wzMap.setOnMarkerClickListener(new Map.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each tap toggles the marker's info window, and the handler returns false for
                // every marker.
                if (!marker.isInfoWindowShown()) {
                    marker.showInfoWindow();
                } else {
                    marker.hideInfoWindow();
                }
                return false;
            }
        });

        btAddPoly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API levels below 23 nothing is drawn, since Context.getColor(int), used for
                // the line colour, needs API 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    lineLatLngs.clear();
                    // Ten fixed points, with repeats: the first three are the same coordinate, and
                    // 23.1668367419,113.456633909 occurs four times.
                    lineLatLngs.add(new LatLng(23.167132,113.456323));
                    lineLatLngs.add(new LatLng(23.167132,113.456323));
                    lineLatLngs.add(new LatLng(23.167132,113.456323));
                    lineLatLngs.add(new LatLng(23.1668367419,113.456633909));

                    lineLatLngs.add(new LatLng(23.167138,113.456209));

                    lineLatLngs.add(new LatLng(23.1668367419,113.456633909));
                    lineLatLngs.add(new LatLng(23.1668367419,113.456633909));

                    lineLatLngs.add(new LatLng(23.167117,113.456270));
                    lineLatLngs.add(new LatLng(23.167085,113.456421));

                    lineLatLngs.add(new LatLng(23.1668367419,113.456633909));



                    if (lineLatLngs != null && lineLatLngs.size() > 0) {
                        // The line drawn before is taken off, so the remove button reaches the
                        // only one on the map.
                        if (polyline != null) {
                            polyline.remove();
                        }
                        // Drawn as a solid line of width 2 in app_color through all points of
                        // lineLatLngs.
                        polyline = wzMap.addPolyline(new PolylineOptions()
                                .addAll(lineLatLngs)
                                .width(2)
                                .setDottedLine(false)
                                .color(getColor(R.color.app_color)));
                    }

                }

            }
        });

        btRemovePoly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (polyline != null) {
                    polyline.remove();
                }
            }
        });

        btnAddCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same API 23 guard applies, so below it no circle is added; the circle has
                // radius 2000 and a dotted stroke of width 5, filled and outlined in app_color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    circle = wzMap.addCircle(new CircleOptions()
                            .center(new LatLng(43.830712, 125.055742))
                                    .radius(2000)
                                    .strokeWidth(5)
                            .setDottedLine(true)
                                    .fillColor(getColor(R.color.app_color))
                                    .strokeColor(getColor(R.color.app_color))
                    );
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

        btnAddPolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Five points whose last equals the first, so the ring closes on its starting corner.
             PolygonOptions  polygonOptions = new PolygonOptions();
             polygonOptions.
                    add(new LatLng(30.504984,114.412932),
                    new LatLng(30.501630,114.411925),
                    new LatLng(30.501726,114.417833),
                    new LatLng(30.505428,114.417184),
                    new LatLng(30.504984,114.412932));
                   // Below API 23 the polygon is still added, only without stroke width and
                   // colours, unlike the line and circle buttons, which add nothing there.
                   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                   {
                       polygonOptions
                               .strokeWidth(4)
                               .strokeColor(getColor(R.color.app_color))
                               .fillColor(getColor(R.color.app_color));
                   }

                   // The dotted outline is set on every API level, outside the guard.
                   polygonOptions  .  setDottedLine(true);
                   polygon = wzMap.addPolygon(polygonOptions);


                wzMap.getCenterLocation();



                    }
        });

        btnRemovePolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The polygon object is removed and the map layer under the polygon's id is
                // removed too.
                if(polygon !=null)
                {
                    polygon.remove();
                    wzMap.removeLayer(polygon.getId());
                }
            }
        });

        // Drag events are only logged under TAG_TEST with the marker id, and positions during the
        // drag.
        wzMap.setOnMarkerDragListener(new Map.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                Log.i("TAG_TEST", "onMarkerDragStart ： " + marker.getId());


            }

            @Override
            public void onMarkerDrag(Marker marker) {
                Log.i("TAG_TEST", "onMarkerDrag ： " + marker.getId() + "lat: " + marker.getPosition().lat + "lon :" + marker.getPosition().lon);
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                Log.i("TAG_TEST", "onMarkerDragEnd ： " + marker.getId());


            }
        });

        btnAddMark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The offset grows before use and is added to both latitude and longitude, so
                // markers step diagonally: from 0.00004, the first click places one at the fix
                // plus 0.00009 in both, the second at plus 0.00014.
                if (curLocation != null) {
                    markerOffset = markerOffset + 0.00005;
                    LatLng point = new LatLng(curLocation.getLatitude() + markerOffset
                            , curLocation.getLongitude() + markerOffset);
                    // The snippet lists longitude before latitude.
                    wzMap.addMarker(new MarkerOptions()
                            .title("title")
                            .snippet("经纬度：" + point.lon + "," + point.lat)
                            .position(point)
                            .icon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_add)));

                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback below calls super first and then forwards the same event to the
        // map view.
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

    //在activity执行onDestroy时执行mvMap.onDestroy()，销毁地图 Destroy the map when the activity performs onDestroy
    @Override
    protected void onDestroy() {
        // The location client is torn down first, then the activity, then the map view.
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
     * 初始化定位
     */
    private void initLocationClient(){
        //需开启精确定位权限
        // Need to turn on fine positioning permission
        clientOption = new WzLocationClientOption();
        // With an interval of 500 and one-shot locating off, fixes keep arriving at
        // onLocationReceived until onDestroy.
        clientOption.setInterval(500);
        clientOption.setFastLocation(false);
        clientOption.setOnceLocate(false);
        clientOption.setNeedPosition(true);

        wzLocationClient = new WzLocationClient(this,clientOption);
        if(wzLocationClient!= null){
            wzLocationClient.startLocation(this);
        }

    }
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        // Any answer, granted or denied, restarts locating; the request code and the results are
        // not inspected.
        wzLocationClient.startLocation(this);
    }

    /**
     *
     * 检查需申请的权限
     * Check for permissions that need to be applied
     *
     */
    private void checkPermission() {
        // Requests only when at least one checked permission is missing. Request code 0 is not
        // examined, and onRequestPermissionsResult restarts locating.
        if (checkPermissionImp() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Eight permissions are asked for at once under request code 0, and the answer arrives
            // in onRequestPermissionsResult.
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.CHANGE_WIFI_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.INTERNET},
                    0);
        }
    }

    /**
     *
     * 检查权限
     * Check permissions
     *
     */
    private boolean checkPermissionImp() {
        // True as soon as any of the five checked permissions is not granted; below API 23 it is
        // always false, so no request is made there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }

    @Override
    public void onLocationReceived(WzLocation location) {
        // A null fix is ignored, which leaves curLocation and the map view as they were.
        if(location != null){
            //定位成功，在WzLocation里存储了定位得到的位置信息
            //Positioning is successful
            //WzLocation stores the location information obtained by positioning
            Log.i("TAG_TEST", "lat: " + location.getLatitude() + "lon : " + location.getLongitude());
            curLocation = location;

            // showLocationView takes longitude first, then latitude, then the fix's accuracy.
            wzMap.showLocationView(location.getLongitude(), location.getLatitude(), location.getAccuracy());
        }
    }

    @Override
    public void onLocationError(WzException e) {
        //定位失败
        //Positioning failed
        String errorMessage = e.getErrorMessage();
    }

    @Override
    public void onMapReady() {
        // The map starts centred on a fixed point, the same coordinate as the first polyline
        // point, with an accuracy of 10.0.
        wzMap.showLocationView(113.456323,23.167132, 10.0);
    }

    /**
     * Parses the asset request_line.json as a list of LocationData and appends each entry's point
     * to lineLatLngs.
     */
    private void loadData() {
        try {
            // ConvertUtils throws on a read error, and a missing asset throws IOException from
            // open(); both are caught below.
            String content = ConvertUtils.toString(getAssets().open("request_line.json"));
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds a List of
            // LocationData.
            List<LocationData> locationData = new Gson().fromJson(content, new TypeToken<List<LocationData>>() {}.getType());
            // Points are appended without clearing lineLatLngs, and the next polyline click clears
            // the list again before refilling it.
            getTrackLines(locationData);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Catches the rest, such as Gson parse errors and NullPointerExceptions from
            // getTrackLines; points appended before such a failure stay in the list.
            e.printStackTrace();
        }

    }

    /**
     * A null list adds nothing; for each entry the chain location, position, point must be
     * non-null, or a NullPointerException ends the loop.
     */
    private void getTrackLines(List<LocationData> trackResponse) {
        if (trackResponse != null) {
            for (LocationData locationData : trackResponse) {
                LatLntData point = locationData.getLocation().getPosition().getPoint();
                // LatLng takes latitude first, so the point's getLatitude goes in ahead of
                // getLongitude.
                LatLng latLng = new LatLng(point.getLatitude(),point.getLongitude());
                lineLatLngs.add(latLng);
            }
        }
    }


}
