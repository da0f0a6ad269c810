/*
 * Robolectric tests for the shop tab, the popular-now screen, the shop filter and the liked-items
 * list. They assert both the item lists kept in static fields and the request URLs the app logs
 * under the tag "urlAddr". Before each test, every static cache, page counter, saved state and
 * filter choice is reset, and the log is cleared, so paging and filters start from nothing.
 * Helpers build on one another: openShop reaches the shop tab with both lists loaded, openFilter
 * and apply drive the filter screen to its results page, and scrollToEnd and dragUntilAsked
 * trigger next-page requests. Paging checks then compare the offset in the logged URLs.
 */
package com.mivafen.app.gimmegimme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;
import com.mivafen.app.adapters.HorizontalListView;
import com.mivafen.app.adapters.Model;
import com.mivafen.app.utils.JSONParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Shop tab, popular now, the shop filter and my collection, against the stand-in. */
public class ShopTest extends AppTestBase {

	/** Fresh lists (not cleared ones: screens of earlier tests still hold the old lists in their adapters). */
	@Before
	public void clearCaches() {
		ShopFragment.HomePageItems = new ArrayList<>();
		ShopFragment.onSaleItems = new ArrayList<>();
		PopularNowActivity.HomePageItems = new ArrayList<>();
		MostPopular.HomePageItems = new ArrayList<>();
		HomeFragment.HomePageItems = new ArrayList<>();
		// Page counters go back to zero and saved states to null, so no screen resumes from an
		// earlier test's position.
		ShopFragment.currentPage = PopularNowActivity.currentPage = MostPopular.currentPage = 0;
		ShopFragment.state = PopularNowActivity.state = MostPopular.state = null;
		// Both sets of selection strings, with and without the c prefix, are emptied so no earlier
		// category, price or sort order reaches a query.
		ShopFilter.cat_id = ShopFilter.supercat_id = ShopFilter.subcat_id = ShopFilter.pricelist = ShopFilter.old_new_list = "";
		ShopFilter.ccat_id = ShopFilter.csupercat_id = ShopFilter.csubcat_id = ShopFilter.cpricelist = ShopFilter.cold_new_list = "";
		ShopFilter.color_list.clear();
		ShopFilter.mChecked.clear();
		ShopFilter.cmChecked.clear();
		ShopFilter.firstLoad = true; // each test fetches the filter's categories, prices and colours anew
		ShopFilter.list.clear();
		ShopFilter.map.clear();
		ShopFilter.colours.clear();
		ShopFilter.prices.clear();
		// Clearing the log makes urls() see only this test's requests.
		ShadowLog.clear();
	}

	/** The URLs the app logged under "urlAddr". */
	static List<String> urls() {
		List<String> l = new ArrayList<>();
		// Messages are trimmed so comparisons with exact URLs ignore surrounding whitespace.
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("urlAddr")) l.add(i.msg.trim());
		return l;
	}

	static List<String> titles(List<HashMap<String, String>> items) {
		List<String> l = new ArrayList<>();
		// A map without "item_title" adds null, so a title list can contain nulls.
		for (HashMap<String, String> m : items) l.add(m.get("item_title"));
		return l;
	}

	static <T extends Activity> T follow(Activity from, Class<T> c) {
		// Like opening a row, but it takes whatever intent an earlier action queued. It also
		// settles so the new activity's first loads finish.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, i).setup().get();
		settle();
		return a;
	}

	static void tap(View v, float x, float y) {
		// Down and up share one down time and are 50 ms apart at the same point. They go through
		// the view's own touch handling, which picks the child under (x, y).
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void clickRow(ListView l, int position) {
		// The child index is the position minus the first visible position. For example, position
		// 7 with first visible 4 uses child 3, so it waits until at least four children exist.
		waitUntil(() -> l.getChildCount() > position - l.getFirstVisiblePosition());
		l.performItemClick(l.getChildAt(position - l.getFirstVisiblePosition()), position, position);
		settle();
	}

	/** Scrolls a list to its end and lets the next page request (if any) finish. */
	static void scrollToEnd(ListView l) {
		// Selecting the last row can load a page that makes the list longer. The second selection
		// reaches the new end and triggers any further request.
		l.setSelection(l.getCount() - 1);
		settle();
		l.setSelection(l.getCount() - 1);
		settle();
	}

	/** Drags the shown grid up until the app has asked for `url`. */
	static void dragUntilAsked(FragmentChangeActivity host, String url) {
		// Up to 20 drags are tried. On failure, the assertion message lists every logged URL.
		for (int i = 0; i < 20 && !urls().contains(url); i++) HostTest.drag(host, 270, 90);
		assertTrue(urls().toString(), urls().contains(url));
	}

	static FragmentChangeActivity openShop() {
		FragmentChangeActivity host = startHost();
		waitUntil(() -> HomeFragment.HomePageItems.size() > 0);
		settle();
		host.findViewById(R.id.btn_shop).performClick();
		// The wait also needs two children in the trending strip, because the test taps the second
		// one.
		waitUntil(() -> ShopFragment.HomePageItems.size() > 0 && ShopFragment.onSaleItems.size() > 0
				&& ((HorizontalListView) host.findViewById(R.id.horizantalList)).getChildCount() > 1);
		settle();
		return host;
	}

	@Test
	public void shopTabShowsPopularStripAndOnSaleGridThatOpenDetails() {
		FragmentChangeActivity host = openShop();
		assertEquals(Arrays.asList("Red Summer Dress", "Canvas Sneakers", "Graphic T-shirt"), titles(ShopFragment.HomePageItems).subList(0, 3));
		assertEquals("Ceramic Mug Set", ShopFragment.onSaleItems.get(0).get("item_title"));
		HorizontalListView strip = (HorizontalListView) host.findViewById(R.id.horizantalList);
		View second = strip.getChildAt(1);
		// Coordinates are relative to the strip: the horizontal middle of the second child, at
		// half its height.
		tap(strip, (second.getLeft() + second.getRight()) / 2f, second.getHeight() / 2f);
		DetailActivity d = follow(host, DetailActivity.class);
		assertEquals("Canvas Sneakers", d.title.getText().toString());

		ListView grid = (ListView) host.findViewById(R.id.listView);
		// The clickable area inside the second grid row opens that item's detail.
		grid.getChildAt(1).findViewById(R.id.fourthLay).performClick();
		assertEquals("Mini Skirt", follow(host, DetailActivity.class).title.getText().toString());

		scrollToEnd(grid);
		// Reaching the end asks for offset 20. The count stays at 12 because that page adds
		// nothing.
		waitUntil(() -> urls().contains("https://shop.example/api/shopfilter?offset=20&limit=20"));
		settle();
		assertEquals(12, ShopFragment.onSaleItems.size());

		// Opened again, the on-sale list asks again for the page it stopped at (it came back empty), not the next one.
		String last = null;
		// The last on-sale URL logged is the one a reopened tab should ask for again.
		for (String u : urls()) if (u.contains("/shopfilter?")) last = u;
		host.findViewById(R.id.btn_home).performClick();
		settle();
		// After clearing, get(0) is the first request made after the tab reopens.
		ShadowLog.clear();
		host.findViewById(R.id.btn_shop).performClick();
		settle();
		scrollToEnd((ListView) host.findViewById(R.id.listView));
		waitUntil(() -> !urls().isEmpty());
		assertEquals(last, urls().get(0));

		// After signing out, the emptied list pages from the start again.
		signIn(host, "2");
		SettingsTest.menuEntry(host, "Settings");
		host.findViewById(R.id.signout_lay).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		FragmentChangeActivity again = follow(host, FragmentChangeActivity.class);
		ShadowLog.clear();
		again.findViewById(R.id.btn_shop).performClick();
		// The new host reloads the 12 items of the first page before it pages on to offset 20.
		waitUntil(() -> ShopFragment.onSaleItems.size() == 12);
		settle();
		scrollToEnd((ListView) again.findViewById(R.id.listView));
		waitUntil(() -> urls().contains("https://shop.example/api/shopfilter?offset=20&limit=20"));
	}

	@Test
	public void shopTabKeepsTheTrendingStripWhenOnSaleGetsNoAnswer() {
		failing("shopfilter");
		// With the on-sale request failing, the trending strip must still show while the
		// empty-state layout appears.
		FragmentChangeActivity host = startHost();
		waitUntil(() -> HomeFragment.HomePageItems.size() > 0);
		settle();
		host.findViewById(R.id.btn_shop).performClick();
		waitUntil(() -> ShopFragment.HomePageItems.size() > 0 && host.findViewById(R.id.nullLay).getVisibility() == View.VISIBLE);
		settle();
		assertEquals(0, ShopFragment.onSaleItems.size());
		assertTrue(host.findViewById(R.id.horizantalList).isShown());
	}

	@Test
	public void shopTabWithoutTrendingPagesOnWhereTheOnSaleListStopped() {
		FragmentChangeActivity host = startHost();
		waitUntil(() -> HomeFragment.HomePageItems.size() > 0);
		settle();
		// The trending feed is made to fail only after the home feed has loaded, so the shop tab
		// opens with no trending items.
		failing("home");
		host.findViewById(R.id.btn_shop).performClick();
		waitUntil(() -> ShopFragment.onSaleItems.size() == 12);
		settle();
		scrollToEnd((ListView) host.findViewById(R.id.listView));
		waitUntil(() -> urls().contains("https://shop.example/api/shopfilter?offset=20&limit=20"));
		settle();
		String last = null;
		for (String u : urls()) if (u.contains("/shopfilter?")) last = u;
		host.findViewById(R.id.btn_home).performClick();
		settle();
		ShadowLog.clear();
		host.findViewById(R.id.btn_shop).performClick(); // trending is fetched again, on-sale comes from the cache
		settle();
		scrollToEnd((ListView) host.findViewById(R.id.listView));
		// The first on-sale request after reopening must equal the last one made before leaving.
		waitUntil(() -> urls().stream().anyMatch(u -> u.contains("/shopfilter?")));
		assertEquals(last, urls().stream().filter(u -> u.contains("/shopfilter?")).findFirst().get());
	}

	@Test
	public void popularNowPagesRefreshesAndItsTabsGoBackToTheHost() throws Exception {
		FragmentChangeActivity host = openShop();
		host.findViewById(R.id.viewAll).performClick();
		PopularNowActivity first = follow(host, PopularNowActivity.class);
		// The popular list starts with the same 12 trending items the shop strip shows.
		waitUntil(() -> PopularNowActivity.HomePageItems.size() == 12);
		assertEquals("Red Summer Dress", PopularNowActivity.HomePageItems.get(0).get("item_title"));
		scrollToEnd(first.listView);
		// The next page is at offset 20. The list stays at 12 items afterwards.
		waitUntil(() -> urls().contains("http://marketplace.example/api/home?type=Trending&offset=20&limit=20"));
		settle();
		assertEquals(12, PopularNowActivity.HomePageItems.size());
		first.finish();

		// Opened again, the list goes on from the pages it holds.
		ShadowLog.clear();
		host.findViewById(R.id.viewAll).performClick();
		PopularNowActivity p = follow(host, PopularNowActivity.class);
		scrollToEnd(p.listView);
		waitUntil(() -> !urls().isEmpty());
		// A second screen starts from the kept pages, so its first request is offset 20 rather
		// than 0.
		assertEquals("http://marketplace.example/api/home?type=Trending&offset=20&limit=20", urls().get(0));

		// Users 2 to 5 like item 12 directly through the API, so the trending order changes.
		// onRefresh then reloads it with the mug set first.
		for (int u = 2; u <= 5; u++) new JSONParser().getJSONFromUrl("http://shop.example/api/item_like?userId=" + u + "&itemId=12");
		p.onRefresh();
		waitUntil(() -> PopularNowActivity.HomePageItems.size() == 12 && "Ceramic Mug Set".equals(PopularNowActivity.HomePageItems.get(0).get("item_title")));

		p.findViewById(R.id.btn_alert).performClick();
		// The alert tab here starts the host, which opens with the notification fragment in its
		// content frame.
		FragmentChangeActivity back = follow(p, FragmentChangeActivity.class);
		assertTrue(back.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationFragment);
	}

	@Test
	public void popularNowProfileTabSignedOutAsksToSignIn() {
		FragmentChangeActivity host = openShop();
		host.findViewById(R.id.viewAll).performClick();
		PopularNowActivity p = follow(host, PopularNowActivity.class);
		p.findViewById(R.id.btn_profile).performClick();
		// Signed out, the profile tab only shows a toast and starts nothing.
		assertEquals("Please sign in to continue", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(p).getNextStartedActivity());
	}

	static ShopFilter openFilter(FragmentChangeActivity host) {
		// The filter button is a static view on the host and is visible only while the shop tab
		// shows. Before that it is invisible.
		assertEquals(View.VISIBLE, FragmentChangeActivity.filter_btn.getVisibility());
		FragmentChangeActivity.filter_btn.performClick();
		ShopFilter f = follow(host, ShopFilter.class);
		// Waits until the parent-category list has an adapter and laid-out rows, so clickRow can
		// reach them.
		waitUntil(() -> f.parent.getAdapter() != null && f.parent.getChildCount() > 0);
		return f;
	}

	static FilterPage apply(ShopFilter f) {
		f.apply.performClick();
		FilterPage page = follow(f, FilterPage.class);
		// A results page counts as loaded once its list is visible and its progress view is gone.
		waitUntil(() -> page.listView.getVisibility() == View.VISIBLE && page.progress.getVisibility() == View.GONE);
		settle();
		return page;
	}

	@Test
	public void filterByCategoryColourPriceAndSortOrder() {
		startHost();
		assertEquals(View.INVISIBLE, FragmentChangeActivity.filter_btn.getVisibility());
		ShopFilter f = openFilter(openShop());
		// Row 0 of the parent categories brings up its two subcategories.
		clickRow(f.parent, 0);
		assertEquals(Arrays.asList("Dresses", "Tops"), texts(f.Subcategory));
		f.price.performClick();
		settle();
		clickRow(f.list_item, 0);
		f.color.performClick();
		settle();
		// Colour rows 1, 3 and 4 are checked, then sort row 1 is picked under the newest tab, and
		// two items match.
		clickRow(f.list_item, 1);
		clickRow(f.list_item, 3);
		clickRow(f.list_item, 4);
		f.newest.performClick();
		settle();
		clickRow(f.list_item, 1);
		assertEquals(Arrays.asList("Graphic T-shirt", "Mini Skirt"), titles(apply(f).HomePageItems));

		// All categories, and the colour tab opened again and scrolled: the colour checked is the one sent.
		f.category.performClick();
		settle();
		f.everythingtxt.performClick();
		f.color.performClick();
		settle();
		// On the reopened colour tab, rows 1, 3 and 4 are clicked again. Row 7 is clicked after
		// setSelection scrolls it into view, and the results hold a single item.
		for (int row : new int[] {1, 3, 4}) clickRow(f.list_item, row);
		f.list_item.setSelection(7);
		settle();
		clickRow(f.list_item, 7);
		assertEquals(Arrays.asList("Knit Cushion"), titles(apply(f).HomePageItems));
	}

	@Test
	public void filterBySubCategories() {
		ShopFilter f = openFilter(openShop());
		clickRow(f.parent, 1);
		clickRow(f.Subcategory, 1);
		assertEquals(Arrays.asList("Sneakers", "Boots"), texts(f.child));
		clickRow(f.child, 1);
		FilterPage page = apply(f);
		assertEquals(Arrays.asList("Leather Boots"), titles(page.HomePageItems));
		page.finish();
		f.Subcategory_txt1.performClick(); // back to the chosen subcategory's children
		settle();
		assertEquals(Arrays.asList("Sneakers", "Boots"), texts(f.child));
		f.parentcategory_txt.performClick(); // back to the chosen category's subcategories
		settle();
		assertEquals(Arrays.asList("Shirts", "Shoes"), texts(f.Subcategory));
		assertEquals(View.VISIBLE, f.everythingtxt.getVisibility());
		f.everythingtxt.performClick(); // the root crumb drops the category chosen before
		page = apply(f);
		// The message shows the URL if it still names a category.
		assertFalse(page.urlAddr, page.urlAddr.contains("category="));
		assertTrue(page.HomePageItems.size() > 1);
	}

	@Test
	public void filterWithNothingChosenShowsAllItemsAndPagesWithoutRepeats() {
		// Ten added products bring the catalogue to 22. Pages of 20 then return 20, then 2, then
		// none at offset 40.
		for (int i = 1; i <= 10; i++) HostTest.api("addproduct?userId=1&itemName=Extra+" + i + "&itemPrice=" + i);
		ShopFilter f = openFilter(openShop());
		for (int run = 0; run < 2; run++) { // applied again, the results page from the start again
			FilterPage page = apply(f);
			scrollToEnd(page.listView);
			// 22 items after two pages means the second page added only the 2 new items and
			// repeated none.
			waitUntil(() -> page.HomePageItems.size() == 22);
			scrollToEnd(page.listView);
			waitUntil(() -> page.urlAddr.endsWith("&offset=40&limit=20"));
			settle();
			// userId is empty because no one is signed in.
			assertEquals("http://shopapi.example/api/shopfilter?userId=&offset=40&limit=20", page.urlAddr);
			assertEquals(22, page.HomePageItems.size());
			page.finish();
		}
	}

	@Test
	public void filterWithoutAnAnswerStopsLoading() {
		failing("shop");
		FragmentChangeActivity host = openShop();
		FragmentChangeActivity.filter_btn.performClick();
		follow(host, ShopFilter.class);
		// The progress view is static on the filter screen, and it must hide even when the option
		// requests get no answer.
		waitUntil(() -> ShopFilter.progress.getVisibility() == View.GONE);
	}

	@Test
	public void filterMatchingNothingShowsTheEmptyState() {
		ShopFilter f = openFilter(openShop());
		// Parent category row 3 with price row 3 matches no item, so the results page shows its
		// empty state.
		clickRow(f.parent, 3);
		f.price.performClick();
		settle();
		clickRow(f.list_item, 3);
		FilterPage page = apply(f);
		assertEquals(0, page.HomePageItems.size());
		assertEquals(View.VISIBLE, page.nullLay.getVisibility());
	}

	@Test
	public void myCollectionListsLikedItemsAndDropsAnUnlikedOneOnReload() {
		FragmentChangeActivity host = startHost();
		host.switchContent(new MostPopular()); // signed out: no user id in the query
		// The first page asks for offset 0 with a limit of 10.
		waitUntil(() -> urls().contains("http://shop.example/api/item_favorited?offset=0&limit=10"));
		settle();
		signIn(host, "2");
		settle();
		ListView menu = (ListView) host.findViewById(R.id.host_menu_list);
		int row = 0;
		while (Model.Items.get(row).IconFile != R.drawable.s_mycollection) row++;
		clickRow(menu, row);
		waitUntil(() -> MostPopular.HomePageItems.size() == 3);
		assertEquals(Arrays.asList("Knit Cushion", "Canvas Sneakers", "Red Summer Dress"), titles(MostPopular.HomePageItems));
		// With only three liked items, a drag asks for offset 10 but must never go on to offset
		// 20.
		dragUntilAsked(host, "http://shop.example/api/item_favorited?userId=2&favuserid=2&offset=10&limit=10");
		assertFalse(urls().toString(), urls().contains("http://shop.example/api/item_favorited?userId=2&favuserid=2&offset=20&limit=10"));
		StaggeredGridView grid = (StaggeredGridView) host.findViewById(R.id.homePage_gallery);
		waitUntil(() -> grid.getChildCount() > 0);
		// This control in the first cell unlikes that item. After onRefresh the reloaded list has
		// two items.
		grid.getChildAt(0).findViewById(R.id.single_item_bottom_fantacy).performClick();
		settle();
		MostPopular m = (MostPopular) host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		m.onRefresh();
		waitUntil(() -> MostPopular.HomePageItems.size() == 2);
		assertEquals(Arrays.asList("Canvas Sneakers", "Red Summer Dress"), titles(MostPopular.HomePageItems));

		// Opened again, the list goes on from the page it restores.
		settle();
		host.findViewById(R.id.btn_home).performClick();
		settle();
		ShadowLog.clear();
		clickRow(menu, row);
		dragUntilAsked(host, "http://shop.example/api/item_favorited?userId=2&favuserid=2&offset=10&limit=10");
		// Reopened, the list resumes at its restored page, so its first request is offset 10.
		assertEquals("http://shop.example/api/item_favorited?userId=2&favuserid=2&offset=10&limit=10", urls().get(0));
	}
}
