/*
 * Serializable point of a recorded track. latitude and longitude are primitive doubles, so an
 * unset point reads as 0.0 rather than null, unlike PositionPair's boxed values; locationDate
 * stays null until set.
 */
package com.dorbelia.tma.view;

import java.io.Serializable;
import java.util.Date;

public class GpsTrajectoryBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private double latitude;
    private double longitude;
    private Date locationDate;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getLocationDate() {
        return locationDate;
    }

    public void setLocationDate(Date locationDate) {
        this.locationDate = locationDate;
    }
}
