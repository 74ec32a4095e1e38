/*
 * Serializable pair of an address string and its coordinates; PositionPair also implements
 * Serializable, so the whole object can be written with Java serialization.
 */
package com.dorbelia.tma.view;

import java.io.Serializable;

public class AddressJSON implements Serializable {
    private static final long serialVersionUID = 1L;
    private String address;
    private PositionPair lngLat;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public PositionPair getLngLat() {
        return lngLat;
    }

    public void setLngLat(PositionPair lngLat) {
        this.lngLat = lngLat;
    }
}
