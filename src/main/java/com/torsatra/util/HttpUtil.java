package com.torsatra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torsatra.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * POST requests to the server. Every method returns null on any failure and never throws; an
 * exception is also reported to the screen through BaseActivity.onException when the context is
 * one.
 */
public class HttpUtil {

	/**
	 * Milliseconds: 10 s to connect, then 15 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	/**
	 * Form post (application/x-www-form-urlencoded, UTF-8); a null value is sent as "".
	 * 
	 * @return the reply body, or null
	 */
	public static String requestByPost(Context context, String url,
			ArrayList<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
			write(conn, encode(params));
			return readString(conn);
		} catch (Exception e) {
			onException(context, e);
			return null;
		} finally {
			if (conn != null) {
				// Runs after success or failure. readString has already copied the body, so
				// disconnecting here loses nothing.
				conn.disconnect();
			}
		}
	}

	/**
	 * Multipart post: the params as UTF-8 text parts, then one file part per entry of files named
	 * by its key; an entry whose bytes are null (no picture picked) sends no part.
	 * 
	 * @return the reply body, or null
	 */
	public static String requestByPost(Context context, String url,
			ArrayList<NameValuePair> params, HashMap<String, byte[]> files) {
		HttpURLConnection conn = null;
		try {
			String boundary = "----torsatra" + System.currentTimeMillis();
			// The whole body is built in memory first so its length is known for the fixed-length
			// streaming in write.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (NameValuePair param : params) {
				String value = param.getValue() == null ? "" : param.getValue();
				body.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + param.getName() + "\"\r\n"
						+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
				body.write(value.getBytes("UTF-8"));
				body.write("\r\n".getBytes("UTF-8"));
			}
			if (files != null) {
				for (Map.Entry<String, byte[]> file : files.entrySet()) {
					if (file.getValue() == null) {
						continue;
					}
					body.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + file.getKey()
							+ "\"; filename=\"" + file.getKey() + ".jpg\"\r\n"
							+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
					body.write(file.getValue());
					body.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The closing delimiter ends with "--"; without it the server cannot find the end of
			// the form.
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			// The connection is opened only after the body is built, so a failure while building
			// it opens nothing.
			conn = open(url, "multipart/form-data; boundary=" + boundary);
			write(conn, body.toByteArray());
			return readString(conn);
		} catch (Exception e) {
			onException(context, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Form post whose reply is raw data (the captcha image).
	 * 
	 * @return the whole reply body in memory, or null
	 */
	public static InputStream requestByPostToIs(Context context, String url,
			ArrayList<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
			write(conn, encode(params));
			// The whole reply is buffered because finally disconnects before the caller reads the
			// stream.
			byte[] bs = readBytes(conn);
			return bs == null ? null : new ByteArrayInputStream(bs);
		} catch (Exception e) {
			onException(context, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 检查网络是否连接
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			// No connectivity service means the device is reported as offline.
			return false;
		}
		// This is null when there is no active network.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * name=value pairs joined by '&', both URL-encoded as UTF-8; a null value becomes "".
	 */
	private static byte[] encode(ArrayList<NameValuePair> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair param : params) {
			// '&' goes only between pairs. For example, a=1 and b="x y" give "a=1&b=x+y", because
			// URLEncoder turns a space into '+'.
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = param.getValue() == null ? "" : param.getValue();
			sb.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString().getBytes("UTF-8");
	}

	private static HttpURLConnection open(String url, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// Replies are always fetched fresh and never served from a cache.
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static void write(HttpURLConnection conn, byte[] body) throws Exception {
		// The body is sent with a Content-Length and not buffered by the connection; writing a
		// different number of bytes fails.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream os = conn.getOutputStream();
		try {
			os.write(body);
		} finally {
			// Closing the stream ends the request body before the status is read.
			os.close();
		}
	}

	/**
	 * The body of a 200 reply, or null for any other status.
	 */
	private static byte[] readBytes(HttpURLConnection conn) throws Exception {
		// Any non-200 reply gives null without reading the error body, so callers see the same
		// null as for a network failure.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream is = conn.getInputStream();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			return baos.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * The body decoded with the charset the reply names, UTF-8 when it names none.
	 */
	private static String readString(HttpURLConnection conn) throws Exception {
		byte[] bs = readBytes(conn);
		if (bs == null) {
			return null;
		}
		String charset = "UTF-8";
		String type = conn.getContentType();
		if (type != null) {
			for (String part : type.split(";")) {
				part = part.trim();
				// Matched without regard to case. If several charset parts appear, the last one
				// wins.
				if (part.toLowerCase().startsWith("charset=")) {
					// "text/html; charset=\"gbk\"" gives gbk. An unknown name makes new String
					// throw, and the caller turns that into null.
					charset = part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return new String(bs, charset);
	}

	/**
	 * BaseActivity.onException posts its toast and the dismissal of the progress dialog to the UI
	 * thread itself, so it is called straight from the worker thread here. Other contexts (the
	 * background service) get no message.
	 */
	private static void onException(Context context, Exception e) {
		e.printStackTrace();
		// Only a BaseActivity context gets a message; any other context gets only the stack trace.
		if (context instanceof BaseActivity) {
			((BaseActivity) context).onException(e);
		}
	}
}
