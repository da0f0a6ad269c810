package com.mivafen.app.gimmegimme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
		ShopFragment.currentPage = PopularNowActivity.currentPage = MostPopular.currentPage = 0;
		ShopFragment.state = PopularNowActivity.state = MostPopular.state = null;
		ShopFilter.cat_id = ShopFilter.supercat_id = ShopFilter.subcat_id = ShopFilter.pricelist = ShopFilter.old_new_list = "";
		ShopFilter.ccat_id = ShopFilter.csupercat_id = ShopFilter.csubcat_id = ShopFilter.cpricelist = ShopFilter.cold_new_list = "";
		ShopFilter.color_list.clear();
		ShopFilter.mChecked.clear();
		ShopFilter.cmChecked.clear();
		ShadowLog.clear();
	}

	/** The URLs the app logged under "urlAddr". */
	static List<String> urls() {
		List<String> l = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("urlAddr")) l.add(i.msg.trim());
		return l;
	}

	static List<String> titles(List<HashMap<String, String>> items) {
		List<String> l = new ArrayList<>();
		for (HashMap<String, String> m : items) l.add(m.get("item_title"));
		return l;
	}

	static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, i).setup().get();
		settle();
		return a;
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void clickRow(ListView l, int position) {
		waitUntil(() -> l.getChildCount() > position - l.getFirstVisiblePosition());
		l.performItemClick(l.getChildAt(position - l.getFirstVisiblePosition()), position, position);
		settle();
	}

	/** Scrolls a list to its end and lets the next page request (if any) finish. */
	static void scrollToEnd(ListView l) {
		l.setSelection(l.getCount() - 1);
		settle();
		l.setSelection(l.getCount() - 1);
		settle();
	}

	static FragmentChangeActivity openShop() {
		FragmentChangeActivity host = startHost();
		waitUntil(() -> HomeFragment.HomePageItems.size() > 0);
		settle();
		host.findViewById(R.id.btn_shop).performClick();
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
		tap(strip, (second.getLeft() + second.getRight()) / 2f, second.getHeight() / 2f);
		DetailActivity d = follow(host, DetailActivity.class);
		assertEquals("Canvas Sneakers", d.title.getText().toString());

		ListView grid = (ListView) host.findViewById(R.id.listView);
		grid.getChildAt(1).findViewById(R.id.fourthLay).performClick();
		assertEquals("Mini Skirt", follow(host, DetailActivity.class).title.getText().toString());

		scrollToEnd(grid);
		waitUntil(() -> urls().contains("https://shop.example/api/shopfilter?offset=20&limit=20"));
		settle();
		assertEquals(12, ShopFragment.onSaleItems.size());
	}

	@Test
	public void popularNowPagesRefreshesAndItsTabsGoBackToTheHost() throws Exception {
		FragmentChangeActivity host = openShop();
		host.findViewById(R.id.viewAll).performClick();
		PopularNowActivity p = follow(host, PopularNowActivity.class);
		waitUntil(() -> PopularNowActivity.HomePageItems.size() == 12);
		assertEquals("Red Summer Dress", PopularNowActivity.HomePageItems.get(0).get("item_title"));
		scrollToEnd(p.listView);
		waitUntil(() -> urls().contains("http://marketplace.example/api/home?type=Trending&offset=20&limit=20"));
		settle();
		assertEquals(12, PopularNowActivity.HomePageItems.size());

		for (int u = 2; u <= 5; u++) new JSONParser().getJSONFromUrl("http://shop.example/api/item_like?userId=" + u + "&itemId=12");
		p.onRefresh();
		waitUntil(() -> PopularNowActivity.HomePageItems.size() == 12 && "Ceramic Mug Set".equals(PopularNowActivity.HomePageItems.get(0).get("item_title")));

		p.findViewById(R.id.btn_alert).performClick();
		FragmentChangeActivity back = follow(p, FragmentChangeActivity.class);
		assertTrue(back.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationFragment);
	}

	@Test
	public void popularNowProfileTabSignedOutAsksToSignIn() {
		FragmentChangeActivity host = openShop();
		host.findViewById(R.id.viewAll).performClick();
		PopularNowActivity p = follow(host, PopularNowActivity.class);
		p.findViewById(R.id.btn_profile).performClick();
		assertEquals("Please sign in to continue", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(p).getNextStartedActivity());
	}

	static ShopFilter openFilter(FragmentChangeActivity host) {
		assertEquals(View.VISIBLE, FragmentChangeActivity.filter_btn.getVisibility());
		FragmentChangeActivity.filter_btn.performClick();
		ShopFilter f = follow(host, ShopFilter.class);
		waitUntil(() -> f.parent.getAdapter() != null && f.parent.getChildCount() > 0);
		return f;
	}

	static FilterPage apply(ShopFilter f) {
		f.apply.performClick();
		FilterPage page = follow(f, FilterPage.class);
		waitUntil(() -> page.listView.getVisibility() == View.VISIBLE && page.progress.getVisibility() == View.GONE);
		settle();
		return page;
	}

	@Test
	public void filterByCategoryColourPriceAndSortOrder() {
		startHost();
		assertEquals(View.INVISIBLE, FragmentChangeActivity.filter_btn.getVisibility());
		ShopFilter f = openFilter(openShop());
		clickRow(f.parent, 0);
		assertEquals(Arrays.asList("Dresses", "Tops"), texts(f.Subcategory));
		f.price.performClick();
		settle();
		clickRow(f.list_item, 0);
		f.color.performClick();
		settle();
		clickRow(f.list_item, 1);
		clickRow(f.list_item, 3);
		clickRow(f.list_item, 4);
		f.newest.performClick();
		settle();
		clickRow(f.list_item, 1);
		assertEquals(Arrays.asList("Graphic T-shirt", "Mini Skirt"), titles(apply(f).HomePageItems));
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
		assertEquals(View.VISIBLE, f.everythingtxt.getVisibility());
		f.everythingtxt.performClick(); // the root crumb drops the category chosen before
		page = apply(f);
		assertFalse(page.urlAddr, page.urlAddr.contains("category="));
		assertTrue(page.HomePageItems.size() > 1);
	}

	@Test
	public void filterWithNothingChosenShowsAllItemsAndPagesWithoutRepeats() {
		for (int i = 1; i <= 10; i++) HostTest.api("addproduct?userId=1&itemName=Extra+" + i + "&itemPrice=" + i);
		ShopFilter f = openFilter(openShop());
		for (int run = 0; run < 2; run++) { // applied again, the results page from the start again
			FilterPage page = apply(f);
			scrollToEnd(page.listView);
			waitUntil(() -> page.HomePageItems.size() == 22);
			scrollToEnd(page.listView);
			waitUntil(() -> page.urlAddr.endsWith("&offset=40&limit=20"));
			settle();
			assertEquals(22, page.HomePageItems.size());
			page.finish();
		}
	}

	@Test
	public void filterMatchingNothingShowsTheEmptyState() {
		ShopFilter f = openFilter(openShop());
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
		signIn(host, "2");
		settle();
		ListView menu = (ListView) host.findViewById(R.id.host_menu_list);
		int row = 0;
		while (Model.Items.get(row).IconFile != R.drawable.s_mycollection) row++;
		clickRow(menu, row);
		waitUntil(() -> MostPopular.HomePageItems.size() == 3);
		assertEquals(Arrays.asList("Knit Cushion", "Canvas Sneakers", "Red Summer Dress"), titles(MostPopular.HomePageItems));
		StaggeredGridView grid = (StaggeredGridView) host.findViewById(R.id.homePage_gallery);
		waitUntil(() -> grid.getChildCount() > 0);
		grid.getChildAt(0).findViewById(R.id.single_item_bottom_fantacy).performClick();
		settle();
		MostPopular m = (MostPopular) host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		m.onRefresh();
		waitUntil(() -> MostPopular.HomePageItems.size() == 2);
		assertEquals(Arrays.asList("Canvas Sneakers", "Red Summer Dress"), titles(MostPopular.HomePageItems));
	}
}
