package com.linecorp.game.present.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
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
        return Objects.toStringHelper(this).toString();
    }
}
