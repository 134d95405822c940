/*
 * Common envelope of the response types: a transaction id, a numeric status code and a status
 * message, extended by the response classes here that add a data field. The static error factory
 * builds a failure envelope for a given txid.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

@SuppressWarnings({
        "TypeMayBeWeakened",
})
public class InnerResBase
{
    // *****************************************************************
    // * METHOD
    // *****************************************************************

    public static InnerResBase error(final String txid)
    {
        // Fills txid from the argument, status code 99999 and message "internal error"; a null
        // txid is stored as is.
        final InnerResBase innerResBase = new InnerResBase();
        innerResBase.setTxid(txid);
        innerResBase.setStatusCode(99999D);
        innerResBase.setStatusMessage("internal error");
        return innerResBase;
    }


    // *****************************************************************
    // * FIELDS
    // *****************************************************************

    private String txid;
    // statusCode starts at 0 while txid and statusMessage start null, so a fresh object reads
    // status 0.0.
    private Double statusCode = 0D;
    private String statusMessage;

    // *****************************************************************
    // * GETTERS & SETTERS
    // *****************************************************************


    public String getTxid()
    {
        return this.txid;
    }

    public void setTxid(String txid)
    {
        this.txid = txid;
    }

    public Double getStatusCode()
    {
        return this.statusCode;
    }

    public void setStatusCode(Double statusCode)
    {
        this.statusCode = statusCode;
    }

    public String getStatusMessage()
    {
        return this.statusMessage;
    }

    public void setStatusMessage(String statusMessage)
    {
        this.statusMessage = statusMessage;
    }

    // *****************************************************************
    // * OVERRIDES
    // *****************************************************************

    @Override
    public String toString()
    {
        // toStringHelper(this) takes the runtime class name, so a subclass prints, for example,
        // InnerResGetScore{} with no fields.
        return MoreObjects.toStringHelper(this).toString();
    }
}
