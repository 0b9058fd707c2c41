package com.alrera.maze;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a form POST (application/x-www-form-urlencoded, from the map in its order) on a background
 * thread and hands the response body to the listener on the UI thread.
 */
public class PostRequestAsyncTask {

	private static final int TIMEOUT_MS = 15000;

	private final Context context;
	private final Map<String, String> params;
	private final String url;
	private OnPostExecuteListener listener;

	public PostRequestAsyncTask(Context context, Map<String, String> params, String url) {
		this.context = context;
		this.params = params;
		this.url = url;
	}

	/**
	 * Optional; without a listener the answer is dropped.
	 */
	public void setOnPostExecuteListener(OnPostExecuteListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the request. The listener gets the body of a 2xx answer, or null when the request
	 * failed.
	 */
	public void execute() {
		final Handler uiHandler = new Handler(context.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = post();
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onPostExecute(result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Entries whose value is null are left out of the form.
	 */
	private String encodeParams() throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
					.append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return form.toString();
	}

	private String post() {
		HttpURLConnection connection = null;
		try {
			byte[] body = encodeParams().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.flush();
			out.close();

			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				Log.d("maze", "POST " + url + " answered " + status);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return new String(answer.toByteArray(), "UTF-8");
		} catch (IOException e) {
			Log.d("maze", "POST " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
