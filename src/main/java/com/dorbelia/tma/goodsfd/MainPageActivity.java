package com.dorbelia.tma.goodsfd;

import android.os.Bundle;

/**
 * 首页 tab。
 */
public class MainPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
    }
}
