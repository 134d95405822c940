/*
 * Response extending ResBase whose HasData payload is a list of ScoreWithId entries, each pairing
 * a score with a mid.
 */
package com.linecorp.game.ranking.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import java.util.List;

public class ResGetSortedScoresWithId extends ResBase implements HasData<List<ScoreWithId>> {

    private List<ScoreWithId> data;

    public ResGetSortedScoresWithId() {
    }

    @Override
    public List<ScoreWithId> getData() {
        return data;
    }

    public void setData(final List<ScoreWithId> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // No fields are added to the helper, so the text is just the simple class name followed by
        // empty braces.
        return MoreObjects.toStringHelper(this)
                .toString();
    }
}
