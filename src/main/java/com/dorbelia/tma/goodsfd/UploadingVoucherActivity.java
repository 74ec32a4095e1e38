package com.dorbelia.tma.goodsfd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorbelia.tma.goodsfd.photo.PictureManagement;
import com.dorbelia.tma.util.UploadUtil;
import com.dorbelia.tma.view.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传调度单的凭证图片
 */
public class UploadingVoucherActivity extends Activity implements UploadUtil.OnUploadProcessListener {

    private static final int IMAGE_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int REQUEST_CODE = 99;

    private String fileKey = "pic";
    private String post_url = "http://app.freight.example//tma/staff/img_upload";

    private ImageView voucherImage;
    private TextView statusView;
    private Button uploadButton;
    private String deliverId;
    private String voucherPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploading_voucher);
        deliverId = getIntent().getStringExtra("deliverId");
        voucherImage = (ImageView) findViewById(R.id.voucher_image);
        statusView = (TextView) findViewById(R.id.voucher_status);
        uploadButton = (Button) findViewById(R.id.voucher_upload);
        findViewById(R.id.voucher_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.voucher_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(UploadingVoucherActivity.this, PhotoSelectDialog.class), REQUEST_CODE);
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voucherPath.equals("")) {
                    Toast.makeText(UploadingVoucherActivity.this, "请先选择凭证", Toast.LENGTH_LONG).show();
                    return;
                }
                uploadButton.setEnabled(false);
                statusView.setText("正在上传...");
                UploadUtil uploadUtil = UploadUtil.getInstance();
                uploadUtil.setOnUploadProcessListener(UploadingVoucherActivity.this);
                Map<String, String> param = new HashMap<String, String>();
                param.put("deliveryId", deliverId);
                param.put("type", "VOUCHER");
                param.put("path", voucherPath);
                uploadUtil.uploadFile("voucher", voucherPath, fileKey, post_url, param);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PictureManagement picMag = new PictureManagement(this, data);
        if (resultCode != RESULT_CANCELED) {
            try {
                if (requestCode == IMAGE_REQUEST_CODE) {
                    voucherPath = picMag.imageRequestCode(voucherImage);
                    statusView.setText("已选择凭证");
                } else if (requestCode == CAMERA_REQUEST_CODE) {
                    voucherPath = picMag.getPhotographPic(Environment.getExternalStorageState(), voucherImage);
                    statusView.setText("已选择凭证");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        if (resultCode == PhotoSelectDialog.CAMERA_CODE) {
            picMag.getPhotoByCamera();
        } else if (resultCode == PhotoSelectDialog.ALBUM_CODE) {
            picMag.getPhotoFromAlbum();
        }
    }

    // UploadUtil delivers its callbacks on the main thread
    @Override
    public void onUploadDone(int code, String message) {
        uploadButton.setEnabled(true);
        Result result = null;
        if (code == UploadUtil.UPLOAD_SUCCESS_CODE) {
            result = JSON.parseObject(message, Result.class);
        }
        if (result != null && result.getCode() == 1) {
            statusView.setText("上传成功");
            Toast.makeText(this, "上传成功", Toast.LENGTH_LONG).show();
        } else {
            String msg = result != null ? result.getMessage() : message;
            statusView.setText("上传失败:" + msg);
            Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUploadProcess(int uploadedSize, String total) {
        statusView.setText("正在上传 " + uploadedSize + "/" + total);
    }

    @Override
    public void initUpload(int fileSize) {
    }
}
