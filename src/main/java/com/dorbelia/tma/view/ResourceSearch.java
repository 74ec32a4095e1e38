/*
 * Serializable set of search criteria in which every field is a String that starts as null, so an
 * unset criterion is null rather than empty.
 */
package com.dorbelia.tma.view;

import java.io.Serializable;

public class ResourceSearch implements Serializable {
    private static final long serialVersionUID = 1L;
    private String getOrderPlate;
    private String driverNmne;
    private String vehicleId;
    private String deiverPhone;
    private String qbType;
    /**
     * Held as a String, while Catalog keeps its id as an Integer, so filling this from a Catalog
     * needs a conversion such as String.valueOf, which would turn a null id into the text "null".
     */
    private String catlogId;

    public String getGetOrderPlate() {
        return getOrderPlate;
    }

    public void setGetOrderPlate(String getOrderPlate) {
        this.getOrderPlate = getOrderPlate;
    }

    public String getDriverNmne() {
        return driverNmne;
    }

    public void setDriverNmne(String driverNmne) {
        this.driverNmne = driverNmne;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getDeiverPhone() {
        return deiverPhone;
    }

    public void setDeiverPhone(String deiverPhone) {
        this.deiverPhone = deiverPhone;
    }

    public String getQbType() {
        return qbType;
    }

    public void setQbType(String qbType) {
        this.qbType = qbType;
    }

    public String getCatlogId() {
        return catlogId;
    }

    public void setCatlogId(String catlogId) {
        this.catlogId = catlogId;
    }
}
