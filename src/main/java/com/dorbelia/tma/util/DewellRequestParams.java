/*
 * Wraps a RequestParams that takes only string values through put; getRequestParams returns that
 * same instance, so later puts still show up in it.
 */
package com.dorbelia.tma.util;

import com.loopj.android.http.RequestParams;

public class DewellRequestParams {
    private RequestParams requestParams = new RequestParams();

    public void put(String key, String value) {
        requestParams.put(key, value);
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }
}
