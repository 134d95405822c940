package com.linecorp.game.network.android.http;

import com.linecorp.game.cache.android.CacheDecisionCallback;
import com.linecorp.game.network.android.http.domain.Response;

/**
 * A CacheDecisionCallback fixed to Response, so listeners receive Response objects without
 * repeating the type argument.
 */
public interface ResultListener extends CacheDecisionCallback<Response> {}
