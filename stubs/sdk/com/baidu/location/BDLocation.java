// Stand-in for the Baidu location SDK's BDLocation: one position fix, built from an android.location.Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final float speed;
    private final float direction;
    private final int locType;
    private final int satelliteNumber;

    public BDLocation(Location location, int locType) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.speed = location.getSpeed();
        this.direction = location.getBearing();
        this.locType = locType;
        this.satelliteNumber = location.getExtras() != null ? location.getExtras().getInt("satellites", 0) : 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }

    public int getLocType() {
        return locType;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    // No address lookup is made for a fix (the service asks for none), so there is no address text.
    public String getAddrStr() {
        return null;
    }

    // The carrier is not known from a LocationManager fix: 0 means unknown.
    public int getOperators() {
        return 0;
    }
}
