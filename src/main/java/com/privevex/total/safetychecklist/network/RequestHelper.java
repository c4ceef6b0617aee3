package com.privevex.total.safetychecklist.network;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the server's reply envelope: {"success": true|false, "message": "...", "data": ...}, where
 * data is an object or an array and is left out of a refusal.
 */
public class RequestHelper {

    public static boolean isResultRequestSuccess(JSONObject result) {
        return result.optBoolean("success", false);
    }

    /**
     * The data object, or null when the reply has none.
     */
    public static JSONObject getResultDataRequest(JSONObject result) {
        return result.optJSONObject("data");
    }

    /**
     * The data array, or null when the reply has none.
     */
    public static JSONArray getResultDataArrayRequest(JSONObject result) {
        return result.optJSONArray("data");
    }

    /**
     * The server's message, or an empty string.
     */
    public static String getResultDataMessageRequest(JSONObject result) {
        return result.optString("message", "");
    }
}
