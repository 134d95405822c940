/*
 * Marker event; the online manager then sends its queued sequential events.
 */
package com.linecorp.common.android.growthy;

class GrowthyFlushSequentialEvent extends GrowthyEvent {
}
