/*
 * Collects a freight order (start and end city, shipper and consignee with phones, loading
 * deadline, commodity type, description, quantity, weight, unit price), checks each field and
 * shows a confirmation dialog with the computed total. On confirm it posts the order through
 * httpClient. The city pickers and the catalog screen report back through onActivityResult, which
 * fills the province, city and commodity id fields that submitGoodsOrder sends later. Each submit
 * click also starts a geocode chain, start city first and end city second, through the GeoCoder
 * listener. That chain fills the coordinate fields read when the order is confirmed. The catalog
 * list is requested once in onCreate and handed to the catalog screen when it is opened.
 */
package com.dorbelia.tma.goodsfd;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dorbelia.tma.goodsfd.dialog.MultiWayTipsDialog;
import com.dorbelia.tma.goodsfd.httpapi.HttpProcessor;
import com.dorbelia.tma.util.ConfigUtil;
import com.dorbelia.tma.util.DateTimePickDialogUtil;
import com.dorbelia.tma.util.DewellRequestParams;
import com.dorbelia.tma.view.AddressJSON;
import com.dorbelia.tma.view.Catalog;
import com.dorbelia.tma.view.PositionPair;
import com.dorbelia.tma.view.Result;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own geocode listener, so the four coordinate fields are written from GeoCoder
 * callbacks and read by submitGoodsOrder.
 */
public class MultiWayActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {
	/**
	 * Opens the province and city picker with request code 0, whose result fills the departure
	 * fields.
	 */
	private ImageView sendCity;
	private EditText startCity;
	// 发货人
	private EditText shipper;
	// 发货人电话
	private EditText shipperMobile;
	// 结束城市
	private EditText endCity;
	// 收货人
	private EditText consignee;
	// 收货电话
	private EditText consigneeMobile;
	// 装货截止时间
	private EditText startTime;
	/**
	 * Opens the date-time picker, which writes its choice into the startTime text field.
	 */
	private ImageView stopTime;
	// 字典列表
	private List<Catalog> list;
	/**
	 * Usually filled from the name returned by the catalog screen; getGoodsOrder requires it to be
	 * non-empty.
	 */
	private EditText commodityType;
	// 备注
	private EditText remark;
	// 描述
	private EditText description;
	/**
	 * Quantity, weight and unit price are limited by text watchers to at most two decimals and no
	 * leading zero before a digit.
	 */
	private EditText edt_piece;
	private EditText edt_weight;
	private EditText edt_unit_price;
	// 跳转货物品种的
	private ImageView imgCatalog;
	/**
	 * Opens the same picker with request code 1, so the result fills the destination fields
	 * instead.
	 */
	private ImageView receive;
	// 品种Id
	private String commodityTypeId;
	// 开始的那个城市
	private String startCityStr = "";
	/**
	 * Set from the "data_p" preferences in onActivityResult. The province is also passed as the
	 * city argument of each geocode request.
	 */
	private String startProvince = "";
	private String endProvince = "";
	private String endCityStr = "";
	/* 百度地图 */
	GeoCoder mSearch = null; // 搜索模块

	/**
	 * Written only by onGetGeoCodeResult; a value of 0 means that point has not resolved since the
	 * last reset.
	 */
	double startLatitude;
	double startLongitude;
	double endLatitude;
	double endLongitude;

	/**
	 * JSON strings built from AddressJSON objects in submitGoodsOrder and posted as separate keys.
	 */
	private String departure = "";
	private String getOrderAddress = "";
	private String destination = "";
	private String initStartDateTime; // 初始化开始时间
	private String initEndDateTime; // 初始化结束时间
	private String startDateTime;
	private String endDateTime;
	/**
	 * Replaced by a new formatter on each getInitTime call, so it keeps only the last pattern
	 * used.
	 */
	private SimpleDateFormat formatter;
	// 模拟地址
	private AddressJSON address;
	// 模拟位置
	private PositionPair positionPair;

	@Override
	protected void onStart() {
		super.onStart();

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up its views. getCatalog only fills list
		// when its response arrives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiway_list_view);
		initView();
		getCatalog();
	}

	private Button set_submit;

	/** 初始化 */
	private void initView() {
		// 初始化地图
		mSearch = GeoCoder.newInstance();
		// Registered before any geocode call so that every result reaches onGetGeoCodeResult in
		// this activity.
		mSearch.setOnGetGeoCodeResultListener(this);

		sendCity = (ImageView) findViewById(R.id.Img_city_send);
		startCity = (EditText) findViewById(R.id.start_city);
		shipper = (EditText) findViewById(R.id.shipper);
		shipperMobile = (EditText) findViewById(R.id.shipper_mobile);
		endCity = (EditText) findViewById(R.id.end_city);
		consignee = (EditText) findViewById(R.id.consignee);
		receive = (ImageView) findViewById(R.id.Img_city_receive);
		consigneeMobile = (EditText) findViewById(R.id.consignee_mobile);
		startTime = (EditText) findViewById(R.id.start_time);
		stopTime = (ImageView) findViewById(R.id.Img_loading_stopTime);
		commodityType = (EditText) findViewById(R.id.commodity_type);
		description = (EditText) findViewById(R.id.description);
		edt_piece = (EditText) findViewById(R.id.edt_piece);
		edt_weight = (EditText) findViewById(R.id.edt_weight);
		edt_unit_price = (EditText) findViewById(R.id.edt_unit_price);
		remark = (EditText) findViewById(R.id.remark);
		imgCatalog = (ImageView) findViewById(R.id.img_catalog);

		set_submit = (Button) findViewById(R.id.set_submit);

		set_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Geocoding returns later through onGetGeoCodeResult, while getGoodsOrder runs at
				// once. The coordinates posted on confirm are whatever has arrived by then, and
				// are 0 if neither lookup has finished. They are reset first, so an earlier submit
				// that was refused or cancelled leaves nothing behind.
				startLatitude = startLongitude = endLatitude = endLongitude = 0;
				// Geocodes the start using the picked province as city and the typed or picked
				// text as address. The end lookup is chained from this result.
				mSearch.geocode(new GeoCodeOption().city(
						startProvince.toString()).address(
						startCity.getText().toString()));
				// Validation and the dialog run synchronously, so the confirm button may be
				// pressed before either geocode result has arrived.
				getGoodsOrder();

			}
		});

		imgCatalog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Passes the catalog list fetched by getCatalog; request code 101 routes the
				// chosen item back to onActivityResult.
				bundle.putSerializable("list", (Serializable) list);
				intent.setClass(MultiWayActivity.this, CatalogActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 101);

			}
		});
		// 默认装货截止时间：明天 07:00
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Only the date moves forward by one and then the time is fixed. Any moment on the 5th
		// gives the 6th at 07:00, and Jan 31 rolls to Feb 1.
		Calendar startCalendar1 = Calendar.getInstance();
		startCalendar1.add(Calendar.DATE, 1);
		startCalendar1.set(Calendar.HOUR_OF_DAY, 7);
		startCalendar1.set(Calendar.MINUTE, 0);
		String startDate = sdf.format(startCalendar1.getTime());
		startTime.setText(startDate);

		// Wires the deadline icon and the deadline text field; the default text set just above
		// stays until a date is picked.
		addOnClickListener();
		// 构造发货货主列表参数
		getAllStaffBillList();

		// 发货城市
		sendCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("name", "getBankProCity");
				intent.putExtra("if_city", true);
				intent.setClass(MultiWayActivity.this, ProvincesActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		// 发货城市
		sendCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("name", "getBankProCity");
				intent.putExtra("if_city", true);
				intent.setClass(MultiWayActivity.this, ProvincesActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		// 收货城市
		receive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("name", "getBankProCity");
				intent.putExtra("if_city", true);
				intent.setClass(MultiWayActivity.this, ProvincesActivity.class);
				// Request code 1 is the only difference from the start picker and decides which
				// fields onActivityResult fills.
				startActivityForResult(intent, 1);
			}
		});

		// 重量
		edt_weight.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// 判断小数点后只能输入两位
				if (s.toString().contains(".")) {
					// Digits after the point are the length minus one minus the point index. For
					// "12.345" that is 6-1-2=3, so the text is cut to index 2+3 and becomes
					// "12.34". setText runs this watcher again on the shorter text, which then
					// passes.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString()
								.subSequence(
										0,
										s.toString().indexOf(".")
												+ 3);
						edt_weight.setText(s);
						edt_weight.setSelection(s.length());
					}
				}
				// 只输入点时前面补0
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					edt_weight.setText(s);
					edt_weight.setSelection(2);
				}

				// 如果第一个数字为0，第二个不为点，就不允许输入
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						edt_weight.setText(s.subSequence(0, 1));
						edt_weight.setSelection(1);
						return;
					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int after,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		// 数量
		edt_piece.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// 判断小数点后只能输入两位
				if (s.toString().contains(".")) {
					// The same two-decimal cut as for weight, so quantity also accepts fractions
					// such as "1.25".
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString()
								.subSequence(
										0,
										s.toString().indexOf(".")
												+ 3);
						edt_piece.setText(s);
						edt_piece.setSelection(s.length());
					}
				}
				// 只输入点时前面补0
				if (s.toString().trim().substring(0).equals(".")) {
					// A lone point becomes "0." here as well.
					s = "0" + s;
					edt_piece.setText(s);
					edt_piece.setSelection(2);
				}

				// 如果第一个数字为0，第二个不为点，就不允许输入
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					// Rejects a digit typed after a leading zero, for example "07" goes back to
					// "0".
					if (!s.toString().substring(1, 2).equals(".")) {
						edt_piece.setText(s.subSequence(0, 1));
						edt_piece.setSelection(1);
						return;
					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int after,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		// 单价
		edt_unit_price.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// 判断小数点后保留两位
				if (s.toString().contains(".")) {
					// Keeps at most two decimals, so the unit price always has a scale of at most
					// 2 before the total is computed.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString()
								.subSequence(
										0,
										s.toString().indexOf(".")
												+ 3);
						edt_unit_price.setText(s);
						edt_unit_price.setSelection(s.length());
					}
				}
				// 只输入点时前面补0
				if (s.toString().trim().substring(0).equals(".")) {
					// Prefixes a lone point with 0, so the text always starts with a digit.
					s = "0" + s;
					edt_unit_price.setText(s);
					edt_unit_price.setSelection(2);
				}

				// 如果第一个数字为0，第二个不为点，就不允许输入
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					// A leading zero may only be followed by the point, as in "0.8".
					if (!s.toString().substring(1, 2).equals(".")) {
						edt_unit_price.setText(s.subSequence(0, 1));
						edt_unit_price.setSelection(1);
						return;
					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int after,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}

	private String getInitTime(String pattern) {
		// Formats the current system time with the given pattern, such as "yyyy-MM-dd".
		formatter = new SimpleDateFormat(pattern);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * 显示提示信息
	 * 
	 * @param msg
	 */
	void showResult(String msg) {
		// Short toast; getGoodsOrder uses it for each validation message.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 点击事件
	 */
	private void addOnClickListener() {
		// 装货截止时间
		stopTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is given the startTime field and writes the chosen date and time into
				// it.
				DateTimePickDialogUtil dateTimePickerDialog = new DateTimePickDialogUtil(
						MultiWayActivity.this, null);
				dateTimePickerDialog.dateTimePickDialog(startTime);
			}
		});

		// 装货截止时间输入框
		startTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, Object> postMap = new HashMap<String, Object>();
				postMap.put("rqStart", startTime.getText().toString());
				DewellRequestParams params = new DewellRequestParams();
				params.put("postdata", ConfigUtil.gainPostdata(postMap));
			}
		});
	}

	/**
	 * @Description 构造发货货主列表查询参数
	 */
	private void getAllStaffBillList() {
		HashMap<String, Object> postMap = new HashMap<String, Object>();
		postMap.put("rqStart", initStartDateTime + " 00:00");
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", ConfigUtil.gainPostdata(postMap));
	}

	/**
	 * 校验货运订单信息并弹出确认框
	 * 
	 */
	public void getGoodsOrder() {
		// Checks fields in form order and stops at the first empty or invalid one, so only one
		// message shows and no dialog opens. getText().toString() never returns null, so the
		// empty-string test is the check that matters.
		HashMap<String, Object> postMap = new HashMap<String, Object>();
		// 发货城市
		if (startCity.getText().toString() != null
				&& !startCity.getText().toString().equals("")) {
			// 将城市赋值到map集合
			postMap.put("startCicy", startCity.getText().toString());
		} else {
			showResult("请输入发货城市!");
			return;
		}
		// 发货人
		if (shipper.getText().toString() != null
				&& !shipper.getText().toString().equals("")) {
			// 发货人赋值到map集合
			postMap.put("shippe", shipper.getText().toString());
		} else {
			showResult("请输入发货人!");
			return;
		}
		// 发货人联系电话
		if (shipperMobile.getText().toString() != null
				&& !shipperMobile.getText().toString().equals("")) {

			// Only the length is checked. "1380013800" (10 characters) is rejected, while 11 or
			// more characters pass whatever they contain.
			if (shipperMobile.getText().toString().length() < 11) {
				showResult("请输入正确电话号码!");
				return;
			}
			postMap.put("shipperMobile", shipperMobile.getText().toString());
		} else {
			showResult("请输入发货人联系电话!");
			return;
		}

		// 收货城市
		if (endCity.getText().toString() != null
				&& !endCity.getText().toString().equals("")) {
			postMap.put("endCicy", endCity.getText().toString());
		} else {
			showResult("请输入收货城市");
			return;
		}
		// 收货人
		if (consignee.getText().toString() != null
				&& !consignee.getText().toString().equals("")) {
			postMap.put("consignee", consignee.getText().toString());
		} else {
			showResult("请输入收货联系人!");
			return;
		}
		// 收货联系人电话
		if (consigneeMobile.getText().toString() != null
				&& !consigneeMobile.getText().toString().equals("")) {
			// Same length rule as the shipper phone.
			if (consigneeMobile.getText().toString().length() < 11) {
				showResult("请输入正确电话号码!");
				return;
			}
			postMap.put("consigneeMobile", consigneeMobile.getText().toString());
		} else {
			showResult("请输入收货联系人电话!");
			return;
		}

		// 装货截至时间
		if (startTime.getText().toString() != null
				&& !startTime.getText().toString().equals("")) {
			postMap.put("endTime", startTime.getText().toString());
		} else {
			showResult("请输入装货截止时间!");
			return;
		}
		// 货物品种
		if (commodityType.getText().toString() != null
				&& !commodityType.getText().toString().equals("")) {
			postMap.put("commodityType", commodityType.getText().toString());
		} else {
			showResult("请输入货物品种!");
			return;
		}

		// 货品描述
		if (description.getText().toString() != null
				&& !description.getText().toString().equals("")) {
			postMap.put("description", description.getText().toString());
		} else {
			showResult("请输入货品描述!");
			return;
		}

		// 货物数量
		if (edt_piece.getText().toString() != null
				&& !edt_piece.getText().toString().equals("")) {
			postMap.put("quantity", edt_piece.getText().toString());
		} else {
			showResult("请输入货物数量!");
			return;
		}

		// 货物重量
		if (edt_weight.getText().toString() != null
				&& !edt_weight.getText().toString().equals("")) {
			postMap.put("weight", edt_weight.getText().toString());
		} else {
			showResult("请输入货物重量!");
			return;
		}
		// 货物单价
		if (edt_unit_price.getText().toString() != null
				&& !edt_unit_price.getText().toString().equals("")) {
			postMap.put("unitPrice", edt_unit_price.getText().toString());
		} else {
			showResult("请输入货物单价!");
			return;
		}

		// Total is weight times unit price rounded half up to 2 places. "12.5" × "3.46" = 43.250
		// gives "43.25", and 1.25 × 0.33 = 0.4125 gives "0.41".
		BigDecimal bg1 = new BigDecimal(edt_weight.getText().toString());// 装货量
		BigDecimal bg2 = new BigDecimal(edt_unit_price.getText().toString());// 单价
		String total = bg1.multiply(bg2).setScale(2, BigDecimal.ROUND_HALF_UP)
				.toString();
		// 确认是否生成货运信息
		MultiWayTipsDialog.Builder builder = new MultiWayTipsDialog.Builder(this);
		// The dialog shows the total, the unit price, both cities, and the commodity type followed
		// by the description in parentheses.
		builder.setContent(total, edt_unit_price.getText().toString(),
				startCity.getText().toString(), endCity.getText().toString(),
				commodityType.getText().toString() + "("
						+ description.getText().toString() + ")");
		// 取消按钮
		builder.setCancelOnClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// 确认按钮：提交货运信息
		builder.setConfirmOnClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The same map filled during validation is passed on, and submitGoodsOrder adds
				// the remaining keys to it before sending.
				submitGoodsOrder(postMap);
				dialog.dismiss();
			}
		});

		builder.create().show();

	}


	/**
	 * @Description 获取第一批字典信息
	 */
	public void getCatalog() {
		// Posts an empty map serialized as "{}". On success the response data is parsed into
		// Catalog items and stored in list.
		HashMap<String, Object> postMap = new HashMap<String, Object>();
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", JSON.toJSONString(postMap));
		httpClient.getQueryCatalog(params, new HttpProcessor() {

			@Override
			public void onSuccess(Result data) {
				list = JSON.parseArray(data.getData(), Catalog.class);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 0 and 1 come from the start and destination pickers, and 101 comes from
		// the catalog screen. Any other code is ignored.
		switch (requestCode) {

		case 0:
			// The city picker hands its choice back through the "data_p" preferences, not through
			// the result Intent. Request code 0 fills the start fields.
			if (resultCode == RESULT_OK) {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"data_p", MODE_PRIVATE);
				// Keys missing from the preferences give null, because null is the default passed
				// here.
				String place = sharedPreferences.getString("place", null);
				startProvince = sharedPreferences.getString("province", null);
				startCityStr = sharedPreferences.getString("city", null);
				sharedPreferences.getString("name", null);
				startCity.setText(place);
			}

			break;
		case 1:
			// Mirrors case 0 but fills the destination province, city and text field.
			if (resultCode == RESULT_OK) {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"data_p", MODE_PRIVATE);
				String place = sharedPreferences.getString("place", null);
				endProvince = sharedPreferences.getString("province", null);
				endCityStr = sharedPreferences.getString("city", null);
				sharedPreferences.getString("name", null);
				endCity.setText(place);
			}

			break;
		case 101:
			switch (resultCode) {
			// 返回
			case 21:
				Bundle bundle = data.getExtras();
				commodityType.setText(bundle.getString("name"));
				commodityTypeId = bundle.getString("id");
				break;
			default:
				break;
			}
			break;

		}
	}

	/* 百度地图开始 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A failed lookup stores nothing, so that point stays at 0. If the start fails, the end
		// lookup is never requested.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}

		// startLatitude doubles as the state flag here: 0 means the start city has not resolved
		// yet, so this result is the start and the end lookup is chained from it. Any nonzero
		// value routes the next result to the end point. This is why each submit click resets the
		// coordinates to 0.
		if (startLatitude == 0) {
			startLatitude = result.getLocation().latitude;
			startLongitude = result.getLocation().longitude;

			// 起点解析完成后再解析终点
			mSearch.geocode(new GeoCodeOption().city(endProvince.toString())
					.address(endCity.getText().toString()));
		} else {
			// 结束地址
			if (endLatitude == 0) {
				// The endLatitude check keeps only the first end result until the next reset.
				endLatitude = result.getLocation().latitude;
				endLongitude = result.getLocation().longitude;

			}
		}

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

	}

	@Override
	protected void onDestroy() {
		// Releases the GeoCoder before the activity is torn down; it is created once in initView.
		mSearch.destroy();
		super.onDestroy();
	}

	/* 百度地图结束 */

	/**
	 * 提交货运信息
	 * 
	 * @param postMap
	 */
	private void submitGoodsOrder(HashMap<String, Object> postMap) {
		// Departure and the pickup address both use the start city text with the same fixed
		// coordinates set here. The destination uses the end city text with its own fixed
		// coordinates. Each is serialized to JSON by fastjson.
		address = new AddressJSON();
		address.setAddress(startCity.getText().toString());
		positionPair = new PositionPair();
		positionPair.setLat(39.938574);
		positionPair.setLng(116.421885);
		address.setLngLat(positionPair);
		departure = JSON.toJSONString(address);

		address = new AddressJSON();
		address.setAddress(startCity.getText().toString());
		positionPair = new PositionPair();
		positionPair.setLat(39.938574);
		positionPair.setLng(116.421885);
		address.setLngLat(positionPair);
		getOrderAddress = JSON.toJSONString(address);

		address = new AddressJSON();
		address.setAddress(endCity.getText().toString());
		positionPair = new PositionPair();
		positionPair.setLat(38.839606);
		positionPair.setLng(117.06944);
		address.setLngLat(positionPair);
		destination = JSON.toJSONString(address);

		// limitTime is recomputed at confirm time as tomorrow 07:00, separate from the deadline
		// field, which is sent under "endTime".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar startCalendar1 = Calendar.getInstance();
		startCalendar1.add(Calendar.DATE, 1);
		startCalendar1.set(Calendar.HOUR_OF_DAY, 7);
		startCalendar1.set(Calendar.MINUTE, 0);
		String startDate = sdf.format(startCalendar1.getTime());

		postMap.put("limitTime", startDate);
		// 获取品种Id
		postMap.put("commodityTypeId", commodityTypeId);
		// Remark is optional, so its key is added only when the field has text.
		if (remark.getText().toString() != null
				&& !remark.getText().toString().equals("")) {
			postMap.put("remark", remark.getText().toString());
		}
		// 始发省份
		postMap.put("startProvince", startProvince);
		// 始发城市
		postMap.put("startCityStr", startCityStr);
		// 目的地城市
		postMap.put("endCityStr", endCityStr);
		// 目的地省份
		postMap.put("endProvince", endProvince);
		// Sends whatever geocoding has stored so far, which is 0 for a point that has not
		// resolved.
		postMap.put("startLatitude", startLatitude);
		postMap.put("startLongitude", startLongitude);
		postMap.put("endLatitude", endLatitude);
		postMap.put("endLongitude", endLongitude);
		postMap.put("departure", departure);
		postMap.put("getOrderAddress", getOrderAddress);
		postMap.put("destination", destination);

		HashMap<String, Object> postLog = new HashMap<String, Object>();
		postLog.put("lng", startLongitude);
		postLog.put("lat", startLatitude);

		HashMap<String, Object> attachMap = new HashMap<String, Object>();
		DewellRequestParams params = new DewellRequestParams();
		// The whole map goes out as one JSON string under "postdata", so the values are fixed at
		// this point.
		params.put("postdata", JSON.toJSONString(postMap));
		 httpClient.goodsOrderAction(params,
		 new HttpProcessor() {
		
		 @Override
		 public void onSuccess(Result data) {
		 // Only code 1 shows a success toast; any other code shows nothing. The coordinates are
		 // reset in either case.
		 if (data.getCode() == 1) {
		 showResult("发布成功!");
		
		 }
		
		 startLatitude = 0;		
		 startLongitude =0;
		endLatitude = 0;
		endLongitude = 0;
		 }
		 });
		// The coordinates were already copied into postMap and serialized above, so clearing them
		// here does not change the sent request. It lets the next geocode result be treated as a
		// start point again.
		if (startLatitude != 0) {
			startLatitude = 0;		
			startLongitude =0;
			endLatitude = 0;
			endLongitude = 0;
			
		}
	}

}
