/*
 * Scans a QR code from the camera preview and returns its text to the caller. The camera is opened
 * in onResume and released in onPause, while the preview surface arrives through the SurfaceHolder
 * callbacks on its own schedule. Preview therefore starts from whichever of onResume or
 * surfaceCreated finds both camera and surface ready. Every preview frame goes to previewCallback,
 * which tries to decode it; the first success stores the text under the extra "result" with
 * RESULT_OK and finishes the activity.
 */
package com.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dorbelia.tma.goodsfd.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码, 扫到后以 extra "result" 返回内容
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume can tell whether the
     * surface already exists.
     */
    private boolean hasSurface = false;
    /**
     * Once true, frames that still arrive before the activity pauses are ignored, so the result is
     * set and finish is called only once.
     */
    private boolean decoded = false;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Camera.open returns null when there is no back-facing camera, and the catch above leaves
        // camera null when opening throws.
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(previewCallback);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before release so that no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (decoded || data == null) {
                return;
            }
            // Luminance is read from the start of the frame buffer at the current preview size,
            // covering the whole frame with no crop or offset.
            Camera.Size size = camera.getParameters().getPreviewSize();
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            try {
                Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
                decoded = true;
                Intent intent = new Intent();
                intent.putExtra("result", result.getText());
                setResult(RESULT_OK, intent);
                finish();
            } catch (ReaderException e) {
                // 本帧未识别到二维码, 等下一帧
            } finally {
                // Reset after every attempt so that no state from one frame carries into the next
                // decode.
                reader.reset();
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
