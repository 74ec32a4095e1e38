/*
 * Lazily created singleton that downloads a URL with HTTP GET on a new background thread. The file
 * is saved under the external storage root, named by the last path segment of the URL. Progress
 * and outcome reach the caller only through OnUpdateProcessListener, which must be set before
 * downFile; code 1001 means success and 1002 means failure.
 */
package com.dorbelia.tma.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateUtil {

	private OnUpdateProcessListener onUpdateProcessListener;
	private static final String CHARSET = "utf-8";
	/**
	 * Applied as the read timeout on each connection downFile opens; it can be changed with
	 * setReadTimeOut before a download.
	 */
	private int readTimeOut = 10 * 1000; // 10秒
	private int connectTimeout = 10 * 1000; // 10秒
	File file;
	private static int requestTime = 0;

	private UpdateUtil() {
	}

	private static UpdateUtil updateUtil;

	/**
	 * Created on first call and shared afterwards, so timeouts or a listener set on it apply to
	 * every later download.
	 */
	public static UpdateUtil getInstance() {
		if (updateUtil == null) {
			updateUtil = new UpdateUtil();
		}
		return updateUtil;
	}

	/**
	 * Returns as soon as the thread starts, while the file field is assigned inside the worker
	 * thread, so completion is known only through onUpdateDone.
	 */
	public File downFile(final Context context, final String httpUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(httpUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(connectTimeout);
					conn.setReadTimeout(readTimeOut);
					conn.getResponseCode();
					// Any status other than 200 is reported as 1002 with the status appended to
					// the message, for example 404.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						// When the server sends no length this is -1, so the progress ratio below
						// comes out negative.
						int size = conn.getContentLength();// 根据响应获取文件大小
						Log.v("size===", size + "");
						if (is != null) {
							file = getFile(context,httpUrl);
							FileOutputStream fos = new FileOutputStream(file);
							// 使用固定大小的缓冲区
							byte[] buffer = new byte[4096];
							int len = 0;
							int count = 0;
							while ((len = is.read(buffer)) != -1) {
								count += len;
								fos.write(buffer, 0, len);

								// For example, with a size of 8192, the first 4096-byte read
								// reports 0.5. The callback runs on the worker thread, so a
								// listener that updates the UI has to post to the main thread.
								onUpdateProcessListener.onUpdateProcess((double) count / size);
							}
							fos.close();
							fos.flush();
						}
						is.close();
						// Reports 1001 for any 200 response, including one where is was null and
						// nothing was written.
						onUpdateProcessListener.onUpdateDone(1001, "下载成功");
					} else {
						onUpdateProcessListener.onUpdateDone(1002, "下载失败"+conn.getResponseCode());
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					onUpdateProcessListener.onUpdateDone(1002, e.getMessage());
				} catch (IOException e) {
					onUpdateProcessListener.onUpdateDone(1002, e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();

		return file;
	}

	private File getFile(Context context, String httpUrl) {
		file = new File(String.valueOf(Environment.getExternalStorageDirectory().getAbsoluteFile()), getFilePath(httpUrl));
		Log.v("file==", file.getAbsolutePath());
		return file;
	}

	private String getFilePath(String httpUrl) {
		// A URL with no "/" gives an index of -1, and substring then throws
		// StringIndexOutOfBoundsException, which the IOException handler in downFile does not
		// catch.
		return httpUrl.substring(httpUrl.lastIndexOf("/"), httpUrl.length());
	}

	private void sendMessage(int code, String msg) {
		onUpdateProcessListener.onUpdateDone(code, msg);
	}

	/**
	 * This must be set before downFile runs, because every outcome is delivered through this
	 * listener.
	 */
	public void setOnUpdateProcessListener(OnUpdateProcessListener onUpdateProcessListener) {
		this.onUpdateProcessListener = onUpdateProcessListener;
	}

	public int getReadTimeOut() {
		return readTimeOut;
	}

	public void setReadTimeOut(int readTimeOut) {
		this.readTimeOut = readTimeOut;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public static int getRequestTime() {
		return requestTime;
	}

	/**
	 * 下载接口
	 *
	 */
	public interface OnUpdateProcessListener {
		/**
		 * 下载进度
		 *
		 * @param rate
		 *            已下载部分占文件大小的比例
		 */
		public void onUpdateProcess(double rate);

		/**
		 * 下载完毕
		 *
		 * @param code
		 *            结果码
		 * @param msg
		 *            附带数据
		 */
		public void onUpdateDone(int code, String msg);

		public void initUpdate(int code);
	}

}
