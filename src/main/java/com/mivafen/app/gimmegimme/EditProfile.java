package com.mivafen.app.gimmegimme;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;

import java.net.URLEncoder;

import org.json.JSONObject;

/** Changes the signed-in user's full name. */
public class EditProfile extends ActionBarActivity {

	EditText fullName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FantacyApplication.setScreen(this, R.layout.screen_form);
		((TextView) findViewById(R.id.title)).setText(FragmentChangeActivity.prefer.getString("editprofile", ""));
		fullName = (EditText) findViewById(R.id.screen_field);
		fullName.setHint(FragmentChangeActivity.prefer.getString("fullname", ""));
		Button save = (Button) findViewById(R.id.screen_submit);
		save.setText(FragmentChangeActivity.prefer.getString("save", ""));
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = fullName.getText().toString().trim();
				if (name.length() == 0) {
					fullName.setError(getString(R.string.screen_required));
					return;
				}
				try {
					new Call(true).execute("http://shop.example/api/editprofile?userId=" + GetSet.getUserId() + "&fullName=" + URLEncoder.encode(name, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		new Call(false).execute("http://shop.example/api/userdetails?userId=" + GetSet.getUserId());
	}

	/** Loads the current name (save false) or saves the new one (save true). */
	class Call extends AsyncTask<String, Void, JSONObject> {
		boolean save;

		Call(boolean save) {
			this.save = save;
		}

		protected JSONObject doInBackground(String... params) {
			return new JSONParser().getJSONFromUrl(params[0]);
		}

		protected void onPostExecute(JSONObject json) {
			if (json == null || !json.optString("status").equalsIgnoreCase("true")) {
				Toast.makeText(EditProfile.this, R.string.screen_failed, Toast.LENGTH_SHORT).show();
			} else if (save) {
				// The profile header is cached; emptying it makes ProfileFragmentClass fetch the new name.
				ProfileFragmentClass.userDatas.clear();
				getSharedPreferences("FantacyPref", 0).edit().putString("fullName", fullName.getText().toString().trim()).commit();
				Toast.makeText(EditProfile.this, R.string.screen_saved, Toast.LENGTH_SHORT).show();
				finish();
			} else if (json.optJSONObject("result") != null) {
				fullName.setText(json.optJSONObject("result").optString("fullName"));
			}
		}
	}
}
