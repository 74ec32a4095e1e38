/*
 * Shows a top-right dialog window for editing three text filters and returns them to the caller as
 * a ResourceSearch. The filter arrives in the "DeliverySearch" extra and prefills the fields. Each
 * of the three pick buttons opens ProvincesActivity with the field's key. The place chosen there
 * comes back through the "data_p" SharedPreferences, and onStart applies it when this screen
 * becomes visible again. Submit returns a new filter with result code 21, while the back button
 * returns no result.
 */
package com.dorbelia.tma.goodsfd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dorbelia.tma.view.ResourceSearch;

public class DeliverySearchActivity extends BaseActivity implements OnClickListener {

    private ResourceSearch search;
    private EditText getOrderPlate; //  装货司机
    private EditText driverNmne;    // 起始地
    private EditText vehicleId; //  目的地
    private Button return_submit_button;
    private Button s1;
    private Button s2;
    private Button s3;
    private Button search_clear_button;
    private Button search_submit_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_delivery_search);
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值

        // Window sizes are fractions of the screen. On a 1080 by 1920 screen the window is 972 by
        // 1728 pixels.
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        p.height = (int) (d.getHeight() * 0.9); // 高度设置为屏幕的0.9
        p.x = 1; // 左边距
        p.y = 1; // 上边距

        window.setAttributes(p);
        return_submit_button = (Button) findViewById(R.id.return_submit_button);
        getOrderPlate = (EditText) findViewById(R.id.getOrderPlate);
        driverNmne = (EditText) findViewById(R.id.driverNmne);
        vehicleId = (EditText) findViewById(R.id.vehicleId);
        s1 = (Button) findViewById(R.id.s_1);
        s2 = (Button) findViewById(R.id.s_2);
        s3 = (Button) findViewById(R.id.s_3);
        search_clear_button = (Button) findViewById(R.id.search_clear_button);
        search_submit_button = (Button) findViewById(R.id.search_submit_button);
        getData();
        search_clear_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clearData();
            }
        });
        search_submit_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pushData();
            }
        });
        // 返回按钮
        return_submit_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DeliverySearchActivity.this.finish();
            }
        });
        s1.setOnClickListener(this);
        s2.setOnClickListener(this);
        s3.setOnClickListener(this);
    }

    /**
     * A missing extra makes getOrderPlate-style calls throw on null. The catch then starts from an
     * empty ResourceSearch and leaves the fields blank.
     */
    private void getData() {
        try {
            search = (ResourceSearch) getIntent().getSerializableExtra(
                    "DeliverySearch");
            getOrderPlate.setText(search.getGetOrderPlate());
        	driverNmne.setText(search.getDriverNmne());
        	vehicleId.setText(search.getVehicleId());
               } catch (Exception e) {
            search = new ResourceSearch();
        }
    }

    private void clearData() {
        getOrderPlate.setText("");
        driverNmne.setText("");
        vehicleId.setText("");
    }


    /**
     * A fresh object is built, so only these three trimmed fields reach the caller. Any other
     * value carried by the incoming search is not included.
     */
    private void pushData() {
        search = new ResourceSearch();
        search.setGetOrderPlate(getOrderPlate.getText().toString().trim());
        search.setDriverNmne(driverNmne.getText().toString().trim());

        search.setVehicleId(vehicleId.getText().toString().trim());
 
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DeliverySearch", search);
        intent.putExtras(bundle);

        // Result 21 is the code DeliveryListActivity checks before replacing its filter and
        // reloading.
        DeliverySearchActivity.this.setResult(21, intent);
        DeliverySearchActivity.this.finish();

    }

    @Override
    protected void onStart() {
        // These keys are written by CityActivity when a city is picked. "name" holds the key that
        // the pick button sent, which chooses the field to fill.
        SharedPreferences sp = getSharedPreferences("data_p", MODE_PRIVATE);
        String str = sp.getString("place", "");
        String str1 = sp.getString("name", "");
        if (str1.equals("getOrderPlate")) {
            getOrderPlate.setText(str);
        }
        if (str1.equals("startPlate")) {
            driverNmne.setText(str);
        }
        if (str1.equals("endPlate")) {
            vehicleId.setText(str);
        }
        // The preferences are cleared after reading so that a later onStart cannot apply the same
        // pick twice. This also runs when nothing matched.
        sp.edit().clear().commit();
        super.onStart();
    }

    /**
     * Only the three pick buttons use this listener, and each one tags the request with its field
     * key. The activity is started without a result code because the answer comes back through
     * shared preferences, not onActivityResult.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.s_1:
                intent.putExtra("name", "getOrderPlate");
                break;
            case R.id.s_2:
                intent.putExtra("name", "startPlate");
                break;
            case R.id.s_3:
                intent.putExtra("name", "endPlate");
                break;
            default:
                break;
        }

        intent.putExtra("if_city", true);
        intent.setClass(this, ProvincesActivity.class);
        startActivity(intent);
    }

}
