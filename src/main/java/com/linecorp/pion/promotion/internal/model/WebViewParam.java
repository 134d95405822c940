/*
 * Bundles every parameter needed to open a promotion web view and can travel between Android
 * components as a Parcelable or be flattened into a Bundle. writeToParcel and the protected parcel
 * constructor must read and write fields in the same order. toBundle copies only the fields that
 * are not null, so a missing key in the Bundle means that field was null.
 */
package com.linecorp.pion.promotion.internal.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.linecorp.pion.promotion.internal.network.model.WebViewReq;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class WebViewParam implements Parcelable {
    private final WebViewReq webViewReq;
    private final String placement;
    private final String promotionId;
    private final String frameJson;
    private final String frameType;
    private final String templateType;
    private final String defaultLanguage;
    private final String orientation;
    private final String phase;
    private final String language;
    private final Boolean isDerived;

    /**
     * Mirrors the write order in writeToParcel field by field. The nested request is read with its
     * own class loader so its Parcelable creator can be found.
     */
    protected WebViewParam(Parcel in) {
        webViewReq = in.readParcelable(WebViewReq.class.getClassLoader());
        placement = in.readString();
        promotionId = in.readString();
        frameJson = in.readString();
        frameType = in.readString();
        templateType = in.readString();
        defaultLanguage = in.readString();
        orientation = in.readString();
        phase = in.readString();
        language = in.readString();
        // isDerived is stored as a string so that three states survive the parcel: null stays
        // null, while "true" or "false" are parsed back. Boolean.parseBoolean yields true only for
        // "true", ignoring case.
        String isDerivedBoolean = in.readString();
        isDerived = isDerivedBoolean != null ? Boolean.parseBoolean(isDerivedBoolean) : null;
    }

    /**
     * Bundle keys do not always match field names: placement is stored under "trigger". Null
     * fields are skipped, not stored as null.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The request is wrapped in its own Bundle under "webviewRequestBundle", with the
        // Parcelable itself under "webviewRequest".
        if (this.webViewReq != null) {
            Bundle webViewRequestBundle = new Bundle();
            webViewRequestBundle.putParcelable("webviewRequest", this.webViewReq);
            bundle.putBundle("webviewRequestBundle", webViewRequestBundle);
        }

        if (this.placement != null) {
            bundle.putString("trigger", this.placement);
        }

        if (this.promotionId != null) {
            bundle.putString("promotionId", this.promotionId);
        }

        if (this.frameJson != null) {
            bundle.putString("frameJson", this.frameJson);
        }

        if (this.frameType != null) {
            bundle.putString("frameType", this.frameType);
        }

        if (this.templateType != null) {
            bundle.putString("templateType", this.templateType);
        }

        if (this.defaultLanguage != null) {
            bundle.putString("defaultLanguage", this.defaultLanguage);
        }

        if (this.orientation != null) {
            bundle.putString("orientation", this.orientation);
        }

        if (this.phase != null) {
            bundle.putString("phase", this.phase);
        }

        if (this.language != null) {
            bundle.putString("language", this.language);
        }

        if (this.isDerived != null) {
            bundle.putBoolean("isDerived", this.isDerived);
        }

        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.webViewReq, 0);
        dest.writeString(this.placement);
        dest.writeString(this.promotionId);
        dest.writeString(this.frameJson);
        dest.writeString(this.frameType);
        dest.writeString(this.templateType);
        dest.writeString(this.defaultLanguage);
        dest.writeString(this.orientation);
        dest.writeString(this.phase);
        dest.writeString(this.language);
        // Writes null when isDerived is null so the reader can restore the unset state instead of
        // false.
        dest.writeString(this.isDerived != null ? Boolean.toString(this.isDerived) : null);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<WebViewParam> CREATOR = new Parcelable.Creator<WebViewParam>() {
        @Override
        public WebViewParam createFromParcel(Parcel in) {
            return new WebViewParam(in);
        }

        @Override
        public WebViewParam[] newArray(int size) {
            return new WebViewParam[size];
        }
    };
}
