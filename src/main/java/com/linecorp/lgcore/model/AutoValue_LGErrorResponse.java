/*
 * Immutable holder for the code and message that LGErrorResponse.create passes in; neither it nor
 * its base overrides equals, so two responses with equal fields still compare unequal.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGErrorResponse extends LGErrorResponse {

    private final int code;
    private final String message;

    AutoValue_LGErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override public int code() {
        return code;
    }

    @Override public String message() {
        return message;
    }

    @Override public String toString() {
        return "LGErrorResponse{"
                + "code=" + code
                + ", message=" + message
                + "}";
    }
}
