/*
 * Request callback: onSuccess is required, onAfterFailure defaults to doing nothing.
 */
package com.dorbelia.tma.goodsfd.httpapi;

import com.dorbelia.tma.view.Result;

public abstract class HttpProcessor {
    public abstract void onSuccess(Result result);

    public void onAfterFailure(int code, String msg, String data) {
    }
}
