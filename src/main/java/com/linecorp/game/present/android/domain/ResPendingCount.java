/*
 * Response wrapper that adds a PendingCount payload to the fields of ResBase and exposes it
 * through HasData.getData.
 */
package com.linecorp.game.present.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

public class ResPendingCount extends ResBase implements HasData<PendingCount> {
	private PendingCount data;

	@Override
	public PendingCount getData() {
		return data;
	}

	public void setData(PendingCount data) {
		this.data = data;
	}

    @Override
    public String toString() {
        // Prints only ResPendingCount{}, since no fields are added to the helper.
        return MoreObjects.toStringHelper(this).toString();
    }
}
