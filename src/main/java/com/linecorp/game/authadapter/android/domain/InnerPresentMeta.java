/*
 * Mutable holder for one present metadata entry, listed in InnerResPresentMetaData: a content id,
 * a source type, a minimum duplicate interval in minutes, a validity string, and text and
 * sourceData of type T. No field has a default, so each reads null until its setter runs.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

@SuppressWarnings({
        "ConstantNamingConvention",
})
public class InnerPresentMeta<T>
{

    // *****************************************************************
    // * FIELDS
    // *****************************************************************

    private String contentId;
    private String sourceType;
    // A Double, so a whole value such as 30 comes back as 30.0.
    private Double duplicateMinimumIntervalMinutes;
    // Kept as a String rather than a boolean; no parsing happens here.
    private String valid;
    // text and sourceData share the single type parameter T, so both must be the same type for a
    // given instance.
    private T text;
    private T sourceData;

    // *****************************************************************
    // * GETTERS & SETTERS
    // *****************************************************************

    public String getContentId()
    {
        return this.contentId;
    }

    public void setContentId(String contentId)
    {
        this.contentId = contentId;
    }

    public String getSourceType()
    {
        return this.sourceType;
    }

    public void setSourceType(String sourceType)
    {
        this.sourceType = sourceType;
    }

    public Double getDuplicateMinimumIntervalMinutes()
    {
        return this.duplicateMinimumIntervalMinutes;
    }

    public void setDuplicateMinimumIntervalMinutes(Double duplicateMinimumIntervalMinutes)
    {
        this.duplicateMinimumIntervalMinutes = duplicateMinimumIntervalMinutes;
    }

    public String getValid()
    {
        return this.valid;
    }

    public void setValid(String valid)
    {
        this.valid = valid;
    }

    public T getText()
    {
        return this.text;
    }

    public void setText(T text)
    {
        this.text = text;
    }

    public T getSourceData()
    {
        return this.sourceData;
    }

    public void setSourceData(T sourceData)
    {
        this.sourceData = sourceData;
    }


    // *****************************************************************
    // * OVERRIDES
    // *****************************************************************

    @Override
    public String toString()
    {
        // Prints only InnerPresentMeta{}, without the type argument or any field.
        return MoreObjects.toStringHelper(this).toString();
    }
}
