/*
 * Performs one HTTP request on the thread that runs it. run normalizes the URL scheme, appends
 * query parameters, configures an HttpURLConnection from the constructor's fields, sends the
 * optional body, and obtains the response or error stream, unzipping gzip content. It always ends
 * by invoking the callback once with the stream, a status code and any exception, then
 * disconnects.
 */
package com.linecorp.lgcore.util.httpclient;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGCoreErrorCode;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread {
	private final static String TAG = HttpClientThreadHttpUrlConnection.class.getName();
	private final SSLSocketFactory sslSocketFactory;
	
	public HttpClientThreadHttpUrlConnection(
			String reqMethod, boolean httpsFlg, String reqUrl,
			Map<String, String> param, Map<String, String> prop,
			String requestBody, HttpClient.Response callback, int connectionTimerMillis,
			int readTimerMillis, SSLSocketFactory sslSocketFactory) {
		this.reqMethod = reqMethod ;
		this.isHttps = httpsFlg ;
		this.reqUrl = reqUrl ;
		this.param = param ;
		this.prop = prop ;
		this.requestBody = requestBody ;
		// A null callback is replaced by a no-op, so the finally block in run can call onResponse
		// without a null check.
		this.callback = callback != null ? callback : new HttpClient.Response() {
			public void onResponse(InputStream content, int status, Exception exception) {}
		};
		this.sslSocketFactory = sslSocketFactory;
		
		this.connectionTimerMillis = connectionTimerMillis;
		this.readTimerMillis = readTimerMillis;
	}
	
	@Override
	public void run() {
		
		HttpURLConnection connection = null;
		InputStream data = null;
		
		// Integer.MIN_VALUE marks that no status has been read yet; the IOException handler uses
		// it to tell a failure before any response from one after a response.
		int resCode = Integer.MIN_VALUE;
		Exception exception = null;
		try {
			String reqUrl = this.reqUrl;
			String sendUrl = "";
	        Log.i(TAG, "reqUrl:" + reqUrl);
	        // A null URL leaves sendUrl empty, so constructing the URL below throws and the
	        // request is reported as an internal error.
	        if (reqUrl == null){
		    	Log.e(TAG, "request url is null!");
	        } else {
	        	if(isHttps) {
		       		if (!reqUrl.startsWith("https")){
		       			if (reqUrl.startsWith("http://")){
		       				reqUrl = "https://" + reqUrl.substring(7);
		       			}else{
		       				reqUrl = "https://" + reqUrl;
		       			}
		       		}
			       	if (reqUrl.contains(":11000")){
			       		// https://xx.xx.xx.xx:11000/を「:11000」を取り除きhttps://xx.xx.xx.xx/にする
			       		sendUrl = reqUrl.replace(":11000", "");
			       	} else {
			       		sendUrl = reqUrl;
			       	}
			   	} else {
		       		if (!reqUrl.startsWith("http")){
		       			if (reqUrl.startsWith("https://")){
		       				sendUrl = "http://" + reqUrl.substring(8);
			       		} else {
			       			sendUrl = "http://" + reqUrl;
			       		}
		       		} else {
		       			sendUrl = reqUrl;
		       		}
			   	}
	        	Log.i(TAG, "sendUrl:" + sendUrl);
	        }
	        
	        // パラメータがURLに設定されている場合に付加する
			String url;
			StringBuffer buf = new StringBuffer();
			Map<String, String> param = this.param;
	        // The first key adds sendUrl and "?", and later keys add "&", so {a=1, b=2} yields
	        // "sendUrl?a=1&b=2" in the map's iteration order.
	        if (!param.isEmpty()) {
	        	for (String key : param.keySet()) {
	        		if (buf.length() != 0) {
	        			buf.append("&");
	        		} else {
	        			buf.append(sendUrl + "?");
	        		}
	        		buf.append(key + "=");
	        		
	        		// 値はURLエンコードせずそのまま付加する
	           		buf.append(param.get(key));
	        	}
	        	url = buf.toString();
	        } else {
	        	url = sendUrl;
	        }
	        
	        URL obtainedUrl;
	        try {
	            obtainedUrl = new URL(url);
	        } catch (MalformedURLException e1) {
	            Log.e(TAG, "url: ", e1);
	            throw e1;
	        }
					
	        connection = (HttpURLConnection) obtainedUrl.openConnection();
	        // A custom socket factory applies only to HTTPS connections; otherwise the default is
	        // used.
	        if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
	        	((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
	        }
	        connection.setUseCaches(false);
	        
	        connection.setRequestMethod(reqMethod);
	        
	        connection.setConnectTimeout(connectionTimerMillis);
	        connection.setReadTimeout(readTimerMillis);
	        
	        // Output must be enabled before connect so that the body written after it is sent.
	        if (requestBody != null) {
	        	connection.setDoOutput(true);
	        }
	        
	        Map<String, String> prop = this.prop;
	        if (prop != null){
	        	for (String key : prop.keySet()) {
	        		connection.setRequestProperty(key, prop.get(key));
		       	}
	        }
	        
	        connection.setDoInput(true);
	        
	        Log.d(TAG, "URL " + connection.getURL().toString());
	        Log.d(TAG, "UseCaches " + connection.getUseCaches());
	        Log.d(TAG, "RequestMethod " + connection.getRequestMethod());
	        Log.d(TAG, "RequestBody " + requestBody);
		    Log.d(TAG, "ConnectTimeout " + connection.getConnectTimeout());
		    Log.d(TAG, "DoOutput " + connection.getDoOutput());
		    Log.d(TAG, "RequestProperties.size() " + connection.getRequestProperties().size());
		    Log.d(TAG, "RequestProperties : " + connection.getRequestProperties());
	        
	        connection.connect();
		    if (requestBody != null) {
		    	OutputStream os = new BufferedOutputStream(connection.getOutputStream());
		        os.write(requestBody.getBytes());
		        os.flush();
			}
		    
	        try {
	        	Log.d(TAG, "check start. ");
	            // Reading the status waits for the response; getInputStream then throws for error
	            // statuses, which leads to the error-stream path below.
	            resCode = connection.getResponseCode();
	            Log.d(TAG, "check resCode : " + resCode);
	            
	            data = connection.getInputStream();
	        	
				Log.d(TAG, "check data : " + data);
			    // ContentEncodingでgzip圧縮を指定している場合のみ、Dataを処理。
			    if(connection.getContentEncoding() != null
			    	&& connection.getContentEncoding().equalsIgnoreCase("gzip")
			    ){
			    	// Responseのgzip解凍
			    	data = new GZIPInputStream(data);
			    }
			    
				Log.d(TAG, "check GZIP data : " + data);
	        } catch (IOException e) {
	        	// 読み込みに失敗した場合はエラーストリームを返す
	            if (e.getMessage() != null && e.getMessage().contains("authentication challenge")) {
	            	resCode = HttpURLConnection.HTTP_UNAUTHORIZED;
	            }
	            // No status was read, so the failure came before any response; rethrowing sends it
	            // to the outer handler.
	            if (resCode == Integer.MIN_VALUE) {
	            	throw e;
	            }
               	Log.e(TAG, " catch. IOException e:" + e.toString());
                if (data != null) {
                    data.close();
                }
	            // With a status known, the server's error body is returned instead; it may be
	            // null, and it is unzipped when gzip-encoded.
	            data = connection.getErrorStream();
	            if (data != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
	            	data = new GZIPInputStream(data);
	            }
	        }
		} catch (Exception e) {
			// Any failure, including a rethrown IOException, replaces the status with the internal
			// error code.
			resCode = LGCoreErrorCode.LGCORE_ERROR_INTERNAL.getCode();
			exception = e;
			Log.e(TAG, "exception:" + e.toString());
		} finally {
			Log.d(TAG, "before call onResponse : " + resCode);
			// The callback runs before disconnect, so it must finish reading the stream inside
			// onResponse, and data may be null.
			callback.onResponse(data, resCode, exception);
			if (connection != null){
				connection.disconnect();
				Log.d(TAG, "disconnected ");
			}
			Log.d(TAG, "end call onResponse : " + resCode);
		}
	}
}
