/*
 * Sends GET or form-encoded POST requests to paths under the shared base URL and returns the UTF-8
 * body. Both public methods go through request, which uses POST whenever a form body is given,
 * even an empty one.
 */
package com.dormeza.shopapp.utils;

import com.dormeza.shopapp.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Requests to the shop server (Constants.baseUrl + path). The session cookie is kept by the
 * CookieManager that AgoraApplication installs. Any failure answers "".
 */
public class HttpUtils {

	public static String getJson(String path) {
		return request(path, null);
	}

	public static String post(String path, Map<String, String> params) {
		StringBuilder body = new StringBuilder();
		try {
			// A null params map throws here and is caught, giving "". An empty map yields an empty
			// body that is still sent as a POST.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Null values are sent as an empty string, so a key with a null value becomes
				// "key=".
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			return "";
		}
		return request(path, body.toString());
	}

	private static String request(String path, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Constants.baseUrl + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Only 200 counts as success. Any other status, including other 2xx codes, gives "".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return read(conn.getInputStream());
		} catch (Exception e) {
			return "";
		} finally {
			// Disconnect runs on every path, after read has drained and closed the stream.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads the stream to its end in 4 KB chunks, closes it and decodes the whole body as UTF-8.
	 * The caller is left with no open stream.
	 */
	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
