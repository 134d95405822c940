/*
 * Holds a user key, app id and Promotion.Phase and converts them to and from a flat JSON object
 * keyed userKey, appId and phase, so toJsonString output fed back to the String constructor
 * rebuilds the same values.
 */
package com.linecorp.pion.promotion.internal.model;

import com.linecorp.pion.promotion.Promotion;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Data
@Builder
public class Identifier implements Serializable {

    private static final String KEY_OF_USERKEY = "userKey";
    private static final String KEY_OF_APPID = "appId";
    private static final String KEY_OF_PHASE = "phase";
    private String userKey;
    private String appId;
    private Promotion.Phase phase;

    /**
     * Absent keys leave fields null, as does a null argument; malformed JSON is only logged. A
     * phase name that matches no Phase constant makes valueOf throw IllegalArgumentException,
     * which is not caught here.
     */
    public Identifier(String identifier) {

        if (identifier == null) return;

        try {
            JSONObject jsonObject = new JSONObject(identifier);
            if (jsonObject.has(KEY_OF_USERKEY))
                this.userKey = jsonObject.getString(KEY_OF_USERKEY);
            if (jsonObject.has(KEY_OF_APPID))
                this.appId = jsonObject.getString(KEY_OF_APPID);
            if (jsonObject.has(KEY_OF_PHASE)) {
                String targetPhase = jsonObject.getString(KEY_OF_PHASE);
                if (targetPhase != null) this.phase = Promotion.Phase.valueOf(targetPhase);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String toJsonString() {
        JSONObject jStringObject = new JSONObject();
        try {

            // org.json's put removes the key when the value is null, so null fields are left out
            // of the output.
            jStringObject.put(KEY_OF_USERKEY, userKey);
            jStringObject.put(KEY_OF_APPID, appId);
            if (phase != null) jStringObject.put(KEY_OF_PHASE, phase.name());

        } catch (JSONException e) {
            return "";
        }
        return jStringObject.toString();
    }
}
