package com.mivafen.app.utils;

import org.json.JSONObject;

/** GETs a URL (query already in it) and parses the body as a JSONObject; null on failure. */
public class JSONParser {

	public JSONObject getJSONFromUrl(String url) {
		String body = new GetData().getJSONFromUrl(url);
		try {
			// A "" body from a non-200 reply fails to parse, so it also gives null.
			return body == null ? null : new JSONObject(body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
