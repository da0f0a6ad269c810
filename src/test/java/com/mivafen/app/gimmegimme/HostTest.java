/*
 * Drives the host activity under Robolectric to check the home feed's paging, pull to refresh,
 * liking and the side menu's sign-in, reading results both from the screen and from the shop API.
 * The helpers build on each other. startHome waits for the grid to fill, drag feeds a scripted
 * touch gesture through the swipe layout, and liked asks the API for an item's like state, so a
 * test can confirm that the server changed and not just the view. HomeFragment keeps its items and
 * state in static fields, so each test resets them first.
 */
package com.mivafen.app.gimmegimme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Issue 3: the home feed, pull to refresh, likes and the side menu's sign-in, through the host against the stand-in. */
public class HostTest extends AppTestBase {

	/**
	 * Runs before each test. Without it, a test would start from the items and saved state left by
	 * the one before, and the item counts asserted below would be off.
	 */
	@Before
	public void emptyFeed() {
		// A new list: hosts of earlier tests still show the old one.
		HomeFragment.HomePageItems = new ArrayList<HashMap<String, String>>();
		HomeFragment.state = null;
	}

	static JSONObject api(String path) {
		// Fetches an API path through the app's own JSONParser. The tests use it both to seed data
		// (addproduct) and to read data back.
		return new JSONParser().getJSONFromUrl("http://shop.example/api/" + path);
	}

	static StaggeredGridView grid(FragmentChangeActivity host) {
		return (StaggeredGridView) host.findViewById(R.id.homePage_gallery);
	}

	static FragmentChangeActivity startHome() {
		FragmentChangeActivity host = startHost();
		// Waits for the grid to hold at least two children, so callers can touch real item views.
		waitUntil(() -> grid(host).getChildCount() > 1);
		return host;
	}

	static String liked(String user, int item) throws Exception {
		// Takes the first item of the home response for this user and item id and returns its
		// liked field. The tests compare it with lowercase "yes" and "no", while HomeFragment's
		// list is checked for "Yes".
		return api("home?userId=" + user + "&itemId=" + item).getJSONObject("result").getJSONArray("items").getJSONObject(0).getString("liked");
	}

	static ListView menu(FragmentChangeActivity host) {
		return (ListView) host.findViewById(R.id.host_menu_list);
	}

	/** A finger drag on the home feed (through its pull-to-refresh layout) from y `from` to y `to`. */
	static void drag(FragmentChangeActivity host, int from, int to) {
		// The gesture is one DOWN, ten evenly spaced MOVEs and one UP, 20 ms apart, all at x 100.
		// For example, drag(host, 270, 90) passes y 252, 234, … 90, an upward finger move that
		// scrolls the feed. drag(host, 100, 500) pulls down instead.
		View v = host.findViewById(R.id.swipeLayout);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, to, 0));
		settle();
	}

	@Test
	public void feedShowsItemsAndLoadsNextPageOnScroll() {
		// Thirty products on top of the seeded ones give two more pages. The assertion below
		// expects the newest, Extra 30 and Extra 29, on the first screen.
		for (int i = 1; i <= 30; i++) api("addproduct?userId=1&itemName=Extra+" + i + "&itemPrice=" + i);
		FragmentChangeActivity host = startHome();
		assertTrue(texts(host).containsAll(Arrays.asList("Extra 30", "$ 30", "Extra 29", "$ 29")));
		// The first page holds 20 items.
		assertEquals(20, HomeFragment.HomePageItems.size());
		// Each upward drag scrolls further. Up to 60 tries are allowed for the second page to
		// arrive and bring the count to 40.
		for (int i = 0; i < 60 && HomeFragment.HomePageItems.size() < 40; i++) drag(host, 270, 90);
		assertEquals(40, HomeFragment.HomePageItems.size());
		// Opened again, the feed goes on from the pages it restores.
		host.findViewById(R.id.btn_shop).performClick();
		settle();
		host.findViewById(R.id.btn_home).performClick();
		waitUntil(() -> grid(host).getChildCount() > 1);
		for (int i = 0; i < 60 && !texts(host).contains("Red Summer Dress"); i++) drag(host, 270, 90);
		// 42 is the 12 seeded items plus the 30 added, so the feed has reached its end without
		// repeating a page.
		assertEquals(42, HomeFragment.HomePageItems.size());
		assertTrue(texts(host).contains("$ 45"));
	}

	@Test
	public void pullToRefreshReloads() {
		FragmentChangeActivity host = startHome();
		api("addproduct?userId=1&itemName=Fresh+Scarf&itemPrice=9");
		// Dragging down 400 pixels from y 100 starts the refresh spinner.
		drag(host, 100, 500);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) host.findViewById(R.id.swipeLayout);
		assertTrue(swipe.isRefreshing());
		// The spinner's settle animation calls the listener; Robolectric does not run view animations.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		waitUntil(() -> texts(host).contains("Fresh Scarf"));
		// 13 is the 12 seeded items plus the one added before the pull, so the refresh replaces
		// the list rather than appending to it.
		assertEquals(13, HomeFragment.HomePageItems.size());
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void likeTogglesWhenSignedIn() throws Exception {
		FragmentChangeActivity host = startHome();
		signIn(host, "2");
		// Clicks the like control on the first grid item, which the waits below check through
		// liked() as item 12.
		grid(host).getChildAt(0).findViewById(R.id.single_item_bottom_fantacy).performClick();
		// Waits on the server's answer rather than the view, so the like must have reached the
		// API.
		waitUntil(() -> liked("2", 12).equals("yes"));
		assertEquals("Yes", HomeFragment.HomePageItems.get(0).get("liked"));
		// A second click on the same item must undo the like.
		grid(host).getChildAt(0).findViewById(R.id.single_item_bottom_fantacy).performClick();
		waitUntil(() -> liked("2", 12).equals("no"));
	}

	@Test
	public void likeAsksSignedOutUserToSignIn() {
		FragmentChangeActivity host = startHome();
		grid(host).getChildAt(0).findViewById(R.id.single_item_bottom_fantacy).performClick();
		// Signed out, the click only shows a toast, and the item stays unliked in the list.
		assertEquals("Please sign in to continue", ShadowToast.getTextOfLatestToast());
		assertEquals("no", HomeFragment.HomePageItems.get(0).get("liked"));
	}

	void signInFromMenu(FragmentChangeActivity host, String user) {
		// The user id is passed through a system property, and the tests check afterwards that
		// this id is the one signed in.
		System.setProperty("stub.signin.user", user);
		// Signed out, the menu holds only the Sign in entry, so row 0 is that entry.
		assertEquals(Arrays.asList("Sign in"), texts(menu(host)));
		menu(host).performItemClick(menu(host).getChildAt(0), 0, 0);
		// Sign-in completes asynchronously. GetSet.isLogged turns true once it has.
		waitUntil(() -> GetSet.isLogged());
		settle();
	}

	@Test
	public void signInFromMenuShowsBuyerEntries() {
		FragmentChangeActivity host = startHome();
		signInFromMenu(host, "2");
		assertEquals("2", GetSet.getUserId());
		assertEquals("@bob", FragmentChangeActivity.userIdtxt.getText().toString());
		// A buyer gets four entries.
		assertEquals(Arrays.asList("My collection", "Near me", "My orders", "Settings"), texts(menu(host)));
		// the feed is reloaded with bob's likes
		waitUntil(() -> HomeFragment.HomePageItems.stream().anyMatch(m -> "yes".equals(m.get("liked"))));
	}

	@Test
	public void signInFromMenuShowsSellerEntries() {
		FragmentChangeActivity host = startHome();
		signInFromMenu(host, "1");
		assertEquals("1", GetSet.getStoreId());
		// A user with a store gets three more entries, Sell, My sales and My store, for seven in
		// all.
		assertEquals(Arrays.asList("Sell", "My collection", "Near me", "My orders", "My sales", "My store", "Settings"), texts(menu(host)));
	}
}
