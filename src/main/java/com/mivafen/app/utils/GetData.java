package com.mivafen.app.utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** GETs a URL (query already in it) and returns the body, "" on a non-200 status, null on failure. */
public class GetData {

	public String getJSONFromUrl(String url) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(url));
			// A non-200 reply gives "" rather than null, so callers can tell it from a network
			// failure.
			if (response.getStatusLine().getStatusCode() != 200) return "";
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
