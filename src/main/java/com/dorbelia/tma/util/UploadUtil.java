/*
 * Uploads one file, plus optional text fields, as a multipart/form-data POST and reports progress
 * and the outcome to one listener. uploadFile checks that the file exists, captures the current
 * listener and runs toUploadFile on a new thread. That method builds the request body by hand and
 * streams the file in 4096-byte reads. Every callback is posted through a Handler on the main
 * looper, so listener methods run on the UI thread in the order they were posted. A successful
 * upload posts initUpload, then one onUploadProcess per read, then onUploadDone.
 */
package com.dorbelia.tma.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class UploadUtil {

	/**
	 * Result codes passed to onUploadDone: on success the message is the response body, and for
	 * the other two codes it is an error text.
	 */
	public static final int UPLOAD_SUCCESS_CODE = 1;
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private static final String TAG = "UploadUtil";
	private static final String CHARSET = "utf-8";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	private int readTimeOut = 10 * 1000; // 10秒
	private int connectTimeout = 10 * 1000; // 10秒

	private OnUploadProcessListener onUploadProcessListener;
	// 回调都在主线程中执行
	private Handler handler = new Handler(Looper.getMainLooper());

	private UploadUtil() {
	}

	private static UploadUtil uploadUtil;

	/**
	 * Lazily creates the single shared instance, so the listener set on it is shared by every
	 * caller.
	 */
	public static UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	/**
	 * 上传文件
	 *
	 * @param type     上传类别(日志用)
	 * @param filePath 文件路径
	 * @param fileKey  文件在表单中的字段名
	 * @param url      上传地址
	 * @param param    其余表单字段
	 */
	public void uploadFile(final String type, String filePath, final String fileKey, final String url, final Map<String, String> param) {
		// A null path is treated like a missing file: it reports UPLOAD_FILE_NOT_EXISTS_CODE to
		// the listener currently set and starts no thread.
		final File file = filePath == null ? null : new File(filePath);
		if (file == null || !file.exists()) {
			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
			return;
		}
		Log.i(TAG, type + " 上传: " + file.getAbsolutePath());
		// The listener is read once here, so calling setOnUploadProcessListener during an upload
		// affects only later uploads.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(listener, file, fileKey, url, param);
			}
		}).start();
	}

	private void toUploadFile(OnUploadProcessListener listener, File file, String fileKey, String requestURL, Map<String, String> param) {
		// A random UUID serves as the part boundary, which makes it unlikely to appear inside the
		// field values or the file bytes.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setReadTimeout(readTimeOut);
			conn.setConnectTimeout(connectTimeout);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();
			// Each text field becomes one part: a boundary line, a Content-Disposition line with
			// the key, a blank line, then the value; a null value is sent as an empty string.
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					String value = entry.getValue() == null ? "" : entry.getValue();
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
					sb.append(LINE_END);
					sb.append(value).append(LINE_END);
				}
			}
			sb.append(PREFIX).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
			sb.append("Content-Type: application/octet-stream").append(LINE_END);
			sb.append(LINE_END);
			dos.write(sb.toString().getBytes(CHARSET));

			// Example: for a 10000-byte file the total is reported as "10000", and progress
			// typically arrives at 4096, 8192 and 10000, because each read adds len to curLen.
			int fileSize = (int) file.length();
			sendInit(listener, fileSize);
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[4096];
			int len;
			int curLen = 0;
			while ((len = is.read(bytes)) != -1) {
				curLen += len;
				dos.write(bytes, 0, len);
				sendProcess(listener, curLen, String.valueOf(fileSize));
			}
			is.close();
			// A CRLF ends the file part, and the boundary with -- appended closes the body, as
			// multipart/form-data requires.
			dos.write(LINE_END.getBytes(CHARSET));
			dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
			dos.flush();
			dos.close();

			// getResponseCode waits for the status. Only a 200 response has its body read back as
			// the success message; any other status becomes UPLOAD_SERVER_ERROR_CODE with the code
			// in the text.
			int res = conn.getResponseCode();
			if (res == HttpURLConnection.HTTP_OK) {
				InputStream input = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				while ((len = input.read(bytes)) != -1) {
					out.write(bytes, 0, len);
				}
				input.close();
				String result = out.toString(CHARSET);
				Log.i(TAG, "result : " + result);
				sendMessage(listener, UPLOAD_SUCCESS_CODE, result);
			} else {
				sendMessage(listener, UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + res);
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(listener, UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
		}
	}

	private void sendMessage(int code, String msg) {
		sendMessage(onUploadProcessListener, code, msg);
	}

	private void sendMessage(final OnUploadProcessListener listener, final int code, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onUploadDone(code, msg);
			}
		});
	}

	private void sendInit(final OnUploadProcessListener listener, final int fileSize) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.initUpload(fileSize);
			}
		});
	}

	private void sendProcess(final OnUploadProcessListener listener, final int uploadSize, final String total) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onUploadProcess(uploadSize, total);
			}
		});
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 上传接口
	 */
	public interface OnUploadProcessListener {
		/**
		 * 上传完毕
		 *
		 * @param code    结果码
		 * @param message 服务器返回的内容或错误信息
		 */
		public void onUploadDone(int code, String message);

		/**
		 * 上传进度
		 *
		 * @param uploadedSize 已上传字节数
		 * @param total        文件总字节数
		 */
		public void onUploadProcess(int uploadedSize, String total);

		/**
		 * 开始上传
		 *
		 * @param fileSize 文件大小
		 */
		public void initUpload(int fileSize);
	}
}
