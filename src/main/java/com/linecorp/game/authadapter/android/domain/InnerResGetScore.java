/*
 * Response envelope carrying a list of InnerScore as its data, exposed through HasData; the status
 * fields come from InnerResBase.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;

import java.util.List;

public class InnerResGetScore extends InnerResBase implements HasData<List<InnerScore>>
{
    // *****************************************************************
    // * FIELDS
    // *****************************************************************

    private List<InnerScore> data;

    // *****************************************************************
    // * GETTERS & SETTERS
    // *****************************************************************

    @Override
    public List<InnerScore> getData()
    {
        // Null until setData runs; otherwise the same list object that was passed in.
        return this.data;
    }

    /**
     * Stores the reference, so the caller's later edits to the list are visible through getData.
     */
    public void setData(final List<InnerScore> innerScores)
    {
        this.data = innerScores;
    }

    // *****************************************************************
    // * OVERRIDES
    // *****************************************************************

    @Override
    public String toString()
    {
        // Prints only InnerResGetScore{}, hiding the scores.
        return MoreObjects.toStringHelper(this).toString();
    }
}
