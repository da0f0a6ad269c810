/*
 * Robolectric tests driving the cart, which opens from the host toolbar's options menu and lists
 * items grouped by merchant. A merchant row's proceed button starts CartDetail, and placing the
 * order there reaches the stub server. The helpers chain this flow: checkout signs user 2 in,
 * opens the cart and returns the started CartDetail; next builds whatever activity the last one
 * launched; latestOrder reads an order back through the app's own OrdersParsing. The tests check
 * orders and sales on the server, the saved shipping nickname preference, and that choosing or
 * creating an address in ShippingDetails returns to checkout.
 */
package com.mivafen.app.gimmegimme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.mivafen.app.utils.ConstantValues;
import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.OrdersParsing;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** Cart (options menu), checkout of one merchant (CartDetail) and shipping addresses (ShippingDetails). */
public class CartTest extends AppTestBase {

	/**
	 * The fragment now in the host's content frame, that is, the screen on show.
	 */
	static Fragment screen(FragmentChangeActivity host) {
		return host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Opens the cart through the host's options menu and waits until it has loaded. */
	static View openCart(FragmentChangeActivity host) {
		// Menu item 1 is the cart. performIdentifierAction returns false if no item with that id
		// exists.
		assertTrue(((Toolbar) host.findViewById(R.id.host_toolbar)).getMenu().performIdentifierAction(1, 0));
		// The progress view turning GONE marks the end of the cart load; settle then lets the rows
		// bind.
		waitUntil(() -> screen(host) instanceof CartFragmentClass && screen(host).getView() != null
				&& screen(host).getView().findViewById(R.id.progress).getVisibility() == View.GONE);
		settle();
		return screen(host).getView();
	}

	static <T extends Activity> T next(Activity from, Class<T> c) {
		// Activities are started from background callbacks, so wait until an intent is queued
		// before taking it.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// Robolectric only records the intent, so the activity is built from it here.
		T a = Robolectric.buildActivity(c, i).setup().get();
		settle();
		return a;
	}

	/** Signs bob in, opens the cart and proceeds with the first merchant (Carol's Corner: sneakers, lamp x2). */
	static CartDetail checkout(FragmentChangeActivity host) {
		signIn(host, "2");
		ListView lv = (ListView) openCart(host).findViewById(R.id.checkout_list);
		// Child 0 is the first merchant group.
		lv.getChildAt(0).findViewById(R.id.proceed).performClick();
		return next(host, CartDetail.class);
	}

	static HashMap<String, String> latestOrder(String path) {
		// Paths starting with myorders are parsed as orders, any other path as sales. get(0) takes
		// the first parsed order.
		return new OrdersParsing(path.startsWith("myorders") ? "orders" : "sales", null)
				.getOrderDetails(new GetData().getJSONFromUrl("http://shop.example/api/" + path)).get(0);
	}

	@Test
	public void cartListsItemsByMerchantAndKeepsDefaultAddress() {
		FragmentChangeActivity host = startHost();
		signIn(host, "2");
		View cart = openCart(host);
		ListView lv = (ListView) cart.findViewById(R.id.checkout_list);
		List<String> t = texts(cart);
		// Only visible rows have views, so scroll to collect the second merchant group's texts,
		// then scroll back so row 0 exists for the clicks below.
		lv.setSelection(1);
		settle();
		t.addAll(texts(cart));
		lv.setSelection(0);
		settle();
		assertTrue(t.toString(), t.containsAll(List.of("Order from: Carol's Corner", "Canvas Sneakers", "$ 55", "Table Lamp", "2",
				"Order from: Alice's Attic", "Red Summer Dress", "$ 45")));
		// Loading the cart stores the default address's nickname in the shared preferences.
		assertEquals("Home", ConstantValues.pref.getString("shippingname", ""));
		ListView items = (ListView) lv.getChildAt(0).findViewById(R.id.cartListHorizontal);
		// Child 1 of the first group's item list is its second item; its image opens that item's
		// detail.
		items.getChildAt(1).findViewById(R.id.image).performClick();
		DetailActivity item = next(host, DetailActivity.class);
		assertTrue(texts(item).contains("Table Lamp"));
	}

	@Test
	public void emptyCartSaysSo() {
		FragmentChangeActivity host = startHost();
		signIn(host, "1");
		assertTrue(texts(openCart(host)).contains("Your cart is empty"));
	}

	@Test
	public void signedOutHasNoCart() {
		FragmentChangeActivity host = startHost();
		// With no user signed in, the cart item is never added to the menu.
		assertNull(((Toolbar) host.findViewById(R.id.host_toolbar)).getMenu().findItem(1));
	}

	@Test
	public void checkoutPlacesOrderFromOneMerchant() {
		// A controller keeps hold of the host so it can be stopped and restarted later, to see
		// which screen it comes back to.
		ActivityController<FragmentChangeActivity> c = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		CartDetail d = checkout(c.get());
		// Sends the host to the background, as happens when CartDetail covers it.
		c.pause().stop();
		List<String> t = texts(d);
		// Total 115 = 1 × 55 + 2 × 25 + 10 shipping.
		assertTrue(t.toString(), t.containsAll(List.of("Canvas Sneakers\n1 x $ 55", "Table Lamp\n2 x $ 25", "Shipping: $ 10", "Total: $ 115",
				"Bob Baker\n12 Elm Road \nHoboken, NJ 07030\nUnited States")));
		d.findViewById(R.id.cart_place).performClick();
		waitUntil(() -> d.isFinishing());
		assertEquals("Order placed", ShadowToast.getTextOfLatestToast());
		HashMap<String, String> o = latestOrder("myorders?userId=2&recent=1");
		assertEquals("carol", o.get("merchantname"));
		assertEquals("$115", o.get("pricet"));
		// The buyer's order and merchant user 3's sale share one order id.
		assertEquals(o.get("orderid"), latestOrder("mysales?userId=3").get("orderid"));
		c.restart().resume();
		settle();
		assertTrue(screen(c.get()) instanceof MyOrders); // handed on, not left on the cart that held the order
		List<String> left = texts(openCart(c.get()));
		// Only the ordered merchant's items leave the cart; the other merchant's group stays.
		assertTrue(left.toString(), left.contains("Order from: Alice's Attic") && !left.contains("Order from: Carol's Corner"));
	}

	@Test
	public void chosenSavedAddressReturnsToCheckout() {
		CartDetail d = checkout(startHost());
		d.findViewById(R.id.cart_change).performClick();
		ShippingDetails s = next(d, ShippingDetails.class);
		ListView saved = (ListView) s.findViewById(R.id.listviewship);
		// User 2 has two saved addresses.
		waitUntil(() -> saved.getAdapter() != null && saved.getChildCount() == 2);
		assertTrue(texts(saved).contains("100 Market Street, Floor 3"));
		saved.getChildAt(0).performClick();
		CartDetail back = next(s, CartDetail.class);
		assertTrue(s.isFinishing()); // placing the order then leads back past the address list
		assertTrue(texts(back).contains("Bob Baker\n100 Market Street Floor 3\nNewark, NJ 07102\nUnited States"));
		back.findViewById(R.id.cart_place).performClick();
		waitUntil(() -> back.isFinishing());
		// The placed order records the chosen address, not the default one.
		assertEquals("100 Market Street", latestOrder("myorders?userId=2&recent=1").get("address1"));
	}

	@Test
	public void newAddressWithCountryReturnsToCheckoutAndUsedNicknameIsRefused() {
		CartDetail d = checkout(startHost());
		d.findViewById(R.id.cart_change).performClick();
		ShippingDetails s = next(d, ShippingDetails.class);
		// The country list loads in the background, and the picker dialog is built from it.
		waitUntil(() -> s.countryspin.size() > 0);
		s.country.performClick();
		ListView countries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		int ca = s.countryspin.indexOf("Canada");
		// Taking the index from countryspin keeps the click in step with the dialog's row order.
		countries.performItemClick(null, ca, ca);
		s.fullname.setText("Bob Baker");
		s.nickname.setText("Home");
		s.address1.setText("5 Lake Road");
		s.city.setText("Toronto");
		s.state.setText("ON");
		s.zipcode.setText("M5V 2T6");
		s.phoneno.setText("5550199");
		s.findViewById(R.id.save).performClick();
		// Saving first shows a progress dialog; the server's answer is the next dialog after it.
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The nickname Home is already taken by the default address, so the save is refused.
		assertEquals("Already a Shipping Address with this NickName Exist",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With an unused nickname the save succeeds and goes straight back to a new CartDetail.
		s.nickname.setText("Cabin");
		s.findViewById(R.id.save).performClick();
		CartDetail back = next(s, CartDetail.class);
		assertTrue(s.isFinishing());
		assertTrue(texts(back).toString(), texts(back).contains("Bob Baker\n5 Lake Road \nToronto, ON M5V 2T6\nCanada"));
	}
}
