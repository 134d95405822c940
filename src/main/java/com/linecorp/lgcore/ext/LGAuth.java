package com.linecorp.lgcore.ext;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.domain.VerifyData;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import dagger.Provides;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.model.InternalAggregateRequestHelper;
import com.linecorp.lgcore.model.LGAggregateRequest;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

public class LGAuth {

    final AuthAdapterCore core;

    public AuthAdapterCore getCore() {
        return core;
    }

    @Inject LGAuth(AuthAdapterCore core) {
        this.core = core;
    }

    /**
     * Request merge data for the given input map.
     * <p/>
     * If a callback function is specified, it is executed with the response data.
     *
     * @param result  callback define with handle response data from LG game ALL API.
     *
     * @return The response data, or absent if there is none.
     *
     * @deprecated Use {@link #runMergeRequest} instead.
     */

    @Deprecated
    public Optional<Map<String, Object>> getMergeData(final String txid, final String commonDeviceUUID, final Map<String, Object> inMap, final Callback<Map<String, Object>> result) {

        LGEnsure.logParams(TAG, "getMergeData", "txid", txid, "inMap", inMap, "on_resp", result);

        return Helper.bind_no_gametoken(result, new Function<Predicate<ParsedResponse<Map<String, Object>>>, Optional<ParsedResponse<Map<String, Object>>>>() {
            @Override
            public Optional<ParsedResponse<Map<String, Object>>> apply(Predicate<ParsedResponse<Map<String, Object>>> p) {

                return core.getMergeData(txid,commonDeviceUUID, inMap, p);
            }
        });
    }

    /**
     * Verify access token and certificate is valid.
     * <p/>
     * If a callback function is specified, it is executed with the response data.
     *
     * @param result Callback define with handle response data from LG game ALL API.
     *
     * @return The verify data, or absent if there is none.
     *
     * @deprecated Use {@link #runMergeRequest} instead.
     */
    @Deprecated
    public Optional<VerifyData> verify(final String commonDeviceUUID, final Callback<VerifyData> result) {
        LGEnsure.logParams(TAG, "verify", "on_resp", result);

        return Helper.bind_no_gametoken(result, new Function<Predicate<ParsedResponse<VerifyData>>, Optional<ParsedResponse<VerifyData>>>() {
            @Override
            public Optional<ParsedResponse<VerifyData>> apply(Predicate<ParsedResponse<VerifyData>> p) {
                return core.verify(commonDeviceUUID, p);
            }
        });
    }


    /**
     * Merge aggregate data to each LG game ALL API.
     * <p/>
     * If a callback function is specified, it is executed with the response data.
     *
     * @param result  callback define with handle response data from LG game ALL API.
     * @return Return map hold API type as key and Json API data as value.
     */

    public Optional<Map<String, Object>> runMergeRequest(final String txid, final String commonDeviceUUID, final LGAggregateRequest req, final Callback<Map<String, Object>> result) {
        LGEnsure.logParams(TAG, "run(aggregateInfo)", "txid", txid, "on_resp", result);

        return Helper.bind_no_gametoken(result, new Function<Predicate<ParsedResponse<Map<String, Object>>>, Optional<ParsedResponse<Map<String, Object>>>>() {
            @Override
            public Optional<ParsedResponse<Map<String, Object>>> apply(Predicate<ParsedResponse<Map<String, Object>>> p) {
                try {
                    return core.getMergeData(txid, commonDeviceUUID, InternalAggregateRequestHelper.getInternalMap(req), p);
                } catch (Exception e) {
                    Log.e(TAG, "Auth subsystem not initialized yet!: e:" + e);
                }
                return Optional.absent();
            }
        });
    }

    private static final String TAG = LGAuth.class.getName();

    @dagger.Module(library = true, complete = false, injects = LGAuth.class)
    public static class Module {

        @Provides @Singleton LGAuth providesLGAuth(AuthAdapterCore core) {
            return new LGAuth(core);
        }

    }

}
