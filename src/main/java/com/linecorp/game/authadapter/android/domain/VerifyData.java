package com.linecorp.game.authadapter.android.domain;

/**
 * The answer of a verify request: the game token.
 */
public class VerifyData {
    private String gameToken;

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }
}
