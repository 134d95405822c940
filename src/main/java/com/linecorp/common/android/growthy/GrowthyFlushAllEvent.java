/*
 * Marker event; on it the online manager sends both queued event lists.
 */
package com.linecorp.common.android.growthy;

class GrowthyFlushAllEvent extends GrowthyEvent {
}
