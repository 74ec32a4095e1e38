/*
 * Transparent activity that shows the update prompt with the "loginInfo" extra, or a default text
 * when it is blank, and on the button downloads the package at the "versionUrl" extra through the
 * UpdateUtil singleton. Progress and completion arrive as listener callbacks and are applied on
 * the UI thread. On result code 1001 the downloaded file goes to the package installer and the
 * activity finishes; any other code shows a toast with the message.
 */
package com.dorbelia.tma.goodsfd.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.dorbelia.tma.util.StringUtils;
import com.dorbelia.tma.util.UpdateUtil;

import java.io.File;

/**
 * 版本更新: 提示更新, 下载安装包并交给系统安装
 */
public class UpdateDialog extends Activity implements UpdateUtil.OnUpdateProcessListener {

    private String versionUrl;
    private ProgressDialog progressDialog;
    /**
     * Blocks a second download while one runs; it is cleared when the download ends either way, so
     * a later tap can start again.
     */
    private boolean downloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        versionUrl = getIntent().getStringExtra("versionUrl");
        String loginInfo = getIntent().getStringExtra("loginInfo");
        if (!StringUtils.strIsNotBlank(loginInfo)) {
            loginInfo = "发现新版本，请更新";
        }
        new com.dorbelia.tma.util.UpdateDialog(this, new com.dorbelia.tma.util.UpdateDialog.UpdateDialogListener() {
            @Override
            public void updateDialog() {
                if (!downloading) {
                    downFile();
                }
            }
        }, "立即更新").show(loginInfo);
    }

    private void downFile() {
        downloading = true;
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载...");
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        UpdateUtil updateUtil = UpdateUtil.getInstance();
        updateUtil.setOnUpdateProcessListener(this);
        updateUtil.downFile(this, versionUrl);
    }

    @Override
    public void onUpdateProcess(final double rate) {
        // rate is read as a fraction of 1 against the 0-100 maximum: 0.375 becomes 37, the cast
        // truncating.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress((int) (rate * 100));
            }
        });
    }

    @Override
    public void onUpdateDone(final int code, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloading = false;
                progressDialog.dismiss();
                // For a versionUrl ending "/app.apk", the substring keeps "/app.apk" and the File
                // resolves to app.apk in the external storage root.
                if (code == 1001) {
                    // 与 UpdateUtil 保存的路径相同
                    File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),
                            versionUrl.substring(versionUrl.lastIndexOf("/")));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // The installer is started in a new task, and this activity finishes right
                    // after launching it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(UpdateDialog.this, "下载失败 " + msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void initUpdate(int code) {
    }
}
