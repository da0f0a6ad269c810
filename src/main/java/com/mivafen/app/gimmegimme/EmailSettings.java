package com.mivafen.app.gimmegimme;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;

import org.json.JSONObject;

/** The user's choice to receive e-mails, loaded and saved through api/emailsettings. */
public class EmailSettings extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener {

	CheckBox subscribe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FantacyApplication.setScreen(this, R.layout.activity_email_settings);
		((TextView) findViewById(R.id.title)).setText(FragmentChangeActivity.prefer.getString("emailsettings", ""));
		subscribe = (CheckBox) findViewById(R.id.email_subscribe);
		new Call().execute("");
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		new Call().execute("&subscribe=" + (checked ? 1 : 0));
	}

	/** Reads the setting (no extra parameter) or sets it; the reply carries the stored value. */
	class Call extends AsyncTask<String, Void, JSONObject> {
		boolean save;

		protected JSONObject doInBackground(String... params) {
			save = params[0].length() > 0;
			return new JSONParser().getJSONFromUrl("http://shop.example/api/emailsettings?userId=" + GetSet.getUserId() + params[0]);
		}

		protected void onPostExecute(JSONObject json) {
			subscribe.setOnCheckedChangeListener(null);
			if (json != null && json.optString("status").equalsIgnoreCase("true")) {
				subscribe.setChecked(json.optString("subscribe").equals("1"));
				subscribe.setEnabled(true);
				if (save)
					Toast.makeText(EmailSettings.this, R.string.screen_saved, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(EmailSettings.this, R.string.screen_failed, Toast.LENGTH_SHORT).show();
			}
			subscribe.setOnCheckedChangeListener(EmailSettings.this);
		}
	}
}
