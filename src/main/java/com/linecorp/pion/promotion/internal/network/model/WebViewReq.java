/*
 * Carries a web view request's data (trigger, promotion, device, locale, app and template fields)
 * and lets Android pass it between components as a Parcel. writeToParcel writes each field in a
 * fixed order, and the private Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package com.linecorp.pion.promotion.internal.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@AllArgsConstructor
@Builder
@ToString
public class WebViewReq implements Parcelable{

    @Getter private String trigger;
    @Getter private String promotionId;
    @Getter private String advertisingId;
    @Getter private String language;
    @Getter private String osType;
    @Getter private String country;
    @Getter private Long screenWidth;
    @Getter private Long screenHeight;
    @Getter private String appId;
    @Getter private String userKey;
    @Getter private String appVersion;
    @Getter private String templateId;
    @Getter private Float scale;

    /**
     * Reads must match writeToParcel in order and type; adding, removing or swapping a field on
     * one side only shifts every later value.
     */
    private WebViewReq(Parcel in) {
        trigger = in.readString();
        promotionId = in.readString();
        advertisingId = in.readString();
        language = in.readString();
        osType = in.readString();
        country = in.readString();
        screenWidth = in.readLong();
        screenHeight = in.readLong();
        appId = in.readString();
        userKey = in.readString();
        appVersion = in.readString();
        templateId = in.readString();
        scale = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trigger);
        dest.writeString(promotionId);
        dest.writeString(advertisingId);
        dest.writeString(language);
        dest.writeString(osType);
        dest.writeString(country);
        // The Long and Float fields are unboxed on write, so screenWidth, screenHeight and scale
        // must be non-null before parceling.
        dest.writeLong(screenWidth);
        dest.writeLong(screenHeight);
        dest.writeString(appId);
        dest.writeString(userKey);
        dest.writeString(appVersion);
        dest.writeString(templateId);
        dest.writeFloat(scale);
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this to rebuild single instances and to allocate typed arrays.
     */
    public static final Creator<WebViewReq> CREATOR = new Creator<WebViewReq>() {
        public WebViewReq createFromParcel(Parcel in) {
            return new WebViewReq(in);
        }

        public WebViewReq[] newArray(int size) {
            return new WebViewReq[size];
        }
    };
}
