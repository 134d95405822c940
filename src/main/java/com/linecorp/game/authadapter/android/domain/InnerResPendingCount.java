/*
 * Response envelope whose data is a single InnerPendingCount rather than a list, exposed through
 * HasData, with status fields from InnerResBase.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;

public class InnerResPendingCount extends InnerResBase implements HasData<InnerPendingCount>
{

    // *****************************************************************
    // * FIELDS
    // *****************************************************************

    private InnerPendingCount data;

    // *****************************************************************
    // * GETTERS & SETTERS
    // *****************************************************************

    @Override
    public InnerPendingCount getData()
    {
        // Null until setData runs, even though the InnerPendingCount fields themselves default to
        // 0.
        return this.data;
    }

    public void setData(final InnerPendingCount value)
    {
        // Stores the reference, so later setUser or setAdmin calls on it show through getData.
        this.data = value;
    }

    // *****************************************************************
    // * OVERRIDES
    // *****************************************************************

    @Override
    public String toString()
    {
        // Prints only InnerResPendingCount{}.
        return MoreObjects.toStringHelper(this).toString();
    }
}
