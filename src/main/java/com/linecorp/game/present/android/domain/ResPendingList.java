/*
 * Response wrapper that pairs ResBase with a PendingList payload, reachable through
 * HasData.getData.
 */
package com.linecorp.game.present.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

public class ResPendingList extends ResBase implements HasData<PendingList> {
	private PendingList data;

	@Override
	public PendingList getData() {
		// Returns null until setData has been called.
		return data;
	}

	public void setData(PendingList data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// The output carries no field values, only the class name.
		return MoreObjects.toStringHelper(this).toString();
	}
	
}
