package com.linecorp.lgcore.util.httpclient;

import com.linecorp.game.commons.android.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * LGCore HttpClient.
 * 本サービスからHTTP通信する際に使用するクラス.
 *
 */
public class HttpClient {
	private static final String TAG = HttpClient.class.getName();
	
	/** HTTPSの場合、trueを設定. */
	public final static boolean MODE_HTTPS = true;
	/** HTTPの場合、falseを設定. */
	public final static boolean MODE_HTTP = false;
	
	/** 
	 * HTTPClient実装クラス.
	 */
	private static IHttpClientImpl httpClientImpl = null;
	
	/** コネクションタイムアウト値（ミリ秒） */
	protected static int connectionTOMillis = 10000;
	/** レスポンスデータの読み込み完了待ち時のタイムアウト（ミリ秒） */
    protected static int readTOMillis = 10000;
    

	/**
	 * コネクションタイムアウト値を設定する(ミリ秒).
	 * @param timeout(ミリ秒) 初期値は10000(ミリ秒)
	 */
	public static void setConnectionTimeout(int timeout) {
		connectionTOMillis = timeout;
	}
	
	/**
	 * レスポンスデータの読み込み完了待ち時のタイムアウト値を設定する(ミリ秒).
	 * @param timeout(ミリ秒) 初期値は10000(ミリ秒)
	 */
	public static void setReadTimeout(int timeout) {
		readTOMillis = timeout;
	}
	
    /** 
     * HttpClientImplクラスのオブジェクトを取得する.
     * @return HttpClientImplオブジェクト
     */
    private static IHttpClientImpl getHttpClientImpl() {
    	if(httpClientImpl == null){
    		httpClientImpl = new HttpClientImplHttpUrlConnection();
    	}
		return httpClientImpl;
    }
    
    /**
     * POSTリクエストの送信.
     * <pre>
     * isHttpsReq = MODE_HTTPSの場合はHTTPSに、MODE_HTTPの場合はHTTPになるよう、reqUrlを補正する。
     * 
     * reqUrl
     * <b>[MODE_HTTPSの場合]</b>
     * http://host:88/path     =>https://host:88/path
     * http://host/path        =>https://host/path
     * http://path             =>https://path
     * https://host:88/path    =>https://host:88/path
     * https://host/path       =>https://host/path
     * https://path            =>https://path
     * host:88/path            =>https://host:88/path
     * host/path               =>https://host/path
     * path                    =>https://path
     * 
     * https://host:11000/path =>https://host/path（「:11000」は削除）
     * 
     * <b>[MODE_HTTPの場合]</b>
     * http://host:88/path     =>http://host:88/path
     * http://host/path        =>http://host/path
     * http://path             =>http://path
     * https://host:88/path    =>https://host:88/path
     * https://host/path       =>https://host/path
     * https://path            =>https://path
     * host:88/path            =>http://host:88/path
     * host/path               =>http://host/path
     * path                    =>http://path
     * </pre>
     * @param isHttpsReq HTTPSリクエストの場合true/HTTPリクエストの場合false
     * @param reqUrl リクエスト先のURL
     * @param param パラメータ {key=value, ...}
     * @param prop プロパティ {key=value, ...}
     * @param requestBody リクエストBODY
     * @param callback レスポンスコールバック
     */
	public static void aSyncPost(
    	boolean isHttpsReq,
    	String reqUrl,
    	Map<String, String> param,
    	Map<String, String> prop,
    	String requestBody,
        Response callback) {

        IHttpClientImpl httpImpl = getHttpClientImpl();
        Log.d(TAG, "HTTP URL : " + reqUrl);
        try{
        	httpImpl.send("POST", isHttpsReq, reqUrl, param, prop, requestBody, callback, connectionTOMillis, readTOMillis);
        } catch(Exception e) {
        	Log.e(TAG, "aSyncPost " + e.getLocalizedMessage(), e);
        	if (callback != null) {
            	callback.onResponse(null, 600, e);
            }
        }
    }
    
    /**
     * GETリクエストの送信.
     * <pre>
     * isHttpsReq = MODE_HTTPSの場合はHTTPSに、MODE_HTTPの場合はHTTPになるよう、reqUrlを補正する。
     * 
     * reqUrl
     * <b>[MODE_HTTPSの場合]</b>
     * http://host:88/path     =>https://host:88/path
     * http://host/path        =>https://host/path
     * http://path             =>https://path
     * https://host:88/path    =>https://host:88/path
     * https://host/path       =>https://host/path
     * https://path            =>https://path
     * host:88/path            =>https://host:88/path
     * host/path               =>https://host/path
     * path                    =>https://path
     * 
     * https://host:11000/path =>https://host/path（「:11000」は削除）
     * 
     * <b>[MODE_HTTPの場合]</b>
     * http://host:88/path     =>http://host:88/path
     * http://host/path        =>http://host/path
     * http://path             =>http://path
     * https://host:88/path    =>https://host:88/path
     * https://host/path       =>https://host/path
     * https://path            =>https://path
     * host:88/path            =>http://host:88/path
     * host/path               =>http://host/path
     * path                    =>http://path
     * </pre>
     * @param isHttpsReq HTTPSリクエストの場合true/HTTPリクエストの場合false
     * @param reqUrl リクエスト先のURL
     * @param param パラメータ {key=value, ...}
     * @param prop プロパティ {key=value, ...}
     * @param callback レスポンスコールバック
     */
    public static void aSyncGet(
    	boolean isHttpsReq,
    	String reqUrl,
    	Map<String, String> param,
    	Map<String, String> prop,
        Response callback) {
    	
        IHttpClientImpl httpImpl = getHttpClientImpl();
        Log.d(TAG, "HTTP URL : " + reqUrl);
        try{
        	httpImpl.send("GET", isHttpsReq, reqUrl, param, prop, null, callback, connectionTOMillis, readTOMillis);
        } catch(Exception e) {
        	Log.e(TAG, "aSyncGet " + e.getLocalizedMessage(), e);
        	if (callback != null) {
            	callback.onResponse(null, 600, e);
            }
        }
    }
    
    /**
     * Mapパラメータを"name=value&name=value"形式文字列に変換する.
     * @param map Mapパラメータ
     * @return "name=value&name=value"形式文字列（値はURLエンコード済み）
     */
    public static String mapToPostString(Map<String, String> map) {
    	StringBuilder sb = new StringBuilder("");

    	boolean isInitializeKey = true;
    	for(Map.Entry<String, String> entrySet : map.entrySet()) {
    		if (isInitializeKey){
    			isInitializeKey = false;
    		} else {
    			sb.append("&");
    		}
    		sb.append(entrySet.getKey());
    		sb.append("=");
    		try{
    			sb.append(URLEncoder.encode(entrySet.getValue(), "UTF-8"));
    		}catch (UnsupportedEncodingException e){
    			e.printStackTrace();
    		}
    	}
    	return sb.toString();
    }
    
    /**
     * HTTP通信のレスポンスコールバックインターフェース.
     */
    public static interface Response{
    	/**
    	 * レスポンスデータを受け取るメソッド.
    	 * @param content 受信したコンテンツ(レスポンスデータをストリームとして返している).
    	 * @param status 受信したステータスコード.
    	 * @param exception 受信した例外情報.
    	 */
    	public void onResponse(InputStream content, int status, Exception exception);
    }
    
}
