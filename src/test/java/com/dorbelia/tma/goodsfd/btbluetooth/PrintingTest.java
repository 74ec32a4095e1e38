/*
 * Tests Bluetooth printing of a delivery and the QR scan that opens the printer screen for one.
 * The first test fetches delivery 1010 through HttpClientApi and sets up a bonded shadow printer
 * whose socket output is drained into a buffer. It picks the printer in DeviceListActivity and
 * starts and binds BtLinkService by hand, since the shadows do not. It then prints, checking the
 * GBK bytes written for the test page and the receipt. scan synthesizes a camera frame holding a
 * QR code, feeds it to CaptureActivity and returns its result to the printer screen as a device
 * would.
 */
package com.dorbelia.tma.goodsfd.btbluetooth;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorbelia.tma.AppTest;
import com.dorbelia.tma.goodsfd.R;
import com.dorbelia.tma.goodsfd.httpapi.HttpClientApi;
import com.dorbelia.tma.goodsfd.httpapi.HttpProcessor;
import com.dorbelia.tma.goodsfd.service.BtLinkService;
import com.dorbelia.tma.util.DewellRequestParams;
import com.dorbelia.tma.view.Delivery;
import com.dorbelia.tma.view.Result;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PrintingTest extends AppTest {
    /**
     * The same address must come back in the service's "data" extra after the device is picked.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void pairedPrinterGetsTestPageThenReceiptOfTheDelivery() throws Exception {
        login("staff01");
        DewellRequestParams params = new DewellRequestParams();
        params.put("postdata", "{\"deliveryId\":1010}");
        final Result[] answer = new Result[1];
        // The delivery is fetched from the backend so the receipt is compared with the same record
        // the app prints; the one-element array lets the callback hand the result out.
        new HttpClientApi(app()).getDeliveryList(params, new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                answer[0] = result;
            }
        });
        waitUntil(() -> answer[0] != null);
        Delivery od = JSON.parseArray(answer[0].getData(), Delivery.class).get(0);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("PT-210");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The sink yields what the app writes to the socket created for this UUID on the device.
        // Reading it on a daemon thread keeps the test thread free, and the thread does not keep
        // the JVM alive. Any read error simply ends the drain.
        final InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        // ByteArrayOutputStream's methods are synchronized, so find can snapshot the buffer with
        // toByteArray while the drain thread is still writing.
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread drain = new Thread(() -> {
            byte[] b = new byte[512];
            try {
                for (int n; (n = sink.read(b)) != -1; ) printed.write(b, 0, n);
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();

        Intent open = new Intent(app(), BtPosPrinterActivity.class);
        open.putExtra("od", od);
        BtPosPrinterActivity printer = Robolectric.buildActivity(BtPosPrinterActivity.class, open).setup().get();
        TextView scan = (TextView) printer.findViewById(R.id.button_scan);
        scan.performClick();
        IntentForResult pick = shadowOf(printer).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        // Clicking the row naming the printer makes the list finish with RESULT_OK.
        shadowOf((ListView) list.findViewById(R.id.paired_devices)).clickFirstItemContainingText("PT-210");
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // the system creates the service and hands its binder to the bound activity
        ServiceController<BtLinkService> controller = Robolectric.buildService(BtLinkService.class).create();
        BtLinkService service = controller.get();
        ComponentName name = new ComponentName(app(), BtLinkService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(name, service.onBind(null));
        // Delivering the pick starts BtLinkService with the device address in "data" and binds the
        // printer activity to it.
        shadowOf(printer).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(name, start.getComponent());
        assertEquals(ADDRESS, start.getStringExtra("data"));
        assertTrue(shadowOf(app()).getBoundServiceConnections().contains(printer));
        // The bind intent is also recorded as a started service; without clearing it, the later
        // getNextStartedService would return it instead of the print intent.
        shadowOf(app()).clearStartedServices(); // bindService records the intent too
        // Running the start command connects; the condition requires both the test page bytes in
        // the buffer and the scan label reading 已连接.
        controller.withIntent(start).startCommand(0, 1);
        waitUntil(() -> find(printed, "成功连接到便携式热敏打印机", 0) >= 0 && "已连接".equals(scan.getText().toString()));

        // ActivityManager is made to report BtLinkService as running before Send is clicked.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        printer.findViewById(R.id.Send_Button).performClick();
        waitUntil(() -> shadowOf(app()).peekNextStartedService() != null);
        // Only the record with deliveryId 1010 is checked: its printCount must be 1 after one
        // Send.
        for (Object d : backend.BackendStandIn.db().getJSONArray("deliveries")) {
            if (((JSONObject) d).getIntValue("deliveryId") == 1010) assertEquals(1, ((JSONObject) d).getIntValue("printCount"));
        }
        Intent print = shadowOf(app()).getNextStartedService();
        assertEquals(1010, ((Delivery) print.getSerializableExtra("od")).getDeliveryId().intValue());
        // The second start command carries the delivery. The receipt is searched only after the
        // test page, so bytes from the connect step cannot satisfy it.
        controller.withIntent(print).startCommand(0, 2);
        int testPage = find(printed, "成功连接到便携式热敏打印机", 0);
        // The search is chained: the sequence the test calls logo is found after the test page,
        // and the plate line after that.
        waitUntil(() -> find(printed, "晋A12345\n", find(printed, "\u001Dv0", testPage)) > 0);
        int logo = find(printed, "\u001Dv0", testPage);
        int no = find(printed, "调度单号No:1010\n", logo);
        assertTrue(no > logo);
        for (String text : new String[]{"美锦能源", "焦炭(冶金焦)", "美锦能源货场", "太原市", "邯郸市", "张三  13800000001", "晋A12345"}) {
            // Each receipt field must occur after the order-number line, which itself lies after
            // the logo.
            assertTrue(text, find(printed, text, no) > no);
        }
    }

    @Test
    public void scannedCodeLoadsOwnDeliveryAndRefusesOthers() throws Exception {
        login("staff01");
        // The text before "~" is taken as the delivery id; 1010 belongs to staff01 and loads,
        // while 1101 makes the screen finish with the toast.
        BtPosPrinterActivity printer = scan("1010~x");
        waitUntil(() -> "调度单号NO:1010".equals(((TextView) printer.findViewById(R.id.delivery_id)).getText().toString()));
        assertEquals("晋A12345", ((TextView) printer.findViewById(R.id.vehicle_num)).getText().toString());

        BtPosPrinterActivity other = scan("1101~x");
        waitUntil(other::isFinishing);
        assertEquals("该单据不是您发布的！", ShadowToast.getTextOfLatestToast());

        // a code without "~" is the id itself
        BtPosPrinterActivity plain = scan("1010");
        waitUntil(() -> "调度单号NO:1010".equals(((TextView) plain.findViewById(R.id.delivery_id)).getText().toString()));
    }

    private BtPosPrinterActivity scan(String code) throws Exception {
        // Opened without a delivery, the printer screen starts CaptureActivity for a result under
        // request code 2 during setup; pause and stop mirror it leaving the foreground.
        ActivityController<BtPosPrinterActivity> controller = Robolectric.buildActivity(BtPosPrinterActivity.class).setup();
        BtPosPrinterActivity printer = controller.get();
        IntentForResult started = shadowOf(printer).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
        controller.pause().stop();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, h, h);
        // The buffer follows the YUV 4:2:0 layout of Android's default preview format: w × h
        // luminance bytes, then half as many chroma bytes. Filling with 128 leaves the chroma
        // neutral.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // An h × h QR code is drawn in the leftmost h columns, black where a module is set
                // and white elsewhere; this assumes the preview is at least as wide as it is high,
                // and x < h keeps the matrix lookup in range.
                frame[y * w + x] = (byte) (x < h && qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(code, shadowOf(capture).getResultIntent().getStringExtra("result"));
        // as on a device, the screen starts again before the result comes, and opens no second scanner
        controller.restart();
        shadowOf(printer).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        controller.resume();
        assertNull(shadowOf(printer).getNextStartedActivityForResult());
        return printer;
    }

    private static int find(ByteArrayOutputStream out, String text, int from) throws Exception {
        // The text is encoded as GBK to match the printer bytes. The buffer is scanned byte by
        // byte from `from` (negatives clamp to 0), and the first index of a full match is
        // returned, or -1 when there is none.
        byte[] hay = out.toByteArray(), n = text.getBytes("GBK");
        for (int i = Math.max(from, 0); i <= hay.length - n.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(hay, i, i + n.length), n)) return i;
        }
        return -1;
    }
}
