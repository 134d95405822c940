/*
 * Opens an HttpURLConnection for a request and writes its body, leaving the response for
 * HttpAPICaller.connect to read. Every failure is logged and rethrown, and executeAPICall turns it
 * into status 92.
 */
package jp.quatenex.common.android.billing.api.request.helper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.commons.HttpPostRequest;
import jp.quatenex.common.android.billing.commons.HttpUrlConnectionRequest;

public class HttpPostAPICaller extends HttpAPICaller {

	@Override
	public HttpURLConnection createHttpUrlConnection(HttpUrlConnectionRequest requestInfo) throws Exception {
		HttpURLConnection httpConnection = null;
		
		try {
			httpConnection = HttpUtil.getHttpUrlConnection(requestInfo.getTargetUrl(), 
								requestInfo.getHttpMethod(), requestInfo.getContentType());
		} catch (IOException e) {
			log.error("HttpsUrlConnection Create Error" + requestInfo.toString(), e);
			throw e;
		}
		
		BufferedOutputStream bufferedStream = null;
		try {
			// The request must be an HttpPostRequest; otherwise the cast fails, is logged as a
			// warning and is rethrown.
			byte[] bytePostData = ((HttpPostRequest)requestInfo).createRequestBodyData();
			bufferedStream = new BufferedOutputStream(httpConnection.getOutputStream());
			bufferedStream.write(bytePostData);
		} catch(ClassCastException e) {
			log.warn("HttpPostRequest Create Fail", e);
			throw e;
		} catch (IOException e) {
			log.error("Post Request Fail(writing output stream)", e);
			throw e;
		} finally {
			if(null != bufferedStream) {
				try {
					bufferedStream.close();
				} catch (IOException e) {
					log.error("Post Request Fail(closing output stream)", e);
					// An exception thrown here replaces any exception already propagating from the
					// write.
					throw e;
				}
			}
		}
		
		// The returned connection has its body sent and its output stream closed.
		return httpConnection;
	}
}
