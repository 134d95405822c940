/*
 * Response wrapper whose payload is a list of PresentMeta entries, with T fixing the type of each
 * entry's text and source data.
 */
package com.linecorp.game.present.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import java.util.List;

public class ResPresentMetaData<T> extends ResBase implements HasData<List<PresentMeta<T>>> {
	private List<PresentMeta<T>> data;

	@Override
	public List<PresentMeta<T>> getData() {
		return data;
	}

	public void setData(List<PresentMeta<T>> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Prints only the class name; the data list is not included.
		return MoreObjects.toStringHelper(this).toString();
	}

}
