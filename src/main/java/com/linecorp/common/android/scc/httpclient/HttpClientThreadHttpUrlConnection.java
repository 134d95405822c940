/*
 * Runnable that performs one request with HttpURLConnection. It builds the URL string, configures
 * the connection, writes any body, and reads the status and the response or error stream,
 * unwrapping gzip when needed. Once the offline check has passed, the finally block calls the
 * callback once with the stream, status and exception, then disconnects. The status is 6000 when
 * offline, 6001 on any exception, and otherwise the server's status.
 */
package com.linecorp.common.android.scc.httpclient;

import com.linecorp.common.android.scc.util.Log;
import com.linecorp.common.android.scc.util.SCCReachability;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClientThreadHttpUrlConnection extends
		AbstractHttpClientThread {

	private static final String TAG = HttpClientThreadHttpUrlConnection.class
			.getName();

	private SSLSocketFactory customizedSocketFactory;

	public HttpClientThreadHttpUrlConnection(String reqMethod,
			boolean isHttps, String reqUrl, Map<String, String> param,
			Map<String, String> prop, String requestBody, HttpClient.Response callback,
			int connectionTimerMillis, int readTimerMillis,
			SSLSocketFactory customizedSocketFactory) {
		this.reqMethod = reqMethod;
		this.isHttps = isHttps;
		this.reqUrl = reqUrl;
		this.param = param;
		this.prop = prop;
		this.requestBody = requestBody;
		// A null callback is replaced with a no-op, so the finally block can call it without null
		// checks.
		this.callback = callback != null ? callback : new HttpClient.Response() {
			public void onResponse(InputStream content, int status, Exception exception) {}
		};
		this.connectionTimerMillis = connectionTimerMillis;
		this.readTimerMillis = readTimerMillis;
		this.customizedSocketFactory = customizedSocketFactory;
	}

	@Override
	public void run() {

		if (!SCCReachability.isNetworkConnected()) {
			Log.e(TAG, "Netework is off-line");
			callback.onResponse(null, 6000,
					null);
			return;
		}

		// Integer.MIN_VALUE marks that no status code has been read yet.
		int statusCode = Integer.MIN_VALUE;

		HttpURLConnection con = null;
		InputStream istream = null;
		Exception ce = null;
		try {
			StringBuffer urlparams = new StringBuffer();
			if (param != null) {
				for (String key : param.keySet()) {
					// The first parameter adds reqUrl and "?", and later ones add "&". Keys are
					// raw and values are UTF-8 encoded. For example, reqUrl "host/p" with {a: "1
					// 2", b: "x"} gives "host/p?a=1+2&b=x".
					if (urlparams.length() != 0) {
						urlparams.append("&");
					} else {
						urlparams.append(reqUrl + "?");
					}
					urlparams.append(key + "=");
					urlparams.append(URLEncoder.encode(param.get(key), "UTF-8"));
				}
			} else {
				urlparams.append(reqUrl);
			}

			if (isHttps) {
				if (!reqUrl.startsWith("https")) {
					urlparams.insert(0, "://");
					urlparams.insert(0, "https");
				}
			} else {
				if (!reqUrl.startsWith("http")) {
					urlparams.insert(0, "://");
					urlparams.insert(0, "http");
				}
			}

			URL url = new URL(urlparams.toString());

			// Get the connection object.
			con = (HttpURLConnection) url.openConnection();
			// The custom factory is applied only when one is given and the connection is HTTPS.
			if (customizedSocketFactory != null
					&& con instanceof HttpsURLConnection) {
				((HttpsURLConnection) con)
						.setSSLSocketFactory(customizedSocketFactory);
			}

			con.setUseCaches(false);
			con.setRequestMethod(reqMethod);
			con.setConnectTimeout(connectionTimerMillis);
			con.setReadTimeout(readTimerMillis);

			// Output must be enabled before connect so that getOutputStream can be used for the
			// body.
			if (requestBody != null) {
				con.setDoOutput(true);
			}

			if (prop != null) {
				for (String key : prop.keySet()) {
					con.setRequestProperty(key, prop.get(key));
				}
			}

			con.setDoInput(true);

			Log.d(TAG, "URL " + con.getURL().toString());
			Log.d(TAG, "UseCaches " + con.getUseCaches());
			Log.d(TAG, "RequestMethod " + con.getRequestMethod());
			Log.d(TAG, "RequestBody " + requestBody);
			Log.d(TAG, "ConnectTimeout " + con.getConnectTimeout());
			Log.d(TAG, "DoOutput " + con.getDoOutput());
			Log.d(TAG, "RequestProperties.size() "
					+ con.getRequestProperties().size());
			Log.d(TAG, "RequestProperties : " + con.getRequestProperties());

			con.connect();

			if (requestBody != null) {
				BufferedOutputStream bout = new BufferedOutputStream(
						con.getOutputStream());
				// getBytes uses the platform default charset for the body.
				bout.write(requestBody.getBytes());
				bout.flush();
			}
			try {
				// The status is read before the input stream. getInputStream throws for error
				// responses, and this way the code is still known in the catch.
				statusCode = con.getResponseCode();
				istream = con.getInputStream();
				if (con.getContentEncoding() != null) {
					if (con.getContentEncoding().equalsIgnoreCase("gzip")) {
						istream = new GZIPInputStream(istream);
					}
				}
			} catch (IOException ex) {
				// A message mentioning an authentication challenge is taken as 401. If no status
				// was obtained at all, the exception is rethrown and becomes 6001.
				if (ex.getMessage() != null
						&& ex.getMessage().contains("authentication challenge")) {
					statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;
				}
				if (statusCode == Integer.MIN_VALUE) {
					throw ex;
				}
				Log.e(TAG, " catch. IOException e:" + ex.toString());
				if (istream != null) {
					istream.close();
				}
				// For error responses the error stream is delivered instead, unwrapped when the
				// encoding is gzip.
				istream = con.getErrorStream();
				if (istream != null
						&& "gzip".equalsIgnoreCase(con.getContentEncoding())) {
					istream = new GZIPInputStream(istream);
				}
			}

		} catch (Exception e) {
			// Any exception sets the status to 6001, overriding a code read earlier.
			statusCode = 6001;
			Log.e(TAG, "exception:" + e.toString());
			ce = e;
		} finally {
			// The callback must read the stream before returning, because disconnect follows
			// immediately.
			callback.onResponse(istream, statusCode, ce);
			if (con != null) {
				con.disconnect();
			}
		}
	}

}
