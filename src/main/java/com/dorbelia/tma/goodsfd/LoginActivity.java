/*
 * Shows the sign-in screen and logs in automatically when a login name and password are stored;
 * otherwise it reveals the form with an animation. onCreate reads version and device details,
 * hides the inputs, starts the push SDK and LocationService and prepares the animations. onStart
 * either calls login(false) with the stored credentials or, after a one-second pause, posts
 * START_ANIMATION to mHandler, which runs showLoginInterface. login sends the credentials plus
 * device details as JSON. Success saves user details and hands the server's version fields to
 * MainActivity, while failure reveals the form if it is still hidden. needShowAnimation stops the
 * reveal from being scheduled again once it has run.
 */
package com.dorbelia.tma.goodsfd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.dorbelia.tma.goodsfd.httpapi.HttpProcessor;
import com.dorbelia.tma.goodsfd.service.LocationService;
import com.dorbelia.tma.util.BaseTools;
import com.dorbelia.tma.view.Result;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    // UI references.
    private EditText mUidView;
    private EditText mPasswordView;
    /**
     * Device and app details filled by getSoftwareInfo and sent as deviceInfo with each login;
     * verName also feeds the version label.
     */
    private String androidRelease;
    private String sdkVersion;
    private String phoneModel;
    private String verName;
    private Integer verCode;
    private ImageView flyOrderLogoImageView;
    // 登录界面按钮控件
    private Button mSignInButton;
    // 登录界面用户名部分
    private LinearLayout uidLayout;
    // 登录界面密码部分
    private LinearLayout pwdLayout;

    /**
     * The only message code mHandler acts on; it sends any other code to no case.
     */
    private static final int START_ANIMATION = 10001;
    /**
     * One second: how long the logo stays alone before the form appears, and the base from which
     * the animation timings below are derived.
     */
    private static final int STAY_MILLS = 1000;
    /**
     * Logo rise distance, passed through BaseTools.dip2px in initAnimation before it is used as a
     * pixel offset.
     */
    private static final int LOGO_DOWN_DISTANCE = 150;
    // 版本号部分控件定义
    private TextView appVersionTextView;
    //刚打开应用或有未显示的动画标记
    private boolean needShowAnimation = true;
    //Logo往上移动动画
    Animation upTranslateAnimation;
    //输入框往上移动和渐显的动画效果
    Animation inpUpTranslateAnimation = new TranslateAnimation(0f, 0f, 30f, 0f);
    /**
     * Fades from fully transparent to opaque; together with the 30 px upward slide it forms
     * inpAnimationSet, which both input rows and the button share.
     */
    Animation showAlphaAnimation = new AlphaAnimation(0f, 1f);
    /**
     * AnimationSet(false) lets each child keep its own interpolator instead of the set's.
     */
    AnimationSet logoAnimationSet = new AnimationSet(false);
    AnimationSet inpAnimationSet = new AnimationSet(false);
    /**
     * Created during field initialisation on the main thread, so its messages run on the UI
     * thread, where showLoginInterface can touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_ANIMATION:
                    LoginActivity.this.showLoginInterface();
                    Log.i("AnimationTest", "AnimationTest handleMessage");
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before the version label is filled below, because that label reads verName.
        getSoftwareInfo();
        mUidView = (EditText) findViewById(R.id.uid);
        mPasswordView = (EditText) findViewById(R.id.password);
        // logo
        flyOrderLogoImageView = (ImageView) findViewById(R.id.fly_order_logo_image);
        // 登录界面输入部分
        uidLayout = (LinearLayout) findViewById(R.id.login_uid_inp_layout);
        pwdLayout = (LinearLayout) findViewById(R.id.login_pwd_inp_layout);
        // 登录按钮
        mSignInButton = (Button) findViewById(R.id.sign_in_button);
        // 隐藏输入部分布局
        uidLayout.setVisibility(View.INVISIBLE);
        // The input rows and the button stay invisible until showLoginInterface, so an auto-login
        // that succeeds never shows the form.
        pwdLayout.setVisibility(View.INVISIBLE);
        mSignInButton.setVisibility(View.INVISIBLE);
        appVersionTextView = (TextView) findViewById(R.id.driver_app_version);
        appVersionTextView.setText("版本号：" + verName);

        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true marks a tap as a manual login; onStart passes false for auto-login.
                LoginActivity.this.login(true);
            }
        });
        Log.d("GeTui", "initializing GeTui sdk...");
        // Push initialisation and the location service use the application context and start on
        // every creation of this screen, before any login result arrives.
        PushManager.getInstance().initialize(this.getApplicationContext());
        PushManager.getInstance().turnOnPush(this.getApplicationContext());
        startService(new Intent(this, LocationService.class));
        initAnimation();
    }

    /**
     * Sets the timing for both animations: the logo rise takes 1000 ms, and the input slide and
     * fade take 1000 - 300 = 700 ms each. fillAfter keeps the views at their end state instead of
     * snapping back.
     */
    private void initAnimation() {
        // 初始化动画
        // Logo动画
        upTranslateAnimation = new TranslateAnimation(0f, 0f, 0f,
                -BaseTools.dip2px(getApplicationContext(), LOGO_DOWN_DISTANCE));
        upTranslateAnimation.setDuration(STAY_MILLS);
        upTranslateAnimation.setInterpolator(new DecelerateInterpolator(1.3f));
        upTranslateAnimation.setFillAfter(true);
        // 输入框动画
        inpUpTranslateAnimation.setDuration(STAY_MILLS - 300);
        inpUpTranslateAnimation.setInterpolator(new DecelerateInterpolator());
        inpUpTranslateAnimation.setFillAfter(true);
        showAlphaAnimation.setDuration(STAY_MILLS - 300);
        showAlphaAnimation.setInterpolator(new DecelerateInterpolator());
        showAlphaAnimation.setFillAfter(true);
        inpAnimationSet.addAnimation(inpUpTranslateAnimation);
        inpAnimationSet.addAnimation(showAlphaAnimation);
        inpAnimationSet.setFillAfter(true);
        // Replaces the process-wide VM policy with one built from a fresh builder, so no
        // StrictMode VM checks stay enabled; showLoginInterface repeats this.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 设置空的 VM 策略
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();

        }
    }

    void showResult(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 自动登录：读取本地保存的用户名和密码
        SharedPreferences staffPreferences = getSharedPreferences("staff_info",
                Activity.MODE_PRIVATE);
        // Both keys default to null, so auto-login needs both a stored name and a stored password;
        // this screen's own success path writes only the "user" file.
        String loginName = staffPreferences.getString("loginName", null);
        String password = staffPreferences.getString("password", null);
        Log.i("SharedPreferences", "loginName: " + loginName);
        // 如果本地已经保存了用户ID和密码,则使用该用户用密码直接登录
        if (loginName != null && password != null) {
            mUidView.setText(loginName);
            mPasswordView.setText(password);
            // The fields are filled first because login reads them instead of taking arguments.
            login(false);
        } else {
            // 直接显示登录相关界面
            if (needShowAnimation) {
                //显示动画，停留1秒
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Message message = new Message();
                        message.what = START_ANIMATION;
                        mHandler.sendMessage(message);
                        Log.i("AnimationTest", "AnimationTest no userId password");
                    }
                }, STAY_MILLS);
            }
        }
    }

    private void showLoginInterface() {
        // The flag is cleared first so that pending or later failure callbacks do not schedule the
        // reveal again.
        needShowAnimation = false;
        uidLayout.setVisibility(View.VISIBLE);
        pwdLayout.setVisibility(View.VISIBLE);
        mSignInButton.setVisibility(View.VISIBLE);
        uidLayout.setAnimation(inpAnimationSet);
        pwdLayout.setAnimation(inpAnimationSet);
        mSignInButton.setAnimation(inpAnimationSet);

        //开始动画
        flyOrderLogoImageView.setAnimation(upTranslateAnimation);
        // The logo runs from 0 to 1000 ms; the inputs start after 1000 - 700 = 300 ms and last 700
        // ms, so both finish together at about 1000 ms.
        inpAnimationSet.setStartOffset(STAY_MILLS - 700);
        inpAnimationSet.startNow();
        // 7.0以上设置空的 VM 策略
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

    }

    /**
     * Signs in with the login name and password from the form, sending the
     * device information along with them.
     */
    private void login(boolean withLoading) {
        // Store values at the time of the login attempt.
        String loginName = mUidView.getText().toString();
        // Empty fields are sent as empty strings; nothing is checked locally before the request.
        String password = mPasswordView.getText().toString();

        // 登录时附带的设备信息
        Map<String, Object> deviceInfoMap = new HashMap<String, Object>();
        deviceInfoMap.put("verName", verName);
        deviceInfoMap.put("verCode", verCode);
        deviceInfoMap.put("phoneModel", phoneModel);
        deviceInfoMap.put("sdkVersion", sdkVersion);
        deviceInfoMap.put("androidRelease", androidRelease);
        // The device map becomes one JSON string, such as {"verName":..., "verCode":...}, and is
        // sent as a single deviceInfo parameter instead of as separate fields.
        String deviceInfoJsonStr = JSON.toJSONString(deviceInfoMap);

        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("loginName", loginName);
        requestParams.put("password", password);
        requestParams.put("deviceInfo", deviceInfoJsonStr);

        // 点击登录按钮或自动登录按钮时作如下操作
        httpClient.login(requestParams, withLoading, "正在登录...",
                new HttpProcessor() {
                    // Only code 1 counts as success here; for any other code that reaches
                    // onSuccess, nothing is done.
                    public void onSuccess(Result r) {
                        Map<String, Object> map = JSON.parseObject(
                                r.getData(), HashMap.class);
                        if (r.getCode() == 1) {
                            map = JSON.parseObject(r.getData(), HashMap.class);
                            Intent intent = new Intent(LoginActivity.this,
                                    MainActivity.class);

                            // 用户身份审核状态
                            String auditStatus = (String) map.get("audit_status");

                            // N，表示不需要版本更新
                            // Y，表示需要版本更新
                            String versionUpdate = (String) map.get("versionUpdate");

                            // 版本更新中所需网址
                            String versionUrl = (String) map.get("versionUrl");

                            // N，表示不需要版本更新
                            // Y，表示需要版本更新
                            String versionTsUpdate = (String) map.get("versionTsUpdate");

                            String loginInfo = (String) map.get("loginInfo");

                            // These values reach MainActivity as extras, and it uses versionUpdate
                            // and versionTsUpdate to decide whether to open the update dialog.
                            intent.putExtra("auditStatus", auditStatus);
                            intent.putExtra("versionUpdate", versionUpdate);
                            intent.putExtra("versionTsUpdate", versionTsUpdate);
                            intent.putExtra("versionUrl", versionUrl);
                            intent.putExtra("loginInfo", loginInfo);

                            // 保存用户基本信息至本地
                            SharedPreferences sharedPreferences = LoginActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            editor.putString("user_name", (String) map.get("user_name"));
                            editor.putString("mobile", (String) map.get("mobile"));

                            // commit writes synchronously, so the saved name and mobile are stored
                            // before MainActivity starts.
                            editor.commit();
                            LoginActivity.this.startActivity(intent);
                            // Finishing removes the login screen from the back stack, so Back from
                            // MainActivity does not return here.
                            LoginActivity.this.finish();
                        }
                    }

                    @Override
                    public void onAfterFailure(int code, String msg, String data) {
                        // Code 0 clears the typed or stored password and leaves the login name in
                        // place.
                        if (code == 0) {
                            mPasswordView.setText("");
                        }
                        // 刚打开应用或还有动画要显示，显示停留1秒。
                        if (needShowAnimation) {
                            // This matters after a failed auto-login, when the form is still
                            // hidden; after a manual login the flag is already false, so nothing
                            // is scheduled.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Message message = new Message();
                                    message.what = START_ANIMATION;
                                    mHandler.sendMessage(message);
                                    Log.i("AnimationTest", "Animation test : login failed.");
                                }
                            }, STAY_MILLS);
                        }
                    }
                });
    }

    /**
     * 此 activity 界面的软件版本号信息
     */
    private void getSoftwareInfo() {
        // Fills the version and device fields that onCreate's label and every login read.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        verCode = info.versionCode;
        verName = info.versionName;
        // Build.VERSION.SDK is the API level as a string, while RELEASE is the Android version
        // string shown to users.
        sdkVersion = android.os.Build.VERSION.SDK;
        phoneModel = android.os.Build.MODEL;
        androidRelease = android.os.Build.VERSION.RELEASE;
    }

}
