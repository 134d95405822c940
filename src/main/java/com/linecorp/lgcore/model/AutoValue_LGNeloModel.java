/*
 * Holds five log fields: an Integer logLevel and strings for errorCode, message, location and
 * stabilityValue. LGNeloModel.typeToken names this class, so a reader of that type builds this
 * one, and every field may be null because the constructor stores values unchecked.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGNeloModel extends LGNeloModel {

    /**
     * Being boxed, a missing level stays null rather than turning into 0.
     */
    private final Integer logLevel;
    private final String errorCode;
    private final String message;
    private final String location;
    private final String stabilityValue;

    AutoValue_LGNeloModel(Integer logLevel, String errorCode, String message, String location, String stabilityValue) {
        this.logLevel = logLevel;
        this.errorCode = errorCode;
        this.message = message;
        this.location = location;
        this.stabilityValue = stabilityValue;
    }

    @Override public Integer logLevel() {
        return logLevel;
    }

    @Override public String errorCode() {
        return errorCode;
    }

    @Override public String message() {
        return message;
    }

    @Override public String location() {
        return location;
    }

    @Override public String stabilityValue() {
        return stabilityValue;
    }

    @Override public String toString() {
        // Prints the fields in constructor order; a null message appears as message=null.
        return "LGNeloModel{"
                + "logLevel=" + logLevel
                + ", errorCode=" + errorCode
                + ", message=" + message
                + ", location=" + location
                + ", stabilityValue=" + stabilityValue
                + "}";
    }
}
