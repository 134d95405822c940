/*
 * Pairs a Long id with an Integer readConfirmType for LGLanReadConfirmModel, whose typeToken names
 * this class; both are boxed and may be null, and two ids must be compared with equals, since ==
 * only matches within the small cached Long range.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGLanReadConfirmModel extends LGLanReadConfirmModel {

    private final Long id;
    private final Integer readConfirmType;

    AutoValue_LGLanReadConfirmModel(Long id, Integer readConfirmType) {
        this.id = id;
        this.readConfirmType = readConfirmType;
    }

    @Override public Long id() {
        return id;
    }

    @Override public Integer readConfirmType() {
        return readConfirmType;
    }

    @Override public String toString() {
        return "LGLanReadConfirmModel{"
                + "id=" + id
                + ", readConfirmType=" + readConfirmType
                + "}";
    }
}
