/*
 * Holds the list of mids from LGGetProfilesRequestModel.create; the list reference is stored as
 * passed, so later changes the caller makes to it show through mids() and toString.
 */
package com.linecorp.lgcore.model;

import java.util.List;

final class AutoValue_LGGetProfilesRequestModel extends LGGetProfilesRequestModel {

    private final List<String> mids;

    AutoValue_LGGetProfilesRequestModel(List<String> mids) {
        this.mids = mids;
    }

    @Override public List<String> mids() {
        return mids;
    }

    @Override public String toString() {
        return "LGGetProfilesRequestModel{"
                + "mids=" + mids
                + "}";
    }
}
