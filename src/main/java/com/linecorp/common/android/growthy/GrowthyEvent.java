package com.linecorp.common.android.growthy;

/**
 * What the Growthy API posts on the context's event bus; the online manager subscribes to each kind.
 */
class GrowthyEvent {

    /** The kinds of log, each with its own collector path. */
    enum Type {
        START, HEARTBEAT, PLAYTIME, RETURNTIME, ADTRACK, PROFILE, PURCHASE, EVENT, SEQUENCE
    }

    /** when the event was made, in ms */
    protected final long timestamp = System.currentTimeMillis();
}
