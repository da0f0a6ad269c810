/*
 * Robolectric tests for store pages: the header, the Products, Trending, Reviews and Followers
 * tabs, following and unfollowing, and My store in a seller's menu. Helpers such as profile, tab,
 * waitFor, find, header, next and follow come from ProfileTest through a static import. Profile
 * and store caches are reset before each test so each page fetches afresh.
 */
package com.mivafen.app.gimmegimme;

import static com.mivafen.app.gimmegimme.ProfileTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivafen.app.adapters.Model;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** Store pages with their four tabs, following stores, and My store for a seller. */
@Config(qualifiers = "w411dp-h900dp")
public class StoreTest extends AppTestBase {

	@Before
	public void forgetScreens() {
		ProfileFragmentClass.userDatas.clear();
		// firstLoad set to true makes the profile fragment fetch again rather than reuse its
		// state.
		ProfileFragmentClass.firstLoad = true;
		MyStoreFragment.userDatas.clear();
	}

	static StoreActivity store(FragmentChangeActivity host, String id) {
		// The store page is built straight from an intent carrying storeId, without going through
		// a tap.
		return Robolectric.buildActivity(StoreActivity.class, new Intent(host, StoreActivity.class).putExtra("storeId", id)).setup().get();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void storePageShowsHeaderAndFourTabs() {
		FragmentChangeActivity host = profile("2").get();
		waitFor(tab(host, "Stores"), "By alice").performClick();
		StoreActivity shop = next(host, StoreActivity.class);
		assertEquals("Alice's Attic @alice", header(shop));
		waitUntil(() -> ((ImageView) shop.findViewById(R.id.banner)).getDrawable() != null);
		waitUntil(() -> follow(shop).equals("Following"));
		View products = tab(shop, "Products");
		waitFor(products, "Linen Top");
		View trending = tab(shop, "Trending");
		((View) waitFor(trending, "Red Summer Dress").getParent()).performClick();
		Intent item = shadowOf(shop).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), item.getComponent().getClassName());
		// The detail screen gets the whole list plus a position, so the title is checked at that
		// position.
		List<HashMap<String, String>> data = (List<HashMap<String, String>>) item.getSerializableExtra("data");
		assertEquals("Red Summer Dress", data.get(item.getIntExtra("position", -1)).get("item_title"));
		View reviews = tab(shop, "Reviews");
		waitFor(reviews, "Fast shipping, lovely dress!");
		assertNotNull(find(reviews, "90%"));
		((View) find(reviews, "Bob Baker").getParent().getParent()).findViewById(R.id.userImage).performClick();
		assertEquals("Bob Baker @bob", header(next(shop, OtherProfileActivity.class)));
		View followers = tab(shop, "Followers");
		waitFor(followers, "@bob");
		assertNotNull(find(followers, "@carol"));
	}

	@Test
	public void followAndUnfollowTheStoreFromItsHeader() {
		ActivityController<FragmentChangeActivity> c = profile("2");
		FragmentChangeActivity host = c.get();
		// The host is paused and stopped while store pages open. It is restarted later so its
		// Stores tab reloads and shows the newly followed store.
		c.pause().stop();
		StoreActivity dave = store(host, "3");
		assertEquals("Dave's Den @dave", header(dave));
		waitUntil(() -> follow(dave).equals("Follow"));
		dave.findViewById(R.id.followLayout).performClick();
		// The label changes at once on click, and after settling the Followers tab lists the user.
		assertEquals("Following", follow(dave));
		settle();
		waitFor(tab(dave, "Followers"), "@bob");
		c.restart().resume();
		waitFor(tab(host, "Stores"), "Dave's Den");
		header(store(host, "4")); // a later store page, left with Back
		// Dave's tabs are visited in a fresh order after another store page was built, and each
		// must still show store 3's data.
		tab(dave, "Trending");
		waitFor(tab(dave, "Reviews"), "Beautiful cushions."); // pages made after it are still Dave's
		tab(dave, "Followers");
		waitFor(tab(dave, "Products"), "Mini Skirt");
		waitFor(tab(dave, "Trending"), "Knit Cushion");
		dave.findViewById(R.id.followLayout).performClick();
		assertEquals("Follow", follow(dave));
		settle();
		StoreActivity again = store(host, "3");
		header(again);
		View followers = tab(again, "Followers");
		// A fresh page for store 3 shows Follow and no followers, which shows the unfollow reached
		// the server.
		waitUntil(() -> follow(again).equals("Follow") && find(followers, "No followers yet") != null);
	}

	@Test
	public void signedOutStoreFollowAsksToSignIn() {
		StoreActivity carol = store(startHost(), "2");
		assertEquals("Carol's Corner @carol", header(carol));
		carol.findViewById(R.id.followLayout).performClick();
		assertEquals("Please sign in to continue", ShadowToast.getTextOfLatestToast());
		// Signed out, the click only shows a toast and the label stays Follow.
		assertEquals("Follow", follow(carol));
		waitFor(tab(carol, "Followers"), "@bob");
	}

	@Test
	public void sellersOwnStoreHasNoFollowButton() {
		FragmentChangeActivity host = startHost();
		signIn(host, "1");
		StoreActivity mine = store(host, "1");
		header(mine);
		waitUntil(() -> mine.findViewById(R.id.followLayout).getVisibility() == View.GONE);
	}

	@Test
	public void storeWhoseProfileFailsShowsNoOtherStore() {
		FragmentChangeActivity host = startHost();
		assertEquals("Dave's Den @dave", header(store(host, "3")));
		// Only store 4's profile request fails, since store 3 had already loaded. Its name stays
		// empty and it shows "No stores".
		failing("storeprofile");
		StoreActivity erin = store(host, "4");
		waitFor(erin.getWindow().getDecorView(), "No stores");
		assertEquals("", ((TextView) erin.findViewById(R.id.fullName)).getText().toString());
	}

	static void menu(FragmentChangeActivity host, String entry) {
		ListView menu = (ListView) host.findViewById(R.id.host_menu_list);
		for (int i = 0; i < Model.Items.size(); i++)
			if (Model.Items.get(i).Name.equals(entry)) menu.performItemClick(null, i, 0);
		settle();
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void myStoreShowsTheSellersStoreWithTheParallaxHeader() {
		FragmentChangeActivity host = startHost();
		signIn(host, "1");
		menu(host, "My store");
		assertEquals("Alice's Attic @alice", header(host));
		View trending = tab(host, "Trending");
		waitFor(trending, "Red Summer Dress");
		((ListView) trending.findViewById(R.id.listView)).setSelectionFromTop(1, 0);
		settle();
		assertSame(host.findViewById(R.id.header), FragmentChangeActivity.mHeader);
		// mHeader is the static field holding this host's header view. Its translation must match
		// the minimum to within one pixel.
		assertEquals(FragmentChangeActivity.mMinHeaderTranslation, FragmentChangeActivity.mHeader.getTranslationY(), 1);
		assertTrue(FragmentChangeActivity.mMinHeaderTranslation < -host.getResources().getDimensionPixelSize(R.dimen.tab_height));
		waitFor(tab(host, "Reviews"), "Fast shipping, lovely dress!");
		waitFor(tab(host, "Followers"), "@carol");
		waitFor(tab(host, "Products"), "Striped Cotton Shirt");
	}

	@Test
	public void myStoreIsOnlyInASellersMenu() {
		FragmentChangeActivity host = startHost();
		signIn(host, "2");
		// Signed in as a buyer, no menu entry is named "My store".
		for (int i = 0; i < Model.Items.size(); i++) assertNotEquals("My store", Model.Items.get(i).Name);
	}
}
