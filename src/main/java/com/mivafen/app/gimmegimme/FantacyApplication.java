package com.mivafen.app.gimmegimme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mivafen.app.utils.ConstantValues;
import com.mivafen.app.utils.DefensiveClass;
import com.mivafen.app.utils.GetSet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/** Application: image loader, labels, stored session, and the app-wide dialog and price helpers. */
public class FantacyApplication extends Application {

	private static AlertDialog onceDialog;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ConstantValues.pref = getSharedPreferences("fantacyid", 0);
		ConstantValues.editor = ConstantValues.pref.edit();
		// Screen labels ship as an asset and are copied into FragmentChangeActivity.prefer.
		FragmentChangeActivity.prefer = getSharedPreferences("FantacyLabels", 0);
		SharedPreferences.Editor e = FragmentChangeActivity.prefer.edit();
		try {
			Properties p = new Properties();
			p.load(new InputStreamReader(getAssets().open("labels.properties"), "UTF-8"));
			for (String k : p.stringPropertyNames())
				e.putString(k, p.getProperty(k));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		e.commit();
		loadSession(this);
	}

	/** Fills GetSet from the signed-in user kept in "FantacyPref" (empty after sign-out). */
	public static void loadSession(Context c) {
		SharedPreferences p = c.getSharedPreferences("FantacyPref", 0);
		GetSet.reset();
		GetSet.setUserId(p.getString("userId", null));
		GetSet.setSeller(p.getBoolean("seller", false));
		GetSet.setStoreId(p.getString("storeId", null));
		GetSet.setImageUrl(p.getString("photo", null));
	}

	public static boolean isNetworkAvailable(Context c) {
		NetworkInfo n = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return n != null && n.isConnected();
	}

	// Shown on the main thread; "once" dialogs are not stacked while one is still showing.
	private static void show(final Context c, final String title, final String msg, final boolean once) {
		Runnable r = new Runnable() {
			public void run() {
				if (c == null || (c instanceof Activity && ((Activity) c).isFinishing())) return;
				if (once && onceDialog != null && onceDialog.isShowing()) return;
				AlertDialog d = new AlertDialog.Builder(c).setTitle(title).setMessage(msg).setPositiveButton("OK", null).create();
				d.show();
				if (once) onceDialog = d;
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else new Handler(Looper.getMainLooper()).post(r);
	}

	public static void netdialog(Context c, String title, String msg) {
		show(c, title, msg, true);
	}

	public static void dialog(Context c, String title, String msg) {
		show(c, title, msg, false);
	}

	public static void disabledialog(Context c) {
		show(c, "Alert", "Your account has been disabled", true);
	}

	public static void showMsgToLogin(Context c) {
		Toast.makeText(c, "Please sign in to continue", Toast.LENGTH_SHORT).show();
	}

	public static void toggleLikeDialog(Context c) {
		Toast.makeText(c, FragmentChangeActivity.unlike, Toast.LENGTH_SHORT).show();
	}

	public static void toggleUnlikeDialog(Context c) {
		Toast.makeText(c, "Removed", Toast.LENGTH_SHORT).show();
	}

	/** Price of an ItemsParsing item: the first size in stock, else the item's own price. */
	public static String getPrice(HashMap<String, String> item) {
		ArrayList<HashMap<String, String>> s = getSize(item.get("size"));
		return FragmentChangeActivity.currency + " " + (s.size() > 0 ? s.get(0).get("price") : item.get("price"));
	}

	/** Sizes in stock from the item's size JSON ([{name,qty,price}]); what was read so far on error. */
	public static ArrayList<HashMap<String, String>> getSize(String json) {
		ArrayList<HashMap<String, String>> sizelist = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray size = new JSONArray(json);
			for (int x = 0; x < size.length(); x++) {
				JSONObject sizeTemp = size.getJSONObject(x);
				String qty = DefensiveClass.optInt(sizeTemp, "qty");
				if (!qty.equals("0")) {
					HashMap<String, String> m = new HashMap<String, String>();
					m.put("name", DefensiveClass.optString(sizeTemp, "name"));
					m.put("qty", qty);
					m.put("price", DefensiveClass.optInt(sizeTemp, "price"));
					sizelist.add(m);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sizelist;
	}

	/** Sets a screen's layout and its toolbar (title off), whose back button closes the screen. */
	public static void setScreen(final ActionBarActivity a, int layout) {
		a.setContentView(layout);
		a.setSupportActionBar((Toolbar) a.findViewById(R.id.toolbar));
		a.getSupportActionBar().setDisplayShowTitleEnabled(false);
		a.findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				a.finish();
			}
		});
	}

	public static void hideSoftKeyboard(Activity a) {
		View v = a.getCurrentFocus();
		if (v != null)
			((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** Touching anything but a text field hides the keyboard. */
	public static void setupUI(final Activity a, View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(a);
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				setupUI(a, ((ViewGroup) view).getChildAt(i));
		}
	}

	/** Push messaging is not part of this build and no registration id is stored, so there is nothing to send. */
	public void unregister(Context c) {
	}

	// Collapses double spaces while the user types.
	public static class MyTextWatcher implements TextWatcher {
		private EditText view;

		public MyTextWatcher(EditText view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		public void afterTextChanged(Editable s) {
			String result = s.toString().replaceAll("  ", " ");
			if (!s.toString().equals(result)) {
				view.setText(result);
				view.setSelection(view.length()); // the text may have changed again inside setText
			}
		}
	}
}
