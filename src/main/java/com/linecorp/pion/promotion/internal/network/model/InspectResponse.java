/*
 * Parses inspect-response JSON text: the "app" object becomes a ConfigMsg and each entry of the
 * "promotions" array becomes a Template. Lombok @Data adds accessors and value methods.
 */
package com.linecorp.pion.promotion.internal.network.model;

import com.linecorp.pion.promotion.internal.model.Template;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.Data;

@Data
public class InspectResponse {
    public List<Template> templateList;
    /**
     * app 시트의 값들
     */
    public ConfigMsg configMsg;

    public InspectResponse(String inspectRes) throws JSONException {
        JSONObject json = new JSONObject(inspectRes);
        // Unlike the optional reads in ConfigMsg, a missing "app" or "promotions" throws
        // JSONException here.
        JSONObject config = json.getJSONObject("app");
        JSONArray jsonArray = json.getJSONArray("promotions");

        templateList = new ArrayList<Template>();
        configMsg = new ConfigMsg(config);

        for (int i = 0; i < jsonArray.length(); i++) {
            // Each array element is read as a string and handed to the Template constructor.
            Template template = new Template(jsonArray.getString(i));
            templateList.add(template);
        }
    }
}
