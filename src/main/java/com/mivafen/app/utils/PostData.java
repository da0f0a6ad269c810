/*
 * Sends an HTTP POST whose body is the given name/value pairs, form-encoded as UTF-8, and returns
 * the response body as a string. A 200 reply gives the body and any other status gives an empty
 * string, so callers can tell a non-200 reply apart from a request that threw.
 */
package com.mivafen.app.utils;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PostData {
	String result = null;

	public String getJSONFromUrl(String url, List<NameValuePair> list) {
		Log.v("list", list + "");
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		// Reset on every call, so a value left by an earlier request is never returned after this
		// one fails.
		result = null;
		try {

			UrlEncodedFormEntity uEntity = new UrlEncodedFormEntity(list,
					"UTF-8");
			httppost.setEntity(uEntity);
			// execute blocks until the server replies, so on Android this method has to run off
			// the main thread.
			HttpResponse response = httpclient.execute(httppost);
			int status = response.getStatusLine().getStatusCode();
			Log.v("status code", status + "");

			// Only 200 counts as success; other 2xx codes such as 201 or 204 also give an empty
			// string.
			if (status == 200) {

				result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.v("response", result.toString() + "");
			} else {
				result = "";

			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
		// After an exception this returns null, so callers must handle null.
		return result;
	}

}
