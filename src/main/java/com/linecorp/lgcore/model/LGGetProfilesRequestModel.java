/*
 * A request for the profiles of a list of mids; create wraps the list as given, and typeToken
 * names the same implementing class.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;
import java.util.List;

public abstract class LGGetProfilesRequestModel {

    public abstract List<String> mids();

    public static LGGetProfilesRequestModel create(List<String> mids) {
        return new AutoValue_LGGetProfilesRequestModel(mids);
    }

    public static Type typeToken() {
        return AutoValue_LGGetProfilesRequestModel.class;
    }
}
