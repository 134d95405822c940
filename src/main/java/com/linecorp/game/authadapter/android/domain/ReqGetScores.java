package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.ReqBase;

/**
 * ScoreGet処理のリクエストのデータモデルです。
 */
public class ReqGetScores extends ReqBase {

	/* リクエストパラメータ */
	private FactorWithToken param;

	/**
	 * @return the param
	 */
	public FactorWithToken getParam() {
		return param;
	}

	/**
	 * @param param
	 *            the param to set
	 */
	public void setParam(final FactorWithToken param) {
		this.param = param;
	}

	/* toStringメソッド */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).toString();
	}
}
