/*
 * Marker event; the online manager then sends its queued custom events.
 */
package com.linecorp.common.android.growthy;

class GrowthyFlushCustomEvent extends GrowthyEvent {
}
