/*
 * Serializable row of a goods type description with three weights: initWeight, saledWeight and
 * tranWeight. The weights are boxed Doubles that start as null, and none is computed from the
 * others, so a reader doing arithmetic must null-check each one.
 */
package com.dorbelia.tma.view;

import java.io.Serializable;

public class StaffBilling implements Serializable {
    private static final long serialVersionUID = 1L;
    private String goodTypeDesc;
    private Double initWeight;
    private Double saledWeight;
    private Double tranWeight;

    public String getGoodTypeDesc() {
        return goodTypeDesc;
    }

    public void setGoodTypeDesc(String goodTypeDesc) {
        this.goodTypeDesc = goodTypeDesc;
    }

    public Double getInitWeight() {
        return initWeight;
    }

    public void setInitWeight(Double initWeight) {
        this.initWeight = initWeight;
    }

    public Double getSaledWeight() {
        return saledWeight;
    }

    public void setSaledWeight(Double saledWeight) {
        this.saledWeight = saledWeight;
    }

    public Double getTranWeight() {
        return tranWeight;
    }

    public void setTranWeight(Double tranWeight) {
        this.tranWeight = tranWeight;
    }
}
