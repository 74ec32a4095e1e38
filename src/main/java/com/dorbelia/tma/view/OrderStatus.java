/*
 * Maps integer order status codes 0 to 7 to enum constants, display names and background drawable
 * ids. Each constant stores its code, which indexes two parallel arrays. Instance getters
 * range-check the code before indexing, and the static lookups accept a nullable Integer. Unknown
 * codes become SAVED in valueOf but a fixed fallback label in getStatusName.
 */
package com.dorbelia.tma.view;

import com.dorbelia.tma.goodsfd.R;

public enum OrderStatus {
    SAVED(0), // 已保存
    PUBLISHED(1), // 待抢单
    ROBBED(2), // 待发单
    BILLED(3), // 待发货
    DELIVERIED(4), // 待收货
    FINISHED(5), // 已完成
    DELETED(6), //已删除
    CANCELED(7);//已取消

    /**
     * Indexed by status code, so its order must match the constants' codes; code 2 gives the third
     * entry.
     */
    private static String[] nameArr = {"已保存", "待抢单", "待发单", "待发货", "待收货", "已完成", "已删除", "已取消"};
    /**
     * Parallel to nameArr; -1 marks codes with no background, here SAVED (0) and DELETED (6).
     */
    private static int[] bgImgArr = {-1, R.drawable.order_status_wait_rob_bg, R.drawable.order_status_wait_bill_bg, R.drawable.order_status_wait_delivery_bg, R.drawable.order_status_wait_sign_bg, R.drawable.order_status_finished_bg, -1, R.drawable.order_status_cancel_order_bg};
    private int value = 0;

    private OrderStatus(int value) {
        this.value = value;
    }

    public int getStatusBg() {
        // The bound 7 matches both arrays' length of 8; adding a constant means extending both
        // arrays and these bounds.
        if (value >= 0 && value <= 7) {
            return bgImgArr[value];
        } else {
            return -1;
        }
    }

    public String getStatusName() {
        if (value >= 0 && value <= 7) {
            return nameArr[value];
        } else {
            return "异常状态";
        }
    }

    public static String getStatusName(Integer value) {
        // Null or out-of-range input returns the fallback label instead of throwing.
        if (value != null && value >= 0 && value <= 7) {
            return nameArr[value];
        } else {
            return "异常状态";
        }
    }

    /**
     * Overloads the built-in valueOf(String) with a code lookup; null and unknown codes both map
     * to SAVED, so valueOf(9) returns SAVED.
     */
    public static OrderStatus valueOf(Integer value) {    //    手写的从int到enum的转换函数
        if (null == value) {
            value = 0;
        }
        switch (value) {
            case 0:
                return SAVED;
            case 1:
                return PUBLISHED;
            case 2:
                return ROBBED;
            case 3:
                return BILLED;
            case 4:
                return DELIVERIED;
            case 5:
                return FINISHED;
            case 6:
                return DELETED;
            case 7:
                return CANCELED;
            default:
                return SAVED;
        }
    }

    /**
     * Inverse of valueOf(Integer) for codes 0 to 7.
     */
    public int value() {
        return this.value;
    }
}
