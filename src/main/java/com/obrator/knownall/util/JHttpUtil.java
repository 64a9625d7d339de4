package com.obrator.knownall.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP helper for the ngrss requests. Call it from a worker thread.
 */
public final class JHttpUtil {
	/**
	 * Applies to the connect and again to the read, so a stalled request can take about 30 s
	 * before "" comes back.
	 */
	private static final int TIMEOUT = 15000;

	private JHttpUtil() {
	}

	/**
	 * Returns the body of a GET as UTF-8 text, or "" when the request fails or the status is not
	 * 200.
	 */
	public static String getResponseFromGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// The body is not read here, so callers cannot tell a failed request from an empty
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				// Runs on every path, including the early return and the error path.
				conn.disconnect();
			}
		}
	}
}
