// Stand-in for the Baidu map SDK's GeoCoder: looks an address up through Android's Geocoder and answers the
// listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (destroyed || SDKInitializer.getContext() == null) {
            return false;
        }
        // The city and address are joined with nothing between them into one free-text query for
        // the platform Geocoder, whereas the Baidu SDK sends them to its own service as separate
        // fields.
        final String query = option.city + option.address;
        new Geocoder(SDKInitializer.getContext()).getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                if (addresses.isEmpty()) {
                    deliver(new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, query));
                } else {
                    Address place = addresses.get(0);
                    LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());
                    String address = place.getAddressLine(0) != null ? place.getAddressLine(0) : query;
                    deliver(new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, latLng, address));
                }
            }

            @Override
            public void onError(String errorMessage) {
                deliver(new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, query));
            }
        });
        return true;
    }

    private void deliver(final GeoCodeResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
