package com.dorbelia.tma.goodsfd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 选择图片来源: 拍照 / 相册 / 取消, 以结果码返回给调用方
 */
public class PhotoSelectDialog extends Activity implements View.OnClickListener {

    public static final int CAMERA_CODE = 11;
    public static final int ALBUM_CODE = 12;
    public static final int CANCEL_CODE = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_select);
        findViewById(R.id.photo_select_camera).setOnClickListener(this);
        findViewById(R.id.photo_select_album).setOnClickListener(this);
        findViewById(R.id.photo_select_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_select_camera:
                setResult(CAMERA_CODE);
                break;
            case R.id.photo_select_album:
                setResult(ALBUM_CODE);
                break;
            default:
                setResult(CANCEL_CODE);
                break;
        }
        finish();
    }
}
