/*
 * Base for JSON-mapped models: fromJson builds a subclass from text, and toJson, toJSONObject and
 * toString turn an instance back into JSON. Every method builds its own Gson with the same date
 * pattern, so dates written by toJson can be read back by fromJson.
 */
package com.peldatia.bandpix.data.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseObj {
    @SuppressWarnings("unchecked")
    public static <T extends BaseObj> T fromJson(String json, Class<? extends BaseObj> clazz) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz").create();
        try {
            return (T) gson.fromJson(json, clazz);
        } catch (JsonSyntaxException je) {
        }
        return null;
    }

    /**
     * Goes through toJson and parses the text again; on JSONException the result is null.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(this.toJson());
        } catch (JSONException e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    public String toJson() {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz").create().toJson(this);
    }

    @Override
    public String toString() {
        String json = toJson();
        // Uses the JSON text, and falls back to Object's form only if toJson gives null.
        return json != null ? json : super.toString();
    }
}
