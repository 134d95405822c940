/*
 * Marker event; the online manager sends the return time and starts the heartbeat.
 */
package com.linecorp.common.android.growthy;

class GrowthyStartEvent extends GrowthyEvent {
}
