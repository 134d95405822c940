/*
 * Converts between org.json objects and plain Java values: flattening an object to string pairs,
 * reading an optional integer, and serializing a promotion status's news-index entries into an
 * object under the key newsIndex.
 */
package com.linecorp.pion.promotion.internal.util;

import com.linecorp.pion.promotion.data.NewsIndexStatus;
import com.linecorp.pion.promotion.data.PromotionStatus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    public static Map<String, String> toMap(JSONObject jsonobj)
    {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = jsonobj.keys();
        while(keys.hasNext()){
            String key = keys.next();
            // Every value is stored as text, so numbers and nested objects or arrays become their
            // string form.
            map.put(key, jsonobj.optString(key));
        }
        return map;
    }

    public static Integer getInteger(JSONObject jsonobj,String key)
    {
        if (jsonobj.has(key)) {
            try{
                // Null comes back both when the key is absent and when getInt cannot coerce the
                // value, so callers cannot tell those cases apart; a numeric string such as "42"
                // is coerced to 42.
                return jsonobj.getInt(key);
            }catch(JSONException e){
            }
        }
        return null;
    }

    public static JSONObject toJson(PromotionStatus promotionStatus) throws JSONException {

        JSONArray newsIndex = new JSONArray();
        // Each NewsIndexStatus becomes one object with its five fields, in list order; an empty
        // list yields {"newsIndex":[]}.
        for (NewsIndexStatus nis : promotionStatus.getNewsIndex()) {
            JSONObject obj = new JSONObject();
            obj.put("templateId", nis.getTemplateId());
            obj.put("name", nis.getName());
            obj.put("contentCountOfTotal", nis.getContentCountOfTotal());
            obj.put("contentCountOfNew", nis.getContentCountOfNew());
            obj.put("contentCountOfUnreadNew", nis.getContentCountOfUnreadNew());
            newsIndex.put(obj);
        }
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("newsIndex", newsIndex);
        return jsonObj;
    }
}
