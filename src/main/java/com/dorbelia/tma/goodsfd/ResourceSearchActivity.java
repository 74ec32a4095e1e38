/*
 * Lets the user edit the resource-order filter in a window that is 90% of the screen's size and
 * sits near its top-right corner. The ResourceSearch passed in the Intent fills four text fields.
 * On submit, a new ResourceSearch is returned under the same key with result code 21, and the
 * screen finishes. The three pick buttons open ProvincesActivity with a field name. onStart reads
 * a place and a field name from the SharedPreferences file data_p, fills the matching field, then
 * clears the file.
 */
package com.dorbelia.tma.goodsfd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.dorbelia.tma.goodsfd.httpapi.HttpClientApi;
import com.dorbelia.tma.view.ResourceSearch;

public class ResourceSearchActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText getOrderPlate, driverNmne, vehicleId, deiverPhone,kmNum;
	private Button return_submit_button;
	private Button search_clear_button, search_submit_button,s1,s2,s3;
	private ResourceSearch search;

	/**
	 * httpClient is assigned before super.onCreate, and requestWindowFeature comes before
	 * setContentView, as Android requires for window features.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		httpClient = new HttpClientApi(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_resource_search);
		Window window = getWindow();
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int)(display.getWidth() * 0.9); // 宽度为屏幕的90%
		params.height = (int)(display.getHeight()*0.9);
		// With TOP and RIGHT gravity, x and y are offsets from the right and top edges. On a 1080
		// by 1920 screen the window is 972 by 1728 and sits 1 px in from that corner.
		params.x = 1;
		params.y = 1;
		window.setAttributes(params);
		return_submit_button = (Button) findViewById(R.id.return_submit_button);

		getOrderPlate = (EditText) findViewById(R.id.getOrderPlate);
		driverNmne = (EditText) findViewById(R.id.driverNmne);
		vehicleId = (EditText) findViewById(R.id.vehicleId);
		deiverPhone = (EditText) findViewById(R.id.deiverPhone);
		kmNum = (EditText) findViewById(R.id.kmNum);
		s1 = (Button) findViewById(R.id.s_1);
		s2 = (Button) findViewById(R.id.s_2);
		s3 = (Button) findViewById(R.id.s_3);
		search_clear_button = (Button) findViewById(R.id.search_clear_button);
		search_submit_button = (Button) findViewById(R.id.search_submit_button);
		getData();
		search_clear_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearData();
			}
		});

		search_submit_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pushData();
			}
		});
		return_submit_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		s1.setOnClickListener(this);
		s2.setOnClickListener(this);
		s3.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * A missing extra leaves search null, so the first getter throws and the catch starts from an
	 * empty ResourceSearch. The fields then keep their layout text.
	 */
	private void getData() {
		try {
			search = (ResourceSearch) getIntent().getSerializableExtra(
					"ResourceSearch");
			getOrderPlate.setText(search.getGetOrderPlate());
			driverNmne.setText(search.getDriverNmne());
			vehicleId.setText(search.getVehicleId());
			deiverPhone.setText(search.getDeiverPhone());
		} catch (Exception e) {
			search = new ResourceSearch();
		}
	}

	private void clearData() {
		getOrderPlate.setText("");
		driverNmne.setText("");
		vehicleId.setText("");
		deiverPhone.setText("");
	}

	/**
	 * Builds a new ResourceSearch from the four trimmed fields only, so other values start from a
	 * new object's defaults. The list screen puts its tab id back after receiving code 21.
	 */
	private void pushData() {
		search = new ResourceSearch();
		search.setGetOrderPlate(getOrderPlate.getText().toString().trim());
		search.setDriverNmne(driverNmne.getText().toString().trim());
		search.setVehicleId(vehicleId.getText().toString().trim());
		search.setDeiverPhone(deiverPhone.getText().toString().trim());
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putSerializable("ResourceSearch", search);
		intent.putExtras(data);
		setResult(21, intent);
		finish();
	}
 
	/**
	 * Runs on first show and on each return from the picker. The stored name picks the field:
	 * getOrderPlate fills getOrderPlate, startPlate fills driverNmne, endPlate fills vehicleId and
	 * deiverPhone fills deiverPhone. Clearing the file afterwards means a choice is applied only
	 * once.
	 */
	@Override
	protected void onStart() {
		SharedPreferences read = getSharedPreferences("data_p", MODE_PRIVATE);//读取选择界面存放的数据
		String str_n = read.getString("place", "");//获取地址
		String name = read.getString("name", "");//获取对应的输入项名
		if(name.equals("getOrderPlate")){
		getOrderPlate.setText(str_n);//设置地址
		}
		if(name.equals("startPlate")){
			driverNmne.setText(str_n);//设置地址
		}
		if(name.equals("endPlate")){
			vehicleId.setText(str_n);//设置地址
		}
		if(name.equals("deiverPhone")){
			deiverPhone.setText(str_n);//设置地址
		}
		read.edit().clear().commit();
		super.onStart();
	}
	/**
	 * Each pick button sends its own field name and if_city true to ProvincesActivity. It uses
	 * startActivity, so nothing returns through onActivityResult.
	 */
	@Override
	public void onClick(View s_n) {
		Intent data1 = new  Intent();  //用来进行跳转
		switch (s_n.getId()) {
		case R.id.s_1:
			data1.putExtra("name", "getOrderPlate");
			break;
		case R.id.s_2:
			data1.putExtra("name", "startPlate");
			break;
		case R.id.s_3:
			data1.putExtra("name", "endPlate");
			break;
		}
		data1.putExtra("if_city", true);
		data1.setClass(this,ProvincesActivity.class);
		startActivity(data1);
	}
}
