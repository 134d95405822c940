package com.linecorp.lgcore.lan;

/**
 * Keys of the board data handed to LGCore.
 */
public enum LANBoardFieldNames {
    newCount, nextSeq, count, id, revision, registered, updated, newBadge, title, body, document;

    public String getCode() {
        return name();
    }
}
