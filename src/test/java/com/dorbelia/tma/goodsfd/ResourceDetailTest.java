/*
 * Tests the screen for taking an order, opened with a "publishId" extra. It covers grabbing
 * non-quote and ordinary orders, quoting on a quote order, refusing amounts above the order's
 * totals, sending an unreviewed account to the person tab, and encoding the order's id as a QR
 * code. open waits for the order's weight to load and submit confirms the dialog the button opens.
 * take checks the finished screen's result (code 22 with the publishId) and returns the newest
 * delivery's fields. order reads the order's weight and flags back from the backend.
 */
package com.dorbelia.tma.goodsfd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorbelia.tma.AppTest;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.EncodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResourceDetailTest extends AppTest {

    /**
     * Every test types only after rd_weight is non-empty, which marks that the order's details
     * have loaded.
     */
    private static ResourceDetailActivity open(int publishId) throws Exception {
        final ResourceDetailActivity a = Robolectric.buildActivity(ResourceDetailActivity.class,
                new Intent().putExtra("publishId", publishId)).setup().get();
        waitUntil(() -> text(a, R.id.rd_weight).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * The latest dialog is taken to be the one this click opened.
     */
    private static void submit(Activity a, int button) {
        a.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    /** Submits and confirms; returns "qbType weight qty price amount" of the new status-10 delivery. */
    private static String take(ResourceDetailActivity a, int button, int publishId) throws Exception {
        submit(a, button);
        waitUntil(a::isFinishing);
        // Result code 22 with the publishId is what ResourceListTest hands back to drop a taken
        // row.
        assertEquals("22 " + publishId, shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent().getIntExtra("publishId", -1));
        JSONArray ds = backend.BackendStandIn.db().getJSONArray("deliveries");
        // The newest delivery is the last element of the backend's "deliveries" array.
        JSONObject d = ds.getJSONObject(ds.size() - 1);
        assertEquals(publishId + " staff01 10", d.get("publishId") + " " + d.get("loginName") + " " + d.get("status"));
        return d.get("qbType") + " " + d.get("weight") + " " + d.get("qty") + " " + d.get("price") + " " + d.get("amount");
    }

    /** "weight ifRob ifQuote" of an order at the stand-in. */
    private static String order(int publishId) {
        for (Object o : backend.BackendStandIn.db().getJSONArray("orders")) {
            JSONObject j = (JSONObject) o;
            if (j.getIntValue("publishId") == publishId) return j.get("weight") + " " + j.get("ifRob") + " " + j.get("ifQuote");
        }
        // An unknown id yields null, so comparisons against it fail as assertion errors.
        return null;
    }

    @Test
    public void eachKindOfOrderIsTakenWithWhatWasEntered() throws Exception {
        login("staff01");
        ResourceDetailActivity a = open(2005); // non-quote: entered weight and qty, the order's price
        type(a, R.id.rd_input_weight, "10");
        type(a, R.id.rd_input_qty, "10");
        // Grab on order 2005 gives weight 10 × price 80 = amount 800 with qbType 0. The order's
        // weight drops from its 30 to 20.0 and ifRob becomes 1.
        assertEquals("0 10.0 10.0 80.0 800.0", take(a, R.id.rd_submit_button, 2005));
        assertEquals("抢单成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("20.0 1 0", order(2005));

        a = open(2007); // quote: entered weight and price, the order's whole qty
        type(a, R.id.bj_input_price, "60");
        type(a, R.id.bj_input_weight, "20");
        assertEquals("1200.0", text(a, R.id.bj_input_amount));
        // The quote computes amount 60 × 20 = 1200 on screen before submitting. The delivery has
        // qbType 1, the order's whole qty of 50 and the entered price, and only ifQuote is set on
        // the order.
        assertEquals("1 20.0 50.0 60.0 1200.0", take(a, R.id.bj_submit_button, 2007));
        assertEquals("您的报价已成功生成物流订单!", ShadowToast.getTextOfLatestToast());
        assertEquals("30.0 0 1", order(2007));

        a = open(2011); // ordinary: the whole weight is offered
        // The ordinary order offers its whole 25 as weight. Taking 5 at price 150 gives amount
        // 750, leaves 25 − 5 = 20.0 on the order and marks it grabbed.
        assertEquals("25.0", text(a, R.id.rd_input_weight));
        type(a, R.id.rd_input_weight, "5");
        assertEquals("0 5.0 25.0 150.0 750.0", take(a, R.id.rd_submit_button, 2011));
        assertEquals("20.0 1 0", order(2011));
    }

    @Test
    public void moreThanTheTotalIsRefusedAndNothingIsPosted() throws Exception {
        login("staff01");
        ResourceDetailActivity a = open(2005);
        // Order 2005 starts at weight 30, so 31 exceeds the total weight; the second case keeps
        // weight 10 and exceeds the total quantity instead.
        for (String[] c : new String[][]{{"31", "10", "不能超过总重量"}, {"10", "31", "不能超过总数量"}}) {
            type(a, R.id.rd_input_weight, c[0]);
            type(a, R.id.rd_input_qty, c[1]);
            // The toast state is cleared so the assertion can only see the toast raised by this
            // submit.
            ShadowToast.reset();
            submit(a, R.id.rd_submit_button);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(a.findViewById(R.id.rd_submit_button).isEnabled());
        }
        idleFor(500);
        // After idling, the order still reads "30 0 0", so neither refused submit changed it.
        assertEquals("30 0 0", order(2005));
    }

    @Test
    public void refusedAccountIsSentToThePersonTab() throws Exception {
        // The unreviewed account gets a message dialog instead of a delivery; its button opens
        // MainActivity on "person_tab", and order 2011 stays at "25 0 0".
        login("staff02");
        ResourceDetailActivity a = open(2011);
        submit(a, R.id.rd_submit_button);
        waitUntil(() -> "您的账号未通过审核，不能抢单".equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_message)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.result_button).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("person_tab", next.getStringExtra("JUMP_TO_PAGE"));
        assertEquals("25 0 0", order(2011));
    }

    @Test
    public void qrCodeOfAnOrderDecodesToItsId() throws Exception {
        login("staff01");
        // publishId 1 has no order and is not waited on, so the QR button finds nothing to encode
        // and starts no activity.
        ResourceDetailActivity none = Robolectric.buildActivity(ResourceDetailActivity.class, new Intent().putExtra("publishId", 1)).setup().get();
        none.findViewById(R.id.qr_code_bt).performClick(); // no order (yet): nothing to encode
        assertNull(shadowOf(none).getNextStartedActivity());
        ResourceDetailActivity a = open(2011);
        a.findViewById(R.id.qr_code_bt).performClick();
        // The id is saved in the "resourceOrd" preferences before EncodeActivity starts, so the
        // test can compare the decoded code with it.
        String id = app().getSharedPreferences("resourceOrd", Context.MODE_PRIVATE).getString("resourceOrdId", null);
        // The second segment is the publishId 2011 zero-padded to eight digits.
        assertEquals("01000" + "00002011" + "09001" + "01", id);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EncodeActivity.class.getName(), next.getComponent().getClassName());
        EncodeActivity e = Robolectric.buildActivity(EncodeActivity.class, next).setup().get();
        Bitmap b = ((BitmapDrawable) ((ImageView) e.findViewById(R.id.encode_image)).getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] pixels = new int[w * h];
        b.getPixels(pixels, 0, w, 0, 0, w, h);
        // The displayed bitmap's pixels are binarized and decoded with ZXing's QR reader, so the
        // check covers the image actually shown and not only the id string.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals(id, new QRCodeReader().decode(image).getText());
    }
}
