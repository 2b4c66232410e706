package com.sina.videocompanion.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 网络请求：在指定名字的线程池中执行HTTP GET，结果回到主线程。
 * The whole body goes to RequestComplete(context, byte[]); a failure goes to
 * RequestError(context, code, message), with code 3 for a time-out and the HTTP status for an
 * error answer. A null callback still sends the request.
 */
public class WebRequest {
	private static final int DEFAULT_TIMEOUT = 10000;
	public static final int ERROR_TIMEOUT = 3;
	private String _queueName;

	public WebRequest(String queueName) {
		_queueName = queueName;
	}

	public void queue(String url, AsyncRequest callback, Object context) {
		queue(url, callback, context, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}

	public void queue(final String url, final AsyncRequest callback, final Object context, final int connectTimeout, final int readTimeout) {
		ThreadPool.getInstance(_queueName).execute(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(connectTimeout);
					connection.setReadTimeout(readTimeout);
					code = connection.getResponseCode();
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					in.close();
					connection.disconnect();
					deliver(callback, context, out.toByteArray(), 0, null);
				} catch (SocketTimeoutException e) {
					Utility.LogE("WebRequest", url + " " + e);
					deliver(callback, context, null, ERROR_TIMEOUT, e.getMessage());
				} catch (Exception e) {
					Utility.LogE("WebRequest", url + " " + e);
					deliver(callback, context, null, code, e.getMessage());
				}
			}
		});
	}

	private static void deliver(final AsyncRequest callback, final Object context, final byte[] body, final int code, final String message) {
		if (callback == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (body != null)
					callback.RequestComplete(context, body);
				else
					callback.RequestError(context, code, message);
			}
		});
	}
}
