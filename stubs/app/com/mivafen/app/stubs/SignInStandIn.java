/*
 * Fetches details of the user whose id is in property stub.signin.user (default 1) in the
 * background, saves them to preferences, then reloads session, menu and a fresh home feed.
 */
package com.mivafen.app.stubs;

import android.os.AsyncTask;

import com.mivafen.app.gimmegimme.FantacyApplication;
import com.mivafen.app.gimmegimme.FragmentChangeActivity;
import com.mivafen.app.gimmegimme.HomeFragment;
import com.mivafen.app.utils.JSONParser;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** Stand-in for the sign-in service: signs in as stand-in server user `stub.signin.user` (default 1). */
public class SignInStandIn {

	public static void signIn(final FragmentChangeActivity act) {
		final String id = System.getProperty("stub.signin.user", "1");
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				return new JSONParser().getJSONFromUrl("http://shop.example/api/userdetails?userId=" + id);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				try {
					JSONObject r = json.getJSONObject("result");
					// Same keys FantacyApplication.loadSession reads; sign-out clears them all.
					act.getSharedPreferences("FantacyPref", 0).edit()
							.putString("userId", r.getString("userId"))
							.putString("userName", r.optString("userName"))
							.putString("fullName", r.optString("fullName"))
							.putString("photo", r.getJSONObject("imageName").optString("thumb150"))
							.putBoolean("seller", "1".equals(r.optString("seller")))
							.putString("storeId", r.optString("storeId", null))
							.commit();
					FantacyApplication.loadSession(act);
					act.reloadMenu();
					// The feed is reloaded so that it shows the signed-in user's likes.
					HomeFragment.HomePageItems = new ArrayList<HashMap<String, String>>();
					act.switchContent(new HomeFragment());
				} catch (Exception e) {
					FantacyApplication.dialog(act, "Alert", "Sign-in failed");
				}
			}
		}.execute();
	}
}
