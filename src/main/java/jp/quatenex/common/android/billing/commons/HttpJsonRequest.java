/*
 * Builds an HTTP POST request whose body is a JSON object. The constructor sets the target URL,
 * the object and an application/json content type, and createRequestBodyData turns the object into
 * bytes with toString and getBytesFromString.
 */
package jp.quatenex.common.android.billing.commons;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class HttpJsonRequest extends HttpPostRequest {
	// params
	private JSONObject jsonObjectParam;
	
	public HttpJsonRequest(String targetUrl, JSONObject jsonParam) {
		this.targetUrl = targetUrl;
		this.jsonObjectParam = jsonParam;
		this.contentType = "application/json";
	}
	
	public JSONObject getJsonObjectParam() {
		return jsonObjectParam;
	}
	public void setJsonObjectParam(JSONObject jsonObjectParam) {
		this.jsonObjectParam = jsonObjectParam;
	}

	@Override
	public byte[] createRequestBodyData() throws UnsupportedEncodingException {
		// jsonObjectParam must be non-null here and in toString, so set it through the constructor
		// or the setter before the body is built.
		return getBytesFromString(jsonObjectParam.toString());
	}

	@Override
	public String toString() {
		return "HttpJsonRequest{jsonObjectParam=" + jsonObjectParam.toString() + ", targetUrl='" + targetUrl
				+ "', contentType='" + contentType + "'}";
	}
}
