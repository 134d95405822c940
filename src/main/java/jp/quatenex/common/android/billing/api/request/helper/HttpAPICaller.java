/*
 * Base for HTTP API calls. executeAPICall asks a subclass for a prepared HttpURLConnection, then
 * connect reads the response and records the outcome as a numeric status in an HttpAPICallResult.
 * Status 0 means a response code below 400, with the body in responseBody. Status 92 covers error
 * codes, connection-setup failures and reader-close failures. Status 91 means reading kept
 * throwing IOException after retries. The connection is disconnected once connect returns or setup
 * fails.
 */
package jp.quatenex.common.android.billing.api.request.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpUrlConnectionRequest;

/**
 * HttpURLConnection 연결을 통한 API 호출을 지원하는 API Caller
 */
public abstract class HttpAPICaller {

	public static BillingLog log = new  BillingLog("billing");
	
	private final int retryMax = 3;
	
	/**
	 * This is a per-instance retry counter, so concurrent calls on one caller share it. It is
	 * reset to zero in connect's finally block.
	 */
	private int retryCount = 0;
	
	private HttpAPICallResult connect(HttpURLConnection connection)  {
		BufferedReader bufferedReader = null;
		HttpAPICallResult result = new HttpAPICallResult();
		
		try {
			if(connection.getResponseCode() < 400) {
				StringBuilder sbBuilder = new StringBuilder();
				// Lines are joined without their separators, so a multi-line body arrives as a
				// single line.
				bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				String line;
				while ( (line = bufferedReader.readLine()) != null) {
				   sbBuilder.append(line);
				}
				result.status 			= 0;
				result.responseBody 	= sbBuilder.toString();
				log.info("Http Communication Success" + "\n" +
						"Data : " + result.responseBody);
			} else {
				result.status	= 92;
				log.warn("Http Communication Fail" + "\n" +
						"Http Status : " 	+ result.status + result.message);
	
			}
		} catch(IOException e) {
			if (retryCount < retryMax) {
				// 최대 retryMax 회까지 재시도
				retryCount++;
				// Retries by calling connect again on the same connection, up to retryMax more
				// times, before reporting 91.
				result = connect(connection);
			} else {
				log.error("Post Request Fail(connection process error)" , e);
				result.status	= 91;
				result.message 	= "IOException";
			}
		} finally {
			retryCount = 0;
			if(null != bufferedReader) {
				try {
					bufferedReader.close(); 
				} catch (IOException e) {
					log.error("Post Request Fail(closing buffered reader)" , e);
					// A close failure overrides an earlier success with status 92.
					result.status	= 92;
					result.message 	= "IOException";
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * 요청 정보로 연결을 생성하여 API 호출 수행
	 * @param requestInfo : Http 연결 정보
	 * @return API 호출 결과
	 */
	public HttpAPICallResult executeAPICall(HttpUrlConnectionRequest requestInfo) {
		
	    HttpUtil.checkApiDelay();
	    
		HttpAPICallResult result 		= new HttpAPICallResult();
		HttpURLConnection httpConnection 	= null;
		
		try {
			httpConnection 	= createHttpUrlConnection(requestInfo);
			result 			= connect(httpConnection);
		} catch(Exception e) {
			// 그외 예외 처리 
			log.error("executeAPICall HttpsUrlConnection Create Error" + requestInfo.toString(), e);
			// Exceptions from the subclass's connection setup, such as a failed body write, become
			// status 92 instead of propagating.
			result.status	= 92;
			result.message 	= "IOException"; 
		} finally {
			// 연결 종료
			if(null != httpConnection) {
				httpConnection.disconnect();
			}
		}
		return result;
	}
	
	public abstract HttpURLConnection createHttpUrlConnection(HttpUrlConnectionRequest requestInfo) throws Exception;
	
}
