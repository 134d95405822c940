/*
 * Hands request functions a response predicate, plus the saved game token where one is needed, so
 * that each parsed response is passed to a caller's callback and also returned. getGameToken loads
 * the saved LGAuth through the application and yields its game token, or absent if loading throws
 * or the token is null. Each bind variant builds a predicate that runs the empty
 * calledOnEveryParsedResponse hook, forwards data to the callback and returns false, then applies
 * the supplied function and unwraps its result. When no token is found, bind and
 * bind_keep_parsedresponse return absent without calling the function.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.commons.android.Log;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.util.LGResourceUtil;

class Helper {

    private static final String TAG = "lgcore.ext.Helper";


    /**
     * The parameter TAG hides the class field, so these log lines carry the caller's tag.
     * Returning in the catch block keeps the null auth from being dereferenced.
     */
    public static Optional<String> getGameToken(String TAG) {
        LGAuth auth = null;
        try {
            auth = LGResourceUtil.getApplication().load(LGAuth.class);
        } catch (Exception e) {
            Log.e(TAG, "LGAuth not saved.", e);
            return Optional.absent();
        }

        String gameToken = auth.getCore().getGameToken();
        if (gameToken == null) {
            Log.e(TAG, "gameToken null.");
            return Optional.absent();
        }
        return Optional.of(gameToken);
    }

    /**
     * The callback may be null, in which case the predicate only logs. The value returned is the
     * data of whatever ParsedResponse the function returns, or absent when the function returns
     * absent.
     */
    static <V> Optional<V> bind(final Callback<V> on_resp, final V emptyValue, final Function<PredicateAndGameToken<ParsedResponse<V>>, Optional<ParsedResponse<V>>> function) {
        Optional<String> gameToken = Helper.getGameToken(TAG);
        if (!gameToken.isPresent()) {
            return Optional.absent();
        }
        Optional<ParsedResponse<V>> result = function.apply(PredicateAndGameToken.create(
                new Predicate<ParsedResponse<V>>() {
                    @Override
                    public boolean apply(ParsedResponse<V> p) {
                        calledOnEveryParsedResponse(p);
                        Log.d(TAG, "on_resp:" + on_resp);
                        Log.d(TAG, "p.data():" + p.data());
                        // Example: data() of Optional.of(x) calls on_resp with x, while
                        // Optional.absent() falls through to the next branch and calls it with
                        // emptyValue, so the callback fires for a response with or without data.
                        if (on_resp != null && p.data().isPresent()) {
                            Log.d(TAG, "-------call callback!!!");
                            on_resp.call(p.data().get());
                        } else if (on_resp != null && p.data() != null) {
                            Log.d(TAG, "-------call callback with empty value!!!");
                            on_resp.call(emptyValue);
                        }
                        Log.d(TAG, "-------ended call callback!!!");
                        // The predicate returns false whatever the callback did.
                        return false;
                    }
                },
                gameToken.get()));
        if (result.isPresent()) {
            Log.d(TAG, "-------return get data(from return value):" + result.get());
            return result.get().data();
        } else {
            Log.d(TAG, "-------return option absent(from return value).");
            return Optional.absent();
        }
    }

    /**
     * Unlike bind, no token is looked up and the function receives the bare predicate. The
     * callback fires only when data is present, so an absent response produces no call and there
     * is no empty value to substitute.
     */
    static <V> Optional<V> bind_no_gametoken(final Callback<V> on_resp, final Function<Predicate<ParsedResponse<V>>, Optional<ParsedResponse<V>>> function) {
        Optional<ParsedResponse<V>> result = function.apply(new Predicate<ParsedResponse<V>>() {
            @Override
            public boolean apply(ParsedResponse<V> p) {
                calledOnEveryParsedResponse(p);
                if (on_resp != null && p.data().isPresent()) {
                    Log.i(TAG, "[Callback(mergeApi)] on_resp:" + on_resp + ", p.data():" + p.data());
                    Log.d(TAG, "-------call callback!!!");
                    on_resp.call(p.data().get());
                } else {
                    Log.d(TAG, "-------return response data(p.data()) is empty(Optional.absent())!!!");
                }
                return false;
            }
        });
        // The HTTP and status codes are only logged; the caller gets just the data.
        if (result.isPresent()) {
            Log.d(TAG, "[(mergeApi)]. check return httpCode:" + result.get().httpCode() +".");
            Log.i(TAG, "[(mergeApi)]. check return statusCode:" + result.get().statusCode() + ", statusMsg:" + result.get().statusMessage());
            return result.get().data();
        } else {
            Log.i(TAG, "[(mergeApi) no ParsedResponse value!!]. absent.");
            return Optional.absent();
        }
    }

    /**
     * The callback receives the whole ParsedResponse, status fields included, and is called with
     * no null check, so on_resp must not be null here. The function's result is returned unchanged
     * rather than unwrapped.
     */
    static <V> Optional<ParsedResponse<V>> bind_keep_parsedresponse(final Callback<ParsedResponse<V>> on_resp, final Function<PredicateAndGameToken<ParsedResponse<V>>, Optional<ParsedResponse<V>>> function) {

        Optional<String> gameToken = Helper.getGameToken(TAG);
        if (!gameToken.isPresent()) {
            return Optional.absent();
        }

        Optional<ParsedResponse<V>> result = function.apply(PredicateAndGameToken.create(
                new Predicate<ParsedResponse<V>>() {
                    @Override
                    public boolean apply(ParsedResponse<V> p) {
                        calledOnEveryParsedResponse(p);
                        Log.d(TAG, "-------call callback!!!");
                        on_resp.call(p);
                        return false;
                    }
                },
                gameToken.get()));
        return result;
    }

    /**
     * Called on every ParsedResponse return.
     *
     * @param p The ParsedResponse.
     */
    private static final <V> void calledOnEveryParsedResponse(ParsedResponse<V> p){

    }
}
