/*
 * Shows the resource order id stored under "resourceOrdId" in the private "resourceOrd"
 * preferences, both as text and as a QR code; a failed encode leaves the image empty and shows a
 * toast.
 */
package com.zxing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbelia.tma.goodsfd.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 显示货源单号的二维码
 */
public class EncodeActivity extends Activity {

    private static final int QR_SIZE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode);
        findViewById(R.id.encode_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Falls back to an empty string when no id is stored; QRCodeWriter rejects empty contents
        // with IllegalArgumentException, which the catch below handles.
        String content = getSharedPreferences("resourceOrd", Context.MODE_PRIVATE).getString("resourceOrdId", "");
        ((TextView) findViewById(R.id.encode_text)).setText(content);
        try {
            ((ImageView) findViewById(R.id.encode_image)).setImageBitmap(createQRCode(content));
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(this, "二维码生成失败", Toast.LENGTH_LONG).show();
        }
    }

    private Bitmap createQRCode(String content) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        // The dimensions are taken from the matrix rather than from QR_SIZE, because the writer
        // may return a matrix larger than the size requested.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major fill: with width 400, module (3, 2) lands at index 2 * 400 + 3 = 803,
                // which matches the stride passed to setPixels.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
