package jp.quatenex.common.android.billing.api.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	private static final int TIMEOUT_MILLIS = 30 * 1000;

	/** API 호출 전 지연 (테스트 용 훅). 설정된 지연이 없으므로 바로 돌아갑니다. */
	public static void checkApiDelay() {
	}

	/** 주어진 URL 그대로 연결을 엽니다 (scheme 변경 없음). */
	public static HttpURLConnection getHttpUrlConnection(String url, String method, String contentType) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Content-Type", contentType);
		connection.setDoInput(true);
		connection.setDoOutput("POST".equals(method));
		connection.setUseCaches(false);
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		return connection;
	}
}
