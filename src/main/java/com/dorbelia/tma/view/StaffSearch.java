/*
 * Serializable search criteria with all three fields as Strings; publishId is a String here but a
 * boxed Integer in ResourceOrd and Delivery, so moving values between them needs conversion.
 */
package com.dorbelia.tma.view;

import java.io.Serializable;

public class StaffSearch implements Serializable {
    private static final long serialVersionUID = 1L;
    private String publishId;
    private String driverName;
    private String vehicleId;

    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
}
