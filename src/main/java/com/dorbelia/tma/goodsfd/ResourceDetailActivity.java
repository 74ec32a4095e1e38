/*
 * Shows one published freight order and lets the driver either grab it or send a quote for it.
 * onCreate binds the views, wires the listeners, reads publishId and docuType from the launching
 * intent, then starts two requests: one for the order detail and one for the driver's count of
 * unfinished delivery orders. The detail response fills the displayed fields, stores the published
 * price, weight and quantity as limits, and sets qbType and docuType. getData later reads those to
 * pick a branch and build confirmMap. confirm() sends confirmMap, and on success it returns result
 * code 22 with publishId to the caller.
 */
package com.dorbelia.tma.goodsfd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dorbelia.tma.goodsfd.application.DriverApplication;
import com.dorbelia.tma.goodsfd.httpapi.HttpClientApi;
import com.dorbelia.tma.goodsfd.httpapi.HttpProcessor;
import com.dorbelia.tma.util.ConfigUtil;
import com.dorbelia.tma.util.ConfirmDialog;
import com.dorbelia.tma.util.DateTimeUtil;
import com.dorbelia.tma.util.DewellRequestParams;
import com.dorbelia.tma.util.ResultDialog;
import com.dorbelia.tma.util.StringUtils;
import com.dorbelia.tma.view.ResourceOrd;
import com.dorbelia.tma.view.Result;
import com.zxing.EncodeActivity;

import java.util.HashMap;
import java.util.List;

public class ResourceDetailActivity extends BaseActivity {
	/**
	 * Created in onCreate and used only for the detail request; the delivery-count and submit
	 * requests go through getHttpClientApi() instead.
	 */
	protected HttpClientApi httpClient;

	/**
	 * Fields prefixed rd_ serve the grab path (weight, quantity, amount from the published price),
	 * while bj_ fields serve the quote path, where the driver types their own price.
	 */
	private EditText rd_input_weight;
	private EditText rd_input_qty;
	private TextView rd_input_amount;
	private EditText bj_input_price;
	private EditText bj_input_weight;
	
	private TextView bj_input_amount;

	private TextView rd_bill_sender;//甲货主
	private TextView rd_detachable;
	private TextView rd_good_type_desc;//货物类型
	private TextView rd_weight;
	private TextView rd_price;
	private TextView rd_qty;
	private TextView rd_get_order_plate;
	private TextView rd_start_plate;
	private TextView rd_end_plate;
	private TextView remark;
	private TextView estimateKM;
	private TextView pickup_date;

	private ImageView back_detail;
	private TextView back_detail_text;
	
	private FrameLayout backLayout;
	private Button submitButton;
	private Button bj_submit_button;
	
	private ImageView qrCodeBt;
	
	private LinearLayout bj_input_weight_ll;

	/**
	 * Rebuilt by getData on every submit and then turned into post data by confirm; it holds
	 * whatever the last successful getData call put there.
	 */
	private HashMap confirmMap;
	/**
	 * Read from the intent with -1 when the extra is absent; sent in each request and handed back
	 * to the caller by back().
	 */
	private Integer publishId;
	/**
	 * These three stay 0.0 unless the detail response carries non-null values, and they act as
	 * upper limits. With initWeight still 0.0, any positive grab weight fails the total-weight
	 * check.
	 */
	private Double initPrice = 0.0;
	private Double initWeight = 0.0;
	private Double initQty = 0.0;
	
	/**
	 * Set asynchronously by gainResourceCount; until that response arrives it stays 0, so the
	 * submit buttons still open the confirm dialog.
	 */
	private Integer deliveryCount = 0;//当前车辆有未完成的物流单数量
	/**
	 * Becomes "1" only when the detail response marks the order as a quote order; getData and the
	 * success toast branch on it.
	 */
	private String qbType ="0";     //当前单是否是报价单
    /**
     * Taken from the intent, then overwritten with "1" when the response says the document is an
     * ordinary one, which sends getData down its last branch.
     */
    private String docuType="0";  //单据类型
	/**
	 * Only initView reads this; while it is null, initView keeps its default "0" and the
	 * back_detail views are left as laid out.
	 */
	private String docuType_mark;
	private LinearLayout rd_submit_ll;
	private LinearLayout rd_input_info_ll;
	private LinearLayout rd_input_weight_ll;
	private LinearLayout rd_input_qty_ll;
	private LinearLayout rd_input_amount_ll;
	private LinearLayout rd_price_ll;
	private LinearLayout bj_input_info_ll;
	private LinearLayout bj_input_price_ll;
	private LinearLayout bj_submit_ll;
	private LinearLayout bj_input_amount_ll;
	private LinearLayout bj_info_ll;
	

	private ScrollView rd_scrollView;
	
	/**
	 * Null until the detail response delivers a first element; the QR listener returns early while
	 * it is null.
	 */
	private ResourceOrd resourceOrd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		httpClient=new HttpClientApi(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_detail);
		backLayout = (FrameLayout)findViewById(R.id.rd_back_button);
		qrCodeBt = (ImageView)findViewById(R.id.qr_code_bt);
		submitButton = (Button)findViewById(R.id.rd_submit_button);
		bj_submit_button=(Button)findViewById(R.id.bj_submit_button);
		rd_submit_ll=(LinearLayout)findViewById(R.id.rd_submit_ll);
		rd_input_info_ll=(LinearLayout)findViewById(R.id.rd_input_info_ll);
		rd_input_weight_ll=(LinearLayout)findViewById(R.id.rd_input_weight_ll);
		rd_input_qty_ll=(LinearLayout)findViewById(R.id.rd_input_qty_ll);
		rd_input_amount_ll=(LinearLayout)findViewById(R.id.rd_input_amount_ll);
		rd_price_ll=(LinearLayout)findViewById(R.id.rd_price_ll);
		bj_input_info_ll=(LinearLayout)findViewById(R.id.bj_input_info_ll);
		bj_input_price_ll=(LinearLayout)findViewById(R.id.bj_input_price_ll);
		bj_submit_ll=(LinearLayout)findViewById(R.id.bj_submit_ll);
		bj_input_amount_ll=(LinearLayout)findViewById(R.id.bj_input_amount_ll);
		bj_info_ll=(LinearLayout)findViewById(R.id.bj_info_ll);
		
		bj_input_weight_ll=(LinearLayout)findViewById(R.id.bj_input_weight_ll);
		rd_input_weight = (EditText)findViewById(R.id.rd_input_weight);
		rd_input_qty = (EditText)findViewById(R.id.rd_input_qty);
		rd_input_amount = (TextView)findViewById(R.id.rd_input_amount);
		bj_input_price = (EditText)findViewById(R.id.bj_input_price);
		bj_input_amount = (TextView)findViewById(R.id.bj_input_amount);
		bj_input_weight = (EditText)findViewById(R.id.bj_input_weight);
		
		rd_bill_sender = (TextView)findViewById(R.id.rd_bill_sender);
		rd_detachable = (TextView)findViewById(R.id.rd_detachable);
		rd_good_type_desc = (TextView)findViewById(R.id.rd_good_type_desc);
		rd_weight = (TextView)findViewById(R.id.rd_weight);
		rd_price = (TextView)findViewById(R.id.rd_price);
		rd_qty = (TextView) findViewById(R.id.rd_qty);
		rd_get_order_plate = (TextView)findViewById(R.id.rd_get_order_plate);
		rd_start_plate = (TextView) findViewById(R.id.rd_start_plate);
		rd_end_plate = (TextView) findViewById(R.id.rd_end_plate);
		pickup_date = (TextView) findViewById(R.id.pickup_date);
		remark = (TextView) findViewById(R.id.remark);
		estimateKM = (TextView) findViewById(R.id.estimateKM);
		rd_scrollView = (ScrollView) findViewById(R.id.rd_scrollView);
		back_detail = (ImageView) findViewById(R.id.back_detail);
		back_detail_text = (TextView) findViewById(R.id.back_detail_text);
		
		back_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		qrCodeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resourceOrd == null) {
					return;
				}
				// Builds a 20-character code and stores it under resourceOrdId before opening
				// EncodeActivity. For userId 42 and publishId 1234 it is "01000" + "00001234" +
				// "00042" + "01" = "01000000012340004201". commit() writes synchronously, so the
				// value is stored before startActivity runs.
				SharedPreferences.Editor editor = getSharedPreferences("resourceOrd", Context.MODE_PRIVATE).edit();
 				String userId = leftPadZeros(resourceOrd.getUserId().toString(), 5);
 				String publishId = leftPadZeros(resourceOrd.getPublishId().toString(), 8);
 				editor.putString("resourceOrdId", "01000" + publishId + userId + "01");
				editor.commit();
 				Intent intent = new Intent();  
 				intent.setClass(ResourceDetailActivity.this, EncodeActivity.class); 
 				startActivity(intent); 	
			}
		});

		
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ResourceDetailActivity.this.finish();
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Submitting is allowed only when the driver has no unfinished delivery orders.
				// Otherwise a ResultDialog with an empty listener just shows the count, and
				// accepting the confirm dialog calls confirm().
				if(deliveryCount <= 0){
					ConfirmDialog confirmD = new ConfirmDialog(ResourceDetailActivity.this, new ConfirmDialog.ConfirmDialogListener() {
		                @Override
		                public void confirmDialog() {
		                	confirm();
		                }
		            });
					
					
					if(deliveryCount > 0){
						confirmD.show("你现在还有" + String.valueOf(deliveryCount) + "张调度单未完成，确认要进行抢单吗？");
					} else {
						confirmD.show("确定提交？");
					}
				} else {
					ResultDialog resultDialog = new ResultDialog(ResourceDetailActivity.this, new ResultDialog.ResultDialogListener() {
		                @Override
		                public void resultDialog() {
		                }
		            },"","");
					resultDialog.show("你现在还有" + String.valueOf(deliveryCount) + "张调度单未完成，不能再抢单。");
				}
			}
		});
		// The quote button uses the same gate and the same confirm(). Which request body gets
		// built depends on qbType and docuType, not on which button was pressed.
		bj_submit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(deliveryCount <= 0){
					ConfirmDialog confirmD = new ConfirmDialog(ResourceDetailActivity.this, new ConfirmDialog.ConfirmDialogListener() {
		                @Override
		                public void confirmDialog() {
		                	confirm();
		                }
		            });
					
					
					if(deliveryCount > 0){
						confirmD.show("你现在还有" + String.valueOf(deliveryCount) + "张调度单未完成，确认要进行报价吗？");
					} else {
						confirmD.show("确定提交？");
					}
				} else {
					ResultDialog resultDialog = new ResultDialog(ResourceDetailActivity.this, new ResultDialog.ResultDialogListener() {
		                @Override
		                public void resultDialog() {
		                }
		            },"","");
					resultDialog.show("你现在还有" + String.valueOf(deliveryCount) + "张调度单未完成，不能再报价。");
				}
			}
		});
	
		
		rd_input_weight.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Parses the whole field on each edit. Going over initWeight only shows a toast; the
			// amount is still computed, e.g. 10 × initPrice 2.5 = 25.0. An empty or non-numeric
			// field shows the number prompt. setText calls made while filling the detail response
			// also run this listener.
			@Override
			public void afterTextChanged(Editable s) {
				try{
					Double weight = Double.parseDouble(rd_input_weight.getText().toString());
					if(weight > initWeight){
						showResult("不能超过总重量");
					} 
					Double amount = weight * initPrice;
					rd_input_amount.setText(amount.toString());
				} catch(Exception e){
					showResult("请输入数字");
				}
			}
		});
		
		rd_input_qty.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Only checks quantity against initQty; no amount depends on quantity.
			@Override
			public void afterTextChanged(Editable s) {
				try{
					Double qty = Double.parseDouble(rd_input_qty.getText().toString());
					if(qty > initQty){
						showResult("不能超过总数量");
					} 
				} catch(Exception e){
					showResult("请输入数字");
				}
			}
		});
		bj_input_price.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Both quote watchers compute amount as quoted weight × quoted price, e.g. 8 × 300 =
			// 2400.0. A parse failure in either field is ignored silently and leaves the last
			// amount shown.
			@Override
			public void afterTextChanged(Editable s) {
				try{
					Double price = Double.parseDouble(bj_input_price.getText().toString());
					Double amount = Double.parseDouble(bj_input_weight.getText().toString())*price ;
					bj_input_amount.setText(amount.toString());
				} catch(Exception e){
				}
			}
		});
		bj_input_weight.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Mirrors the price watcher so the amount follows whichever of the two fields changed
			// last.
			@Override
			public void afterTextChanged(Editable s) {
				try{
					Double price = Double.parseDouble(bj_input_price.getText().toString());
					Double amount = Double.parseDouble(bj_input_weight.getText().toString())*price ;
					bj_input_amount.setText(amount.toString());
				} catch(Exception e){
				}
			}
		});
		// The extras are read after the listeners are attached; docuType is null when the extra is
		// missing, and it is sent that way in the detail request.
		Intent intent = getIntent();
		publishId = intent.getIntExtra("publishId", -1);
		docuType = intent.getStringExtra("docuType");
		
		// Both requests are asynchronous, so deliveryCount and the order fields can arrive in
		// either order.
		initView();
		getResourceDetail();
		gainResourceCount();
	}
	
	//左侧补零至指定位数
	private String leftPadZeros(String str, int bit)
 	{
 		int setLen = bit-str.length();
 		
 		for(int i=0;i<setLen;i++)
 		{
 			str = "0" + str;
 		}
 		
 		return str;
 	}
	
	/**
	 * Posts publishId and docuType as the single postdata field. The response data is parsed as a
	 * ResourceOrd array and only its first element is used; a null result, null list or empty list
	 * leaves the screen untouched.
	 */
	private void getResourceDetail(){
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("publishId", publishId);
		map.put("docuType", docuType);
		
		String postData = ConfigUtil.gainPostdata(map);
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", postData);
		httpClient.getOrderList(params,new HttpProcessor(){
		
			@Override
			public void onSuccess(Result result) {
				if(result != null){
					List<ResourceOrd> resultList = JSON.parseArray(result.getData(),ResourceOrd.class);
					if(resultList != null && resultList.size() > 0){
						resourceOrd = resultList.get(0);
//						预订货运信息的内容
						if(resourceOrd.getPrice() != null){
							initPrice = resourceOrd.getPrice();
						}
						if(resourceOrd.getWeight() != null){
							initWeight = resourceOrd.getWeight();
						}
						if(resourceOrd.getQty() != null){
							initQty = resourceOrd.getQty();
						}
						rd_bill_sender.setText(resourceOrd.getBillSender());
						rd_detachable.setText(resourceOrd.getDetachableDis());
						String goodTypeDesc = resourceOrd.getGoodTypeDesc();
						String prodDesc=resourceOrd.getProdDesc();
						// A non-blank product description is appended in parentheses to the goods
						// type, e.g. type A with product B shows "A(B)".
						if (StringUtils.strIsNotBlank(prodDesc)) {
							goodTypeDesc=goodTypeDesc+"("+prodDesc+")";
						}
						rd_good_type_desc.setText(goodTypeDesc);
						if(resourceOrd.getWeight() != null){
							rd_weight.setText(resourceOrd.getWeight().toString());
						}
						if(resourceOrd.getPrice() != null){
							rd_price.setText(resourceOrd.getPrice().toString());
						}
						if(resourceOrd.getQty() != null){
							rd_qty.setText(resourceOrd.getQty().toString());;
						}
						rd_get_order_plate.setText(resourceOrd.getGetOrderPlate());
						rd_start_plate.setText(resourceOrd.getStartPlate());
						rd_end_plate.setText(resourceOrd.getEndPlate());
						if(resourceOrd.getRemark() != null){
						remark.setText(resourceOrd.getRemark().toString());
						}
						if(resourceOrd.getEstimateKM() != null){
						estimateKM.setText(resourceOrd.getEstimateKM().toString());
						}
						if(resourceOrd.getPickupDate() != null){
							pickup_date.setText(DateTimeUtil.formatSecond(resourceOrd.getPickupDate()));
						}
						
						
						//金额赋值
						if("1".equals(resourceOrd.getDocuPriSec())){//允许报价
							if(!"1".equals(resourceOrd.getDocuType())){
							if("1".equals(resourceOrd.getQbType())){//报价单
								// In quote mode the QR button and the published-price row are
								// hidden, and qbType is switched so getData takes the quote
								// branch.
								qrCodeBt.setVisibility(View.GONE);
								qbType = "1";//设置为报价单
								rd_price_ll.setVisibility(View.GONE);
//								报价赋值
								if(!"1".equals(resourceOrd.getIfQuote())){//没报过价
									if("1".equals(resourceOrd.getDetachable())){//允许拆货
										bj_input_weight_ll.setVisibility(View.VISIBLE);
										if(resourceOrd.getSingleCarWeight()!=null){
											bj_input_weight.setText(resourceOrd.getSingleCarWeight().toString());
										}
										bj_input_weight.setFocusable(false);
										bj_input_weight.setEnabled(false);
									}else if(resourceOrd.getWeight()!=null){
										bj_input_weight.setText(resourceOrd.getWeight().toString());
									}
									
								}
							}else{//非报价单
								// For a detachable order the grab weight is fixed to the
								// single-car weight. No amount is set here directly; the weight
								// watcher fills it when setText fires.
								if("1".equals(resourceOrd.getDetachable())){//允许拆货
									if(resourceOrd.getSingleCarWeight()!=null){
										rd_input_weight.setText(resourceOrd.getSingleCarWeight().toString());
									}
									rd_input_weight.setFocusable(false);
									rd_input_weight.setEnabled(false);
									if(resourceOrd.getQty()!=null){
										rd_input_qty.setText(resourceOrd.getQty().toString());
									}
								}else{
									if(resourceOrd.getWeight()!=null){
										rd_input_weight.setText(resourceOrd.getWeight().toString());
									}
									if(resourceOrd.getQty()!=null){
										rd_input_qty.setText(resourceOrd.getQty().toString());
									}
									// For a non-detachable order the whole load is preset, so
									// amount is initWeight × initPrice, e.g. 20 × 150 = 3000.0.
									Double amount = initWeight*initPrice ;
									rd_input_amount.setText(amount.toString());
								}
							}
							}else{
//								普通单据
								docuType="1";
								if("1".equals(resourceOrd.getDetachable())){//允许拆货
									if(resourceOrd.getSingleCarWeight()!=null){
										rd_input_weight.setText(resourceOrd.getSingleCarWeight().toString());
									}
									rd_input_weight.setFocusable(false);
									rd_input_weight.setEnabled(false);
									if(resourceOrd.getQty()!=null){
										rd_input_qty.setText(resourceOrd.getQty().toString());
									}
								}else{
									if(resourceOrd.getWeight()!=null){
										rd_input_weight.setText(resourceOrd.getWeight().toString());
									}
									if(resourceOrd.getQty()!=null){
										rd_input_qty.setText(resourceOrd.getQty().toString());
									}
									Double amount = initWeight*initPrice ;
									rd_input_amount.setText(amount.toString());
								}
							}
						}
						// Runs whenever the list had an element, after whichever fields were
						// filled.
						rd_scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
					
				}

			}
			
			
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to Umeng analytics alongside the base class.
		MobclickAgent.onResume(this);
	}
	
	void showResult(String s){
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * getData runs first, so a validation failure throws before any button is disabled and its
	 * message is shown as a toast. The buttons are re-enabled only in onAfterFailure; on success
	 * the screen finishes instead.
	 */
	private void confirm(){
		try {
			getData();
			String postData = ConfigUtil.gainPostdata(confirmMap);
			DewellRequestParams params = new DewellRequestParams();
			params.put("postdata", postData);
			
			submitButton.setEnabled(false);
			submitButton.setClickable(false);
			
			bj_submit_button.setEnabled(false);
			bj_submit_button.setClickable(false);
			
			getHttpClientApi().confirmResource(params,new HttpProcessor(){
				@Override
				public void onSuccess(Result result) {
					// The toast text follows qbType; both application-level modify calls run
					// before back() closes the screen.
					if("1".equals(qbType)){
						showResult("您的报价已成功生成物流订单!");
					}else{
					    showResult("抢单成功!");
					}
					
					DriverApplication.getInstance().modifyTransport();
					DriverApplication.getInstance().modifyDelivery();
					back();
				}
				
				@Override
				public void onAfterFailure(int statusCode, String rMsg, String resultObj) {
					// Codes 120 and 130 show the server message and, on dismissal, go to the main
					// screen's person tab. Code 140 closes this screen on dismissal and replaces
					// any message containing "Exception" with a generic one. Other codes show no
					// dialog, but the buttons are still re-enabled.
					if (statusCode == 120 || statusCode == 130) {
						ResultDialog resultDialog = new ResultDialog(ResourceDetailActivity.this,
								new ResultDialog.ResultDialogListener() {
					                @Override
					                public void resultDialog() {
					                	resultRes();
					                }
					            },"","");
						resultDialog.show(rMsg);
					} else if (statusCode == 140) {
						ResultDialog resultDialog = new ResultDialog(ResourceDetailActivity.this,
								new ResultDialog.ResultDialogListener() {
					                @Override
					                public void resultDialog() {
					                	resultResList();
					                }
					            },"","");
						if (rMsg != null && rMsg.contains("Exception")) {
							resultDialog.show("数据异常，请联系管理员!");
						} else {
							resultDialog.show(rMsg);
						}
					}	
					
					submitButton.setEnabled(true);
					submitButton.setClickable(true);
					
					bj_submit_button.setEnabled(true);
					bj_submit_button.setClickable(true);
				}
			});	
		} catch (Exception e) {
			showResult(e.getMessage());
		}
	}
	
	/**
	 * Each branch builds a fresh confirmMap and throws an Exception whose message confirm() shows.
	 * The quote branch sends the price as a String, while the other two send initPrice as a
	 * Double.
	 */
	private void getData() throws Exception{
		Double weight = 0.0;
		Double qty = 0.0;
//		报价单走报价逻辑
		if(!"1".equals(docuType)){//非普通单走报价逻辑
		if("1".equals(qbType)){
			Double bj_weight = 0.0;
			Double amount = 0.0;
			try{
				// Parse failures are rethrown with messages that say which quote field is wrong;
				// the quantity is read from the displayed order quantity, so an empty display
				// makes that parse throw as well.
				bj_weight = Double.parseDouble(bj_input_weight.getText().toString());
			} catch(Exception e){
				throw new Exception("上报重量，请输入数字");
			}
			
			Double bj_price = 0.0;
			try{
				bj_price = Double.parseDouble(bj_input_price.getText().toString());
			} catch(Exception e){
				throw new Exception("上报单价，请输入数字");
			}
			
			Double bj_qty= Double.parseDouble(rd_qty.getText().toString());
			amount=bj_weight*bj_price;
			
			confirmMap = new HashMap<String, Object>();
			confirmMap.put("qbType", "1");
			confirmMap.put("weight", bj_weight.toString());
			confirmMap.put("qty", bj_qty.toString());
			confirmMap.put("price", bj_price.toString());
			confirmMap.put("amount", amount.toString());
			confirmMap.put("publishId", publishId);
		}else{
		
			 // The weight and quantity must not exceed the published totals. The amount uses the
			 // published price, e.g. weight 12 × initPrice 100 = 1200.0.
			 weight = Double.parseDouble(rd_input_weight.getText().toString());
			if(weight > initWeight){
				throw new Exception("不能超过总重量");
			} 
			
			 qty = Double.parseDouble(rd_input_qty.getText().toString());
			if(qty > initQty){
				throw new Exception("不能超过总数量");
			} 
			
			Double amount = weight * initPrice;
			confirmMap = new HashMap<String, Object>();
			confirmMap.put("qbType", "0");
			confirmMap.put("weight", weight.toString());
			confirmMap.put("qty", qty.toString());
			confirmMap.put("price", initPrice);
			confirmMap.put("amount", amount.toString());
			confirmMap.put("publishId", publishId);
		  }
		}else{
			 // Ordinary documents are validated and sent exactly like the grab branch above, with
			 // qbType "0".
			 weight = Double.parseDouble(rd_input_weight.getText().toString());
			if(weight > initWeight){
				throw new Exception("不能超过总重量");
			} 
			
			 qty = Double.parseDouble(rd_input_qty.getText().toString());
			if(qty > initQty){
				throw new Exception("不能超过总数量");
			} 
			
			Double amount = weight * initPrice;
			confirmMap = new HashMap<String, Object>();
			confirmMap.put("qbType", "0");
			confirmMap.put("weight", weight.toString());
			confirmMap.put("qty", qty.toString());
			confirmMap.put("price", initPrice);
			confirmMap.put("amount", amount.toString());
			confirmMap.put("publishId", publishId);
		}
	}

	/**
	 * Result code 22 plus publishId is what the calling screen receives after a successful submit.
	 */
	private void back(){
		Intent intent=new Intent();
		intent.putExtra("publishId", publishId);
		setResult(22, intent);
		ResourceDetailActivity.this.finish();
	}
	
	/**
	 * Closes this screen and opens MainActivity with the JUMP_TO_PAGE extra set to person_tab.
	 */
	private void resultRes(){
		ResourceDetailActivity.this.finish();
		Intent intent = new Intent(ResourceDetailActivity.this, MainActivity.class);
		intent.putExtra("JUMP_TO_PAGE", "person_tab");
		startActivity(intent);
	}
	
	private void resultResList(){
		ResourceDetailActivity.this.finish();
	}
	
	/**
	 * Any exception while reading the count, including a null result, leaves deliveryCount at 0,
	 * which still allows submitting.
	 */
	private void gainResourceCount(){
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("publishId", publishId);
		
		String postData = ConfigUtil.gainPostdata(map);
		DewellRequestParams params = new DewellRequestParams();
		params.put("postdata", postData);
		
		getHttpClientApi().gainDeliveryCount(params,new HttpProcessor(){
			@Override
			public void onSuccess(Result result) {
				try{
					deliveryCount = result.getItemCount();
				} catch( Exception e){
					deliveryCount = 0;
				}
				
			}
		});	
	}
	/**
	 * The back_detail image and text become visible only when docuType_mark is "1"; a null mark
	 * keeps the default "0" and changes nothing.
	 */
	void initView(){
		String str = "0";
		if(docuType_mark != null && docuType_mark != "" ){
			str = docuType_mark;
		}
		if(str.equals("1")){
			back_detail.setVisibility(View.VISIBLE);
			back_detail_text.setVisibility(View.VISIBLE);
		}
	}
}
