/*
 * Edits a filter of publish id, driver name and vehicle id in a window that is 90% of the screen's
 * size and sits near its top-right corner. The StaffSearch received under the StaffSearch key
 * fills the fields. Submit returns a new StaffSearch with result code 21 and finishes, clear
 * empties the fields, and return finishes without setting a result.
 */
package com.dorbelia.tma.goodsfd;

import android.content.Intent;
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
import com.dorbelia.tma.view.StaffSearch;

/**
 * 结款搜索界面
 */
public class SettleSearchActivity extends BaseActivity implements View.OnClickListener {

	private EditText publishId, driverName, vehicleId;
	private Button return_submit_button;
	private Button search_clear_button, search_submit_button;
	private StaffSearch search;

	/**
	 * httpClient is assigned first, and requestWindowFeature runs before both super.onCreate and
	 * setContentView.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		httpClient = new HttpClientApi(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置为无标题
		super.onCreate(arg0);
		setContentView(R.layout.activity_settle_search);
		Window window = getWindow();
		window.setGravity(Gravity.TOP | Gravity.RIGHT);

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		// With TOP and RIGHT gravity, the x and y of 1 place the window 1 px from the right and
		// top edges; on a 1080-wide screen it is 972 px wide.
		params.width = (int) (display.getWidth() * 0.9); // 宽度为屏幕的90%
		params.height = (int)(display.getHeight()*0.9);
		params.x = 1;
		params.y = 1;
		window.setAttributes(params);

		return_submit_button = (Button) findViewById(R.id.return_submit_button);
		publishId = (EditText) findViewById(R.id.publish_id);
		driverName = (EditText) findViewById(R.id.driverName);
		vehicleId = (EditText) findViewById(R.id.vehicleId);
		
		search_clear_button = (Button) findViewById(R.id.search_clear_button);
		search_submit_button = (Button) findViewById(R.id.search_submit_button);
		getData();
		search_clear_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clearData();
			}
		});

		search_submit_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pushData();
			}
		});
		return_submit_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * A missing extra makes the first getter throw, and the catch then starts from an empty
	 * StaffSearch.
	 */
	private void getData() {
		try {
			search = (StaffSearch) getIntent().getSerializableExtra(
					"StaffSearch");
			publishId.setText(search.getPublishId());
			driverName.setText(search.getDriverName());
			vehicleId.setText(search.getVehicleId());
		} catch (Exception e) {
			search = new StaffSearch();
		}
	}

	private void clearData() {
		publishId.setText("");
		driverName.setText("");
		vehicleId.setText("");
	}

	/**
	 * The filter is rebuilt from the three trimmed fields only, so any other StaffSearch values
	 * start from a new object's defaults.
	 */
	private void pushData() {
		search = new StaffSearch();
		search.setPublishId(publishId.getText().toString().trim());
		search.setDriverName(driverName.getText().toString().trim());
		search.setVehicleId(vehicleId.getText().toString().trim());
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putSerializable("StaffSearch", search);
		intent.putExtras(data);
		setResult(21, intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Opens DeliveryListActivity with no extras and no request code.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, DeliveryListActivity.class);
		startActivity(intent);
	}

}
