/*
 * Serializable coordinate pair with boxed Double lat and lng, so either value can be null when it
 * is missing.
 */
package com.dorbelia.tma.view;

import java.io.Serializable;

public class PositionPair implements Serializable {
    private static final long serialVersionUID = 1L;
    private Double lat;
    private Double lng;

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
