/*
 * Plain serializable data holder for one delivery record, with private fields, matching getters
 * and setters, and no logic, so nothing is validated or derived when a value is set. Several
 * moments are kept twice, once as a Date and once as a String: billTime and billTimes, finishTime
 * and finshTimes, deliveryTime and deliverTimes, pickupDate and pickupTimes. The setters never
 * keep each pair in step. Three addresses are nested AddressJSON objects, which must stay
 * Serializable for the whole record to serialize.
 */
package com.dorbelia.tma.view;

import java.io.Serializable;
import java.util.Date;

public class Delivery implements Serializable {
    /**
     * Fixed at 1L, so instances serialized before fields are added or removed still load, with any
     * new fields left at their defaults.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed Integer, so an unset id reads as null, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer deliveryId;
    private String transId;
    private Integer publishId;
    /**
     * status and statusDis are independent Strings; setting one does not update the other.
     */
    private String status;
    private String statusDis;
    private String fromType;
    private String settleStatus;
    private String menuuser;
    private String zcWeightFrom;
    private String ifUploadReceiptFlag;
    private String sender;
    private String goodTypeName;
    private String prodDesc;
    private String pickUpGoodsName;
    private String startPlate;
    private String endPlate;
    private String driverName;
    private String driverPhoneNo;
    private String vehicleNum;
    /**
     * price and weight are boxed Doubles that start as null, so arithmetic on them needs a null
     * check first, because unboxing null throws.
     */
    private Double price;
    private Double weight;
    /**
     * Unlike weight, these two weight values are held as Strings, so any numeric use needs
     * parsing.
     */
    private String alterWeight;
    private String collectWeight;
    /**
     * The setters store the Date reference they are given, so a caller that later changes that
     * Date object also changes this record.
     */
    private Date billTime;
    private Date finishTime;
    private Date deliveryTime;
    private Date pickupDate;
    private Date grabSingleCate;
    /**
     * String forms of the times, set independently of the Date fields above; a setter on either
     * side leaves the other unchanged.
     */
    private String billTimes;
    private String finshTimes;
    private String deliverTimes;
    private String pickupTimes;
    /**
     * Three separate AddressJSON references; each may be null, and this class never creates one.
     */
    private AddressJSON deptAddressJSON;
    private AddressJSON destAddressJSON;
    private AddressJSON getOrderAddressJSON;
    /**
     * Four picture references held as Strings, stored exactly as given, with no check on their
     * form.
     */
    private String comfirmPicLocal;
    private String comfirmPicRemote;
    private String comfirmPicLbsLocal;
    private String comfirmPicLbsRemote;

    public Integer getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(Integer deliveryId) {
        this.deliveryId = deliveryId;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public Integer getPublishId() {
        return publishId;
    }

    public void setPublishId(Integer publishId) {
        this.publishId = publishId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDis() {
        return statusDis;
    }

    public void setStatusDis(String statusDis) {
        this.statusDis = statusDis;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getSettleStatus() {
        return settleStatus;
    }

    public void setSettleStatus(String settleStatus) {
        this.settleStatus = settleStatus;
    }

    public String getMenuuser() {
        return menuuser;
    }

    public void setMenuuser(String menuuser) {
        this.menuuser = menuuser;
    }

    public String getZcWeightFrom() {
        return zcWeightFrom;
    }

    public void setZcWeightFrom(String zcWeightFrom) {
        this.zcWeightFrom = zcWeightFrom;
    }

    public String getIfUploadReceiptFlag() {
        return ifUploadReceiptFlag;
    }

    public void setIfUploadReceiptFlag(String ifUploadReceiptFlag) {
        this.ifUploadReceiptFlag = ifUploadReceiptFlag;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getGoodTypeName() {
        return goodTypeName;
    }

    public void setGoodTypeName(String goodTypeName) {
        this.goodTypeName = goodTypeName;
    }

    public String getProdDesc() {
        return prodDesc;
    }

    public void setProdDesc(String prodDesc) {
        this.prodDesc = prodDesc;
    }

    public String getPickUpGoodsName() {
        return pickUpGoodsName;
    }

    public void setPickUpGoodsName(String pickUpGoodsName) {
        this.pickUpGoodsName = pickUpGoodsName;
    }

    public String getStartPlate() {
        return startPlate;
    }

    public void setStartPlate(String startPlate) {
        this.startPlate = startPlate;
    }

    public String getEndPlate() {
        return endPlate;
    }

    public void setEndPlate(String endPlate) {
        this.endPlate = endPlate;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverPhoneNo() {
        return driverPhoneNo;
    }

    public void setDriverPhoneNo(String driverPhoneNo) {
        this.driverPhoneNo = driverPhoneNo;
    }

    public String getVehicleNum() {
        return vehicleNum;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public String getAlterWeight() {
        return alterWeight;
    }

    public void setAlterWeight(String alterWeight) {
        this.alterWeight = alterWeight;
    }

    public String getCollectWeight() {
        return collectWeight;
    }

    public void setCollectWeight(String collectWeight) {
        this.collectWeight = collectWeight;
    }

    public Date getBillTime() {
        return billTime;
    }

    public void setBillTime(Date billTime) {
        this.billTime = billTime;
    }

    public Date getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Date finishTime) {
        this.finishTime = finishTime;
    }

    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public Date getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(Date pickupDate) {
        this.pickupDate = pickupDate;
    }

    public Date getGrabSingleCate() {
        return grabSingleCate;
    }

    public void setGrabSingleCate(Date grabSingleCate) {
        this.grabSingleCate = grabSingleCate;
    }

    public String getBillTimes() {
        return billTimes;
    }

    public void setBillTimes(String billTimes) {
        this.billTimes = billTimes;
    }

    public String getFinshTimes() {
        return finshTimes;
    }

    public void setFinshTimes(String finshTimes) {
        this.finshTimes = finshTimes;
    }

    public String getDeliverTimes() {
        return deliverTimes;
    }

    public void setDeliverTimes(String deliverTimes) {
        this.deliverTimes = deliverTimes;
    }

    public String getPickupTimes() {
        return pickupTimes;
    }

    public void setPickupTimes(String pickupTimes) {
        this.pickupTimes = pickupTimes;
    }

    public AddressJSON getDeptAddressJSON() {
        return deptAddressJSON;
    }

    public void setDeptAddressJSON(AddressJSON deptAddressJSON) {
        this.deptAddressJSON = deptAddressJSON;
    }

    public AddressJSON getDestAddressJSON() {
        return destAddressJSON;
    }

    public void setDestAddressJSON(AddressJSON destAddressJSON) {
        this.destAddressJSON = destAddressJSON;
    }

    /**
     * The doubled get prefix comes from the field name getOrderAddressJSON, which keeps the
     * getX-for-field-x bean pattern.
     */
    public AddressJSON getGetOrderAddressJSON() {
        return getOrderAddressJSON;
    }

    public void setGetOrderAddressJSON(AddressJSON getOrderAddressJSON) {
        this.getOrderAddressJSON = getOrderAddressJSON;
    }

    public String getComfirmPicLocal() {
        return comfirmPicLocal;
    }

    public void setComfirmPicLocal(String comfirmPicLocal) {
        this.comfirmPicLocal = comfirmPicLocal;
    }

    public String getComfirmPicRemote() {
        return comfirmPicRemote;
    }

    public void setComfirmPicRemote(String comfirmPicRemote) {
        this.comfirmPicRemote = comfirmPicRemote;
    }

    public String getComfirmPicLbsLocal() {
        return comfirmPicLbsLocal;
    }

    public void setComfirmPicLbsLocal(String comfirmPicLbsLocal) {
        this.comfirmPicLbsLocal = comfirmPicLbsLocal;
    }

    public String getComfirmPicLbsRemote() {
        return comfirmPicLbsRemote;
    }

    public void setComfirmPicLbsRemote(String comfirmPicLbsRemote) {
        this.comfirmPicLbsRemote = comfirmPicLbsRemote;
    }
}
