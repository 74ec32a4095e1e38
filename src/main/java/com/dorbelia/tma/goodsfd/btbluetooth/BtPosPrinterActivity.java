/*
 * Shows one delivery's details and sends it to a Bluetooth printer through BtLinkService. The
 * delivery comes from the "od" intent extra or, if there is none, from a scanned code whose id is
 * looked up with httpClient.getDeliveryList. The scan label opens DeviceListActivity. The chosen
 * address starts and binds BtLinkService, whose callback goes through handler to mark the printer
 * as connected. The send button posts the delivery id to httpClient.getPrint, and a reply with
 * code 1 starts BtLinkService again with the delivery attached. The connected state is read back
 * by searching the running services for BtLinkService rather than from a stored flag.
 */
package com.dorbelia.tma.goodsfd.btbluetooth;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorbelia.tma.goodsfd.BaseActivity;
import com.dorbelia.tma.goodsfd.R;
import com.dorbelia.tma.goodsfd.httpapi.HttpProcessor;
import com.dorbelia.tma.goodsfd.service.BtLinkService;
import com.dorbelia.tma.util.DateTimeUtil;
import com.dorbelia.tma.util.DewellRequestParams;
import com.dorbelia.tma.view.Delivery;
import com.dorbelia.tma.view.Result;
import com.zxing.CaptureActivity;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class BtPosPrinterActivity extends BaseActivity implements View.OnClickListener, ServiceConnection {

    // Debugging
    private static final String TAG = "BtPosPrinterActivity";
    /**
     * Always true, so every lifecycle log line below is written.
     */
    private static final boolean DEBUG = true;

    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;

    // Key names
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Intent request codes

    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHOSE_BMP = 3;
    private static final int REQUEST_CAMERA = 4;

    private static final String CHINESE = "GBK";
    private static final String THAI = "CP874";
    private static final String KOREAN = "EUC-KR";
    private static final String BIG5 = "BIG5";
    private static final int QR_WIDTH = 350;
    private static final int QR_HEIGHT = 350;

    //std扫描

    private static final int SCANNING_REQUEST_CODE = 2;


    private static final int LINE_BYTE_SIZE = 32;
    // Layout Views
    EditText editText;
    private Button sendButton = null;

    private TextView buttonScan = null;

    private Button btn_prtsma = null;
    // Name of the connected device
    private String mConnectedDeviceName = null;
    private static StringBuffer sb = new StringBuffer();
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the Bluetooth service
    private BluetoothService mService = null;


    /**
     * Set only in onServiceConnected. onDestroy uses non-null here to decide whether to clear the
     * callback and unbind.
     */
    private BtLinkService.Binder myBinder = null;
    private Delivery od;
    /**
     * Keeps the scanner to one launch for each activity instance, because KeyListenerInit runs on
     * every onStart and od stays null until the lookup answers.
     */
    private boolean scanOpened;
    private TextView deliveryId;
    private TextView limitTime;
    private TextView getOrderPlate;
    private TextView viedata;
    private TextView goodName;
    private TextView price;
    private TextView endPlate;
    private TextView driverNamePhone;
    private TextView vehicle_num;


    private TextView pickUpGoodsName;

    private TextView sender;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.e(TAG, "+++ ON CREATE +++");
        setContentView(R.layout.activity_bt_pos_printer);
        // May be null. A null delivery makes KeyListenerInit open the scanner (once) instead of
        // filling the fields.
        this.od = (Delivery) getIntent().getSerializableExtra("od");
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the view lookup and the fill repeat each time the activity
        // comes back to the foreground. The scanner opens on the first start only: its result
        // arrives after the next onStart.
        KeyListenerInit();
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        if (DEBUG)
            Log.e(TAG, "- ON PAUSE -");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DEBUG)
            Log.e(TAG, "-- ON STOP --");
    }

    /**
     * Looks up the views, wires the send and back buttons, then either opens the scanner or fills
     * the fields from od. Last, it sets up the scan label from the current service state.
     */
    private void KeyListenerInit() {
        editText = (EditText) findViewById(R.id.edit_text_out);
        buttonScan = (TextView) findViewById(R.id.button_scan);
        sendButton = (Button) findViewById(R.id.Send_Button);
        sendButton.setOnClickListener(this);
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        deliveryId = (TextView) findViewById(R.id.delivery_id);
        limitTime = (TextView) findViewById(R.id.limit_time);
        getOrderPlate = (TextView) findViewById(R.id.get_order_plate);
        viedata = (TextView) findViewById(R.id.viedata);
        goodName = (TextView) findViewById(R.id.good_name);
        price = (TextView) findViewById(R.id.price);
        endPlate = (TextView) findViewById(R.id.end_plate);
        driverNamePhone = (TextView) findViewById(R.id.driver_name_phone);
        vehicle_num = (TextView) findViewById(R.id.vehicle_num);
        pickUpGoodsName = (TextView) findViewById(R.id.pick_up_goods_name);
        sender = (TextView) findViewById(R.id.sender);
        // With no delivery passed in, the scanner opens once. Its result arrives in onActivityResult
        // under SCANNING_REQUEST_CODE.
        if (od == null && !scanOpened) {
            //std 扫描
            scanOpened = true;
            Intent intent = new Intent();
            intent.setClass(this, CaptureActivity.class);
            // If CaptureActivity is already in the back stack, the activities above it are cleared
            // and it is brought to the front instead of being stacked again.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNING_REQUEST_CODE);
        } else if (od != null) {
            this.deliveryId.setText("调度单号NO:" + this.od.getDeliveryId());
            this.limitTime.setText(DateTimeUtil.formatSecond(this.od.getPickupDate()));
            this.getOrderPlate.setText(this.od.getStartPlate());
            this.viedata.setText(DateTimeUtil.formatSecond(this.od.getGrabSingleCate()));
            this.goodName.setText(this.od.getGoodTypeName() + "(" + this.od.getProdDesc() + ")");
            // Concatenating with "" turns whatever getPrice returns into its string form for
            // setText.
            this.price.setText(this.od.getPrice() + "");
            this.endPlate.setText(this.od.getEndPlate());
            this.driverNamePhone.setText(this.od.getDriverName() + "  " + this.od.getDriverPhoneNo());
            this.vehicle_num.setText(this.od.getVehicleNum());
            this.pickUpGoodsName.setText(this.od.getPickUpGoodsName());
            this.sender.setText(this.od.getSender());
        }
        // When BtLinkService is already running, the label only shows the connected text and gets
        // no click listener here. Otherwise tapping it opens the device list.
        if (isServiceRunning()) {
            buttonScan.setText("已连接");

        } else {
            buttonScan.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mService != null)
            mService.stop();
        if (myBinder != null) {
            // Clears the callback set in onServiceConnected before unbinding, so later
            // onDataChange calls are not routed to this destroyed activity's handler.
            myBinder.getMyService().setCallback(null);
            unbindService(this);
        }
        if (DEBUG)
            Log.e(TAG, "--- ON DESTROY ---");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_scan:
                Intent intent = new Intent(BtPosPrinterActivity.this, DeviceListActivity.class);
                startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
                break;

            case R.id.Send_Button:
                // Printing needs a delivery and BtLinkService already running. Otherwise only a
                // toast is shown and no request is sent.
                if (od == null) {
                    Toast.makeText(this, "没有可打印的调度单!", Toast.LENGTH_LONG).show();
                } else if (isServiceRunning()) {
                    DewellRequestParams params = new DewellRequestParams();
                    HashMap<String, Object> params1 = new HashMap<String, Object>();
                    params1.put("deliveryId", this.od.getDeliveryId());
                    params.put("postdata", JSON.toJSONString(params1));
                    // Only a non-null reply with code 1 leads to printing. Any other code or a
                    // null reply ends silently, with no toast.
                    httpClient.getPrint(params, new HttpProcessor() {
                        @Override
                        public void onSuccess(Result result) {
                            if (result != null && result.getCode() == 1) {
                                setPrint();
                            }
                        }
                    });
                } else {
                    Toast.makeText(this, "请线连接打印机在开始打印!", Toast.LENGTH_LONG).show();// 连接打印机
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Hands the current delivery to BtLinkService under the "od" extra. If the service is already
     * running, Android delivers this as a new start command to the same instance rather than
     * creating a second one.
     */
    public void setPrint() {

        Intent service = new Intent(this, BtLinkService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("od", this.od);
        service.putExtras(bundle);
        startService(service);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG)
            Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {

            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    Intent service = new Intent(this, BtLinkService.class);
                    service.putExtra("data", address);
                    // Starting as well as binding keeps the service running after unbindService,
                    // which is what isServiceRunning later detects. The binding only supplies the
                    // binder for the callback.
                    startService(service);
                    bindService(service, this, Context.BIND_AUTO_CREATE);
                }
                break;

            case SCANNING_REQUEST_CODE: //std 回调


                // Any other result, such as a cancelled scan, leaves the activity open with empty
                // fields and od still null. Because scanOpened is already true, the scanner does
                // not reopen on the next start.
                if (resultCode == Activity.RESULT_OK) {
                    //显示扫描到的内容
                    String result = data.getStringExtra("result");
                    if (result != null && !result.equals("")) {
                        // The id is everything before the first "~", or the whole text without one,
                        // e.g. "123~abc" or "123" gives "123". It is sent as a string, so the JSON is
                        // {"deliveryId":"123"}.
                        String scannedId = result.split("~", 2)[0];
                        DewellRequestParams params = new DewellRequestParams();
                        HashMap<String, Object> params1 = new HashMap<String, Object>();
                        params1.put("deliveryId", scannedId);
                        params.put("postdata", JSON.toJSONString(params1));

                        // The first delivery in the reply replaces od, so a later tap on Send
                        // prints it. An empty or unparsable list shows a toast and closes the
                        // screen, and a null reply changes nothing.
                        httpClient.getDeliveryList(params, new HttpProcessor() {
                            @Override
                            public void onSuccess(Result result1) {

                                if (result1 != null) {

                                    List<Delivery> ods = JSON.parseArray(result1.getData(), Delivery.class);
                                    if (ods != null && !ods.isEmpty()) {
                                        Delivery delivery = ods.get(0);
                                        BtPosPrinterActivity.this.od = delivery;
                                        deliveryId.setText("调度单号NO:" + delivery.getDeliveryId());
                                        limitTime.setText(DateTimeUtil.formatSecond(delivery.getPickupDate()));
                                        getOrderPlate.setText(delivery.getStartPlate());
                                        viedata.setText(DateTimeUtil.formatSecond(delivery.getGrabSingleCate()));
                                        goodName.setText(delivery.getGoodTypeName() + "(" + delivery.getProdDesc() + ")");
                                        price.setText(delivery.getPrice() + "");
                                        endPlate.setText(delivery.getEndPlate());
                                        driverNamePhone.setText(delivery.getDriverName() + "  " + delivery.getDriverPhoneNo());
                                        vehicle_num.setText(delivery.getVehicleNum());
                                    } else {
                                        Toast.makeText(BtPosPrinterActivity.this, "该单据不是您发布的！", Toast.LENGTH_LONG).show();
                                        BtPosPrinterActivity.this.finish();
                                    }
                                }
                            }
                        });
                    } else {
                        // A scan with empty or missing text closes the screen.
                        finish();
                    }
                }
                break;
        }

    }

    /**
     * Checks the running services for one whose class name matches BtLinkService.
     * Integer.MAX_VALUE asks for the whole list. On newer Android versions only this app's own
     * services are returned, which still covers BtLinkService.
     */
    private boolean isServiceRunning() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (BtLinkService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        myBinder = (BtLinkService.Binder) service;
        // The callback does not touch views itself. It wraps the string in a Message under the
        // "data" key and posts it to handler, which changes the label in handleMessage.
        myBinder.getMyService().setCallback(new BtLinkService.Callback() {
            @Override
            public void onDataChange(String data) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("data", data);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Created with the no-argument constructor during activity construction, so it is tied to the
     * main thread's looper, where view updates are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message must carry a non-null "data" string. Only "1" counts as connected: it
            // sets the label text and removes its click listener, so the device list cannot be
            // reopened.
            if (msg.getData().getString("data").toString().equals("1")) {
                buttonScan.setText("已连接");
                buttonScan.setOnClickListener(null);
            }
        }
    };
}
