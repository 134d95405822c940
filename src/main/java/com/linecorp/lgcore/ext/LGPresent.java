package com.linecorp.lgcore.ext;

import com.linecorp.game.commons.android.LGEnsure;
import dagger.Provides;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.gson.JsonElement;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.present.android.core.PresentCore;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.lgcore.Callback;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

public class LGPresent {

    final PresentCore core;

    LGPresent(PresentCore core) {
        this.core = core;
    }

    /**
     * Present send.
     *
     * @param txid             header transactionId.
     * @param commonDeviceUUID header commonDeviceUUID.
     * @param contentId        The contentId.
     * @param toUser           Receiver account ID.
     * @param callabck         The {@link Callback} to be called with the parsed response.
     * @return The parsed response.
     */
    public Optional<ParsedResponse<String>> send(final String txid,
                                                 final String commonDeviceUUID,
                                                 final String contentId,
                                                 final String toUser,
                                                 final Callback<ParsedResponse<String>> callabck) {

        LGEnsure.logParams(TAG, "send", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "contentId", contentId, "toUser", toUser, "on_resp", callabck);

        return Helper.bind_keep_parsedresponse(callabck, new Function<PredicateAndGameToken<ParsedResponse<String>>, Optional<ParsedResponse<String>>>() {
            @Override
            public Optional<ParsedResponse<String>> apply(PredicateAndGameToken<ParsedResponse<String>> p) {
                return core.sendPresent(txid, commonDeviceUUID, p.gameToken(), contentId, toUser, p.predicate());
            }
        });
    }

    /**
     * Receive present.
     *
     * @param txid             header transactionId.
     * @param commonDeviceUUID header commonDeviceUUID.
     * @param presentId        The presentId.
     * @param callabck         The {@link Callback} to be called with the parsed response.
     * @return The parsed response.
     */
    public Optional<ParsedResponse<String>> accept(final String txid,
                                                   final String commonDeviceUUID,
                                                   final String presentId,
                                                   final Callback<ParsedResponse<String>> callabck) {

        LGEnsure.logParams(TAG, "accept", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "presentId", presentId, "on_resp", callabck);

        return Helper.bind_keep_parsedresponse(callabck, new Function<PredicateAndGameToken<ParsedResponse<String>>, Optional<ParsedResponse<String>>>() {
            @Override
            public Optional<ParsedResponse<String>> apply(PredicateAndGameToken<ParsedResponse<String>> p) {
                return core.acceptPresent(txid, commonDeviceUUID, p.gameToken(), presentId, p.predicate());
            }
        });
    }

    /**
     * Get pending PendingCount.
     *
     * @param txid             header transactionId.
     * @param commonDeviceUUID header commonDeviceUUID.
     * @param callabck         The {@link Callback} to be called with the response data.
     * @return Return count of pending presents.
     */
    public Optional<PendingCount> count(final String txid,
                                        final String commonDeviceUUID,
                                        final Callback<PendingCount> callabck) {

        LGEnsure.logParams(TAG, "count", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "on_resp", callabck);

        return Helper.bind(callabck, new PendingCount(), new Function<PredicateAndGameToken<ParsedResponse<PendingCount>>, Optional<ParsedResponse<PendingCount>>>() {
            @Override
            public Optional<ParsedResponse<PendingCount>> apply(PredicateAndGameToken<ParsedResponse<PendingCount>> p) {
                return core.getPendingCount(txid, commonDeviceUUID, p.gameToken(), p.predicate());
            }
        });
    }

    /**
     * Get pending PendingList.
     *
     * @param txid             header transactionId.
     * @param commonDeviceUUID header commonDeviceUUID.
     * @param startIdx         1-based start index.
     * @param callabck         The {@link Callback} to be called with the response data.
     * @return Return list of pending presents.
     */
    public Optional<PendingList> list(final String txid,
                                      final String commonDeviceUUID,
                                      final int startIdx,
                                      final int count,
                                      final Callback<PendingList> callabck) {

        LGEnsure.logParams(TAG, "list", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "startIdx", startIdx, "count", count, "on_resp", callabck);

        return Helper.bind(callabck, new PendingList(), new Function<PredicateAndGameToken<ParsedResponse<PendingList>>, Optional<ParsedResponse<PendingList>>>() {
            @Override
            public Optional<ParsedResponse<PendingList>> apply(PredicateAndGameToken<ParsedResponse<PendingList>> p) {
                return core.getPendingList(txid, commonDeviceUUID, p.gameToken(), startIdx >= 1 ? startIdx - 1 : 0, count, p.predicate());
            }
        });

    }

    /**
     * Get presentMeta list.
     *
     * @param txid             header transactionId.
     * @param commonDeviceUUID header commonDeviceUUID.
     * @param callabck         The {@link Callback} to be called with the response data.
     * @return Return presentMeta list.
     */
    public Optional<List<PresentMeta<JsonElement>>> metadata(final String txid,
                                                             final String commonDeviceUUID,
                                                             final Callback<List<PresentMeta<JsonElement>>> callabck) {

        LGEnsure.logParams(TAG, "metadata", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "on_resp", callabck);

        return Helper.bind(callabck, new ArrayList<PresentMeta<JsonElement>>(0), new Function<PredicateAndGameToken<ParsedResponse<List<PresentMeta<JsonElement>>>>, Optional<ParsedResponse<List<PresentMeta<JsonElement>>>>>() {

            @Override
            public Optional<ParsedResponse<List<PresentMeta<JsonElement>>>> apply(PredicateAndGameToken<ParsedResponse<List<PresentMeta<JsonElement>>>> p) {
                return core.getPresentMetadata(txid, commonDeviceUUID, p.gameToken(), "@all", p.predicate());
            }
        });

    }

    private static final String TAG = LGPresent.class.getName();

    @dagger.Module(library = true, complete = false, injects = LGPresent.class)
    public static class Module {

        @Provides
        @Singleton
        LGPresent providesLGPresent(PresentCore core) {
            return new LGPresent(core);
        }

    }

}
