/*
 * Checks that a photo chosen through PhotoSelectDialog's album path is shown, uploaded and
 * recorded against a delivery. It is exercised on the delivery detail screen's receipt and on the
 * voucher screen. pickPhoto writes a real 40×30 JPEG to a temp file and returns its URI as the
 * picker result. Later assertions can then match the file name in the backend records and the
 * width of the reloaded image.
 */
package com.dorbelia.tma.goodsfd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbelia.tma.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiptUploadTest extends AppTest {

    /**
     * The flow runs chooser click, then PhotoSelectDialog started for result, whose album button
     * sets ALBUM_CODE as its result code. That result is forwarded, after which the screen starts
     * a picker under request code 1 that is answered RESULT_OK with the file URI.
     */
    private static File pickPhoto(Activity a, int chooserId) throws Exception {
        File f = File.createTempFile("receipt", ".jpg");
        f.deleteOnExit();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The bitmap is written as JPEG so the screen decodes a real image file;
        // try-with-resources closes the stream before the URI is handed over.
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        a.findViewById(chooserId).performClick();
        ShadowActivity.IntentForResult select = shadowOf(a).getNextStartedActivityForResult();
        PhotoSelectDialog dialog = Robolectric.buildActivity(PhotoSelectDialog.class, select.intent).setup().get();
        dialog.findViewById(R.id.photo_select_album).performClick();
        assertEquals(PhotoSelectDialog.ALBUM_CODE, shadowOf(dialog).getResultCode());
        shadowOf(a).receiveResult(select.intent, PhotoSelectDialog.ALBUM_CODE, shadowOf(dialog).getResultIntent());
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return f;
    }

    @Test
    public void receiptPhotoIsUploadedRecordedAndShownAgain() throws Exception {
        login("staff01");
        DeliveryDetailActivity a = DeliveryDetailTest.open(1014);
        ImageView shown = (ImageView) a.findViewById(R.id.iv_the_receipt);
        // No drawable before picking, so the non-null check after pickPhoto proves the chosen
        // photo is what gets shown.
        assertNull(shown.getDrawable());
        File f = pickPhoto(a, R.id.choice_picture);
        assertNotNull(shown.getDrawable());

        a.findViewById(R.id.upload_the_receipt).performClick();
        waitUntil(() -> "上传完成!".equals(ShadowToast.getTextOfLatestToast()));
        // The upload toast can come before the record changes, so the delivery's comfirmPicLocal
        // field is awaited separately; it must hold the uploaded file's name, which is also a key
        // of the backend "files" map.
        waitUntil(() -> f.getName().equals(DeliveryDetailTest.db(1014).getString("comfirmPicLocal")));
        assertTrue(backend.BackendStandIn.db().getJSONObject("files").containsKey(f.getName()));

        // A fresh detail screen loads the receipt again; a width of 40 shows it is the uploaded
        // bitmap.
        ImageView again = (ImageView) DeliveryDetailTest.open(1014).findViewById(R.id.iv_the_receipt);
        waitUntil(() -> again.getDrawable() != null);
        assertEquals(40, again.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void voucherIsUploadedForItsDelivery() throws Exception {
        login("staff01");
        // The delivery id is passed as the string extra "deliverId".
        UploadingVoucherActivity a = Robolectric.buildActivity(UploadingVoucherActivity.class,
                new Intent(app(), UploadingVoucherActivity.class).putExtra("deliverId", "1010")).setup().get();
        TextView status = (TextView) a.findViewById(R.id.voucher_status);
        File f = pickPhoto(a, R.id.voucher_select);
        assertEquals("已选择凭证", status.getText().toString());
        assertNotNull(((ImageView) a.findViewById(R.id.voucher_image)).getDrawable());
        a.findViewById(R.id.voucher_upload).performClick();
        waitUntil(() -> "上传成功".equals(status.getText().toString()));
        // The voucherPic field of delivery 1010 holds the uploaded file's name.
        assertEquals(f.getName(), DeliveryDetailTest.db(1010).getString("voucherPic"));
    }
}
