package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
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
        return this.data;
    }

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
        return Objects.toStringHelper(this).toString();
    }
}
