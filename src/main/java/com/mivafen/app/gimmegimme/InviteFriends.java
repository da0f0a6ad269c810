package com.mivafen.app.gimmegimme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/** Opens the system share chooser with an invitation text, then closes. */
public class InviteFriends extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		send.putExtra(Intent.EXTRA_TEXT, getString(R.string.screen_invite_text));
		startActivity(Intent.createChooser(send, FragmentChangeActivity.prefer.getString("invitefriends", "")));
		finish();
	}
}
