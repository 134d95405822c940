/*
 * Empty marker event; the online manager logs the current user when it arrives.
 */
package com.linecorp.common.android.growthy;

class GrowthyDidUserChangeEvent extends GrowthyEvent {
}
