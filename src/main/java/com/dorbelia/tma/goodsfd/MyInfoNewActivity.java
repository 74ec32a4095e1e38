package com.dorbelia.tma.goodsfd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 我 tab：显示登录时保存的姓名和手机号。
 */
public class MyInfoNewActivity extends BaseActivity {

    private TextView userName;
    private TextView mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_new);
        userName = (TextView) findViewById(R.id.my_info_user_name);
        mobile = (TextView) findViewById(R.id.my_info_mobile);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        userName.setText(sp.getString("user_name", ""));
        mobile.setText(sp.getString("mobile", ""));
    }
}
