/*
 * Tests search from the host toolbar through SearchViewActivity to SearchActivity's three tabs,
 * following and unfollowing from the results, the in-host SearchFragment reached from the cart
 * screen's shop button, and FindFriends. Started activities are caught as intents and then built
 * with Robolectric, so the next screen can be driven too. SearchFragment keeps its lists, query,
 * tab and paging state in statics, which clearSearchFragment resets before each test. Follow state
 * is checked both on a row's icon or text and on the server, through api calls that return the ids
 * a user follows.
 */
package com.mivafen.app.gimmegimme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivafen.app.utils.GetData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Search (SearchViewActivity -> SearchActivity tabs), follow from results, the in-host SearchFragment, find friends. */
public class SearchTest extends AppTestBase {

	@Before
	public void clearSearchFragment() {
		SearchFragment.HomePageItems.clear();
		SearchFragment.followingdatas.clear();
		SearchFragment.findPlaces.clear();
		SearchFragment.followids.clear();
		SearchFragment.query = "";
		// Restores tab index 1 as the starting tab.
		SearchFragment.tabPosition = 1;
		SearchFragment.thingPage = SearchFragment.peoplePage = SearchFragment.placePage = 0;
		SearchFragment.thingState = SearchFragment.peopleState = SearchFragment.placeState = null;
	}

	static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = started(from, c);
		// Builds the started activity from its own intent and runs setup, which takes it through
		// its lifecycle to resumed and visible.
		T a = Robolectric.buildActivity(c, i).setup().get();
		settle();
		return a;
	}

	static Intent started(Activity from, Class<?> c) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails if the next started activity is of another class.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static Fragment screen(FragmentChangeActivity host) {
		return host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Home toolbar search -> SearchViewActivity -> typed query -> SearchActivity. */
	static SearchActivity search(FragmentChangeActivity host, String q) {
		FragmentChangeActivity.search_btn.performClick();
		SearchViewActivity sv = next(host, SearchViewActivity.class);
		((EditText) sv.findViewById(R.id.screen_field)).setText(q);
		// Submitting a non-blank query starts SearchActivity.
		sv.findViewById(R.id.screen_submit).performClick();
		return next(sv, SearchActivity.class);
	}

	/** The loaded list of the SearchActivity tab `page` (0 things, 1 people, 2 stores). */
	static View tab(SearchActivity sa, int page) {
		((ViewPager) sa.findViewById(R.id.viewPager)).setCurrentItem(page);
		// Pages 0, 1 and 2 map to the things, people and stores fragments.
		Class<?> c = page == 0 ? SearchThings.class : page == 1 ? SearchPeople.class : SearchStores.class;
		// The tab counts as loaded once its view exists, its progress view is gone and its list is
		// visible.
		waitUntil(() -> {
			for (Fragment f : sa.getSupportFragmentManager().getFragments())
				if (c.isInstance(f) && f.getView() != null && f.getView().findViewById(R.id.progress).getVisibility() == View.GONE
						&& f.getView().findViewById(R.id.listView).getVisibility() == View.VISIBLE) return true;
			return false;
		});
		settle();
		for (Fragment f : sa.getSupportFragmentManager().getFragments())
			if (c.isInstance(f)) return f.getView();
		// Returns null only if the pager never created that tab's fragment.
		return null;
	}

	static View row(View list, int i) {
		// i counts visible children.
		return ((ListView) list.findViewById(R.id.listView)).getChildAt(i);
	}

	static int icon(View row) {
		// The drawable's source resource, so tests can compare it with R.drawable.follow or
		// R.drawable.unfollow.
		return shadowOf(((ImageButton) row.findViewById(R.id.button1)).getDrawable()).getCreatedFromResId();
	}

	static String api(String path) {
		// Returns the raw response text, which tests search for quoted ids such as "\"3\"".
		return new GetData().getJSONFromUrl("http://shop.example/api/" + path);
	}

	/** Adds the stand-in stores Shop 1..n, each of a seller of its own, all followed by user `by`. */
	static void followedStores(int n, String by) {
		// Asks the local test server endpoint to create the stores and fails if it gives no
		// answer.
		assertNotNull(new GetData().getJSONFromUrl("http://127.0.0.1/stub/stores?n=" + n + "&followedBy=" + by));
	}

	@Test
	public void searchListsThingsPeopleAndStoresThatMatchAndOpensThem() {
		FragmentChangeActivity host = startHost();
		SearchActivity sa = search(host, "ca");
		assertEquals("ca", ((TextView) sa.findViewById(R.id.title)).getText().toString());
		View things = tab(sa, 0);
		ListView tl = (ListView) things.findViewById(R.id.listView);
		assertTrue(texts(tl.getChildAt(0)).toString(), texts(tl.getChildAt(0)).contains("Canvas Sneakers"));
		// The first row holds several item slots; a click is sent to each visible one, and next
		// then takes the first started activity.
		for (int id : new int[] { R.id.zeroLay, R.id.firstLay, R.id.secondLay, R.id.thirdLay, R.id.fourthLay, R.id.fifthLay })
			if (tl.getChildAt(0).findViewById(id).getVisibility() == View.VISIBLE) tl.getChildAt(0).findViewById(id).performClick();
		DetailActivity d = next(sa, DetailActivity.class);
		assertEquals("Canvas Sneakers", ((TextView) d.findViewById(R.id.title)).getText().toString());

		View people = tab(sa, 1);
		// The adapter has one entry more than the single person found.
		assertEquals(1, ((ListView) people.findViewById(R.id.listView)).getAdapter().getCount() - 1);
		assertEquals(List.of("Carol Chen", "@carol"), texts(row(people, 0)));
		row(people, 0).findViewById(R.id.username).performClick();
		// A tap on the name opens that user's profile with id "3".
		assertEquals("3", started(sa, OtherProfileActivity.class).getStringExtra("userId"));

		View stores = tab(sa, 2);
		assertEquals(List.of("Carol's Corner", "By carol"), texts(row(stores, 0)));
		row(stores, 0).findViewById(R.id.followingimage).performClick();
		StoreActivity st = next(sa, StoreActivity.class);
		// The store row's picture opens StoreActivity for store "2".
		assertEquals("2", st.getIntent().getStringExtra("storeId"));
	}

	@Test
	public void aQueryMatchingNothingShowsTheEmptyTextsAndABlankOneIsRefused() {
		FragmentChangeActivity host = startHost();
		SearchActivity sa = search(host, "zzz");
		// Each tab shows its own empty text when nothing matches.
		assertEquals(List.of("No items found"), texts(tab(sa, 0).findViewById(R.id.nullLay)));
		assertEquals(List.of("No people found"), texts(tab(sa, 1).findViewById(R.id.nullLay)));
		assertEquals(List.of("No stores found"), texts(tab(sa, 2).findViewById(R.id.nullLay)));

		FragmentChangeActivity.search_btn.performClick();
		SearchViewActivity sv = next(host, SearchViewActivity.class);
		((EditText) sv.findViewById(R.id.screen_field)).setText("   ");
		sv.findViewById(R.id.screen_submit).performClick();
		settle();
		// A blank query starts nothing.
		assertNull(shadowOf(sv).getNextStartedActivity());
	}

	@Test
	public void followAndUnfollowPeopleAndStoresFromTheResults() {
		FragmentChangeActivity host = startHost();
		signIn(host, "2");
		SearchActivity sa = search(host, "ca");
		View person = row(tab(sa, 1), 0);
		// User 2 starts out following user 3. The unfollow icon marks a followed entry, and follow
		// marks one that is not followed.
		assertEquals(R.drawable.unfollow, icon(person));
		person.findViewById(R.id.button1).performClick();
		settle();
		// The server no longer lists user 3, checked before the row is read again.
		assertFalse(api("followingid?userId=2").contains("\"3\""));
		// The row is fetched again through tab, because the list rebinds its views after the
		// change.
		assertEquals(R.drawable.follow, icon(row(tab(sa, 1), 0)));
		row(tab(sa, 1), 0).findViewById(R.id.button1).performClick();
		settle();
		assertTrue(api("followingid?userId=2").contains("\"3\""));
		assertEquals(R.drawable.unfollow, icon(row(tab(sa, 1), 0)));

		View store = row(tab(sa, 2), 0);
		assertEquals(R.drawable.unfollow, icon(store));
		store.findViewById(R.id.button1).performClick();
		settle();
		// The same flip for store 2.
		assertFalse(api("userfollowstoreid?userId=2").contains("\"2\""));
		assertEquals(R.drawable.follow, icon(row(tab(sa, 2), 0)));
		row(tab(sa, 2), 0).findViewById(R.id.button1).performClick();
		settle();
		assertTrue(api("userfollowstoreid?userId=2").contains("\"2\""));
		assertEquals(R.drawable.unfollow, icon(row(tab(sa, 2), 0)));

		// A store far down the user's followed stores (past their second page of ten) shows as followed too.
		followedStores(21, "2");
		// A new search for that store, read from its stores tab.
		assertEquals(R.drawable.unfollow, icon(row(tab(search(host, "shop 21"), 2), 0)));
	}

	@Test
	public void signedOutFollowFromTheResultsAsksToSignIn() {
		SearchActivity sa = search(startHost(), "ca");
		row(tab(sa, 1), 0).findViewById(R.id.button1).performClick();
		assertEquals("Please sign in to continue", ShadowToast.getTextOfLatestToast());
		// Clears the last toast so the second assertion sees a new one.
		ShadowToast.reset();
		row(tab(sa, 2), 0).findViewById(R.id.button1).performClick();
		assertEquals("Please sign in to continue", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followsAndLikesThatGetNoAnswerChangeNothing() {
		// From here on, each of these actions gets no answer.
		for (String a : new String[] { "followuser", "unfollowuser", "followstore", "unfollowstore", "item_like" }) failing(a);
		FragmentChangeActivity host = startHost();
		signIn(host, "2");
		// Each button once to unfollow (failed) and once to follow (failed); no answer is no change.
		SearchActivity sa = search(host, "ca");
		row(tab(sa, 1), 0).findViewById(R.id.button1).performClick();
		settle();
		row(tab(sa, 1), 0).findViewById(R.id.button1).performClick();
		settle();
		// Both unanswered taps leave user 3 still followed on the server.
		assertTrue(api("followingid?userId=2").contains("\"3\""));

		openCart(host);
		host.findViewById(R.id.btn_shop).performClick();
		searchList(host).getChildAt(0).findViewById(R.id.single_item_bottom_fantacy).performClick();
		settle();
		// An unanswered like shows an error dialog and leaves the item unliked.
		assertEquals("Sorry, something went wrong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("no", SearchFragment.HomePageItems.get(0).get("liked"));
		screen(host).getView().findViewById(R.id.txmembers).performClick();
		ListView people = searchList(host);
		waitUntil(() -> people.getChildCount() > 1);
		people.getChildAt(0).findViewById(R.id.follow_btn).performClick();
		settle();
		people.getChildAt(0).findViewById(R.id.follow_btn).performClick();
		settle();
		screen(host).getView().findViewById(R.id.txboutiques).performClick();
		ListView stores = searchList(host);
		// Rows 0 and 2 stand for a followed store and an unfollowed one, as the checks below show:
		// store 1 stays followed and store 3 stays unfollowed.
		stores.getChildAt(0).findViewById(R.id.follow_btn).performClick();
		settle();
		stores.getChildAt(2).findViewById(R.id.follow_btn).performClick();
		settle();
		assertTrue(api("followingid?userId=2").contains("\"1\""));
		assertTrue(api("userfollowstoreid?userId=2").contains("\"1\""));
		assertFalse(api("userfollowstoreid?userId=2").contains("\"3\""));

		((ListView) host.findViewById(R.id.host_menu_list)).performItemClick(null, 3, 3);
		waitUntil(() -> screen(host) instanceof SettingsFragment && screen(host).getView() != null);
		screen(host).getView().findViewById(R.id.find_lay).performClick();
		FindFriends ff = next(host, FindFriends.class);
		ListView list = (ListView) ff.findViewById(R.id.listView);
		// The friend list is loaded once it has five entries.
		waitUntil(() -> list.getAdapter().getCount() == 5 && list.getChildCount() > 0);
		settle();
		list.getChildAt(0).findViewById(R.id.button1).performClick();
		settle();
		list.getChildAt(0).findViewById(R.id.button1).performClick();
		settle();
		// Two unanswered taps leave user 1 still followed.
		assertTrue(api("followingid?userId=2").contains("\"1\""));
	}

	static View openCart(FragmentChangeActivity host) {
		// Toolbar menu item 1 opens the cart. The call returns true only if the action was
		// handled.
		assertTrue(((Toolbar) host.findViewById(R.id.host_toolbar)).getMenu().performIdentifierAction(1, 0));
		waitUntil(() -> screen(host) instanceof CartFragmentClass && screen(host).getView() != null);
		settle();
		return screen(host).getView();
	}

	static ListView searchList(FragmentChangeActivity host) {
		// The list is ready once the screen's centre loading view is gone.
		waitUntil(() -> screen(host) instanceof SearchFragment && screen(host).getView() != null
				&& screen(host).getView().findViewById(R.id.centerLoading).getVisibility() == View.GONE);
		ListView l = (ListView) screen(host).getView().findViewById(R.id.homePage_gallery);
		l.setSelection(0); // off touch mode the selection can follow the footer down
		settle();
		return l;
	}

	@Test
	public void cartShopTabOpensTheInHostSearchWithLikeCommentListAndFollows() {
		FragmentChangeActivity host = startHost();
		signIn(host, "2");
		openCart(host);
		host.findViewById(R.id.btn_shop).performClick();
		ListView things = searchList(host);
		View first = things.getChildAt(0);
		// The first item row shows its title, seller handle, price and like label.
		assertTrue(texts(first).toString(), texts(first).containsAll(List.of("Ceramic Mug Set", "@erin", "$ 16", "Fantacy")));
		first.findViewById(R.id.single_item_bottom_fantacy).performClick();
		// The row's "liked" value becomes "Yes" locally, while the server reports "yes" for the
		// same item.
		waitUntil(() -> "Yes".equals(SearchFragment.HomePageItems.get(0).get("liked")));
		assertTrue(api("home?itemId=12&favuserid=2").contains("\"liked\":\"yes\""));
		settle();
		// After the like, the label changes to its liked form.
		assertTrue(texts(things.getChildAt(0)).contains("Fantacy'd"));
		things.getChildAt(0).findViewById(R.id.single_item_bottom_comments).performClick();
		assertEquals("12", started(host, CommentsActivity.class).getStringExtra("itemId"));
		things.getChildAt(0).findViewById(R.id.single_item_bottom_addtolist).performClick();
		// Note the extra names differ: CommentsActivity takes "itemId" and List_Detail takes
		// "itemid".
		assertEquals("12", started(host, List_Detail.class).getStringExtra("itemid"));

		screen(host).getView().findViewById(R.id.txmembers).performClick();
		ListView people = searchList(host);
		waitUntil(() -> people.getChildCount() > 1);
		View alice = people.getChildAt(0);
		assertEquals(List.of("Following", "Alice Archer", "@alice"), texts(alice));
		people.performItemClick(alice, 0, 0); // a tap on the row, off its picture and name, opens no item
		settle();
		assertNull(shadowOf(host).peekNextStartedActivity());
		alice.findViewById(R.id.follow_btn).performClick();
		settle();
		// The unfollow reached the server and the row's label now reads Follow.
		assertFalse(api("followingid?userId=2").contains("\"1\""));
		assertTrue(texts(people.getChildAt(0)).contains("Follow"));

		screen(host).getView().findViewById(R.id.txboutiques).performClick();
		// Waits for the stores tab to load before the query is typed.
		searchList(host);
		((EditText) screen(host).getView().findViewById(R.id.searchbar)).setText("carol");
		screen(host).getView().findViewById(R.id.searchBtn).performClick();
		ListView stores = searchList(host);
		assertEquals(List.of("Following", "Carol's Corner", "By carol"), texts(stores.getChildAt(0)));
		stores.getChildAt(0).findViewById(R.id.follow_btn).performClick();
		settle();
		assertFalse(api("userfollowstoreid?userId=2").contains("\"2\""));
		assertTrue(texts(stores.getChildAt(0)).contains("Follow"));

		// A store far down the user's followed stores (past their second page of ten) shows as followed too.
		followedStores(21, "2");
		((EditText) screen(host).getView().findViewById(R.id.searchbar)).setText("shop 21");
		screen(host).getView().findViewById(R.id.searchBtn).performClick();
		assertEquals(List.of("Following", "Shop 21", "By seller21"), texts(searchList(host).getChildAt(0)));
		// Loaded again (a search that finds none, then the whole list), a store is counted once, so one unfollow shows.
		((EditText) screen(host).getView().findViewById(R.id.searchbar)).setText("zzz");
		screen(host).getView().findViewById(R.id.searchBtn).performClick();
		searchList(host);
		// Cancel clears the search, and switching to members and back to stores loads the whole
		// list again.
		screen(host).getView().findViewById(R.id.btn_cancel).performClick();
		screen(host).getView().findViewById(R.id.txmembers).performClick();
		screen(host).getView().findViewById(R.id.txboutiques).performClick();
		ListView all = searchList(host);
		assertEquals(List.of("Following", "Alice's Attic", "By alice"), texts(all.getChildAt(0)));
		all.getChildAt(0).findViewById(R.id.follow_btn).performClick();
		settle();
		assertFalse(api("userfollowstoreid?userId=2").contains("\"1\""));
		assertTrue(texts(all.getChildAt(0)).contains("Follow"));

		// Tapping the shop button again, while on SearchFragment, switches to ShopFragment.
		host.findViewById(R.id.btn_shop).performClick();
		settle();
		assertTrue(screen(host) instanceof ShopFragment);
	}

	@Test
	public void cartNearTabStartsTheHostOnNearMeAndSellAlertTabOpensMessages() {
		FragmentChangeActivity host = startHost();
		signIn(host, "1");
		openCart(host);
		host.findViewById(R.id.btn_cart).performClick();
		// From the cart screen, the cart button starts a new host activity that opens on
		// LocationFragment.
		FragmentChangeActivity near = next(host, FragmentChangeActivity.class);
		assertTrue(screen(near) instanceof LocationFragment);

		ListView menu = (ListView) host.findViewById(R.id.host_menu_list);
		// Menu position 0 opens AddProduct.
		menu.performItemClick(null, 0, 0);
		waitUntil(() -> screen(host) instanceof AddProduct && screen(host).getView() != null);
		settle();
		host.findViewById(R.id.btn_alert).performClick();
		settle();
		// From there the alert button shows MessagesFragment.
		assertTrue(screen(host) instanceof MessagesFragment);
	}

	@Test
	public void findFriendsListsMatchingUsersFollowsThemAndOpensTheirProfile() {
		FragmentChangeActivity host = startHost();
		signIn(host, "2");
		ListView menu = (ListView) host.findViewById(R.id.host_menu_list);
		menu.performItemClick(null, 3, 3);
		waitUntil(() -> screen(host) instanceof SettingsFragment && screen(host).getView() != null);
		screen(host).getView().findViewById(R.id.find_lay).performClick();
		FindFriends ff = next(host, FindFriends.class);
		ListView list = (ListView) ff.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter().getCount() == 5);
		EditText bar = (EditText) ff.findViewById(R.id.searchbar);
		bar.setText("Dawson");
		// The keyboard's search action runs the query.
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The single match gives two adapter entries.
		waitUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() > 0);
		settle();
		View dave = list.getChildAt(0);
		assertEquals(List.of("Dave Dawson", "@dave"), texts(dave));
		// User 2 does not yet follow this user. After the tap, the server lists "4" and the icon
		// becomes unfollow.
		assertEquals(R.drawable.follow, icon(dave));
		dave.findViewById(R.id.button1).performClick();
		settle();
		assertTrue(api("followingid?userId=2").contains("\"4\""));
		assertEquals(R.drawable.unfollow, icon(list.getChildAt(0)));
		list.getChildAt(0).findViewById(R.id.username).performClick();
		// A tap on the username opens that profile with id "4".
		assertEquals("4", started(ff, OtherProfileActivity.class).getStringExtra("userId"));
	}
}
