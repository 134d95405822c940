/*
 * Carries a verify response's payload as a VerifyData on top of the ResBase fields, and exposes it
 * through HasData so callers can read the payload without knowing this concrete type.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

/**
 * Verify処理のレスポンスのデータモデルです。
 */
public class ResGetVerify extends ResBase implements HasData<VerifyData> {

	/* レスポンスパラメータ データ　*/
	protected VerifyData data;

	/**
	 * @return the data
	 */
	@Override
	public VerifyData getData() {
		// Returns null until setData has been called.
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(final VerifyData data) {
		this.data = data;
	}

	/* toStringメソッド */
	@Override
	public String toString() {
		// No fields are added to the helper, so the output names only the class and shows neither
		// data nor inherited fields.
		return MoreObjects.toStringHelper(this).toString();
	}
}
