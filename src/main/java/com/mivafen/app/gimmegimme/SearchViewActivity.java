package com.mivafen.app.gimmegimme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;

/** Search entry: the typed query opens SearchActivity (extras query, URL-encoded, and title). */
public class SearchViewActivity extends ActionBarActivity {

	EditText query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FantacyApplication.setScreen(this, R.layout.screen_form);
		((TextView) findViewById(R.id.title)).setText(FragmentChangeActivity.prefer.getString("search", ""));
		query = (EditText) findViewById(R.id.screen_field);
		query.setHint(FragmentChangeActivity.prefer.getString("search", ""));
		query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search();
				return true;
			}
		});
		Button go = (Button) findViewById(R.id.screen_submit);
		go.setText(R.string.search);
		go.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
	}

	void search() {
		String q = query.getText().toString().trim();
		if (q.length() == 0)
			return;
		try {
			Intent i = new Intent(this, SearchActivity.class);
			i.putExtra("query", URLEncoder.encode(q, "UTF-8"));
			i.putExtra("title", q);
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
