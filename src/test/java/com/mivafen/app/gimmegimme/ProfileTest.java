/*
 * Checks the profile screens of the running app: the signed-in user's profile tab in the host,
 * other users' profiles, and the six-tab pager they share, where a parallax header moves with the
 * scrolled list. The helpers find views by their visible text, select a tab by its title and
 * return that page's fragment, and start the next activity from the intent the previous one
 * queued. Follow and unfollow are checked on screen and again after a restart or in a fresh
 * activity, so the state must come from the server. failing makes the follow calls get no answer,
 * to check that this changes nothing.
 */
package com.mivafen.app.gimmegimme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivafen.app.header_viewpager.ListViewFragment;
import com.mivafen.app.header_viewpager.ParallaxFragmentPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** The profile tab (parallax header over six tabs) and other users' profiles with following. */
@Config(qualifiers = "w411dp-h900dp")
public class ProfileTest extends AppTestBase {

	@Before
	public void forgetScreens() {
		// ProfileFragmentClass and MyStoreFragment keep user data and a first-load flag in static
		// fields. Clearing them makes each test load its profile from the server instead of
		// reusing an earlier test's data.
		ProfileFragmentClass.userDatas.clear();
		ProfileFragmentClass.firstLoad = true;
		MyStoreFragment.userDatas.clear();
	}

	/** The visible TextView under v showing exactly text, or null. */
	static View find(View v, String text) {
		// Invisible and gone views are skipped together with all their children. The search goes
		// depth first and returns the first match.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	static View waitFor(View root, String text) {
		// find runs twice, once inside the wait and once for the result, because the lambda cannot
		// hand its value out.
		waitUntil(() -> find(root, text) != null);
		return find(root, text);
	}

	/** Selects the tab titled `title` of the screen's tab strip; returns that page's view. */
	static View tab(Activity a, String title) {
		// Clicks the title, then reads the pager's current item to learn which page that is.
		find(a.findViewById(R.id.navig_tab), title).performClick();
		settle();
		return page(a, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem()).getView();
	}

	/** The screen's live page fragment at position i. */
	static ListViewFragment page(Activity a, int i) {
		return ((ParallaxFragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter()).getFragment(i);
	}

	static int drawableId(View rowText) {
		// Each follow row pairs its text with an ImageButton, button1, in the same parent. The
		// resource id of its drawable tells follow from unfollow.
		ImageButton b = (ImageButton) ((View) rowText.getParent()).findViewById(R.id.button1);
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	static <T extends Activity> T next(Activity from, Class<T> c) {
		// Takes the next started intent without waiting, so it must already be queued, then builds
		// that activity and runs it through setup.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Another user's profile, opened from the feed. */
	static OtherProfileActivity other(Activity from, String user) {
		// Uses from=home with a numeric userId. profileFromAnAtNameIsLookedUpByName uses
		// from=comment with a user name instead.
		Intent i = new Intent(from, OtherProfileActivity.class).putExtra("from", "home").putExtra("userId", user);
		OtherProfileActivity a = Robolectric.buildActivity(OtherProfileActivity.class, i).setup().get();
		// Returns only once the header shows a name, that is, once the profile has loaded.
		header(a);
		return a;
	}

	static void get(String url) throws Exception {
		// Reads the whole response so the server has handled the request before the next call. The
		// body is discarded.
		try (InputStream in = new URL(url).openStream()) {
			in.readAllBytes();
		}
	}

	static String header(Activity a) {
		// The full name stays empty until the profile loads. The result joins full name and user
		// name with a space, as in "Bob Baker @bob".
		waitUntil(() -> ((TextView) a.findViewById(R.id.fullName)).getText().length() > 0);
		return ((TextView) a.findViewById(R.id.fullName)).getText() + " " + ((TextView) a.findViewById(R.id.userName)).getText();
	}

	static String follow(Activity a) {
		return ((TextView) a.findViewById(R.id.followText)).getText().toString();
	}

	/** Host signed in as `user`, showing the profile tab. */
	static ActivityController<FragmentChangeActivity> profile(String user) {
		// Returned as a controller so tests can pause, stop and resume the host.
		ActivityController<FragmentChangeActivity> c = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		settle();
		signIn(c.get(), user);
		c.get().findViewById(R.id.btn_profile).performClick();
		header(c.get());
		return c;
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void profileTabShowsHeaderAndMovesItWithTheLists() {
		FragmentChangeActivity host = profile("2").get();
		assertEquals("Bob Baker @bob", header(host));
		// The banner image loads separately from the text.
		waitUntil(() -> ((ImageView) host.findViewById(R.id.banner)).getDrawable() != null);
		assertTrue(texts(host.findViewById(R.id.navig_tab)).containsAll(java.util.Arrays.asList("Fantacy'd", "Lists", "Added", "Followers", "Following", "Stores")));
		View page = tab(host, "Fantacy'd");
		waitFor(page, "Canvas Sneakers");
		((ListView) page.findViewById(R.id.listView)).setSelectionFromTop(1, 0);
		settle();
		View head = host.findViewById(R.id.header);
		// The header moves up by its own height less the tab strip's, so the tabs stay in view.
		// For example, a 250 px header over a 50 px strip ends at -200.
		assertEquals(-(host.getResources().getDimensionPixelSize(R.dimen.header_height) - host.getResources().getDimensionPixelSize(R.dimen.tab_height)), head.getTranslationY(), 1);
		// The inner head moves a third of that distance the other way, which gives the parallax:
		// -200 gives about 66.7, within the tolerance of 1.
		assertEquals(-head.getTranslationY() / 3, host.findViewById(R.id.head).getTranslationY(), 1);
	}

	@Test
	public void sixTabsShowTheUsersThings() {
		FragmentChangeActivity host = profile("2").get();
		// Each tab loads its own list, and waitFor allows time for the load.
		waitFor(tab(host, "Fantacy'd"), "Knit Cushion");
		waitFor(tab(host, "Added"), "No items added yet");
		waitFor(tab(host, "Followers"), "@erin");
		View following = tab(host, "Following");
		waitFor(following, "@alice");
		assertNotNull(find(following, "@carol"));
		waitFor(tab(host, "Stores"), "Alice's Attic");
		((View) waitFor(tab(host, "Lists"), "Wishlist").getParent()).performClick();
		ListDetailpage list = next(host, ListDetailpage.class);
		waitFor(list.findViewById(R.id.homePage_gallery), "Table Lamp");
		assertNotNull(find(list.findViewById(R.id.homePage_gallery), "Red Summer Dress"));
	}

	@Test
	public void followAndUnfollowFromTheFollowerTabs() {
		ActivityController<FragmentChangeActivity> c = profile("2");
		FragmentChangeActivity host = c.get();
		View followers = tab(host, "Followers");
		View erin = waitFor(followers, "@erin");
		waitFor(tab(other(host, "5"), "Following"), "@bob"); // another profile's tabs, opened meanwhile, keep to their own lists
		// Bob does not follow erin yet, so her row shows follow.
		assertEquals(R.drawable.follow, drawableId(erin));
		((View) erin.getParent()).findViewById(R.id.button1).performClick();
		// Finds the row again inside the wait, so the check reads the row as it is now rather than
		// the earlier view.
		waitUntil(() -> drawableId(find(followers, "@erin")) == R.drawable.unfollow);
		View following = tab(host, "Following");
		View alice = waitFor(following, "@alice");
		assertEquals(R.drawable.unfollow, drawableId(alice));
		((View) alice.getParent()).findViewById(R.id.button1).performClick();
		waitUntil(() -> drawableId(find(following, "@alice")) == R.drawable.follow);
		// Cycling the host through stop and restart reloads the Following tab: erin, now followed,
		// is in it and alice is gone.
		c.pause().stop().restart().resume();
		View now = tab(host, "Following");
		waitFor(now, "@erin");
		assertNull(find(now, "@alice"));
	}

	@Test
	public void storesTabUnfollowsAndOpensTheStore() throws Exception {
		ActivityController<FragmentChangeActivity> c = profile("2");
		FragmentChangeActivity host = c.get();
		View stores = tab(host, "Stores");
		View carol = waitFor(stores, "Carol's Corner");
		waitFor(tab(other(host, "3"), "Stores"), "Alice's Attic"); // another profile's Stores tab, opened meanwhile
		((View) carol.getParent()).findViewById(R.id.button1).performClick();
		// Unfollowing a store flips its button to follow.
		waitUntil(() -> drawableId(find(stores, "Carol's Corner")) == R.drawable.follow);
		// The "By alice" line under a store opens that store's activity.
		find(stores, "By alice").performClick();
		assertEquals("Alice's Attic @alice", header(next(host, StoreActivity.class)));
		c.pause().stop().restart().resume();
		View now = tab(host, "Stores");
		waitFor(now, "Alice's Attic");
		assertNull(find(now, "Carol's Corner"));
		SearchTest.followedStores(10, "2"); // stores 5 to 14, followed after bob's first ones
		c.pause().stop().restart().resume();
		// After the added follows, the Stores tab must still reach Shop 10 and show it as
		// followed.
		assertEquals(R.drawable.unfollow, drawableId(waitFor(tab(host, "Stores"), "Shop 10")));
	}

	@Test
	public void listsPageAsTheyScroll() throws Exception {
		// Each round adds a product for user 1, likes item 13 + i as user 1 and adds one more
		// named list on item 1, so there are 20 of each beyond the seeded data.
		for (int i = 0; i < 20; i++) {
			get("http://shop.example/api/addproduct?userId=1&itemPrice=10&itemName=Extra" + i);
			get("http://shop.example/api/item_like?userId=1&itemId=" + (13 + i));
			get("http://shop.example/api/additemtolisthome?listData=" + java.net.URLEncoder.encode(
					"{\"userId\":1,\"itemId\":1,\"list\":[{\"listId\":\"\",\"listName\":\"List" + i + "\",\"listStatus\":\"true\"}]}", "UTF-8"));
		}
		FragmentChangeActivity host = profile("1").get();
		ListView list = (ListView) tab(host, "Added").findViewById(R.id.listView);
		AddedFragment added = (AddedFragment) page(host, 2);
		// Pages load 20 at a time. Scrolling to the last row fetches the rest, 23 in all, ending
		// with Red Summer Dress.
		waitUntil(() -> added.HomePageItems.size() == 20);
		OtherProfileActivity erin = other(host, "5"); // another profile's pages, opened meanwhile, keep to their own lists
		waitFor(tab(erin, "Added"), "Baby Romper");
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> added.HomePageItems.size() == 23);
		assertEquals("Red Summer Dress", added.HomePageItems.get(22).get("item_title"));
		ListView liked = (ListView) tab(host, "Fantacy'd").findViewById(R.id.listView);
		FantacydFragment fantacyd = (FantacydFragment) page(host, 0);
		waitUntil(() -> fantacyd.HomePageItems.size() == 20);
		waitFor(tab(erin, "Fantacy'd"), "Graphic T-shirt");
		liked.setSelection(liked.getCount() - 1);
		// 22 liked items: a page of 20, then two more.
		waitUntil(() -> fantacyd.HomePageItems.size() == 22);
		assertEquals("Canvas Sneakers", fantacyd.HomePageItems.get(21).get("item_title"));
		ListView lists = (ListView) tab(host, "Lists").findViewById(R.id.listView);
		ListFragment listed = (ListFragment) page(host, 1);
		waitUntil(() -> listed.ListPageItems.size() == 20);
		lists.setSelection(lists.getCount() - 1);
		// The lists page the same way: 20, then 2 more, ending with the last one added, List19.
		waitUntil(() -> listed.ListPageItems.size() == 22);
		assertEquals("List19", listed.ListPageItems.get(21).get("listName"));
	}

	@Test
	public void anotherUsersProfileFollowsThem() {
		FragmentChangeActivity host = profile("2").get();
		// Clicking the @erin text opens her profile.
		waitFor(tab(host, "Followers"), "@erin").performClick();
		OtherProfileActivity erin = next(host, OtherProfileActivity.class);
		assertEquals("Erin Ellis @erin", header(erin));
		// Bob does not follow erin, so her button reads Follow.
		waitUntil(() -> follow(erin).equals("Follow"));
		waitFor(tab(erin, "Following"), "@bob").performClick();
		header(next(erin, OtherProfileActivity.class)); // a later profile, left with Back
		waitFor(tab(erin, "Added"), "Baby Romper");
		((ListView) page(erin, 2).getView().findViewById(R.id.listView)).setSelectionFromTop(1, 0);
		settle();
		assertEquals(-erin.findViewById(R.id.header).getTranslationY() / 3, erin.findViewById(R.id.head).getTranslationY(), 1);
		// The value is positive: the head moves down while the header moves up.
		assertTrue(erin.findViewById(R.id.head).getTranslationY() > 0);
		erin.findViewById(R.id.followLayout).performClick();
		// The label changes at once, before the server answers.
		assertEquals("Following", follow(erin));
		settle();
		// A new activity from the same intent reads the follow state from the server, so Following
		// must have been saved.
		OtherProfileActivity again = Robolectric.buildActivity(OtherProfileActivity.class, erin.getIntent()).setup().get();
		header(again);
		waitUntil(() -> follow(again).equals("Following"));
	}

	@Test
	public void aTurnedProfileGetsItsOwnUsersTabsBack() {
		FragmentChangeActivity host = profile("2").get();
		waitFor(tab(host, "Followers"), "@erin").performClick();
		// Kept as a controller so the activity can be recreated later.
		ActivityController<OtherProfileActivity> c = Robolectric.buildActivity(OtherProfileActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		header(c.get());
		waitFor(tab(c.get(), "Following"), "@bob").performClick();
		OtherProfileActivity bob = next(c.get(), OtherProfileActivity.class); // a later profile, left with Back
		header(bob);
		waitFor(tab(bob, "Following"), "@carol");
		c.recreate(); // erin's tabs come back from their saved state
		assertEquals("Erin Ellis @erin", header(c.get()));
		// Pages 3 to 5 are Followers, Following and Stores, in the order of the tab strip.
		waitFor(page(c.get(), 3).getView(), "No followers yet");
		waitFor(page(c.get(), 4).getView(), "@bob");
		waitFor(page(c.get(), 5).getView(), "No stores");
	}

	@Test
	public void followWithNoAnswerLeavesTheFollowsAsTheyWere() {
		FragmentChangeActivity host = profile("2").get();
		// Both follow calls get no answer from here on.
		failing("followuser");
		failing("unfollowuser");
		OtherProfileActivity erin = other(host, "5");
		waitUntil(() -> follow(erin).equals("Follow"));
		erin.findViewById(R.id.followLayout).performClick();
		settle();
		OtherProfileActivity carol = other(host, "3");
		waitUntil(() -> follow(carol).equals("Following"));
		carol.findViewById(R.id.followLayout).performClick();
		settle();
		// Fresh activities show what the server holds, so erin must still be unfollowed and carol
		// followed.
		OtherProfileActivity erinAgain = other(host, "5"), carolAgain = other(host, "3");
		waitUntil(() -> follow(erinAgain).equals("Follow") && follow(carolAgain).equals("Following"));
	}

	@Test
	public void profileFromAnAtNameIsLookedUpByName() {
		FragmentChangeActivity host = profile("2").get();
		// from=comment passes a user name rather than an id.
		Intent i = new Intent(host, OtherProfileActivity.class).putExtra("from", "comment").putExtra("userId", "carol");
		OtherProfileActivity carol = Robolectric.buildActivity(OtherProfileActivity.class, i).setup().get();
		assertEquals("Carol Chen @carol", header(carol));
		waitFor(tab(carol, "Fantacy'd"), "Red Summer Dress");
		waitUntil(() -> follow(carol).equals("Following"));
	}

	@Test
	public void reviewerOfASellerOpensTheirProfile() {
		FragmentChangeActivity host = profile("2").get();
		Intent i = new Intent(host, SellerRatings.class).putExtra("userId", "1").putExtra("userName", "alice").putExtra("fullName", "Alice Archer");
		SellerRatings ratings = Robolectric.buildActivity(SellerRatings.class, i).setup().get();
		ListView list = (ListView) ratings.findViewById(R.id.rating_list);
		waitUntil(() -> list.getChildCount() > 0);
		// The reviewer's picture opens their profile, and the first review is bob's.
		list.getChildAt(0).findViewById(R.id.userImage).performClick();
		assertEquals("Bob Baker @bob", header(next(ratings, OtherProfileActivity.class)));
	}

	@Test
	public void ownProfileHasNoFollowButton() {
		FragmentChangeActivity host = profile("2").get();
		Intent i = new Intent(host, OtherProfileActivity.class).putExtra("from", "home").putExtra("userId", "2");
		OtherProfileActivity me = Robolectric.buildActivity(OtherProfileActivity.class, i).setup().get();
		header(me);
		// On one's own profile, the follow button is hidden once the profile loads.
		waitUntil(() -> me.findViewById(R.id.followLayout).getVisibility() == View.GONE);
	}

	@Test
	public void signedOutFollowAsksToSignIn() {
		FragmentChangeActivity host = startHost();
		// Signed out, the profile tab only shows a toast.
		host.findViewById(R.id.btn_profile).performClick();
		assertEquals("Please sign in to continue", ShadowToast.getTextOfLatestToast());
		Intent i = new Intent(host, OtherProfileActivity.class).putExtra("from", "home").putExtra("userId", "3");
		OtherProfileActivity carol = Robolectric.buildActivity(OtherProfileActivity.class, i).setup().get();
		assertEquals("Carol Chen @carol", header(carol));
		// Resetting the toasts makes the next check see a new toast rather than the earlier one.
		ShadowToast.reset();
		carol.findViewById(R.id.followLayout).performClick();
		assertEquals("Please sign in to continue", ShadowToast.getTextOfLatestToast());
		// The label stays Follow.
		assertEquals("Follow", follow(carol));
		View bob = waitFor(tab(carol, "Followers"), "@bob");
		ShadowToast.reset();
		((View) bob.getParent()).findViewById(R.id.button1).performClick();
		assertEquals("Please sign in to continue", ShadowToast.getTextOfLatestToast());
	}
}
