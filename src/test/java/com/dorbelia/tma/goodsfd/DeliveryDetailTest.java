/*
 * Checks DeliveryDetailActivity against the backend data: which controls each delivery status
 * shows, how the fetch, ship and receive steps and the weight edit change the stored delivery, and
 * how the print, track, upload and phone actions behave. Each test signs in as staff01, opens the
 * screen by deliveryId or publishId, and waits until the title shows the loaded order. It then
 * clicks views and confirms the latest dialog. Outcomes are read from the activity's result
 * intent, from toasts, and from the delivery that db reads back out of the backend data.
 */
package com.dorbelia.tma.goodsfd;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.dorbelia.tma.AppTest;
import com.dorbelia.tma.view.Delivery;
import com.dorbelia.tma.view.GpsTrajectoryBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeliveryDetailTest extends AppTest {

    /**
     * Returns the live JSONObject from the backend's deliveries array, so a test can both read
     * what the server stored and change it before the next request; returns null when no
     * deliveryId matches.
     */
    static JSONObject db(int id) {
        for (Object d : backend.BackendStandIn.db().getJSONArray("deliveries")) {
            if (((JSONObject) d).getIntValue("deliveryId") == id) return (JSONObject) d;
        }
        return null;
    }

    /**
     * Builds and sets up the screen for one deliveryId, then polls until the order number view
     * shows that id, which marks the detail answer as applied; the caller must already be signed
     * in.
     */
    static DeliveryDetailActivity open(int id) throws Exception {
        DeliveryDetailActivity a = Robolectric.buildActivity(DeliveryDetailActivity.class,
                new Intent(app(), DeliveryDetailActivity.class).putExtra("deliveryId", id)).setup().get();
        TextView num = (TextView) a.findViewById(R.id.order_num);
        waitUntil(() -> num.getText().toString().equals("调度单[" + id + "]"));
        return a;
    }

    private static boolean shown(DeliveryDetailActivity a, int viewId) {
        return a.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    /**
     * Clicks the confirm button of the most recently shown dialog, so it has to follow the click
     * that opened a confirm dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    /**
     * A finished step closes the screen with result code 20 and returns the Delivery with its new
     * status, and the backend holds the same status.
     */
    private static void assertAdvanced(DeliveryDetailActivity a, int id, String status) throws Exception {
        waitUntil(a::isFinishing);
        assertEquals(20, shadowOf(a).getResultCode());
        Delivery back = (Delivery) shadowOf(a).getResultIntent().getSerializableExtra("Delivery");
        assertEquals(status, back.getStatus());
        assertEquals(status, db(id).getString("status"));
    }

    @Test
    public void statusDecidesTheControls() throws Exception {
        // The status of each opened delivery decides which buttons show; 1013 and 1020 show
        // neither the photo picker nor the upload button.
        login("staff01");
        assertTrue(shown(open(1001), R.id.button_fetch));
        assertTrue(shown(open(1004), R.id.button_shipment));
        DeliveryDetailActivity a = open(1007);
        assertTrue(shown(a, R.id.button_receive) && shown(a, R.id.shouhuo) && shown(a, R.id.fill_out_linear));
        a = open(1014);
        assertTrue(shown(a, R.id.choice_picture) && shown(a, R.id.upload_the_receipt));
        a = open(1013);
        assertFalse(shown(a, R.id.choice_picture) || shown(a, R.id.upload_the_receipt));
        a = open(1020);
        assertFalse(shown(a, R.id.choice_picture) || shown(a, R.id.upload_the_receipt));
    }

    @Test
    public void fetchShipAndReceiveAdvanceTheStatus() throws Exception {
        login("staff01");
        DeliveryDetailActivity a = open(1001);
        // Fetching 1001 moves it to status 20, shipping 1004 with a weight typed into the dialog
        // moves it to 30, and receiving 1009 with a collected weight moves it to 90; each weight
        // is stored as the typed string.
        a.findViewById(R.id.button_fetch).performClick();
        confirm();
        assertAdvanced(a, 1001, "20");

        a = open(1004);
        a.findViewById(R.id.button_shipment).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_shipped_weight)).setText("32.5");
        confirm();
        assertAdvanced(a, 1004, "30");
        assertEquals("32.5", db(1004).getString("alterWeight"));

        a = open(1009);
        ((EditText) a.findViewById(R.id.collect_weight)).setText("29.8");
        a.findViewById(R.id.button_receive).performClick();
        confirm();
        assertAdvanced(a, 1009, "90");
        assertEquals("29.8", db(1009).getString("collectWeight"));
    }

    @Test
    public void loadedWeightIsChangedAndZeroCancelsIt() throws Exception {
        login("staff01");
        DeliveryDetailActivity a = open(1008);
        EditText weight = (EditText) a.findViewById(R.id.edit_shipped_weight);
        weight.setText("30.25");
        a.findViewById(R.id.submit_affirm_weight).performClick();
        confirm();
        waitUntil(() -> "30.25".equals(db(1008).getString("alterWeight")));
        // Submitting 0 removes the alterWeight key instead of storing a zero, and the toast still
        // reports success.
        weight.setText("0");
        a.findViewById(R.id.submit_affirm_weight).performClick();
        confirm();
        waitUntil(() -> !db(1008).containsKey("alterWeight"));
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedStepShowsTheServersMessage() throws Exception {
        login("staff01");
        DeliveryDetailActivity a = open(1001);
        // The stored status changes after the screen has loaded, so the server refuses the fetch;
        // its message appears as a toast and the screen stays open.
        db(1001).put("status", "20");
        a.findViewById(R.id.button_fetch).performClick();
        confirm();
        waitUntil(() -> "单据状态已变更，请刷新后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void weightInputKeepsTwoDecimalsAndOneLeadingZero() throws Exception {
        login("staff01");
        EditText weight = (EditText) open(1008).findViewById(R.id.edit_shipped_weight);
        // The weight filter drops a third decimal (12.345 becomes 12.34), cuts 05 down to a single
        // 0, and turns a lone dot into 0.
        weight.setText("12.345");
        assertEquals("12.34", weight.getText().toString());
        weight.setText("05");
        assertEquals("0", weight.getText().toString());
        weight.setText(".");
        assertEquals("0.", weight.getText().toString());
    }

    @Test
    public void openedByPublishIdUpdatesTheLoadedOrder() throws Exception {
        login("staff01");
        db(1007).remove("transId"); // the server then finds the order by its deliveryId alone
        // The screen is opened by publishId 2003 rather than deliveryId; the title showing
        // 调度单[1007] proves it resolved to delivery 1007, and the weight and receive steps then
        // apply to that delivery.
        DeliveryDetailActivity a = Robolectric.buildActivity(DeliveryDetailActivity.class,
                new Intent(app(), DeliveryDetailActivity.class).putExtra("publishId", 2003)).setup().get();
        waitUntil(() -> ((TextView) a.findViewById(R.id.order_num)).getText().toString().equals("调度单[1007]"));
        ((EditText) a.findViewById(R.id.edit_shipped_weight)).setText("30.5");
        a.findViewById(R.id.submit_affirm_weight).performClick();
        confirm();
        waitUntil(() -> "30.5".equals(db(1007).getString("alterWeight")));
        a.findViewById(R.id.button_receive).performClick();
        confirm();
        assertAdvanced(a, 1007, "90");
    }

    @Test
    public void printAndTrackWaitForTheOrder() throws Exception {
        login("staff01");
        // For delivery 1101 the server's answer leads to a toast, and with no order loaded neither
        // the print click nor the track click starts an activity.
        DeliveryDetailActivity a = Robolectric.buildActivity(DeliveryDetailActivity.class,
                new Intent(app(), DeliveryDetailActivity.class).putExtra("deliveryId", 1101)).setup().get();
        waitUntil(() -> "当前没有货源单没有可查看的调度单".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.bt_print).performClick();
        a.findViewById(R.id.full_baidu_map_button_layout).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aMissingPhotoFileClosesTheUploadDialog() throws Exception {
        login("staff01");
        DeliveryDetailActivity a = open(1014);
        // The private receiptPicPath field is set to a file that does not exist, so the upload
        // ends with the upload-error toast and the dialog it opened is no longer showing.
        ReflectionHelpers.setField(a, "receiptPicPath", new File(a.getCacheDir(), "gone.jpg").getPath());
        a.findViewById(R.id.upload_the_receipt).performClick();
        waitUntil(() -> "上传出错!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Delivery 1010 has 10 GPS points. The map draws one polyline of 10 points and then two
     * markers, end first and start second. The first line point differs from the raw latitude, so
     * the points are converted before drawing, and the markers sit on the line's first and last
     * points with the icon_st and icon_en images.
     */
    @Test
    public void trackOpensTheMapWithLineAndMarkers() throws Exception {
        login("staff01");
        DeliveryDetailActivity a = open(1010);
        a.findViewById(R.id.full_baidu_map_button_layout).performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        List<GpsTrajectoryBean> gps = (List<GpsTrajectoryBean>) next[0].getSerializableExtra("gpsData");
        assertEquals(10, gps.size());
        FullScreenBaiduMapActivity map = Robolectric.buildActivity(FullScreenBaiduMapActivity.class, next[0]).setup().get();
        List<Overlay> overlays = ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays();
        assertEquals(3, overlays.size());
        List<LatLng> line = ((Polyline) overlays.get(0)).getPoints();
        assertEquals(10, line.size());
        assertTrue(line.get(0).latitude != gps.get(0).getLatitude());
        Marker end = (Marker) overlays.get(1), start = (Marker) overlays.get(2);
        assertEquals(line.get(0), start.getPosition());
        assertEquals(line.get(9), end.getPosition());
        assertTrue(start.getIcon().getBitmap().sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.icon_st)));
        assertTrue(end.getIcon().getBitmap().sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.icon_en)));

        // For these three deliveries the track click shows the given message and opens no map;
        // toasts are reset before each click so an earlier toast cannot satisfy the wait.
        String[][] refused = {{"1004", "待装货单下无法查看记录"}, {"1021", "已取消无法查看记录"}, {"1012", "该时间段内没有轨迹记录"}};
        for (String[] r : refused) {
            DeliveryDetailActivity b = open(Integer.parseInt(r[0]));
            ShadowToast.reset();
            b.findViewById(R.id.full_baidu_map_button_layout).performClick();
            waitUntil(() -> r[1].equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(b).getNextStartedActivity());
        }
    }

    @Test
    public void thePagesPhoneLinkDialsTheDriver() throws Exception {
        login("staff01");
        DeliveryDetailActivity a = open(1023);
        // Confirms that the bundled page calls window.android.callPhone with the driver's phone,
        // then calls the same methods by reflection on the WebView's android JavaScript interface,
        // as the page would.
        try (InputStream page = a.getAssets().open("order_detail.html")) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("window.android.callPhone(text(od.driverPhoneNo))"));
        }
        Object js = shadowOf((WebView) a.findViewById(R.id.order_detail_webView)).getJavascriptInterface("android");
        String od = (String) js.getClass().getMethod("getOrderDetailForHtml").invoke(js);
        Method call = js.getClass().getMethod("callPhone", String.class);
        assertTrue(call.isAnnotationPresent(JavascriptInterface.class));
        // The phone number taken from getOrderDetailForHtml's JSON produces an ACTION_DIAL intent
        // with a tel: URI, which only opens the dialer.
        call.invoke(js, JSON.parseObject(od).getString("driverPhoneNo"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000006", dial.getDataString());
    }

    @Test
    public void answeringTheBluetoothPromptLeavesThePhotos() throws Exception {
        login("staff01");
        // With Bluetooth off, the print click first shows a prompt. Answering it starts the enable
        // request for a result, and a RESULT_OK answer shows no toast and leaves both image views
        // without a drawable.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DeliveryDetailActivity a = open(1014);
        a.findViewById(R.id.bt_print).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick(); // labelled 确认
        Intent enable = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        ShadowToast.reset();
        shadowOf(a).receiveResult(enable, Activity.RESULT_OK, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) a.findViewById(R.id.iv_the_receipt)).getDrawable());
        assertNull(((ImageView) a.findViewById(R.id.image_lbs)).getDrawable());
    }
}
