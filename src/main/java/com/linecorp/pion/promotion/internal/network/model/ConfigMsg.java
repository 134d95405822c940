/*
 * Holds the app-level settings read from a JSON object or JSON text. Both constructors take
 * "orientation" and, when it is a JSON object, "errors", which JsonHelper turns into a map. Lombok
 * @Data generates accessors, equals, hashCode and toString.
 */
package com.linecorp.pion.promotion.internal.network.model;

import com.linecorp.pion.promotion.internal.model.PromotionTrigger;
import com.linecorp.pion.promotion.internal.util.JsonHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.Data;

@Data
public class ConfigMsg {
    private String orientation;
    private Map<String, PromotionTrigger> triggers;
    private Map<String, String> errors;

    public ConfigMsg(JSONObject config){
        // optString yields an empty string when the key is absent.
        orientation = config.optString("orientation");
        // errors stays null when "errors" is missing or is not an object.
        if( config.optJSONObject("errors") != null ){
            errors = JsonHelper.toMap(config.optJSONObject("errors"));
        }
    }

    public ConfigMsg(String config) throws JSONException {
        JSONObject configJson = new JSONObject(config);
        orientation = configJson.optString("orientation");
        if( configJson.optJSONObject("errors") != null ){
            errors = JsonHelper.toMap(configJson.optJSONObject("errors"));
        }
    }
}
