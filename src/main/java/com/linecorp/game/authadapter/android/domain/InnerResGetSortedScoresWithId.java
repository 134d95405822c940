/*
 * Response envelope carrying a list of InnerScoreWithId as data through HasData, with status
 * fields from InnerResBase.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;

import java.util.List;

public class InnerResGetSortedScoresWithId extends InnerResBase implements HasData<List<InnerScoreWithId>>
{

    // *****************************************************************
    // * FIELDS
    // *****************************************************************
    private List<InnerScoreWithId> data;

    // *****************************************************************
    // * GETTERS & SETTERS
    // *****************************************************************

    @Override
    public List<InnerScoreWithId> getData()
    {
        // Null until setData runs.
        return this.data;
    }

    /**
     * Stores the list as given; nothing here sorts or checks it, so getData returns entries in the
     * order received.
     */
    public void setData(final List<InnerScoreWithId> data)
    {
        this.data = data;
    }

    // *****************************************************************
    // * OVERRIDES
    // *****************************************************************

    @Override
    public String toString()
    {
        // Prints only the class name with empty braces.
        return MoreObjects.toStringHelper(this).toString();
    }

}
