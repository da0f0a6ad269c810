package com.mivafen.app.gimmegimme;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;

import org.json.JSONObject;

/** A buyer names a store and becomes a seller; a seller sees the store's merchant info. */
public class SellerSignUp extends ActionBarActivity {

	EditText storeName;
	Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FantacyApplication.setScreen(this, R.layout.screen_form);
		storeName = (EditText) findViewById(R.id.screen_field);
		storeName.setHint(R.string.screen_store_name);
		submit = (Button) findViewById(R.id.screen_submit);
		submit.setText(R.string.screen_become_seller);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = storeName.getText().toString().trim();
				if (name.length() == 0) {
					storeName.setError(getString(R.string.screen_required));
					return;
				}
				try {
					new Call().execute("http://shop.example/api/sellersignup?userId=" + GetSet.getUserId() + "&storeName=" + URLEncoder.encode(name, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		showSeller();
	}

	void showSeller() {
		((TextView) findViewById(R.id.title)).setText(FragmentChangeActivity.prefer.getString(GetSet.isSeller() ? "merchantInfo" : "sellersignup", ""));
		if (GetSet.isSeller()) {
			storeName.setVisibility(View.GONE);
			submit.setVisibility(View.GONE);
			new Call().execute("http://shop.example/api/storeprofile?userId=" + GetSet.getUserId() + "&storeId=" + GetSet.getStoreId());
		}
	}

	/** Either the sign-up (reply has storeId) or the store profile (reply has result). */
	class Call extends AsyncTask<String, Void, JSONObject> {
		protected JSONObject doInBackground(String... params) {
			return new JSONParser().getJSONFromUrl(params[0]);
		}

		protected void onPostExecute(JSONObject json) {
			if (json == null || !json.optString("status").equalsIgnoreCase("true")) {
				Toast.makeText(SellerSignUp.this, R.string.screen_failed, Toast.LENGTH_SHORT).show();
			} else if (json.has("storeId")) {
				// Now a seller: the session (read back by FantacyApplication.loadSession) and the side menu change;
				// the host is restarted (as after sign-out) and rebuilds its menu list with the new entries.
				GetSet.setSeller(true);
				GetSet.setStoreId(json.optString("storeId"));
				getSharedPreferences("FantacyPref", 0).edit().putBoolean("seller", true).putString("storeId", GetSet.getStoreId()).commit();
				Toast.makeText(SellerSignUp.this, FragmentChangeActivity.prefer.getString("sellerapproved", ""), Toast.LENGTH_SHORT).show();
				startActivity(new Intent(SellerSignUp.this, FragmentChangeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			} else {
				JSONObject store = json.optJSONObject("result");
				ImageView image = (ImageView) findViewById(R.id.screen_image);
				image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(store.optJSONObject("imageName").optString("thumb150"), image);
				TextView info = (TextView) findViewById(R.id.screen_info);
				info.setVisibility(View.VISIBLE);
				info.setText(store.optString("storeName") + "\n@" + store.optString("merchantName") + "\n\n" + store.optString("about"));
			}
		}
	}
}
