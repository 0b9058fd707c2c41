package com.alrera.maze;

import android.accounts.NetworkErrorException;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Blocking GET requests to the level server. Call them off the UI thread.
 */
public class JSONParser {

	private static final int TIMEOUT_MS = 15000;

	/**
	 * The body of the answer to a GET of the https url, without surrounding whitespace.
	 *
	 * @throws NetworkErrorException when the server cannot be reached or answers with an error
	 *                               status
	 */
	public static String makeHttpsRequestForString(String url) throws NetworkErrorException {
		HttpsURLConnection connection = null;
		try {
			connection = (HttpsURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new NetworkErrorException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), "UTF-8").trim();
		} catch (IOException e) {
			throw new NetworkErrorException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The answer to a GET of the https url, read as a JSON array.
	 *
	 * @throws NetworkErrorException when the request fails
	 * @throws JSONException         when the answer is not a JSON array
	 */
	public static JSONArray makeHttpsRequestForArray(String url) throws NetworkErrorException, JSONException {
		return new JSONArray(makeHttpsRequestForString(url));
	}
}
