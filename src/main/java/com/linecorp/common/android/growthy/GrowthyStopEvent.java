/*
 * Marker event; the online manager flushes the queues, sends the play time and suspends the
 * heartbeat.
 */
package com.linecorp.common.android.growthy;

class GrowthyStopEvent extends GrowthyEvent {
}
