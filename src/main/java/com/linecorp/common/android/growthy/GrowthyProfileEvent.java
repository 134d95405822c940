/*
 * Carries a profile JSON object and its changed flag to the online manager, which sends both as
 * they are.
 */
package com.linecorp.common.android.growthy;

import org.json.JSONObject;

class GrowthyProfileEvent extends GrowthyEvent {
    private final JSONObject mProfile;
    private final boolean mChanged;

    GrowthyProfileEvent(JSONObject profile, boolean changed) {
        mProfile = profile;
        mChanged = changed;
    }

    JSONObject getProfile() {
        return mProfile;
    }

    boolean isChanged() {
        return mChanged;
    }
}
