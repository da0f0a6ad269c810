/*
 * Shows the items of the list it was started with in a ViewPager, opening at the given position
 * and keeping the title in step with the page. bind builds each page: it fills in the item's
 * fields, draws the like state, starts a background refresh of the counts and wires the seller,
 * like, comment, list and cart buttons. LoadItem and SendLike write their results into the shared
 * item map and redraw the page with showLike, so a page the pager recreates shows the latest
 * numbers. The comment button hands on the whole list and position and finishes this screen.
 */
package com.mivafen.app.gimmegimme;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/** Item detail: pages through the list it was given (extras data, position, from). */
public class DetailActivity extends ActionBarActivity {

	/**
	 * Every page reads from these same map objects, which the background tasks update in place.
	 */
	ArrayList<HashMap<String, String>> data;
	ViewPager pager;
	TextView title;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FantacyApplication.setScreen(this, R.layout.activity_detail);
		title = (TextView) findViewById(R.id.title);
		data = (ArrayList<HashMap<String, String>>) getIntent().getExtras().get("data");
		int position = getIntent().getExtras().getInt("position");
		pager = (ViewPager) findViewById(R.id.detail_pager);
		pager.setAdapter(new DetailAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int p) {
				title.setText(data.get(p).get("item_title"));
			}
		});
		pager.setCurrentItem(position);
		// The title is also set here, since moving to the page already current, as with position
		// 0, raises no selection event.
		title.setText(data.get(position).get("item_title"));
	}

	class DetailAdapter extends PagerAdapter {
		public int getCount() {
			return data.size();
		}

		public boolean isViewFromObject(View v, Object o) {
			// instantiateItem returns the page view itself as its key, so identity comparison
			// matches.
			return v == o;
		}

		public Object instantiateItem(ViewGroup container, int p) {
			View v = getLayoutInflater().inflate(R.layout.detail_page, container, false);
			bind(v, p);
			container.addView(v);
			return v;
		}

		public void destroyItem(ViewGroup container, int p, Object o) {
			container.removeView((View) o);
		}
	}

	void bind(final View v, final int p) {
		final HashMap<String, String> item = data.get(p);
		ImageLoader.getInstance().displayImage(item.get("item_url_main_350"), (ImageView) v.findViewById(R.id.detail_image));
		((TextView) v.findViewById(R.id.detail_title)).setText(item.get("item_title"));
		((TextView) v.findViewById(R.id.detail_price)).setText(FantacyApplication.getPrice(item));
		((TextView) v.findViewById(R.id.detail_seller)).setText("@" + item.get("sellername"));
		((TextView) v.findViewById(R.id.detail_description)).setText(item.get("item_description"));
		showLike(v, item);
		// Every bind fetches the counts again, including when the pager recreates a page.
		new LoadItem(v, item).execute();
		View.OnClickListener click = new View.OnClickListener() {
			public void onClick(View b) {
				// Seller ratings open without a login; every other button needs a user id and
				// otherwise shows the login prompt.
				String userId = GetSet.getUserId();
				if (b.getId() == R.id.detail_seller) {
					Intent i = new Intent(DetailActivity.this, SellerRatings.class);
					i.putExtra("userId", item.get("userId"));
					i.putExtra("userName", item.get("sellername"));
					i.putExtra("imageName", item.get("user_url_main_70"));
					startActivity(i);
				} else if (userId == null) {
					FantacyApplication.showMsgToLogin(DetailActivity.this);
				} else if (b.getId() == R.id.detail_like) {
					// The page and item go with the task so that its result redraws this page even
					// after the user has paged on.
					new SendLike(v, item).execute(userId);
				} else if (b.getId() == R.id.detail_comment) {
					// CommentsActivity restarts this screen (from "comments") with the updated list.
					Intent i = new Intent(DetailActivity.this, CommentsActivity.class);
					i.putExtra("itemId", item.get("id"));
					i.putExtra("from", "detail");
					i.putExtra("position", p);
					// The position and the list go along so that the restarted detail screen can
					// open on the same item.
					i.putExtra("data", data);
					startActivity(i);
					finish();
				} else if (b.getId() == R.id.detail_list) {
					Intent i = new Intent(DetailActivity.this, List_Detail.class);
					i.putExtra("itemid", item.get("id"));
					startActivity(i);
				} else {
					// The only button left is the cart button, which adds one unit of the item.
					new AddToCart().execute("http://shop.example/api/addtocart?userId=" + userId + "&itemId=" + item.get("id") + "&quantity=1");
				}
			}
		};
		// One listener serves all five buttons and tells them apart by id.
		for (int id : new int[] { R.id.detail_seller, R.id.detail_like, R.id.detail_comment, R.id.detail_list, R.id.detail_cart })
			v.findViewById(id).setOnClickListener(click);
	}

	void showLike(View v, HashMap<String, String> item) {
		// A user who is not logged in always sees the item as unliked, whatever the map says.
		boolean liked = GetSet.getUserId() != null && "yes".equalsIgnoreCase(item.get("liked"));
		Button like = (Button) v.findViewById(R.id.detail_like);
		like.setText(liked ? FragmentChangeActivity.unlike : FragmentChangeActivity.like);
		like.setCompoundDrawablesWithIntrinsicBounds(liked ? R.drawable.heart_icon : R.drawable.heart_icon_e, 0, 0, 0);
		((TextView) v.findViewById(R.id.detail_counts)).setText(getString(R.string.screen_counts, item.get("favorites"), item.get("commentcount")));
	}

	/** The item's current likes and comments: a list handed in may be older than a like made on another screen. */
	class LoadItem extends AsyncTask<Void, Void, JSONObject> {
		View page;
		HashMap<String, String> item;

		LoadItem(View page, HashMap<String, String> item) {
			this.page = page;
			this.item = item;
		}

		protected JSONObject doInBackground(Void... params) {
			// The user id is added only when a user is logged in.
			String user = GetSet.getUserId() == null ? "" : "&userId=" + GetSet.getUserId();
			return new JSONParser().getJSONFromUrl("http://shop.example/api/home?itemId=" + item.get("id") + user);
		}

		protected void onPostExecute(JSONObject json) {
			try {
				// Only the first result item is read. A null response or a missing key ends in the
				// catch before showLike, so the page stays as drawn.
				JSONObject now = json.getJSONObject("result").getJSONArray("items").getJSONObject(0);
				for (String key : new String[] { "liked", "favorites", "fashioncount", "commentcount" })
					item.put(key, now.getString(key));
				showLike(page, item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** item_like is a toggle: "Item Liked" means liked now, any other message means not liked. */
	class SendLike extends AsyncTask<String, Void, JSONObject> {
		View page;
		HashMap<String, String> item;

		SendLike(View page, HashMap<String, String> item) {
			this.page = page;
			this.item = item;
		}

		protected JSONObject doInBackground(String... params) {
			return new JSONParser().getJSONFromUrl("http://shop.example/api/item_like?userId=" + params[0] + "&itemId=" + item.get("id"));
		}

		protected void onPostExecute(JSONObject json) {
			try {
				if (json.getString("status").equalsIgnoreCase("true")) {
					boolean liked = json.getString("message").equalsIgnoreCase("Item Liked");
					// The count moves only when the state flips; e.g. "No" with 12 favorites and a
					// reply of Item Liked gives "Yes" and 13, while a reply that repeats the
					// current state leaves 12.
					int favorites = Integer.parseInt(item.get("favorites"));
					if (liked != "yes".equalsIgnoreCase(item.get("liked")))
						favorites += liked ? 1 : -1;
					item.put("liked", liked ? "Yes" : "No");
					item.put("favorites", String.valueOf(favorites));
					// fashioncount is kept equal to favorites.
					item.put("fashioncount", String.valueOf(favorites));
					showLike(page, item);
				} else {
					FantacyApplication.dialog(DetailActivity.this, "Alert", getString(R.string.screen_failed));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class AddToCart extends AsyncTask<String, Void, JSONObject> {
		protected JSONObject doInBackground(String... params) {
			return new JSONParser().getJSONFromUrl(params[0]);
		}

		protected void onPostExecute(JSONObject json) {
			// A null response shows the failure text; otherwise the server's message is shown,
			// empty if there is none.
			Toast.makeText(DetailActivity.this, json == null ? getString(R.string.screen_failed) : json.optString("message"), Toast.LENGTH_SHORT).show();
		}
	}
}
