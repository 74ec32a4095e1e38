/*
 * Hosts the main screen as a tab container of five activity-backed tabs, which a row of radio
 * buttons switches between. onCreate first requests phone-call and external-storage permissions.
 * When RxPermissions reports the result, it reads the login extras, builds the tabs (initView,
 * then initData) and may open UpdateDialog. The JUMP_TO_PAGE intent extra picks the tab when the
 * tabs are built and again on each onResume, and onNewIntent swaps in new extras. A static
 * reference to the live instance is kept for getMainActivity and cleared in onDestroy.
 */
package com.dorbelia.tma.goodsfd;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.dorbelia.tma.goodsfd.ui.UpdateDialog;
import com.dorbelia.tma.goodsfd.ui.UpdateDialogss;

import rx.functions.Action1;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Requested together at the start of onCreate; the tab screen is built in the result callback
     * whatever the answer is.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static int offUp;
    /**
     * These tags name the tabs and are also the values accepted in the JUMP_TO_PAGE extra.
     */
    private static final String INDEX_TAB = "index_tab";// 首页 tab
    private static final String HOME_TAB = "home_tab";// 送货单 tab
    private static final String PERSON_TAB = "person_tab";// 我 tab
    private static final String DELIVERY_TAB = "delivery_tab";// 就近找货 tab
    private static final String ORDER_LIST = "order_list";// 订单 tab
    /**
     * Set in onCreate and cleared in onDestroy; getMainActivity returns it, so callers get null
     * before creation or after destruction.
     */
    private static MainActivity mActivity;
    // 用户身份审核状态
    private String auditStatus = "";
    private RadioButton indexRb; // 首页
    private RadioButton homeRb; // 送货单

    private RadioButton deliveryRb; // 就近找货
    private RadioButton personRb; // 个人信息
    private RadioButton orderListRb; // 订单

    private Integer verCode;
    // 版本更新所需网址
    private String versionUrl = "";
    // N，表示不需要版本更新
    // Y，表示需要版本更新
    private String versionUpdate = "";
    // N，表示不需要版本更新
    // Y，表示需要版本更新
    private String versionTsUpdate = "";
    private String versionLoginInfo = "";
    private String versionCode = "";
    private String closeUpdateHint = "N";
    private TabHost mTabHost;
    private String verName;
    /**
     * One intent per tab's content activity; onStartData adds an extra to mDeliveryIntent around a
     * switch to that tab and then clears it.
     */
    private Intent mIndexIntent; // 首页
    private Intent mHomeIntent; // 送货单
    private Intent mPersonIntent; // 个人信息
    private Intent mDeliveryIntent; // 就近找货
    private Intent mOrderListIntent; // 订单

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // All screen setup waits for this callback, so until it runs mTabHost is null, which
        // onStartData checks.
        new RxPermissions(this)
                .request(PERMISSIONS)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // granted is not consulted, so setup runs the same way when permissions
                        // are refused.
                        try {
                            // getStringExtra returns null for a missing key, so missing extras
                            // leave these fields null instead of reaching the fallback below.
                            auditStatus = getIntent().getStringExtra("auditStatus");
                            versionUrl = getIntent().getStringExtra("versionUrl");
                            versionUpdate = getIntent().getStringExtra("versionUpdate");
                            versionTsUpdate = getIntent().getStringExtra("versionTsUpdate");
                            versionCode = getIntent().getStringExtra("versionCode");
                            versionLoginInfo = getIntent().getStringExtra("loginInfo");
                        } catch (Exception e) {
                            // Fallback values used only if reading the extras throws; they turn
                            // both update prompts off.
                            auditStatus = "10";
                            versionUrl = "";
                            versionUpdate = "N";
                            versionTsUpdate = "N";
                        }
                        // initView must come first because initData uses mTabHost and the radio
                        // buttons that it looks up.
                        initView();
                        initData();
                        // The optional-update dialog opens only when versionUpdate is N and
                        // versionTsUpdate is Y; for example, N with Y shows it, while a null or Y
                        // versionUpdate skips it.
                        if ("N".equals(versionUpdate)
                                && "Y".equals(versionTsUpdate)) {
                            Intent intent = new Intent();
                            intent.putExtra("versionUrl", versionUrl);
                            intent.putExtra("loginInfo", versionLoginInfo);
                            intent.setClass(MainActivity.this, UpdateDialog.class);
                            startActivity(intent);
                        }
                    }
                });


        // Set after subscribing and outside the callback, so getMainActivity works even before the
        // tabs exist.
        mActivity = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume; on the first resume the tabs may not exist yet, and initData
        // then handles the JUMP_TO_PAGE check instead.
        onStartData();
        //统计
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (mActivity == null) {
            super.onDestroy();
            return;
        }
        mActivity = null;
        super.onDestroy();
    }

    /**
     * Creates one intent per tab and finds the five radio buttons; nothing is added to the tab
     * host yet.
     */
    private void initView() {
        mTabHost = getTabHost();
        mIndexIntent = new Intent(this, MainPageActivity.class);
        mHomeIntent = new Intent(this, DeliveryListActivity.class);
        mDeliveryIntent = new Intent(this, ResourceListActivity.class);
        mOrderListIntent = new Intent(this, MultiWayActivity.class);
        mPersonIntent = new Intent(this, MyInfoNewActivity.class);
        indexRb = (RadioButton) findViewById(R.id.radio_index);
        homeRb = (RadioButton) findViewById(R.id.radio_home);
        deliveryRb = (RadioButton) findViewById(R.id.radio_delivery_list);
        personRb = (RadioButton) findViewById(R.id.radio_person_info);
        orderListRb = (RadioButton) findViewById(R.id.radio_order_list);
    }

    private void initData() {
        // Listeners are attached before any button is checked below, so setChecked(true) also runs
        // onCheckedChanged and colours the labels.
        indexRb.setOnCheckedChangeListener(this);
        homeRb.setOnCheckedChangeListener(this);
        deliveryRb.setOnCheckedChangeListener(this);
        personRb.setOnCheckedChangeListener(this);
        orderListRb.setOnCheckedChangeListener(this);

        // Each button is expected to have a top compound drawable, which editDrawable shrinks.
        editDrawable(indexRb);
        editDrawable(homeRb);
        editDrawable(deliveryRb);
        editDrawable(personRb);
        editDrawable(orderListRb);
        // 添加选项卡
        mTabHost.addTab(buildTabSpec(INDEX_TAB, mIndexIntent));
        mTabHost.addTab(buildTabSpec(HOME_TAB,
                mHomeIntent));
        mTabHost.addTab(buildTabSpec(DELIVERY_TAB,
                mDeliveryIntent));
        mTabHost.addTab(buildTabSpec(ORDER_LIST,
                mOrderListIntent));
        mTabHost.addTab(buildTabSpec(PERSON_TAB, mPersonIntent));

        // 用来做页面跳转用的，默认跳到首页
        String jumpToPage = getIntent().getStringExtra("JUMP_TO_PAGE");
        if (HOME_TAB.equals(jumpToPage)) {
            homeRb.setChecked(true);
            mTabHost.setCurrentTabByTag(HOME_TAB);
        } else if (DELIVERY_TAB.equals(jumpToPage)) {
            deliveryRb.setChecked(true);
            mTabHost.setCurrentTabByTag(DELIVERY_TAB);
        } else if (ORDER_LIST.equals(jumpToPage)) {
            orderListRb.setChecked(true);
            mTabHost.setCurrentTabByTag(ORDER_LIST);
        } else {
            indexRb.setChecked(true);
            mTabHost.setCurrentTabByTag(INDEX_TAB);
        }
    }

    private TabHost.TabSpec buildTabSpec(String tag, Intent intent) {
        // The indicator is empty because the radio buttons serve as the visible tab bar.
        return mTabHost.newTabSpec(tag).setContent(intent).setIndicator("");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button is handled, and the matching unchecked event is ignored;
        // the chosen tab's label turns blue and the other four turn white.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_delivery_list:
                    mTabHost.setCurrentTabByTag(DELIVERY_TAB);
                    homeRb.setTextColor(getResources().getColor(R.color.white));
                    indexRb.setTextColor(getResources().getColor(R.color.white));
                    deliveryRb.setTextColor(getResources().getColor(R.color.blue));
                    personRb.setTextColor(getResources().getColor(R.color.white));
                    orderListRb.setTextColor(getResources().getColor(R.color.white));
                    break;
                case R.id.radio_home:
                    mTabHost.setCurrentTabByTag(HOME_TAB);
                    homeRb.setTextColor(getResources().getColor(R.color.blue));
                    indexRb.setTextColor(getResources().getColor(R.color.white));
                    deliveryRb.setTextColor(getResources().getColor(R.color.white));
                    personRb.setTextColor(getResources().getColor(R.color.white));
                    orderListRb.setTextColor(getResources().getColor(R.color.white));
                    break;
                case R.id.radio_index:
                    mTabHost.setCurrentTabByTag(INDEX_TAB);
                    homeRb.setTextColor(getResources().getColor(R.color.white));
                    indexRb.setTextColor(getResources().getColor(R.color.blue));
                    deliveryRb.setTextColor(getResources().getColor(R.color.white));
                    personRb.setTextColor(getResources().getColor(R.color.white));
                    orderListRb.setTextColor(getResources().getColor(R.color.white));
                    break;
                case R.id.radio_order_list:
                    mTabHost.setCurrentTabByTag(ORDER_LIST);
                    orderListRb.setTextColor(getResources().getColor(R.color.blue));
                    homeRb.setTextColor(getResources().getColor(R.color.white));
                    personRb.setTextColor(getResources().getColor(R.color.white));
                    indexRb.setTextColor(getResources().getColor(R.color.white));
                    deliveryRb.setTextColor(getResources().getColor(R.color.white));
                    break;
                case R.id.radio_person_info:
                    mTabHost.setCurrentTabByTag(PERSON_TAB);
                    homeRb.setTextColor(getResources().getColor(R.color.white));
                    indexRb.setTextColor(getResources().getColor(R.color.white));
                    deliveryRb.setTextColor(getResources().getColor(R.color.white));
                    personRb.setTextColor(getResources().getColor(R.color.blue));
                    orderListRb.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        }

    }

    @SuppressWarnings("NumericOverflow")
    private void editDrawable(RadioButton rb) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 1 is
        // the icon above the text.
        Drawable[] topTd = rb.getCompoundDrawables();

        // Right and bottom move in by 40 px while the top-left corner stays put; for example,
        // bounds 0,0,96,96 become 0,0,56,56.
        topTd[1].setBounds(topTd[1].getBounds().left, topTd[1].getBounds().top,
                topTd[1].getBounds().right - 40, topTd[1].getBounds().bottom - 40);

        // setCompoundDrawables uses the bounds as they are set, so the smaller size is the one
        // drawn.
        rb.setCompoundDrawables(topTd[0], topTd[1], topTd[2], topTd[3]);
    }

    public static Activity getMainActivity() {
        return mActivity;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the onResume that follows read the new JUMP_TO_PAGE
        // value.
        setIntent(intent);
    }

    /**
     * 根据 Intent 中的 JUMP_TO_PAGE 切换到指定 tab，之后清空该值
     */
    private void onStartData() {
        if (mTabHost == null) return; // 权限回调尚未初始化界面，由 initData 读取跳转
        // 用来做页面跳转用的
        String jumpToPage = getIntent().getStringExtra("JUMP_TO_PAGE");
        if (HOME_TAB.equals(jumpToPage)) {
            homeRb.setChecked(true);
            mTabHost.setCurrentTabByTag(HOME_TAB);
        } else if (DELIVERY_TAB.equals(jumpToPage)) {
            // The DELIVERY_FRESH value is set only around this switch and is reset to an empty
            // string right after it.
            mDeliveryIntent.putExtra("DELIVERY_FRESH", "delivery_fresh");
            deliveryRb.setChecked(true);
            mTabHost.setCurrentTabByTag(DELIVERY_TAB);
            mDeliveryIntent.putExtra("DELIVERY_FRESH", "");
        } else if (PERSON_TAB.equals(jumpToPage)) {
            personRb.setChecked(true);
            mTabHost.setCurrentTabByTag(PERSON_TAB);
        } else if (ORDER_LIST.equals(jumpToPage)) {
            orderListRb.setChecked(true);
            mTabHost.setCurrentTabByTag(ORDER_LIST);
        }
        // Blanking the value stops later resumes from jumping again until a new intent arrives.
        getIntent().putExtra("JUMP_TO_PAGE", "");
    }

    private void verUpdate() {
        //版本更新
        Intent intent = new Intent();
        intent.putExtra("versionUrl", versionUrl);
        intent.setClass(MainActivity.this, UpdateDialogss.class);
        startActivity(intent);
    }
}
