package com.mivafen.app.utils;

import org.json.JSONObject;

/** Reads JSON fields without throwing: a missing or null field (or object) gives "" (optString) or "0" (optInt). */
public class DefensiveClass {

	public static String optString(JSONObject obj, String key) {
		// isNull also catches a JSON null, which optString would turn into the text "null".
		if (obj == null || obj.isNull(key)) return "";
		return obj.optString(key, "");
	}

	public static String optInt(JSONObject obj, String key) {
		return obj == null ? "0" : String.valueOf(obj.optInt(key));
	}
}
