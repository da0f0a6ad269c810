/*
 * Tests the Near tab's product and shop lists in a running host activity. A GPS fix is placed on
 * the location manager's shadow, the cart button opens the tab, and each test waits for the static
 * lists NearmePageItems and NearmeShopItems to fill. NearMeProducts and NearMeShops keep their
 * paging state in statics that outlive a test, so clearLists resets it before each one. Helpers
 * read the rows back as titles or usernames, switch to the shops page, and force a layout pass.
 * The tests cover the distance filter reloading both lists, paging after leaving the tab and
 * coming back, following from shop rows, a signed-out follow, and the alert shown when no position
 * is known.
 */
package com.mivafen.app.gimmegimme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mivafen.app.utils.JSONParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Near me: products and shops around the device (position from Robolectric's location shadow), distance filter. */
public class NearMeTest extends AppTestBase {

	@Before
	public void clearLists() {
		// The last test's lists outlive it: a fetch that it left running is cancelled, as a new page 0 does, and paging
		// waits for this test's first page, as at a fresh start. Else a late page or image that lays them out here
		// counts a page of the footer alone, and page 0 is never asked for.
		if (NearMeProducts.latest != null) NearMeProducts.latest.cancel(false);
		if (NearMeShops.latest != null) NearMeShops.latest.cancel(false);
		// NearMeProducts' flag is written by reflection, while the shops' flag on the next line is
		// assigned directly.
		ReflectionHelpers.setStaticField(NearMeProducts.class, "loadmore", false);
		NearMeShops.loadmore = false;
		NearMeProducts.NearmePageItems.clear();
		NearMeShops.NearmeShopItems.clear();
		// Distance 1 is the value the first-load assertions rely on: three products and one shop.
		NearMeProducts.distance = NearMeShops.distance = 1;
		NearMeProducts.productPage = NearMeShops.shopPage = 0;
		NearMeProducts.productState = NearMeShops.shopState = null;
		NearMeProducts.previousTotal = NearMeShops.previousTotal = 0;
		// previousTotal 0 together with loading true is the starting paging state, so the first
		// page counts as fresh.
		NearMeProducts.loading = NearMeShops.loading = true;
	}

	/** The device (location shadow of the host) at the stand-in's reference point, 40.0 / -74.0. */
	static void placeDevice(FragmentChangeActivity host) {
		LocationManager lm = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(40.0);
		l.setLongitude(-74.0);
		l.setTime(System.currentTimeMillis());
		// The GPS provider is enabled before the fix is simulated. Without a position the tab
		// shows the settings alert instead, as noPositionShowsSettingsAlert checks.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	/**
	 * The device is placed before the tab opens, because the first fetch needs a position.
	 */
	static FragmentChangeActivity openNearTab() {
		FragmentChangeActivity host = startHost();
		placeDevice(host);
		host.findViewById(R.id.btn_cart).performClick();
		// Products and shops load separately, so both lists are waited on before the layout is
		// settled.
		waitUntil(() -> NearMeProducts.NearmePageItems.size() > 0 && NearMeShops.NearmeShopItems.size() > 0);
		settle();
		return host;
	}

	static List<String> products() {
		List<String> l = new ArrayList<String>();
		// Keeps the list order, so assertions can compare the whole order as one string such as
		// "[a, b, c]".
		for (java.util.HashMap<String, String> m : NearMeProducts.NearmePageItems) l.add(m.get("item_title"));
		return l;
	}

	static List<String> shops() {
		List<String> l = new ArrayList<String>();
		for (java.util.HashMap<String, String> m : NearMeShops.NearmeShopItems) l.add(m.get("username"));
		return l;
	}

	/** The shops page's list, shown by tapping its tab. */
	static ListView showShops(FragmentChangeActivity host) {
		// Clicks each touchable view of the tab strip whose texts include "Stores".
		for (View v : host.findViewById(R.id.slideTab).getTouchables())
			if (texts(v).contains("Stores")) v.performClick();
		settle();
		// Returns the static list of whichever shops page is attached now.
		return NearMeShops.listView;
	}

	/** The page of the Near tab's pager that lists the shops. */
	static NearMeShops shopsPage(FragmentChangeActivity host) {
		// The Near screen in content_frame holds its pager pages as child fragments, so the search
		// runs through its child fragment manager. The method returns null if no shops page exists
		// yet.
		for (Fragment f : host.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments())
			if (f instanceof NearMeShops) return (NearMeShops) f;
		return null;
	}

	/** Lays the list out at its size, as the next frame does. */
	static void frame(ListView list) {
		// Uses the list's current width and height exactly, so one pass rebinds the visible rows
		// without changing their size.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	@Test
	public void nearTabListsProductsAndShopsWithinOneKm() {
		FragmentChangeActivity host = openNearTab();
		// The Near tab's screen is a LocationFragment.
		assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LocationFragment);
		// The exact titles and their order at the starting distance.
		assertEquals("[Linen Top, Striped Cotton Shirt, Red Summer Dress]", products().toString());
		assertTrue(texts(NearMeProducts.listView).contains("Linen Top"));
		ListView shops = showShops(host);
		assertEquals("[Alice's Attic]", shops().toString());
		assertTrue(texts(shops).contains("Alice's Attic"));
	}

	@Test
	public void menuNearMeAndFilterReloadBothLists() {
		FragmentChangeActivity host = startHost();
		signIn(host, "2");
		placeDevice(host);
		ListView menu = (ListView) host.findViewById(R.id.host_menu_list);
		// Finds the "Near me" entry by its Item Name and clicks it with a freshly built row view,
		// passing i as both position and id.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if ("Near me".equals(((com.mivafen.app.adapters.Item) menu.getAdapter().getItem(i)).Name))
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
		// With user 2 signed in, the first load has exactly three products and one shop.
		waitUntil(() -> NearMeProducts.NearmePageItems.size() == 3 && NearMeShops.NearmeShopItems.size() == 1);
		settle();
		// On this screen the toolbar's location button opens the distance filter panel, and
		// choosing a distance hides it again.
		FragmentChangeActivity.location_btn.performClick();
		assertEquals(View.VISIBLE, LocationFragment.filterlay.getVisibility());
		LocationFragment.tenkm.performClick();
		assertEquals(View.GONE, LocationFragment.filterlay.getVisibility());
		// The wider filter grows the lists to nine products and three shops.
		waitUntil(() -> NearMeProducts.NearmePageItems.size() == 9 && NearMeShops.NearmeShopItems.size() == 3);
		assertEquals("[Alice's Attic, Carol's Corner, Dave's Den]", shops().toString());
		// The wider filter still leaves this product out.
		assertTrue(!products().contains("Baby Romper"));
		FragmentChangeActivity.location_btn.performClick();
		LocationFragment.fiftykm.performClick();
		FragmentChangeActivity.location_btn.performClick();
		LocationFragment.onekm.performClick(); // a second choice while the first still loads
		// The wait uses at-least counts. The exact lists asserted next show that only the last
		// choice's rows remain and the earlier load adds nothing to them.
		waitUntil(() -> NearMeProducts.NearmePageItems.size() >= 3 && NearMeShops.NearmeShopItems.size() >= 1);
		settle();
		assertEquals("[Linen Top, Striped Cotton Shirt, Red Summer Dress]", products().toString());
		assertEquals("[Alice's Attic]", shops().toString());
	}

	@Test
	public void nearTabComingBackLoadsTheNextPage() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as a phone is: a list keeps its place as rows come
		FragmentChangeActivity host = startHost();
		placeDevice(host);
		for (int i = 1; i <= 20; i++) // Alice's Attic now has 23 products, so the Near tab has two pages of them
			new JSONParser().getJSONFromUrl("http://shop.example/api/addproduct?userId=1&itemPrice=10&itemName=Pick+" + i);
		host.findViewById(R.id.btn_cart).performClick();
		// The first page holds 20 products.
		waitUntil(() -> NearMeProducts.NearmePageItems.size() == 20);
		settle();
		// Going to home and back exercises the case where returning to the tab must still page.
		host.findViewById(R.id.btn_home).performClick();
		settle();
		host.findViewById(R.id.btn_cart).performClick();
		settle();
		ListView list = NearMeProducts.listView;
		// Selecting the last row reaches the end of the list, which asks for the next page: 20 + 3
		// = 23 products.
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> NearMeProducts.NearmePageItems.size() == 23);
		// Index 22 is the last product, from the second page.
		assertEquals("Red Summer Dress", products().get(22));
		((ViewPager) host.findViewById(R.id.viewPager)).setCurrentItem(1, false); // swiped to the shops
		FragmentChangeActivity.location_btn.performClick();
		LocationFragment.onekm.performClick(); // from the shops page: the products start again from page 0
		// Reset to page 0, so the list is back to one page of 20 before paging again.
		waitUntil(() -> NearMeProducts.NearmePageItems.size() == 20);
		settle();
		NearMeProducts.listView.setSelection(NearMeProducts.listView.getCount() - 1);
		waitUntil(() -> NearMeProducts.NearmePageItems.size() == 23);
	}

	@Test
	public void shopsFollowUnfollowAndOpenStore() {
		FragmentChangeActivity host = startHost();
		signIn(host, "3");
		placeDevice(host);
		host.findViewById(R.id.btn_cart).performClick();
		waitUntil(() -> NearMeShops.NearmeShopItems.size() == 1);
		ListView list = showShops(host);
		// The only shop at this distance is row 0.
		View row = list.getChildAt(0);
		// User 3 starts out following the shop. Each tap flips the row's status at once, before
		// any answer, which is why there is no settle before the assertion.
		assertEquals("unfollow", status());
		row.findViewById(R.id.button1).performClick();
		assertEquals("follow", status());
		settle();
		// Reloading re-reads the shop from the server, so the status shows what was kept, not just
		// the local flip.
		reloadShops();
		assertEquals("follow", status());
		list.getChildAt(0).findViewById(R.id.button1).performClick();
		settle();
		reloadShops();
		assertEquals("unfollow", status());
		shopsPage(host).onRefresh(); // pulled down: the list shows a copy of its rows while they reload
		// The rows are laid out from the copy, so the next tap hits a row drawn during the reload.
		frame(list);
		list.getChildAt(0).findViewById(R.id.button1).performClick();
		waitUntil(() -> NearMeShops.NearmeShopItems.size() == 1);
		settle();
		reloadShops();
		assertEquals("follow", status());
		// Both follow requests now get no answer. After the two taps below, the test only checks
		// that the row still opens its store.
		failing("followstore");
		failing("unfollowstore");
		list.getChildAt(0).findViewById(R.id.button1).performClick(); // neither request is answered
		settle();
		list.getChildAt(0).findViewById(R.id.button1).performClick();
		settle();
		list.getChildAt(0).findViewById(R.id.followingimage).performClick();
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), i.getComponent().getClassName());
		// The started StoreActivity receives the shop's id "1".
		assertEquals("1", i.getStringExtra("storeId"));
	}

	private static String status() {
		// Lower-cased so either capitalisation compares. It reads row 0, so it assumes the list is
		// not empty.
		return NearMeShops.NearmeShopItems.get(0).get("status").toLowerCase();
	}

	/**
	 * Reopens the filter at the first choice, which reloads the shops from the server, and waits
	 * for the single shop.
	 */
	private static void reloadShops() {
		FragmentChangeActivity.location_btn.performClick();
		LocationFragment.onekm.performClick();
		waitUntil(() -> NearMeShops.NearmeShopItems.size() == 1);
		settle();
	}

	@Test
	public void followSignedOutAsksToSignIn() {
		FragmentChangeActivity host = openNearTab();
		// No one is signed in in openNearTab, so following is refused with a toast.
		showShops(host).getChildAt(0).findViewById(R.id.button1).performClick();
		assertEquals("Please sign in to continue", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noPositionShowsSettingsAlert() {
		FragmentChangeActivity host = startHost();
		// placeDevice is not called, so the location manager has no fix to give.
		host.findViewById(R.id.btn_cart).performClick();
		settle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertEquals("Location is not available. Open the location settings?", shadowOf(d).getMessage().toString());
		// The alert's positive button starts the system location settings.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
		// No products load without a position.
		assertEquals(0, NearMeProducts.NearmePageItems.size());
	}
}
