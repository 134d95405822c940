package com.linecorp.lgcore.model;

import java.util.Map;

/**
 * Reads the package-private parts of an aggregate request for the SDK's own classes.
 */
public class InternalAggregateRequestHelper {
    private InternalAggregateRequestHelper() {
    }

    public static String txid(LGAggregateRequest request) {
        return request.txid;
    }

    public static Map<String, Object> getInternalMap(LGAggregateRequest request) {
        return request.merge_req_map;
    }
}
