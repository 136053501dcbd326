/*
 * Builds a multipart/form-data body by hand over HttpURLConnection: text fields first, then each
 * file, then the closing boundary, and returns the UTF-8 response body. Here path is a full URL
 * rather than a path under a base URL, and failures throw instead of returning an empty string.
 */
package com.melroza.circledemo.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts form fields and files as multipart/form-data and returns the response body. A file that is
 * not on the device is left out.
 */
public class SocketHttpRequester {
	private static final String BOUNDARY = "---------7d4a6d158c9";

	public static String post(String path, Map<String, String> params, FormFile file) throws Exception {
		// Wraps the single file in an array; a null file is skipped by the loop.
		return post(path, params, new FormFile[] { file });
	}

	public static String post(String path, Map<String, String> params, FormFile[] files) throws Exception {
		// The connection is opened outside the try, so a bad URL throws before the finally block
		// is reached.
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each field part is a boundary line, a disposition header, a blank line, the
					// value and CRLF. A null value is sent as empty.
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
				}
			}
			// The files array itself must not be null, but null entries are skipped.
			for (FormFile file : files) {
				if (file == null || !file.getFile().isFile()) {
					continue;// not on the device (e.g. the server's own image): the server keeps what it has
				}
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getParameterName()
						+ "\"; filename=\"" + file.getFilname() + "\"\r\nContent-Type: " + file.getContentType()
						+ "\r\n\r\n").getBytes("UTF-8"));
				// The file's bytes are copied raw in 4 KB chunks after the part headers, and a
				// CRLF ends the part before the next boundary.
				InputStream in = new FileInputStream(file.getFile());
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The trailing "--" after the boundary marks the end of the body; without it the
			// server can't tell that the last part is complete.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Any status other than 200 raises a RuntimeException carrying the code.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Disconnect runs on every exit, whether by success or by exception.
			conn.disconnect();
		}
	}
}
