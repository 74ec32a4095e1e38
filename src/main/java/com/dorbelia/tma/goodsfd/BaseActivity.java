package com.dorbelia.tma.goodsfd;

import android.app.Activity;
import android.os.Bundle;

import com.dorbelia.tma.goodsfd.httpapi.HttpClientApi;

public class BaseActivity extends Activity {
    protected HttpClientApi httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (httpClient == null)
            httpClient = new HttpClientApi(this);
    }

    public HttpClientApi getHttpClientApi() {
        return httpClient;
    }
}
