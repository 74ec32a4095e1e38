/*
 * Tracks the device position with the Baidu LocationClient and reports it to the server while a
 * user is logged in. onCreate configures and starts the client, the first start schedules a
 * request every five minutes, and each fix arrives in DriverLocationListener, which stores it,
 * uploads it and records it as uploaded when the upload succeeds. When no user is logged in, the
 * listener tries a login with credentials kept in local storage, so later fixes can be uploaded.
 * Static fields and methods let other code read the latest fixes and ask for a new one.
 */
package com.dorbelia.tma.goodsfd.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;
import com.dorbelia.tma.goodsfd.application.DriverApplication;
import com.dorbelia.tma.util.ConfigUtil;
import com.dorbelia.tma.util.DewellHttpResponseHandler;
import com.dorbelia.tma.util.LocalKeyValue;
import com.dorbelia.tma.util.RestClient;
import com.dorbelia.tma.util.StringUtils;
import com.dorbelia.tma.view.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LocationService extends Service {
    /**
     * Static so freshLocNow and the getters can reach it; it stays null until onCreate runs, and
     * until then freshLocNow does nothing.
     */
    public static LocationClient mLocationClient;
    public BDLocationListener driverLocationListener;
    /**
     * Non-null after the first onStart, which makes later starts return early, so only one timer
     * is scheduled.
     */
    public Integer locationResult = null;
    private static BDLocation lastLocation;
    private static BDLocation lastUploadLocation;
    private DriverApplication dApplication;
    private static Thread thread;
    private Timer timer;

    /**
     * The refresh is delivered to the listener later, so a call made before any fix still returns
     * null.
     */
    public static BDLocation getLastLocation() {
        if (lastLocation == null)
            freshLocNow();
        return lastLocation;
    }
    
    /**
     * Holds only fixes the server accepted, and stays null until an upload succeeds.
     */
    public static BDLocation getLastUploadLoc() {
        if (lastUploadLocation == null)
            freshLocNow();
        return lastUploadLocation;
    }
    
    public static void freshLocNow() {
        if(mLocationClient != null){
            mLocationClient.requestLocation();
        }
    }
    public static void clearLastLoc() {
        // Clearing both makes the next getter call request a fresh fix.
        lastLocation = null;
        lastUploadLocation=null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dApplication = (DriverApplication) getApplication();
        driverLocationListener = new DriverLocationListener();
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(driverLocationListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setNeedDeviceDirect(false);
        option.setCoorType("bd09ll");
        option.setIgnoreKillProcess(true);
        option.setIsNeedAddress(false);
        option.setProdName("wjfd-app");

        mLocationClient.setLocOption(option);
        mLocationClient.start();
        
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public synchronized void onStart(Intent intent, int startId) {
        Log.i("Location", "start...");
        if (locationResult != null)
            return;
        Log.i("Location", "thread start...");
        // Requests a fix at once; the timer's first run at delay 0 requests another, then one
        // follows every 300000 ms (five minutes).
        locationResult = mLocationClient.requestLocation();
        timer = new Timer();
        timer.schedule(new RequestLocationTask(), 0, 5 * 60 * 1000);
    }

    public class DriverLocationListener implements BDLocationListener {
        
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // Receive Location
            lastLocation = location;
            Log.i("Location", "DriverLocationListener: onReceiveLocation" + ((DriverApplication) getApplication()).isUserLogin());
            // Only GPS and network fixes get detail logs; other fix types are stored and uploaded
            // the same way.
            if (location.getLocType() == BDLocation.TypeGpsLocation){// GPS定位结果
                Log.i("LocationDetail", "Detail of gps location: speed : " + location.getSpeed()
                        + ", satellite : " + location.getSatelliteNumber() + ", direction : " + location.getDirection()
                        + ", addr : " + location.getAddrStr());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                Log.i("LocationDetail", "Detail of network location: addr : " + location.getAddrStr() +
                        ", operationers : " + location.getOperators() + "/" + location.getLatitude() + "," +
                        location.getLongitude() );
            }
            
            if(dApplication.isUserLogin()){
                // The lng and lat first go into a JSON string stored as position; the map is then
                // cleared and refilled with position plus plain lng and lat, so the server
                // receives the coordinates twice before ConfigUtil encodes the map into postdata.
                final Map<String, Object> params = new HashMap<>();
                params.put("lng", location.getLongitude());
                params.put("lat", location.getLatitude());
                String position = JSON.toJSONString(params);
                params.clear();
                params.put("position", position);
                params.put("lng", location.getLongitude());
                params.put("lat", location.getLatitude());
                String postData = ConfigUtil.gainPostdata(params);
                RequestParams requestParams = new RequestParams();
                requestParams.put("postdata", postData);
                RestClient.driverClientGet("location.update", requestParams, new DewellHttpResponseHandler() {
                    @Override
                    public void onSuccess(Result result) {
                        // A failed upload leaves lastUploadLocation unchanged.
                        lastUploadLocation=location;
                    }

                    @Override
                    public void onFailure(int arg0, String arg1, String errorResponse) { }
                });
                
            }else{
                LocalKeyValue keyValue = new LocalKeyValue(getApplicationContext(), "staff_info",Context.MODE_PRIVATE);
                // A login is tried only when both keys exist; login itself also returns early on
                // blank values.
                if(keyValue.contains("password")&&keyValue.contains("loginName")){
                    String userId = keyValue.getString("loginName", "");
                    String password = keyValue.getString("password", "");
                    login(userId, password);
                }
            }
        }
    }
    
    private void login(final String loginName,final String password){
        
        if (!StringUtils.strIsNotBlank(loginName) || !StringUtils.strIsNotBlank(password)) {
            return;
        }
        final Map<String, Object> pMap = new HashMap<>();
        pMap.put("loginName", loginName);
        pMap.put("password", password);
        String postData = ConfigUtil.gainPostdata(pMap);
        RequestParams params = new RequestParams();
        params.put("postdata", postData);
        RestClient.driverClientGet("login", params, new DewellHttpResponseHandler() {
            @Override
            public void onSuccess(Result ret) {
               Log.i("LocationService", "wjfd login success in service");
               // Marks the user as logged in, so the next fix takes the upload branch.
               dApplication.userLogin(loginName);
            }
            
            @Override
            public void onFailure(int statusCode, String response, String errorResponse) {
                Log.i("LocationService", "wjfd login failed in service： userId: "+loginName);
            }
        });
      
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is stopped only if it was started.
        if (mLocationClient != null && mLocationClient.isStarted())
            mLocationClient.stop();
        if (timer != null)
            timer.cancel();

        if (thread != null) {
            thread.interrupt();
        }
    }
    
    class RequestLocationTask extends TimerTask {

        @Override
        public void run() {
            // A non-zero return counts as failure, and the result of the single retry is not
            // checked. The sleep runs on the Timer thread, so it also delays later scheduled runs.
            if (mLocationClient.requestLocation() != 0) {
                Log.i("Location", "requestLocation fail.");
                try {
                    // 若上次请求失败，等待10秒重新请求
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mLocationClient.requestLocation();
            }
        }

    }

}
