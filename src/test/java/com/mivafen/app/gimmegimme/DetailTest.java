/*
 * Robolectric tests for the item detail opened from the home feed, plus helpers that CommentsTest
 * reuses. The feed is a StaggeredGridView backed by HomeFragment's static item list, so resetFeed
 * clears it before each test and feed waits until more than 12 cells are laid out. Tapping a cell
 * starts DetailActivity, a ViewPager over the feed items, and page finds the page in view. Likes,
 * add to list, comments and add to cart all need sign-in. Each is checked on screen and by reading
 * the server back with get, which uses the app's own JSONParser.
 */
package com.mivafen.app.gimmegimme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.mivafen.app.utils.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Item detail from the home feed: paging, likes, add to list, add to cart, seller ratings; signed out asks to sign in. */
@Config(qualifiers = "w400dp-h2400dp")
public class DetailTest extends AppTestBase {

	@Before
	public void freshFeed() {
		resetFeed();
	}

	/** The feed list is static: each test loads its own. */
	static void resetFeed() {
		// All three fields are static on HomeFragment. Leaving any of them set would carry the
		// last test's feed into this one.
		HomeFragment.HomePageItems.clear();
		HomeFragment.currentPage = 0;
		HomeFragment.state = null;
	}

	static StaggeredGridView feed(FragmentChangeActivity host) {
		// More than 12 children means cells 0 to 12 exist, covering every position the tests use.
		waitUntil(() -> host.findViewById(R.id.homePage_gallery) != null && ((StaggeredGridView) host.findViewById(R.id.homePage_gallery)).getChildCount() > 12);
		return (StaggeredGridView) host.findViewById(R.id.homePage_gallery);
	}

	/** Feed order is newest first: 0 Ceramic Mug Set (erin), 1 Mini Skirt (dave), 2 Graphic T-shirt (carol), 3 Linen Top (alice). */
	static DetailActivity openDetail(FragmentChangeActivity host, int position) {
		StaggeredGridView grid = feed(host);
		// The cell view itself is passed, so the click listener gets a real child.
		grid.performItemClick(grid.getChildAt(position), position, position);
		DetailActivity d = start(host, DetailActivity.class);
		settle();
		return d;
	}

	static <T extends Activity> T start(Activity from, Class<T> c) {
		// Unlike CartTest.next this does not wait, so the intent must already be queued.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The page the pager shows. */
	static View page(DetailActivity d) {
		ViewPager p = (ViewPager) d.findViewById(R.id.detail_pager);
		for (int i = 0; i < p.getChildCount(); i++)
			if (p.getChildAt(i).getLeft() == p.getScrollX()) return p.getChildAt(i);
		throw new AssertionError("no page");
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static JSONObject get(String path) {
		return new JSONParser().getJSONFromUrl("http://shop.example/api/" + path);
	}

	static String feedItem(String query) throws Exception {
		// The first item the home api returns for this query, as raw JSON text for substring
		// checks.
		return get("home?" + query).getJSONObject("result").getJSONArray("items").getJSONObject(0).toString();
	}

	@Test
	public void feedItemOpensDetailAndSwipeShowsNext() {
		FragmentChangeActivity host = startHost();
		DetailActivity d = openDetail(host, 1);
		View p = page(d);
		assertEquals("Mini Skirt", text(p, R.id.detail_title));
		assertEquals("$ 22", text(p, R.id.detail_price));
		assertEquals("@dave", text(p, R.id.detail_seller));
		assertEquals("Blue denim mini skirt.", text(p, R.id.detail_description));
		waitUntil(() -> ((ImageView) p.findViewById(R.id.detail_image)).getDrawable() != null);

		ViewPager pager = (ViewPager) d.findViewById(R.id.detail_pager);
		// A drag to the left of 60% of the width passes the paging threshold, so the pager settles
		// on the next item.
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll(); // the settling scroll runs on drawn frames
		// Position 1 + 1 = 2, the third feed item.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Graphic T-shirt", text(d.findViewById(R.id.toolbar), R.id.title));
		assertEquals("Graphic T-shirt", text(page(d), R.id.detail_title));
		assertEquals("@carol", text(page(d), R.id.detail_seller));
	}

	static int heart(View cell) {
		// Identifies the heart by its drawable resource: heart_icon when liked, heart_icon_e when
		// not, as the asserts use them.
		return shadowOf(((ImageView) cell.findViewById(R.id.fancyimg)).getDrawable()).getCreatedFromResId();
	}

	/** Pull to refresh: the feed loads again from the stand-in. */
	static void refresh(FragmentChangeActivity host) {
		((HomeFragment) host.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
		// Twelve items are the size of a freshly loaded feed.
		waitUntil(() -> HomeFragment.HomePageItems.size() == 12);
		settle();
	}

	@Test
	public void likeFromFeedAndDetailTogglesOnStandIn() throws Exception {
		FragmentChangeActivity host = startHost();
		signIn(host, "2");
		feed(host).getChildAt(0).findViewById(R.id.single_item_bottom_fantacy).performClick();
		settle();
		assertEquals(R.drawable.heart_icon, heart(feed(host).getChildAt(0)));
		// The like is sent in the background, so poll the api until it reports the item as liked.
		waitUntil(() -> feedItem("itemId=12&userId=2").contains("\"liked\":\"yes\""));

		DetailActivity d = openDetail(host, 0); // the feed's list still has the count from before the like
		View p = page(d);
		assertEquals("Fantacy'd", text(p, R.id.detail_like));
		// The detail reads its counts from the server, so wait for the single like to appear.
		waitUntil(() -> text(p, R.id.detail_counts).equals("1 likes, 0 comments"));
		// Each tap toggles: unliking drops the count to 0 and liking again brings back 1.
		p.findViewById(R.id.detail_like).performClick();
		waitUntil(() -> text(p, R.id.detail_like).equals("Fantacy"));
		assertEquals("0 likes, 0 comments", text(p, R.id.detail_counts));
		p.findViewById(R.id.detail_like).performClick();
		waitUntil(() -> text(p, R.id.detail_like).equals("Fantacy'd"));
		assertEquals("1 likes, 0 comments", text(p, R.id.detail_counts));
		// After a reload the feed shows the like made on the detail, and one more tap in the feed
		// unlikes the item on the server.
		refresh(host);
		assertEquals(R.drawable.heart_icon, heart(feed(host).getChildAt(0)));
		feed(host).getChildAt(0).findViewById(R.id.single_item_bottom_fantacy).performClick();
		settle();
		assertEquals(R.drawable.heart_icon_e, heart(feed(host).getChildAt(0)));
		waitUntil(() -> feedItem("itemId=12&userId=2").contains("\"favorites\":0"));
	}

	@Test
	public void addToListFromFeedAndDetail() throws Exception {
		FragmentChangeActivity host = startHost();
		signIn(host, "2");
		feed(host).getChildAt(0).findViewById(R.id.single_item_bottom_addtolist).performClick();
		List_Detail l = start(host, List_Detail.class);
		ListView lists = (ListView) l.findViewById(R.id.user_List);
		waitUntil(() -> lists.getChildCount() == 1);
		assertEquals("Wishlist", text(lists.getChildAt(0), R.id.rowTextView));
		// Item 12 is not yet in the only list, so its box starts unchecked.
		assertFalse(((CheckBox) lists.getChildAt(0).findViewById(R.id.CheckBox01)).isChecked());
		// Tapping the row layout toggles its checkbox.
		lists.getChildAt(0).findViewById(R.id.rellay).performClick();
		save(l);
		// The server now marks item 12 as in the first list.
		assertEquals("1", lists("2", "12").getJSONObject(0).getString("checked"));

		DetailActivity d = openDetail(host, 0);
		page(d).findViewById(R.id.detail_list).performClick();
		List_Detail l2 = start(d, List_Detail.class);
		ListView lists2 = (ListView) l2.findViewById(R.id.user_List);
		waitUntil(() -> lists2.getChildCount() == 1);
		assertTrue(((CheckBox) lists2.getChildAt(0).findViewById(R.id.CheckBox01)).isChecked());
		((EditText) l2.findViewById(R.id.addList)).setText("Summer   picks"); // a pasted run of spaces collapses
		save(l2);
		JSONArray now = lists("2", "12");
		// The new list comes after the existing one and also gets the item; the first list stays
		// checked.
		assertEquals(2, now.length());
		assertEquals("Summer picks", now.getJSONObject(1).getString("listName"));
		assertEquals("1", now.getJSONObject(0).getString("checked"));
		assertEquals("1", now.getJSONObject(1).getString("checked"));

		failing("getlist"); // no lists shown: a new name is still saved
		feed(host).getChildAt(0).findViewById(R.id.single_item_bottom_addtolist).performClick();
		List_Detail l3 = start(host, List_Detail.class);
		settle();
		((EditText) l3.findViewById(R.id.addList)).setText("Gifts");
		save(l3);
		// Read back through the profile lists, since getlist is dropping requests.
		assertTrue(get("getprofilelist?userId=2").toString().contains("\"listName\":\"Gifts\""));

		failing("additemtolisthome"); // a save with no answer closes the screen as a refused one does
		feed(host).getChildAt(0).findViewById(R.id.single_item_bottom_addtolist).performClick();
		List_Detail l4 = start(host, List_Detail.class);
		settle();
		((EditText) l4.findViewById(R.id.addList)).setText("Holiday");
		save(l4);
		// No Holiday list exists, because the save request never reached the server.
		assertFalse(get("getprofilelist?userId=2").toString().contains("Holiday"));
	}

	static JSONArray lists(String user, String item) throws Exception {
		return get("getlist?userId=" + user + "&itemId=" + item).getJSONObject("result").getJSONArray("list");
	}

	/** Save ignores taps within 2 s of the last (clock since boot); then the screen closes. */
	static void save(List_Detail l) {
		// Moves the looper clock past the 2 s guard so this tap counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		l.findViewById(R.id.sendLayout).performClick();
		waitUntil(() -> {
			// Each poll also moves the clock 200 ms, letting a delayed close run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return l.isFinishing();
		});
	}

	@Test
	public void addToCartFromDetail() throws Exception {
		FragmentChangeActivity host = startHost();
		signIn(host, "2");
		DetailActivity d = openDetail(host, 0);
		page(d).findViewById(R.id.detail_cart).performClick();
		// Wait for the toast, then check that the cart api lists the item.
		waitUntil(() -> "Added to cart".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(get("cart?userId=2").toString().contains("\"itemName\":\"Ceramic Mug Set\""));
	}

	@Test
	public void sellerLineOpensRatings() {
		FragmentChangeActivity host = startHost();
		// Position 3 is the item whose seller has two ratings.
		DetailActivity d = openDetail(host, 3);
		assertEquals("@alice", text(page(d), R.id.detail_seller));
		page(d).findViewById(R.id.detail_seller).performClick();
		SellerRatings r = start(d, SellerRatings.class);
		ListView list = (ListView) r.findViewById(R.id.rating_list);
		waitUntil(() -> list.getChildCount() == 2);
		// The percentage and the rating count come from this seller's ratings.
		assertEquals("90%", text(r.getWindow().getDecorView(), R.id.rating_percent));
		assertEquals("Based on 2 rating", text(r.getWindow().getDecorView(), R.id.ratingdes));
		View first = list.getChildAt(0);
		assertEquals("@bob", text(first, R.id.username));
		assertEquals("Bob Baker", text(first, R.id.fullname));
		assertEquals("Fast shipping, lovely dress!", text(first, R.id.review));
		assertEquals(5f, ((RatingBar) first.findViewById(R.id.ratingbar)).getRating(), 0f);
		assertEquals(4f, ((RatingBar) list.getChildAt(1).findViewById(R.id.ratingbar)).getRating(), 0f);
	}

	@Test
	public void signedOutAsksToSignInAndSendsNothing() throws Exception {
		FragmentChangeActivity host = startHost();
		View cell = feed(host).getChildAt(0);
		// The toast is reset before each tap, so a toast left from the last tap can't pass the
		// assert.
		for (int id : new int[] { R.id.single_item_bottom_fantacy, R.id.single_item_bottom_addtolist }) {
			ShadowToast.reset();
			cell.findViewById(id).performClick();
			assertEquals("Please sign in to continue", ShadowToast.getTextOfLatestToast());
		}
		DetailActivity d = openDetail(host, 0);
		// The comment action is only checked on the detail page; the feed cell loop above covers
		// like and add to list.
		for (int id : new int[] { R.id.detail_like, R.id.detail_comment, R.id.detail_list, R.id.detail_cart }) {
			ShadowToast.reset();
			page(d).findViewById(id).performClick();
			assertEquals("Please sign in to continue", ShadowToast.getTextOfLatestToast());
		}
		settle();
		// No screen was started and the server still shows no likes for item 12.
		assertNull(shadowOf(d).getNextStartedActivity());
		assertTrue(feedItem("itemId=12").contains("\"favorites\":0"));
	}
}
