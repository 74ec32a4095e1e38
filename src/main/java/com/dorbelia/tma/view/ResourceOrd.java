/*
 * Plain serializable data holder for one published resource order, with getters and setters only
 * and no validation or derived values. Numeric measures are boxed Doubles that start as null,
 * while ifPublish is a primitive int that starts at 0, so the two kinds need different checks for
 * an unset value. Nothing here ties amount to price, weight or qty; each is stored as given.
 */
package com.dorbelia.tma.view;

import java.io.Serializable;
import java.util.Date;

public class ResourceOrd implements Serializable {
    /**
     * Kept at 1L, so instances serialized before a field change still deserialize, with any added
     * fields at their defaults.
     */
    private static final long serialVersionUID = 1L;
    /**
     * publishId and priPublishId are separate boxed Integers; this class sets no link between
     * them, and either may be null.
     */
    private Integer publishId;
    private Integer priPublishId;
    private Integer userId;
    private String status;
    /**
     * ifRob and ifQuote are Strings, not booleans, so they must be compared by string value rather
     * than tested for truth.
     */
    private String ifRob;
    private String ifQuote;
    /**
     * Primitive int: an order that never had this set reads as 0, which cannot be told apart from
     * an explicit 0.
     */
    private int ifPublish;
    private String qbType;
    private String docuType;
    private String docuPriSec;
    /**
     * detachable and detachableDis are stored separately; setting one leaves the other unchanged.
     */
    private String detachable;
    private String detachableDis;
    private String appointTeamType;
    private String billSender;
    private String goodTypeDesc;
    private String prodDesc;
    /**
     * getOrderPlate, startPlate and endPlate are independent Strings; the getter name
     * getGetOrderPlate follows from the field name getOrderPlate.
     */
    private String getOrderPlate;
    private String startPlate;
    private String endPlate;
    /**
     * All five measures are boxed Doubles, and unboxing any of them while it is null throws
     * NullPointerException.
     */
    private Double price;
    private Double weight;
    private Double qty;
    private Double amount;
    private Double singleCarWeight;
    private Double estimateKM;
    /**
     * The setter stores the Date reference passed in, so later changes to that Date object show
     * through here.
     */
    private Date pickupDate;
    private String remark;

    public Integer getPublishId() {
        return publishId;
    }

    public void setPublishId(Integer publishId) {
        this.publishId = publishId;
    }

    public Integer getPriPublishId() {
        return priPublishId;
    }

    public void setPriPublishId(Integer priPublishId) {
        this.priPublishId = priPublishId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIfRob() {
        return ifRob;
    }

    public void setIfRob(String ifRob) {
        this.ifRob = ifRob;
    }

    public String getIfQuote() {
        return ifQuote;
    }

    public void setIfQuote(String ifQuote) {
        this.ifQuote = ifQuote;
    }

    public int getIfPublish() {
        return ifPublish;
    }

    public void setIfPublish(int ifPublish) {
        this.ifPublish = ifPublish;
    }

    public String getQbType() {
        return qbType;
    }

    public void setQbType(String qbType) {
        this.qbType = qbType;
    }

    public String getDocuType() {
        return docuType;
    }

    public void setDocuType(String docuType) {
        this.docuType = docuType;
    }

    public String getDocuPriSec() {
        return docuPriSec;
    }

    public void setDocuPriSec(String docuPriSec) {
        this.docuPriSec = docuPriSec;
    }

    public String getDetachable() {
        return detachable;
    }

    public void setDetachable(String detachable) {
        this.detachable = detachable;
    }

    public String getDetachableDis() {
        return detachableDis;
    }

    public void setDetachableDis(String detachableDis) {
        this.detachableDis = detachableDis;
    }

    public String getAppointTeamType() {
        return appointTeamType;
    }

    public void setAppointTeamType(String appointTeamType) {
        this.appointTeamType = appointTeamType;
    }

    public String getBillSender() {
        return billSender;
    }

    public void setBillSender(String billSender) {
        this.billSender = billSender;
    }

    public String getGoodTypeDesc() {
        return goodTypeDesc;
    }

    public void setGoodTypeDesc(String goodTypeDesc) {
        this.goodTypeDesc = goodTypeDesc;
    }

    public String getProdDesc() {
        return prodDesc;
    }

    public void setProdDesc(String prodDesc) {
        this.prodDesc = prodDesc;
    }

    public String getGetOrderPlate() {
        return getOrderPlate;
    }

    public void setGetOrderPlate(String getOrderPlate) {
        this.getOrderPlate = getOrderPlate;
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

    public Double getQty() {
        return qty;
    }

    public void setQty(Double qty) {
        this.qty = qty;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getSingleCarWeight() {
        return singleCarWeight;
    }

    public void setSingleCarWeight(Double singleCarWeight) {
        this.singleCarWeight = singleCarWeight;
    }

    public Double getEstimateKM() {
        return estimateKM;
    }

    public void setEstimateKM(Double estimateKM) {
        this.estimateKM = estimateKM;
    }

    public Date getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(Date pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
