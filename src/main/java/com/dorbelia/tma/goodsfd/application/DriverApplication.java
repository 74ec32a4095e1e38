package com.dorbelia.tma.goodsfd.application;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.utils.ToastUtils;
import com.dorbelia.tma.util.RestClient;

public class DriverApplication extends Application {
    private static DriverApplication instance;
    // 当前登录用户，null 表示未登录
    private String loginName;
    // 运单、发货单数据已变化，需要刷新
    private boolean transportModified;
    private boolean deliveryModified;

    public static DriverApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RestClient.initCookieStore(this);
        ToastUtils.init(this);
        SDKInitializer.initialize(this);
    }

    public boolean isUserLogin() {
        return loginName != null;
    }

    public void userLogin(String loginName) {
        this.loginName = loginName;
    }

    public void modifyTransport() {
        transportModified = true;
    }

    public void modifyDelivery() {
        deliveryModified = true;
    }
}
