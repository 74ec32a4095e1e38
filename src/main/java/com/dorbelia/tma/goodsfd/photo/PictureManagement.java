/*
 * Starts the camera or the gallery picker for a result, then handles the result through an
 * instance holding the returned Intent: it resolves the image file, decodes a downsampled bitmap
 * into an ImageView, and throws an Exception with a user-facing message when any step fails. The
 * camera's output path is kept in a static field between launch and result. Pictures on the image
 * server are fetched by file name on a new background thread and handed to the main thread for
 * display.
 */
package com.dorbelia.tma.goodsfd.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dorbelia.tma.util.RestClient;
import com.dorbelia.tma.util.StringUtils;
import com.dorbelia.tma.view.Delivery;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 拍照、相册选图, 以及从图片服务器加载回单图片
 */
public class PictureManagement {

    /**
     * Request codes for startActivityForResult: 1 for the gallery, 2 for the camera; the result's
     * requestCode tells which handler applies.
     */
    private static final int IMAGE_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;
    /**
     * Upper bound in pixels for the longer side of a decoded picture, reached by halving in
     * showPic.
     */
    private static final int MAX_SIZE = 800;

    // 相机照片的保存路径, 拍照时生成, 拍照返回后读取
    private static String cameraPath;

    private Activity activity;
    private Intent data;
    /**
     * Bound to the main looper so decoded server pictures are set on the UI thread, not the
     * download thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public PictureManagement() {
    }

    public PictureManagement(Activity activity, Intent data) {
        this.activity = activity;
        this.data = data;
    }

    public void getPhotoByCamera() {
        // A fresh timestamped name per shot in the external storage root; the path goes into the
        // static field because the result handler reads it from there, and a second launch before
        // the result overwrites it.
        File file = new File(Environment.getExternalStorageDirectory(), "receipt_" + System.currentTimeMillis() + ".jpg");
        cameraPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    public void getPhotoFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }

    /**
     * 相册返回: 取出图片路径并显示
     */
    public String imageRequestCode(ImageView imageView) throws Exception {
        if (data == null || data.getData() == null) {
            throw new Exception("图片获取出错!");
        }
        Uri uri = data.getData();
        String path = null;
        // file: URIs carry the path directly; other URIs are looked up in the DATA column, and a
        // null or empty cursor leaves path null so showPic throws.
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        }
        showPic(path, imageView);
        return path;
    }

    /**
     * 拍照返回: 显示相机保存的照片
     */
    public String getPhotographPic(String storageState, ImageView imageView) throws Exception {
        // storageState comes from the caller; anything but MEDIA_MOUNTED fails before the file is
        // touched, and a null cameraPath (no capture started in this process) fails in showPic.
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            throw new Exception("SD卡不可用");
        }
        showPic(cameraPath, imageView);
        return cameraPath;
    }

    private void showPic(String path, ImageView imageView) throws Exception {
        if (path == null || !new File(path).exists()) {
            throw new Exception("图片获取出错!");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until the longer side fits MAX_SIZE: for 3000x2000, 3000>800 and
        // 1500>800 but 750 fits, so sampleSize is 4 and the bitmap decodes near 750x500.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that isn't a decodable image ends here with the same message as a missing file.
        if (bitmap == null) {
            throw new Exception("图片获取出错!");
        }
        imageView.setImageBitmap(bitmap);
    }

    public void getCarInfoFromServer(Delivery order, ImageView imageView) {
        loadServerPic(order.getComfirmPicLocal(), imageView);
    }

    public void getCarInfoFromLbsServer(Delivery order, ImageView imageView) {
        loadServerPic(order.getComfirmPicLbsLocal(), imageView);
    }

    private void loadServerPic(final String fileName, final ImageView imageView) {
        // Blank or null names return at once, leaving the ImageView as it was.
        if (!StringUtils.strIsNotBlank(fileName)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(RestClient.getBasePicUrl() + fileName);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    // Only an HTTP 200 with a decodable body changes the view; other statuses,
                    // timeouts (5 s connect, 10 s read) and errors just print a stack trace.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        if (bitmap != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
