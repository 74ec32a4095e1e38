/*
 * Shows one delivery order and lets the driver move it through its statuses, upload receipt and
 * LBS photos, print it over Bluetooth and view its vehicle track. onCreate requests the order
 * using the deliveryId or publishId extras, and on success stores the first result in od, formats
 * its times and calls addData. addData shows or hides the action controls by status, source type
 * and settle status, then runs the page's getData script so the WebView can read od through
 * getOrderDetailForHtml. Status buttons open confirm dialogs that call confirmBill, whose success
 * path hands the updated order back through back() and finishes. Photo buttons record which
 * picture is meant in belongtoimg, onActivityResult fills receiptPicPath or lbsPicPath, and the
 * upload buttons send that file through UploadUtil, with the outcome reported in onUploadDone.
 */
package com.dorbelia.tma.goodsfd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.blankj.utilcode.utils.ToastUtils;
import com.dorbelia.tma.goodsfd.btbluetooth.BtPosPrinterActivity;
import com.dorbelia.tma.goodsfd.httpapi.HttpClientApi;
import com.dorbelia.tma.goodsfd.httpapi.HttpProcessor;
import com.dorbelia.tma.goodsfd.photo.PictureManagement;
import com.dorbelia.tma.goodsfd.service.LocationService;
import com.dorbelia.tma.goodsfd.ui.CustomProgressDialog;
import com.dorbelia.tma.util.ConfirmDialog;
import com.dorbelia.tma.util.DateTimeUtil;
import com.dorbelia.tma.util.DewellRequestParams;
import com.dorbelia.tma.util.ResultDialog;
import com.dorbelia.tma.util.UploadUtil;
import com.dorbelia.tma.util.WebViewUtil;
import com.dorbelia.tma.view.AddressJSON;
import com.dorbelia.tma.view.Delivery;
import com.dorbelia.tma.view.GpsTrajectoryBean;
import com.dorbelia.tma.view.Result;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliveryDetailActivity extends FragmentActivity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {

    private Button buttonFetch, buttonReceive, buttonShipment, btnUploadingVoucher, submitAffirmWeight, uploadTheReceipt, choicePicture, choicePictureLbs, uploadTheReceiptLbs;
    private LinearLayout shouhuo, fillOutLinear, linearSignedThereceipt;
    private TextView orderNumView, statusView, switchBaiduMapHintTextView;
    private EditText collectWeight, editShippedWeight;
    private WebView orderInfoWebView;
    private FrameLayout backView;
    private RelativeLayout fullBaiduMapLayout, switchBaiduMapLayout;
    private ImageView ivTheReceipt, imageLbs, loadingIconLbs;
    private CustomProgressDialog dewellProgressDialog;
    /**
     * String form of the loaded order's id, set when the detail request succeeds and passed to
     * UploadingVoucherActivity; it stays null until then.
     */
    private String deliverId;
    /**
     * Request code for the system prompt that asks the user to turn Bluetooth on, started from the
     * print button.
     */
    private static final int REQUEST_ENABLE_BT = 4;

    protected HttpClientApi httpClient;
    /**
     * Request codes matched in onActivityResult's switch to choose how PictureManagement reads the
     * returned picture.
     */
    private static final int IMAGE_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int RESULT_REQUEST_CODE = 3;

    /**
     * The loaded order, shared by every handler below; null until getDeliveryList succeeds, and
     * back() rewrites its status before returning it.
     */
    private Delivery od;
    private long lastFullClickTime = 0;

    /**
     * Address objects copied from the loaded order in addData.
     */
    AddressJSON desp = null;
    AddressJSON dest = null;
    AddressJSON goa = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The client has to exist before getOrderDetail runs, because that method sends its
        // request straight away through httpClient.
        httpClient = new HttpClientApi(this);
        // Leaves currentLatLng null when LocationService has no cached fix.
        getNowLocation();
        getOrderDetail();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_detail);
        initView();
        // setOnClickListeners uses views such as fullBaiduMapLayout and editShippedWeight, so it
        // must run after initView has looked them up.
        setOnClickListeners();
    }

    /**
     * Finds all views, sets up the order WebView and the print button's own listener, and routes
     * the status, weight and photo buttons to this activity's onClick(View).
     */
    private void initView() {
        imageLbs = (ImageView) findViewById(R.id.image_lbs);
        loadingIconLbs = (ImageView) findViewById(R.id.loading_icon_lbs);
        this.choicePictureLbs = (Button) findViewById(R.id.choice_picture_lbs);
        this.uploadTheReceiptLbs = (Button) findViewById(R.id.upload_the_receipt_lbs);
        this.uploadTheReceipt = (Button) findViewById(R.id.upload_the_receipt);
        this.choicePicture = (Button) findViewById(R.id.choice_picture);
        ivTheReceipt = (ImageView) findViewById(R.id.iv_the_receipt);
        this.linearSignedThereceipt = (LinearLayout) findViewById(R.id.linear_signed_thereceipt);
        shouhuo = (LinearLayout) findViewById(R.id.shouhuo);
        this.collectWeight = (EditText) findViewById(R.id.collect_weight);
        this.submitAffirmWeight = (Button) findViewById(R.id.submit_affirm_weight);
        this.editShippedWeight = (EditText) findViewById(R.id.edit_shipped_weight);
        fillOutLinear = (LinearLayout) findViewById(R.id.fill_out_linear);
        buttonFetch = (Button) findViewById(R.id.button_fetch);
        buttonReceive = (Button) findViewById(R.id.button_receive);
        buttonShipment = (Button) findViewById(R.id.button_shipment);
        orderNumView = (TextView) findViewById(R.id.order_num);
        statusView = (TextView) findViewById(R.id.order_status);
        btnUploadingVoucher = (Button) findViewById(R.id.btn_uploading_voucher);
        fullBaiduMapLayout = (RelativeLayout) findViewById(R.id.full_baidu_map_button_layout);
        switchBaiduMapLayout = (RelativeLayout) findViewById(R.id.switch_baidu_map_button_layout);
        switchBaiduMapHintTextView = (TextView) findViewById(R.id.switch_baidu_map_hint);
        orderInfoWebView = (WebView) findViewById(R.id.order_detail_webView);
        // Passes the WebView to WebViewUtil with the page key "order_detail"; the chrome client
        // set next shows page alerts as native dialogs.
        new WebViewUtil(orderInfoWebView, this, "order_detail");
        orderInfoWebView.setWebChromeClient(new MyWebChromeClient());
        backView = (FrameLayout) findViewById(R.id.staff_info_back_button);
        //添加蓝牙打印
        TextView btPrint = (TextView) findViewById(R.id.bt_print);
        btPrint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // od is set only once the order detail has loaded; until then a tap does nothing.
                // Status 00 (cancelled) blocks printing.
                if (od == null) return;
                String status = od.getStatus().toLowerCase();
                // getDefaultAdapter gives null on a device with no Bluetooth, which is the outer
                // else branch below.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    // Device supports Bluetooth.
                    if (!bluetoothAdapter.isEnabled()) {
                        // Bluetooth is not enabled :-(
                        new ResultDialog(DeliveryDetailActivity.this, new ResultDialog.BtPosDialogListener() {
                            @Override
                            public void resultDialog() {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                            }
                        }, "取消", "确认").show("蓝牙未开启!是否开启蓝牙?");
                    } else {
                        if (!status.equals("00")) {
                            Intent intent = new Intent(DeliveryDetailActivity.this, BtPosPrinterActivity.class);
                            Bundle bundle = new Bundle();
                            // The whole order goes to the printer screen as a Serializable extra
                            // under the key "od".
                            bundle.putSerializable("od", od);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(DeliveryDetailActivity.this, "单据已取消不能打印", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    //您的手机不支持蓝牙模块
                    Toast.makeText(DeliveryDetailActivity.this, "您的手机不支持蓝牙模块!", Toast.LENGTH_LONG).show();
                }
            }
        });


        // These eight buttons share the switch in onClick(View), keyed by view id.
        buttonShipment.setOnClickListener(this);
        buttonReceive.setOnClickListener(this);
        buttonFetch.setOnClickListener(this);
        submitAffirmWeight.setOnClickListener(this);
        choicePicture.setOnClickListener(this);
        this.uploadTheReceipt.setOnClickListener(this);
        this.uploadTheReceiptLbs.setOnClickListener(this);
        this.choicePictureLbs.setOnClickListener(this);
    }

    private void setOnClickListeners() {
        // The track query covers billTime to finishTime and is keyed by the vehicle number.
        // Statuses 10, 20 and 00 are refused before any request is made, and nothing happens before
        // the order has loaded.
        fullBaiduMapLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (od == null) return;
                if ("10".equals(od.getStatus())) {
                    Toast.makeText(DeliveryDetailActivity.this, "待装货单下无法查看记录", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("20".equals(od.getStatus())) {
                    Toast.makeText(DeliveryDetailActivity.this, "待装货单下无法查看记录", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("00".equals(od.getStatus())) {
                    Toast.makeText(DeliveryDetailActivity.this, "已取消无法查看记录", Toast.LENGTH_LONG).show();
                    return;
                }
                // The server matches the track by vehicle number over the span from billTime to
                // finishTime, both formatted to seconds by DateTimeUtil.
                HashMap<String, Object> postData = new HashMap<>();
                String billTime = DateTimeUtil.formatSecond(od.getBillTime());
                String finishTime = DateTimeUtil.formatSecond(od.getFinishTime());
                postData.put("spriteKey", od.getVehicleNum());
                postData.put("locationDateBegin", billTime);
                postData.put("locationDateEnd", finishTime);
                DewellRequestParams params = new DewellRequestParams();
                params.put("postdata", JSON.toJSONString(postData));
                httpClient.vehicleTrajectory(params, new HttpProcessor() {
                    @Override
                    public void onSuccess(Result result) {
                        // Null data ends here with the server message; an empty parsed list also
                        // just shows the message, and only a non-empty list opens the full-screen
                        // map.
                        if (result.getData() == null) {
                            Toast.makeText(DeliveryDetailActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        List<GpsTrajectoryBean> gpsData = JSONArray.parseArray(result.getData(), GpsTrajectoryBean.class);
                        if (gpsData.isEmpty()) {
                            ToastUtils.showLongToast(result.getMessage());
                        } else {
                            Bundle bundle = new Bundle();
                            // The track list travels to FullScreenBaiduMapActivity as a
                            // Serializable extra under "gpsData".
                            bundle.putSerializable("gpsData", (Serializable) gpsData);
                            Intent in = new Intent(DeliveryDetailActivity.this, FullScreenBaiduMapActivity.class);
                            in.putExtras(bundle);
                            startActivity(in);
                        }
                    }
                });
            }
        });
        this.btnUploadingVoucher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeliveryDetailActivity.this, UploadingVoucherActivity.class);
                // Sends the string id set when the order loaded; before that it is null.
                intent.putExtra("deliverId", deliverId);
                startActivity(intent);
            }
        });
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeliveryDetailActivity.this.finish();
            }
        });
        // Keeps the shipped weight in a plain decimal form: at most two digits after the dot, a
        // lone dot becomes "0.", and a leading zero followed by a digit is cut back to "0". Each
        // setText call fires this watcher again, so every rewrite must produce text that the next
        // pass leaves alone.
        this.editShippedWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().contains(".") && !s.toString().trim().equals(".")) {
                    //小数点后有效位数
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        editShippedWeight.setText(s);
                        // Moves the cursor to the end of the cut text; on the pass this triggers,
                        // "1.23" has 2 fraction digits and is left alone.
                        editShippedWeight.setSelection(s.length());
                    }
                    // Any other text containing a dot returns here, so the checks below only see a
                    // lone dot or text without a dot.
                    return;
                }
                //第一位 输入小数点
                if (s.toString().trim().substring(0).equals(".")) {
                    // Typing "." alone gives "0." with the cursor after the dot; the re-entrant
                    // pass sees a dot with no fraction digits and returns.
                    s = "0" + s;
                    editShippedWeight.setText(s);
                    editShippedWeight.setSelection(2);
                }
                //第一位 0
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {   //第二位不为小数点
                        editShippedWeight.setText(s.subSequence(0, 1));
                        editShippedWeight.setSelection(1);

                    }else return;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Turns the last location cached by LocationService into a Baidu LatLng built from latitude
     * and longitude.
     */
    private void getNowLocation() {
        BDLocation bdLocation = LocationService.getLastLocation();
        if (bdLocation != null) {
            currentLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        }

    }

    void getOrderDetail() {
        // A value of -1 marks an extra that was not passed; such keys are left out of the request,
        // so with neither extra the post data is an empty JSON object.
        final Integer deliveryId = getIntent().getIntExtra("deliveryId", -1);
        final Integer publishId = getIntent().getIntExtra("publishId", -1);

        DewellRequestParams params = new DewellRequestParams();
        HashMap<String, Object> postData = new HashMap<String, Object>();
        if (deliveryId != null && !deliveryId.equals(-1)) {
            postData.put("deliveryId", deliveryId);
        }

        if (publishId != null && !publishId.equals(-1)) {
            postData.put("publishId", publishId);
        }

        params.put("postdata", JSON.toJSONString(postData));
        httpClient.getDeliveryList(params, new HttpProcessor() {

            @Override
            public void onSuccess(Result result) {

                // Only the first order in the returned list is used; an empty list shows a toast
                // and leaves od null, so handlers that check od stay inert.
                if (result != null) {
                    List<Delivery> parseArray = JSON.parseArray(result.getData(), Delivery.class);
                    if (parseArray == null || parseArray.size() == 0) {
                        ToastUtils.showLongToast("当前没有货源单没有可查看的调度单");
                        return;
                    }
                    Delivery od2 = parseArray.get(0);
                    deliverId = od2.getDeliveryId().toString();
                    od = od2;
                    // Each non-empty time is also stored as text from dateBedeck, which
                    // getOrderDetailForHtml then serialises along with the rest of od.
                    if (od.getBillTime() != null && !od.getBillTime().equals("")) {
                        od.setBillTimes(dateBedeck(od.getBillTime()));
                    }
                    if (od.getFinishTime() != null && !od.getFinishTime().equals("")) {
                        od.setFinshTimes(dateBedeck(od.getFinishTime()));
                    }
                    if (od.getDeliveryTime() != null && !od.getDeliveryTime().equals("")) {
                        od.setDeliverTimes(dateBedeck(od.getDeliveryTime()));
                    }
                    if (od.getPickupDate() != null && !od.getPickupDate().equals("")) {
                        od.setPickupTimes(dateBedeck(od.getPickupDate()));
                    }
                    addData(od);
                }
            }
        });
    }

    /**
     * Sets which controls show for the order. Status 10 or 20 from a source other than DS shows
     * the fetch or shipment button; status 30 from a source other than JK_U8 shows receive, shows
     * the weight-edit block only when menuuser is "1", and relabels its submit button when
     * zcWeightFrom is "1". A settle status of "20" then hides the upload and weight controls
     * whatever the status.
     */
    private void addData(Delivery order) {


        if (order != null) {
            if (order.getDeliveryId() != null) {
                String info = "调度单[" + order.getDeliveryId() + "]";
                orderNumView.setText(info);
            }
            desp = order.getDeptAddressJSON();
            dest = order.getDestAddressJSON();
            goa = order.getGetOrderAddressJSON();
            String status = order.getStatus();

            if (order.getStatus() != null) {

                if ("10".equals(status) && !order.getFromType().equals("DS")) {

                    fillOutLinear.setVisibility(View.GONE);
                    buttonFetch.setVisibility(View.VISIBLE);

                } else if ("20".equals(status) && !order.getFromType().equals("DS")) {
                    submitAffirmWeight.setVisibility(View.GONE);
                    buttonShipment.setVisibility(View.VISIBLE);

                } else if ("30".equals(status) && !order.getFromType().equals("JK_U8")) {
                    if ("1".equals(order.getMenuuser())) {
                        fillOutLinear.setVisibility(View.VISIBLE);
                    }
                    if ("1".equals(order.getZcWeightFrom())) {
                        submitAffirmWeight.setText("确认修改");
                    }
                    buttonReceive.setVisibility(View.VISIBLE);
                } else {
                    fillOutLinear.setVisibility(View.GONE);
                }
            }

            // A second pass governs the receipt area: hidden for 10 and 20, the receiving block
            // shown for 30 outside JK_U8, and for 90 the receipt upload controls hidden only when
            // ifUploadReceiptFlag is "2".
            if ("10".equals(status)) {
                linearSignedThereceipt.setVisibility(View.GONE);
            } else if ("20".equals(status)) {
                linearSignedThereceipt.setVisibility(View.GONE);
            } else if ("30".equals(status) && !order.getFromType().equals("JK_U8")) {
                shouhuo.setVisibility(View.VISIBLE);
            } else if ("90".equals(status)) {
                if ("2".equals(order.getIfUploadReceiptFlag())) {
                    uploadTheReceipt.setVisibility(View.GONE);
                    choicePicture.setVisibility(View.GONE);
                } else {
                    uploadTheReceipt.setVisibility(View.VISIBLE);
                    choicePicture.setVisibility(View.VISIBLE);
                }
            }
        }
        // This runs after both status passes, so it overrides any controls they made visible.
        if ("20".equals(order.getSettleStatus())) {
            choicePicture.setVisibility(View.GONE);
            uploadTheReceipt.setVisibility(View.GONE);
            fillOutLinear.setVisibility(View.GONE);
            shouhuo.setVisibility(View.GONE);
        }

        // Loads the receipt picture and the LBS picture already stored for this order into their
        // ImageViews.
        PictureManagement picMag = new PictureManagement();
        picMag.getCarInfoFromServer(order, ivTheReceipt);
        picMag.getCarInfoFromLbsServer(order, imageLbs);

        if (orderInfoWebView != null) {
            Log.i("loading", "htmlfirst");
            // Runs the page's getData function now that od is set, so the page can read the order
            // through getOrderDetailForHtml.
            orderInfoWebView.loadUrl("javascript:getData()");
        }
    }

    /**
     * Status buttons change nothing until their dialog is confirmed: fetch sends status 20 with
     * empty weights, receive sends 90 with the collect weight text, and shipment sends 30 with the
     * weight typed into its editable dialog. Photo buttons set belongtoimg to 1 for the receipt or
     * 2 for the LBS picture before opening PhotoSelectDialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_fetch:
                ConfirmDialog confirmDialog1 = new ConfirmDialog(this, new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void confirmDialog() {
                        confirmBill("20", "待装货", "", "");
                    }
                });
                confirmDialog1.show("确认取单？未真实取单前请不要确认取单！");
                break;
            case R.id.button_receive:
                ConfirmDialog confirmDialog2 = new ConfirmDialog(this, new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void confirmDialog() {
                        String s = collectWeight.getText().toString();
                        confirmBill("90", "已完成", "", s);
                    }
                });
                if ("1".equals(od.getMenuuser())) {
                    confirmDialog2.show("确认收货?确认收货后无法修改装车重量!未实际装货前请不要确认装货！");
                } else {
                    confirmDialog2.show("确认收货?未实际装货前请不要确认装货！");
                }
                break;
            case R.id.button_shipment:
                ConfirmDialog confirmDialog3 = new ConfirmDialog(this, new ConfirmDialog.editConfirmDialogListener() {
                    @Override
                    public void confirmDialog(String weight) {
                        confirmBill("30", "待收货", weight, "");
                    }
                });
                if ("1".equals(od.getMenuuser())) {
                    confirmDialog3.editShow("确认装货?在收货确认前您可以修改装车重量!注意在收货人未确认收货前请不要按确认收货!", "1");
                } else {
                    confirmDialog3.editShow("确认装货?收货人未确认收货前请不要按确认收货!", "1");
                }
                break;
            case R.id.choice_picture:
                belongtoimg = 1;
                startActivityForResult(new Intent(DeliveryDetailActivity.this, PhotoSelectDialog.class), REQUEST_CODE);
                break;
            case R.id.choice_picture_lbs:
                belongtoimg = 2;
                startActivityForResult(new Intent(DeliveryDetailActivity.this, PhotoSelectDialog.class), REQUEST_CODE);
                break;
            case R.id.submit_affirm_weight:
                // Read here only to choose the dialog text; the weight actually sent is read again
                // when the dialog is confirmed.
                String postAlterWeight = editShippedWeight.getText().toString();
                ConfirmDialog confirmDialog4 = new ConfirmDialog(this, new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void confirmDialog() {
                        confirmAlterWeight(editShippedWeight.getText().toString());
                    }
                });
                // Text exactly "0" gets a message saying it cancels the owner's loading weight
                // edit, but the same request is sent either way.
                if ("0".equals(postAlterWeight)) {
                    confirmDialog4.show("当前修改重量为“0”吨,视为取消货主装货重量修改,收货完成后以收货重量为准!");
                } else {
                    confirmDialog4.show("确认修改重量?注意收货完成后无法修改装车重量!");
                }
                break;
            case R.id.upload_the_receipt:
                // An empty path means no picture has been chosen yet for the receipt slot.
                if (receiptPicPath.equals("")) {
                    Toast.makeText(this, "图片获取出错!", Toast.LENGTH_LONG).show();
                } else {
                    dewellProgressDialog = new CustomProgressDialog(this, "正在上传...");
                    dewellProgressDialog.show();
                    // The file upload and the uploadReceipt record call start together; the
                    // progress dialog is closed only by onUploadDone.
                    toUploadFile("theReceipt", receiptPicPath, "THERECEIPT");
                    uploadPic();
                }
                break;
            case R.id.upload_the_receipt_lbs:
                if (lbsPicPath.equals("")) {
                    Toast.makeText(this, "图片获取出错!", Toast.LENGTH_LONG).show();
                } else {
                    dewellProgressDialog = new CustomProgressDialog(this, "正在上传...");
                    dewellProgressDialog.show();
                    // The LBS picture is sent with the same two type strings as the receipt; only
                    // the uploadReceipt payload keys in uploadLbsPic differ.
                    toUploadFile("theReceipt", lbsPicPath, "THERECEIPT");
                    uploadLbsPic();
                }
                break;

            default:
                break;
        }


    }

    /**
     * Registers this activity as listener on the instance returned by getInstance before each
     * upload, then sends the file under form field fileKey to post_url; phone and verifyCode go
     * out empty.
     */
    private void toUploadFile(String type, String path, String type2) {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
        Map<String, String> param = new HashMap<String, String>();//1.图片路径path,2.图片类型type,3.手机号phone,4.验证码verifyCode
        param.put("path", path);
        param.put("type", type2);
        param.put("phone", "");
        param.put("verifyCode", "");
        uploadUtil.uploadFile(type, path, this.fileKey, this.post_url, param);
    }

    /**
     * Records the uploaded receipt against the order: the local name is the text after the last
     * "/", so "/sdcard/pic/a.jpg" gives "a.jpg" and a path with no "/" is kept whole. The remote
     * field carries the full local path, and the response is not read.
     */
    private void uploadPic() {
        int index = receiptPicPath.lastIndexOf("/");
        String comfirmPicLocal = receiptPicPath.substring(index + 1, receiptPicPath.length());
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("comfirmPicLocal", comfirmPicLocal);
        postData.put("comfirmPicRemote", receiptPicPath);
        postData.put("deliveryId", od.getDeliveryId());
        DewellRequestParams params = new DewellRequestParams();
        params.put("postdata", JSON.toJSONString(postData));
        httpClient.uploadReceipt(params, new HttpProcessor() {

            @Override
            public void onSuccess(Result result) {
            }
        });
    }

    /**
     * Same as uploadPic, but for the LBS picture, written under the comfirmPicLbsLocal and
     * comfirmPicLbsRemote keys.
     */
    private void uploadLbsPic() {
        int index = lbsPicPath.lastIndexOf("/");
        String comfirmPicLocal = lbsPicPath.substring(index + 1, lbsPicPath.length());
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("comfirmPicLbsLocal", comfirmPicLocal);
        postData.put("comfirmPicLbsRemote", lbsPicPath);
        postData.put("deliveryId", od.getDeliveryId());
        DewellRequestParams params = new DewellRequestParams();
        params.put("postdata", JSON.toJSONString(postData));
        httpClient.uploadReceipt(params, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
            }
        });
    }

    /**
     * Only resultCode is checked against RESULT_CANCELED before the request-code switch runs.
     * Results from PhotoSelectDialog are told apart by resultCode, not by REQUEST_CODE, and both
     * checks run for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Built with the returned intent, which can be null for results that carry no data.
        PictureManagement picMag = new PictureManagement(DeliveryDetailActivity.this, data);
        if (resultCode != RESULT_CANCELED) {
            // The storage state string is handed to getPhotographPic for camera results.
            String fileSDRoot = Environment.getExternalStorageState();
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    try {
                        // belongtoimg, set by the photo button pressed, decides which path field
                        // and which ImageView receive the picture.
                        if (belongtoimg == 1) {
                            receiptPicPath = picMag.imageRequestCode(ivTheReceipt);
                        } else if (belongtoimg == 2) {
                            lbsPicPath = picMag.imageRequestCode(imageLbs);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(DeliveryDetailActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        boolean flag = fileSDRoot.equals(Environment.MEDIA_MOUNTED);
                        if (flag) {
                        }
                    }
                    break;
                // An exception while reading the photo leaves the path field as it was and shows
                // the exception message.
                case CAMERA_REQUEST_CODE:
                    try {
                        if (belongtoimg == 1) {
                            receiptPicPath = picMag.getPhotographPic(fileSDRoot, ivTheReceipt);
                        } else if (belongtoimg == 2) {
                            lbsPicPath = picMag.getPhotographPic(fileSDRoot, imageLbs);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(DeliveryDetailActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        //调用相机
        if (resultCode == PhotoSelectDialog.CAMERA_CODE) {
            picMag.getPhotoByCamera();
        } else if (resultCode == PhotoSelectDialog.ALBUM_CODE) {
            picMag.getPhotoFromAlbum();
        } else if (resultCode == PhotoSelectDialog.CANCEL_CODE) {
            //取消信息处理
        }

    }

    void showResult(String message) {
        Toast.makeText(DeliveryDetailActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Created while the activity's fields initialise on the UI thread, so handleMessage runs
     * there; onUploadDone routes success through it to close the dialog and show the toast, and
     * the message contents are not read.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dewellProgressDialog.dismiss();
            showResult("上传完成!");
        }

        ;
    };

    /**
     * Form field name for the file part of the upload.
     */
    String fileKey = "pic";
    /**
     * Upload endpoint handed to UploadUtil.
     */
    private String post_url = "http://app.freight.example//tma/staff/img_upload";
    /**
     * Request code for PhotoSelectDialog; no case in onActivityResult's switch matches it, so that
     * result is acted on only through the resultCode checks at its end.
     */
    private int REQUEST_CODE = 99;
    /**
     * Paths of the chosen pictures; they stay empty until a picture is picked, which blocks the
     * matching upload button.
     */
    private String receiptPicPath = "";
    private String lbsPicPath = "";
    /**
     * 1 targets the receipt picture and 2 the LBS picture.
     */
    private Integer belongtoimg = 1;
    /**
     * Filled by getNowLocation when a cached location exists.
     */
    private LatLng currentLatLng = null;
    private String currentAddress = null;

    /**
     * Success is handed to the handler, which dismisses the progress dialog and reports completion.
     * A server error reports a network failure and any other code shows an error toast; each
     * dismisses the dialog too.
     */
    @Override
    public void onUploadDone(int responseCode, String message) {
        Message msg = new Message();
        if (responseCode == UploadUtil.UPLOAD_SUCCESS_CODE) {
            msg.obj = message;
            handler.sendMessage(msg);
        } else if (responseCode == UploadUtil.UPLOAD_SERVER_ERROR_CODE) {
            dewellProgressDialog.dismiss();
            showResult("上传失败,请检查网络是否畅通!");
        } else {
            dewellProgressDialog.dismiss();
            showResult("上传出错!");
        }
    }

    @Override
    public void onUploadProcess(int uploadSize, String total) {

    }

    @Override
    public void initUpload(int fileSize) {

    }

    /**
     * Sends the weight text exactly as typed, such as "12.5", together with the order's transId
     * and deliveryId; success shows a toast and the screen stays open.
     */
    public void confirmAlterWeight(String alterWeight) {
        final Integer deliveryId = od.getDeliveryId();


        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("transId", od.getTransId());
        postData.put("deliveryId", deliveryId);
        postData.put("alterWeight", alterWeight);
        DewellRequestParams params = new DewellRequestParams();
        params.put("postdata", JSON.toJSONString(postData));

        httpClient.updateDeliveryWeight(params, new HttpProcessor() {

            @Override
            public void onSuccess(Result result) {
                showResult("修改成功!");
            }
        });
    }

    /**
     * Sends a status change. alterWeight is filled only when shipping and collectWeight only when
     * receiving; otherwise each is an empty string. deliveryId is the loaded order's, also when the
     * screen was opened with a publishId only.
     */
    private void confirmBill(final String status, final String statusDis, final String alterWeight, final String collectWeight) {
        // Like the other requests, this reads od directly, so it is meant to run only after the
        // order has loaded.
        final Integer deliveryId = od.getDeliveryId();
        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("transId", od.getTransId());
        postData.put("deliveryId", deliveryId);
        postData.put("status", status);
        postData.put("alterWeight", alterWeight);
        postData.put("collectWeight", collectWeight);
        DewellRequestParams params = new DewellRequestParams();
        params.put("postdata", JSON.toJSONString(postData));

        httpClient.updateDeliveryStatus(params, new HttpProcessor() {

            @Override
            public void onSuccess(Result result) {
                // Only a successful update returns the changed order to the caller and closes this
                // screen.
                back(status, statusDis);
            }
        });
    }

    /**
     * Annotated so page script can call it; it gives the whole loaded order, including the
     * formatted time strings, as one JSON string.
     */
    @JavascriptInterface
    public String getOrderDetailForHtml() {
        return JSON.toJSONString(od);
    }

    /**
     * Formats epoch milliseconds to minute precision through DateTimeUtil.
     */
    public String formatDate(long date) {
        return DateTimeUtil.formatMinute(new Date(date));
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, such as "tel:123"; the call is
     * placed only if the user presses dial.
     */
    @JavascriptInterface
    public void callPhone(String phone) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Writes the new status code and its label into od, returns the order under "Delivery" with
     * result code 20, and closes the screen.
     */
    private void back(String result, String data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        od.setStatus(result);
        od.setStatusDis(data);
        bundle.putSerializable("Delivery", od);
        intent.putExtras(bundle);
        this.setResult(20, intent);
        this.finish();
    }

    /**
     * Shows page alert() calls as native dialogs.
     */
    final class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            Log.d("LOG_TAG", "onJsAlert:" + message);

            new AlertDialog.Builder(DeliveryDetailActivity.this)
                    .setTitle("Alert")
                    .setMessage(message)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).create().show();

            // The JS result is confirmed at once, not when OK is pressed, so page script goes on
            // while the dialog is still showing.
            result.confirm();

            // Returning true tells the WebView the alert was handled, so it shows no dialog of its
            // own.
            return true;
        }
    }

    /**
     * 日期美容方法
     *
     * @param date, 需要美容的日期
     * @return 返回没有时区_美容后的日期
     */
    public String dateBedeck(Date date) {
        // Uses a 24-hour hour field with the device's default locale and time zone, and a fresh
        // formatter on every call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }
}
