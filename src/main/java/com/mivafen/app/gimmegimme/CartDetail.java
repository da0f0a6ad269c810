/*
 * Reads the merchant, the cart lines and the checkout options from the intent into static fields
 * that outlive this instance. It lists the lines of this merchant whose ids were passed in, and
 * totals price times quantity plus each line's shipping cost. The address comes from the
 * "fantacyid" preferences, or from the intent when addresschanged is set. Placing the order sends
 * the user, merchant and shipping id in the background and closes the screen on success.
 */
package com.mivafen.app.gimmegimme;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/** Checkout of one merchant's cart items, paid cash on delivery, to the chosen shipping address. */
public class CartDetail extends ActionBarActivity {

	// Echoed back by ShippingDetails when it restarts this screen with a new address.
	public static boolean addresschanged, firstLoad;
	/**
	 * Each onCreate sets these from the extras, except merchant and data, which keep their earlier
	 * values when the extras lack them.
	 */
	public static String mrechantId, from, itemidss, itemSize, itemQuantity, payMode, couponCode, merchant;
	static ArrayList<HashMap<String, String>> data;
	/**
	 * An empty string means no address, and placing the order is refused until one is set.
	 */
	String shippingId;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FantacyApplication.setScreen(this, R.layout.activity_cart_detail);
		Bundle b = getIntent().getExtras();
		mrechantId = b.getString("id");
		from = b.getString("from");
		itemidss = b.getString("cartdetaildata");
		itemSize = b.getString("itemSize");
		itemQuantity = b.getString("itemQuantity");
		payMode = b.getString("payMode");
		couponCode = b.getString("couponCode");
		if (b.containsKey("merchant"))
			merchant = b.getString("merchant");
		if (b.containsKey("data"))
			data = (ArrayList<HashMap<String, String>>) b.get("data");
		((TextView) findViewById(R.id.title)).setText(FragmentChangeActivity.prefer.getString("orderfrom", "") + ": " + merchant);

		// Items of this merchant whose ids are in cartdetaildata; each "childN" is one cart item's JSON.
		LinearLayout items = (LinearLayout) findViewById(R.id.cart_items);
		// The ids are split on commas without trimming, so each must match a line's id exactly.
		List<String> ids = Arrays.asList(itemidss.split(","));
		int total = 0, shipping = 0;
		for (HashMap<String, String> m : data) {
			if (!m.get("merchantId").equals(mrechantId))
				continue;
			// "child" holds the number of lines for this merchant, each stored as a JSON string
			// under child0, child1 and so on.
			for (int j = 0; j < Integer.parseInt(m.get("child")); j++) {
				try {
					JSONObject o = new JSONObject(m.get("child" + j));
					if (!ids.contains(o.getString("id")))
						continue;
					View row = getLayoutInflater().inflate(R.layout.cart_detail_item, items, false);
					ImageLoader.getInstance().displayImage(o.getString("url"), (ImageView) row.findViewById(R.id.cart_item_image));
					((TextView) row.findViewById(R.id.cart_item_text)).setText(getString(R.string.screen_item_line,
							o.getString("itemName"), o.getString("quantity"), FragmentChangeActivity.currency + " " + o.getString("price")));
					items.addView(row);
					// The line total is price times quantity, both parsed as integers; e.g. price
					// 250 and quantity 2 add 500. A missing shippingCost counts as 0.
					total += Integer.parseInt(o.getString("price")) * Integer.parseInt(o.getString("quantity"));
					shipping += o.optInt("shippingCost", 0);
				} catch (Exception e) {
					// A line that fails here is logged, and the loop goes on with the next one.
					e.printStackTrace();
				}
			}
		}
		// The shipping row changes only when there is a cost, but the total always includes
		// shipping.
		if (shipping > 0)
			((TextView) findViewById(R.id.cart_shipping)).setText(getString(R.string.screen_shipping, FragmentChangeActivity.currency + " " + shipping));
		((TextView) findViewById(R.id.cart_total)).setText(getString(R.string.screen_total, FragmentChangeActivity.currency + " " + (total + shipping)));

		// The address CartFragmentClass (default) or ShippingDetails (chosen) stored in "fantacyid".
		SharedPreferences pref = getSharedPreferences("fantacyid", MODE_PRIVATE);
		// Only when addresschanged is set does the id come from the extras. The flag is then
		// cleared, so later openings use the stored id.
		shippingId = addresschanged ? b.getString("shippingid") : pref.getString("shippingid", "");
		addresschanged = false;
		firstLoad = false;
		((TextView) findViewById(R.id.cart_address_label)).setText(FragmentChangeActivity.prefer.getString("shippingaddress", ""));
		((TextView) findViewById(R.id.cart_address)).setText(shippingId.equals("") ? getString(R.string.screen_no_address)
				: pref.getString("name", "") + "\n" + pref.getString("address", "") + " " + pref.getString("address1", "") + "\n"
				+ pref.getString("city", "") + ", " + pref.getString("state", "") + " " + pref.getString("zipcode", "") + "\n"
				+ pref.getString("country", ""));

		findViewById(R.id.cart_change).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ShippingDetails starts a new CartDetail with the chosen address.
				Intent i = new Intent(CartDetail.this, ShippingDetails.class);
				i.putExtra("from", from);
				startActivity(i);
				finish();
			}
		});
		findViewById(R.id.cart_place).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The request names no items, only the user, the merchant and the address.
				if (shippingId.equals(""))
					Toast.makeText(CartDetail.this, R.string.screen_no_address, Toast.LENGTH_SHORT).show();
				else
					new PlaceOrder().execute();
			}
		});
	}

	class PlaceOrder extends AsyncTask<Void, Void, JSONObject> {
		protected JSONObject doInBackground(Void... params) {
			return new JSONParser().getJSONFromUrl("http://shop.example/api/placeorder?userId=" + GetSet.getUserId()
					+ "&merchantId=" + mrechantId + "&shippingId=" + shippingId);
		}

		protected void onPostExecute(JSONObject json) {
			// Success needs a non-null response whose status is "true" in any case; anything else
			// shows the failure toast and keeps the screen open.
			if (json != null && json.optString("status").equalsIgnoreCase("true")) {
				Toast.makeText(CartDetail.this, R.string.screen_order_placed, Toast.LENGTH_SHORT).show();
				FragmentChangeActivity.rsorders = true; // the host shows My orders, not the cart that held it
				finish();
			} else {
				Toast.makeText(CartDetail.this, R.string.screen_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
