/*
 * Holds a placement, a promotion id and an optional hide flag as an immutable value that Android
 * can pass between components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package com.linecorp.pion.promotion.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@Builder
@AllArgsConstructor
public class WebViewResult implements Parcelable {
    String placement;
    String promotionId;
    Boolean isHide;

    /**
     * Reads the fields back in the order they were written. The hide flag travels as a string so
     * that null survives the round trip: "true" gives TRUE, and null stays null.
     */
    protected WebViewResult(Parcel in) {
        placement = in.readString();
        promotionId = in.readString();
        String hide = in.readString();
        isHide = (hide != null ? Boolean.parseBoolean(hide) : null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(placement);
        dest.writeString(promotionId);
        dest.writeString(isHide != null ? Boolean.toString(isHide) : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebViewResult> CREATOR = new Creator<WebViewResult>() {
        @Override
        public WebViewResult createFromParcel(Parcel in) {
            return new WebViewResult(in);
        }

        @Override
        public WebViewResult[] newArray(int size) {
            return new WebViewResult[size];
        }
    };
}
