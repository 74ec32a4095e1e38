/*
 * Shows a GPS track on a full-screen Baidu map, with start and end markers. The points arrive as a
 * serialized list under "gpsData". The view is centred on the middle point at zoom 8.5. Each point
 * is converted from GPS to Baidu coordinates before being drawn as a polyline. The MapView's
 * lifecycle is forwarded from the activity callbacks.
 */
package com.dorbelia.tma.goodsfd;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dorbelia.tma.view.GpsTrajectoryBean;

import java.util.ArrayList;
import java.util.List;

public class FullScreenBaiduMapActivity extends BaseActivity {
    private List<GpsTrajectoryBean> beanData;
    MapView mMapView;
    BaiduMap mBaiduMap;
    Polyline mPolyline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_baidu_map);
        beanData = (List<GpsTrajectoryBean>) getIntent().getExtras().getSerializable("gpsData");
        mMapView = (MapView) findViewById(R.id.bmapView);
        // 我们仅需要维护地图view的生命周期即可，地图的interface由BaiduMap获取
        mBaiduMap = mMapView.getMap();

        // The list must be non-empty, because get(idd) would fail otherwise. With 5 points, idd is
        // 2, the third point.
        int idd = beanData.size() / 2;
        LatLng cenpt = new LatLng(beanData.get(idd).getLatitude(), beanData.get(idd).getLongitude());

        //定义地图状态
        MapStatus mapStatus = new MapStatus.Builder()
                .target(cenpt).zoom(8.5f)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        //改变地图状态
        mBaiduMap.setMapStatus(mapStatusUpdate);
        List<LatLng> newlist = new ArrayList<LatLng>();
        LatLng start_l = null, end_l = null;

        // The first and last converted points become the markers. With a single point, start_l and
        // end_l are the same position.
        for (int i = 0; i < beanData.size(); i++) {
            LatLng latLng = new LatLng(beanData.get(i).getLatitude(), beanData.get(i).getLongitude());
            // 将GPS设备采集的原始GPS坐标转换成百度坐标
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            // latLng待转换坐标
            converter.coord(latLng);
            LatLng desLatLng = converter.convert();
            if (i == 0) {
                start_l = desLatLng;
            }
            if (i == (beanData.size() - 1)) {
                end_l = desLatLng;
            }
            newlist.add(desLatLng);
        }
        OverlayOptions ooPolyline = new PolylineOptions().width(10)
                .color(0xAAFF0000).points(newlist);
        mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        OverlayOptions ooend = null, oopStart = null;
        // 构建MarkerOption，用于在地图上添加Marker
        BitmapDescriptor sds = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_st);

        oopStart = new MarkerOptions().position(start_l)
                .icon(sds);
        BitmapDescriptor eds = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_en);
        ooend = new MarkerOptions().position(end_l).icon(eds);
        // The end marker is added before the start marker, so where the two overlap the start
        // marker is likely drawn on top.
        options.add(ooend);
        options.add(oopStart);
        // 在地图上添加Marker，并显示
        mBaiduMap.addOverlays(options);
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

}
