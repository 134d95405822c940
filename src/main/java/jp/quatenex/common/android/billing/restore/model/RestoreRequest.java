package jp.quatenex.common.android.billing.restore.model;

import java.util.Locale;

import jp.quatenex.common.android.billing.PG;

/**
 * restore 요청.
 */
public class RestoreRequest {
	public PG pg;
	public boolean progress;
	public Locale locale;
	public String returnParam = "";
	/** 영수증을 보낼 restore confirm API 의 URL */
	public String restoreConfirmUrl;
}
