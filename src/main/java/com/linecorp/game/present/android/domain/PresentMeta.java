/*
 * Describes one present metadata entry. It holds string fields for content id, source type and
 * validity, a duplicate interval in minutes, and text and source data whose shared type T is
 * chosen by the caller.
 */
package com.linecorp.game.present.android.domain;

import com.google.common.base.MoreObjects;

public class PresentMeta<T> {
    private String contentId;
    private String sourceType;
    /**
     * This field is boxed, so it stays null until the setter runs, and the getter can then return
     * null.
     */
    private Long duplicateMinimumIntervalMinutes;
    private String valid;
    private T text;
    private T sourceData;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Long getDuplicateMinimumIntervalMinutes() {
        return duplicateMinimumIntervalMinutes;
    }

    /**
     * The parameter is a primitive, so null cannot be set here; the value is autoboxed into the
     * Long field.
     */
    public void setDuplicateMinimumIntervalMinutes(long duplicateMinimumIntervalMinutes) {
        this.duplicateMinimumIntervalMinutes = duplicateMinimumIntervalMinutes;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public T getText() {
        return text;
    }

    public void setText(T text) {
        this.text = text;
    }

    public T getSourceData() {
        return sourceData;
    }

    public void setSourceData(T sourceData) {
        this.sourceData = sourceData;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }
}
