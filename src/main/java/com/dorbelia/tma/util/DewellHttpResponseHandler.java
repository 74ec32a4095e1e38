/*
 * Turns async-http text callbacks into two app-level callbacks. A transport failure becomes code
 * -1, a body that cannot be parsed or parses to null becomes -2, and a parsed Result is routed by
 * its code, where only 1 counts as success. Subclasses implement just the two abstract methods.
 */
package com.dorbelia.tma.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.dorbelia.tma.goodsfd.application.DriverApplication;
import com.dorbelia.tma.view.Result;

import org.apache.http.Header;

public abstract class DewellHttpResponseHandler extends TextHttpResponseHandler {
    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
        Log.i("AccessNetwork", "onFailure: + uri: "+getRequestURI());
        // The subclass callback runs first; the throwable, when present, is reported to Umeng
        // analytics afterwards.
        onFailure(-1, "网络连接错误", null);
        if (throwable != null)
            MobclickAgent.reportError(DriverApplication.getInstance(), throwable);
    }

    @Override
    public void onSuccess(int i, Header[] headers, String s) {
        Log.i("AccessNetwork", "onSuccess: + uri: "+getRequestURI()+ s);
        Result result;
        // Any parse exception maps to -2 and returns early, so onSuccess(Result) never receives an
        // unparsed object.
        try {
            result = JSON.parseObject(s, Result.class);
        } catch (Exception e) {
            onFailure(-2, "服务器返回值错误", null);
            return;
        }
        if (result == null) {
            onFailure(-2, "服务器返回值错误", null);
            return;
        }
        // Every code other than 1, including 0 or negative server codes, goes to onFailure with
        // the server's message and data string.
        if (result.getCode() == 1)
            onSuccess(result);
        else
            onFailure(result.getCode(), result.getMessage(), result.getData());
    }

    public abstract void onSuccess(Result result);

    public abstract void onFailure(int code, String msg, String data);
}
