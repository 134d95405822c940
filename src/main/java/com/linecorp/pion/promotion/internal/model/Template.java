/*
 * Model of a promotion template that can be built from a JSON object string or carried between
 * Android components as a Parcelable. The JSON constructor fills every field, and the parcel
 * constructor and writeToParcel move the same fields in a matching order. CREATOR is the entry
 * Android uses to rebuild instances from a parcel.
 */
package com.linecorp.pion.promotion.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Template implements Parcelable {
    private String promotionId;
    private String channel;
    private boolean allowCache;
    private String type;
    private String defaultLanguage;
    private String frameJson;
    private String frameType;

    /**
     * Only promotionId is required: getString throws JSONException when it is missing. optString
     * gives an empty string and optBoolean gives false for absent keys, so those fields are never
     * null here.
     */
    public Template(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        this.promotionId = jsonObject.getString("promotionId");
        this.channel = jsonObject.optString("channel");
        this.allowCache = jsonObject.optBoolean("allowCache");
        this.type = jsonObject.optString("type");
        this.defaultLanguage = jsonObject.optString("defaultLanguage");
        // The JSON key is "frame", not "frameJson".
        this.frameJson = jsonObject.optString("frame");
        this.frameType = jsonObject.optString("frameType");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with frameJson before
     * defaultLanguage. Changing the order on one side only would put values into the wrong fields.
     */
    private Template(Parcel in) {
        this.promotionId = in.readString();
        this.channel = in.readString();
        // allowCache travels as one byte, and any non-zero value reads back as true.
        this.allowCache = in.readByte() != 0x00;
        this.type = in.readString();
        this.frameJson = in.readString();
        this.defaultLanguage = in.readString();
        this.frameType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.promotionId);
        dest.writeString(this.channel);
        dest.writeByte((byte) (allowCache ? 0x01 : 0x00));
        dest.writeString(this.type);
        dest.writeString(this.frameJson);
        dest.writeString(this.defaultLanguage);
        dest.writeString(this.frameType);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Template> CREATOR = new Parcelable.Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
}
