/*
 * Response envelope carrying a list of InnerPresentMeta<T>, where T is the type of each entry's
 * text and sourceData; HasData exposes the list and InnerResBase supplies the status fields.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;

import java.util.List;

public class InnerResPresentMetaData<T> extends InnerResBase implements HasData<List<InnerPresentMeta<T>>>
{

    // *****************************************************************
    // * FIELDS
    // *****************************************************************

    private List<InnerPresentMeta<T>> data = null;

    // *****************************************************************
    // * GETTERS & SETTERS
    // *****************************************************************


    @Override
    public List<InnerPresentMeta<T>> getData()
    {
        // Null until setData runs, as the field is explicitly initialized to null.
        return this.data;
    }

    /**
     * Keeps the list reference as passed; entries added to it later appear through getData.
     */
    public void setData(final List<InnerPresentMeta<T>> data)
    {
        this.data = data;
    }


    // *****************************************************************
    // * OVERRIDES
    // *****************************************************************

    @Override
    public String toString()
    {
        // Prints only InnerResPresentMetaData{}; the generic argument does not appear.
        return MoreObjects.toStringHelper(this).toString();
    }
}
