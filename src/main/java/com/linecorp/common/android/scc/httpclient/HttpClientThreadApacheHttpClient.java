/*
 * Runnable that carries out one request through a prepared HttpClientWrap. It builds the URL with
 * Uri.Builder and sends a GET or POST. It reports the result to the callback as status 6000 when
 * offline, -1 when sending fails or no status line comes back, or the server's status code
 * otherwise. After a request has been attempted, it shuts down the client's connection manager.
 */
package com.linecorp.common.android.scc.httpclient;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.common.android.scc.httpclient.apachehttpclientwrap.HttpClientWrap;
import com.linecorp.common.android.scc.util.SCCReachability;

import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class HttpClientThreadApacheHttpClient extends AbstractHttpClientThread {

	private HttpClientWrap mHttpClientWrap;

	public HttpClientThreadApacheHttpClient(final String reqMethod,
			final boolean isHttps, final String reqUrl,
			final Map<String, String> param, final Map<String, String> prop,
			final String requestBody, final HttpClient.Response callback,
			final HttpClientWrap httpClientWrap) {
		this.reqMethod = reqMethod;
		this.isHttps = isHttps;
		this.reqUrl = reqUrl;
		this.param = param;
		this.prop = prop;
		this.requestBody = requestBody;
		// A null callback is replaced with a no-op, so run can call it without null checks.
		this.callback = callback != null ? callback : new HttpClient.Response() {
			public void onResponse(InputStream content, int status, Exception exception) {}
		};
		this.mHttpClientWrap = httpClientWrap;
	}

	@Override
	public void run() {
		HttpResponse res = null;

		// The offline check happens before any URL is built or the client is used.
		if (!SCCReachability.isNetworkConnected()) {
			callback.onResponse(null, 6000, null);
			return;
		}
		HttpClientWrap client = this.mHttpClientWrap;

		Uri.Builder builder = new Uri.Builder();
		if (isHttps) {
			builder.scheme("https");
			if (reqUrl.startsWith("https://")) {
				builder.encodedAuthority(reqUrl.substring("https://".length()));
			} else {
				// Text without the matching prefix is used whole as the authority.
				builder.encodedAuthority(reqUrl);
			}
		} else {
			builder.scheme("http");
			if (reqUrl.startsWith("http://")) {
				builder.encodedAuthority(reqUrl.substring("http://".length()));
			} else {
				builder.encodedAuthority(reqUrl);
			}
		}

		if (param != null) {
			for (String key : param.keySet()) {
				// appendQueryParameter encodes both the key and the value.
				builder.appendQueryParameter(key, param.get(key));
			}
		}

		try {
			HttpUriRequest uriReq = null;

			// GET is used only when there is no body and the method is not POST. For example,
			// method "GET" with body "x" is sent as a POST.
			if (requestBody == null && !"POST".equalsIgnoreCase(reqMethod)) {
				uriReq = new HttpGet(builder.build().toString());
			} else {
				HttpPost httpReq = new HttpPost(builder.build().toString());
				if (requestBody != null) {
					httpReq.setEntity(new StringEntity(requestBody, "UTF-8"));
				}
				uriReq = httpReq;

			}
			// Both gzip and deflate are advertised, but only gzip bodies are unwrapped below.
			uriReq.setHeader("Accept-Encoding", "gzip, deflate");
			if (prop != null) {
				for (String key : prop.keySet()) {
					uriReq.setHeader(key, prop.get(key));
				}
			}

			res = client.execute(uriReq);

		} catch (Exception e) {
			// An ordinary exception is reported as -1 with the exception, and the connection
			// manager is shut down before returning.
			callback.onResponse(null, -1, e);
			// Will release the connection.
			client.getConnectionManager().shutdown();
			return;
		} catch (Throwable e) {
			// Any other throwable is reported as -1 with no exception, and after shutdown it is
			// rethrown to the executor.
			callback.onResponse(null, -1, null);
			// Will release the connection.
			client.getConnectionManager().shutdown();
			throw e;
		}

		// A missing response or status line is reported as -1.
		if (res == null || res.getStatusLine() == null) {
			callback.onResponse(null, -1, null);
		} else if (res.getEntity() == null) {
			callback.onResponse(null, res.getStatusLine().getStatusCode(),
					null);
		} else {

			try {
				if (isGZipHttpResponse(res) == true) {
					// The stream can only be read while the callback runs, because the connection
					// manager is shut down right after it returns.
					callback.onResponse(new GZIPInputStream(res.getEntity()
							.getContent()), res.getStatusLine()
							.getStatusCode(), null);
				} else {
					callback.onResponse(res.getEntity().getContent(), res
							.getStatusLine().getStatusCode(), null);
				}
			} catch (Exception e) {
				// If the content cannot be opened, the callback gets the status code together with
				// the exception.
				callback.onResponse(null, res.getStatusLine()
						.getStatusCode(), e);
			}

		}

		// Will release the connection.
		client.getConnectionManager().shutdown();
	}

	/**
	 * This is for checking whether the HTTP response is GZIP format or not.
	 */
	private boolean isGZipHttpResponse(HttpResponse res) {

		// Get encoding from HTTP response.
		Header contentEncoding = res.getEntity().getContentEncoding();

		// If contentEncoding is null, this HTTPResponse is not GZIP.
		if (contentEncoding == null) {
			return false;
		}

		// If contentEncoding is not empty, checking the contentEncoding include
		// "gzip".
		String contentEncodingStr = contentEncoding.getValue();
		// This is a substring test, so an encoding such as "x-gzip" also counts as gzip.
		if (!TextUtils.isEmpty(contentEncodingStr)) {

			if (contentEncodingStr.contains("gzip")) {
				return true;
			}
		}

		return false;
	}
}
