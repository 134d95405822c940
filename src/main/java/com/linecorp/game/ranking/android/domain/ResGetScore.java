package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import java.util.List;

/**
 * The answer of a get score request: the user's scores, one per factor.
 */
public class ResGetScore extends ResBase implements HasData<List<Score>> {
    private List<Score> data;

    @Override
    public List<Score> getData() {
        return data;
    }
}
