/*
 * Holds the transaction id, numeric status code and status message that every server answer
 * carries.
 */
package com.linecorp.game.network.android.http.domain;

/**
 * <p>The fields that every server answer carries.</p>
 */
public class ResBase {
    private String txid;
    /**
     * This is a primitive long, so a status code that was never set reads as 0, not null.
     */
    private long statusCode;
    private String statusMessage;

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public long getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(long statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
