/*
 * Walks buyers and sellers through the order screens of the running app: a buyer's Recent and
 * Older tabs and order detail, and a seller's My sales list, status changes and tracking form. The
 * helpers chain together. menu opens a side-menu entry by its icon, sale opens one My sales row in
 * Salesdetail, and track goes from Salesdetail to a loaded TrackOrders form. The screens keep
 * their lists in fields, some static like MySales.ordersList, and the tests read those to check
 * what the server returned. failing makes a named API call get no answer, so error paths can be
 * checked.
 */
package com.mivafen.app.gimmegimme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.mivafen.app.adapters.Item;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** My orders (Recent/Older, Salesdetail, received), my sales (Processing, tracking in TrackOrders). */
public class OrdersTest extends AppTestBase {

	/** Opens the side-menu entry with this icon. */
	static Fragment menu(FragmentChangeActivity host, int icon) {
		// Clicks every row whose Item carries the given icon. The icon picks out an entry whatever
		// its position, and positions shift with the signed-in user's role.
		ListView m = (ListView) host.findViewById(R.id.host_menu_list);
		for (int i = 0; i < m.getAdapter().getCount(); i++)
			if (((Item) m.getAdapter().getItem(i)).IconFile == icon) m.performItemClick(null, i, i);
		settle();
		// Returns whatever screen the host shows after the click.
		return CartTest.screen(host);
	}

	static <T extends Fragment> T tab(Fragment orders, Class<T> c) {
		// The tabs are child fragments of the orders screen. The test fails if none of them is of
		// the class asked for.
		for (Fragment f : orders.getChildFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
		throw new AssertionError("no " + c);
	}

	static Intent started(Activity from, Class<?> c) {
		// Waits, because the activity may start only after background work. The intent is then
		// taken off the queue, so a second call sees the next one.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The order row `row` of the host's My sales, opened in Salesdetail. */
	static Salesdetail sale(FragmentChangeActivity host, int row) {
		MySales sales = (MySales) CartTest.screen(host);
		// Both the data list and the ListView must hold the row, because the click goes to a child
		// view.
		waitUntil(() -> MySales.ordersList.size() > row && sales.listView.getChildCount() > row);
		settle();
		((ListView) sales.listView.getChildAt(row).findViewById(R.id.list)).performItemClick(null, 0, 0);
		return CartTest.next(host, Salesdetail.class);
	}

	/** Signs seller `user` in and opens row `row` of My sales from the side menu. */
	static Salesdetail sale(String user, int row) {
		FragmentChangeActivity host = startHost();
		signIn(host, user);
		// s_gift is the icon of My sales.
		menu(host, R.drawable.s_gift);
		return sale(host, row);
	}

	static TrackOrders track(Salesdetail d) {
		// The detail screen's action button changes label with the order's status. The assertion
		// makes sure it is the one that opens the tracking form.
		assertEquals("Add tracking", d.addtracking.getText().toString());
		d.addtracking.performClick();
		TrackOrders t = CartTest.next(d, TrackOrders.class);
		// The form's main layout is shown only once its details have loaded or failed, and
		// trackingFormIsPrefilled relies on this for the failing case.
		waitUntil(() -> t.main.getVisibility() == View.VISIBLE);
		return t;
	}

	static void afterDialog() {
		// Waits past the progress dialog to the alert that reports the result, then lets two
		// seconds of main-looper time pass before the caller checks.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void myOrdersRecentOlderAndReceived() {
		FragmentChangeActivity host = startHost();
		signIn(host, "2");
		Fragment orders = menu(host, R.drawable.s_myorder);
		RecentOrders recent = tab(orders, RecentOrders.class);
		OlderOrders older = tab(orders, OlderOrders.class);
		// User 2 has two recent orders and one older one in the seeded data.
		waitUntil(() -> recent.ordersList.size() == 2 && older.ordersList.size() == 1);
		settle();
		// With two orders, position 2 is past them.
		recent.listView.performItemClick(null, 2, 2); // the footer loader row opens nothing
		assertNull(shadowOf(host).peekNextStartedActivity());
		List<String> t = texts(recent.getView());
		assertTrue(t.toString(), t.containsAll(List.of("Order ID: 3", "$17", "Graphic T-shirt", "Pending", "Order ID: 2", "$61", "Linen Top", "Shipped")));
		assertTrue(texts(older.getView()).containsAll(List.of("Order ID: 1", "Striped Cotton Shirt", "Delivered")));
		// Position 1 is the second recent order, order 2 (Linen Top, Shipped).
		recent.listView.performItemClick(null, 1, 1);
		Salesdetail d = CartTest.next(host, Salesdetail.class);
		t = texts(d);
		// The $56 item plus $5 shipping gives the $61 shown in the list.
		assertTrue(t.toString(), t.containsAll(List.of("alice", "Linen Top", "$56", "100 Market Street", "Newark-07102", "$5", "Tracking ID: QC2002", "Mark as received")));
		d.merchantName.performClick();
		// From a buyer's detail, merchantName opens the merchant's profile, user 1.
		assertEquals("1", started(d, OtherProfileActivity.class).getStringExtra("userId"));
		// Here the action button is Mark as received.
		d.addtracking.performClick(); // after a visit to the merchant's profile, still back to My orders
		FragmentChangeActivity back = CartTest.next(d, FragmentChangeActivity.class);
		Fragment again = CartTest.screen(back);
		assertTrue(again instanceof MyOrders);
		OlderOrders older2 = tab(again, OlderOrders.class);
		// Marking order 2 as received moves it into Older, which now holds two orders, and the one
		// at position 0 is Delivered.
		waitUntil(() -> older2.ordersList.size() == 2);
		assertEquals("Delivered", older2.ordersList.get(0).get("status"));
	}

	@Test
	public void mySalesPendingToProcessingThenTrackedIsShipped() {
		// Seller 3's first sale is order 3, still Pending.
		Salesdetail d = sale("3", 0);
		List<String> t = texts(d);
		assertTrue(t.toString(), t.containsAll(List.of("Buyer name : ", "bob", "Graphic T-shirt", "Pending", "Mark as processing")));
		// From a seller's detail, merchantName opens the buyer's profile instead.
		d.merchantName.performClick();
		OtherProfileActivity buyer = CartTest.next(d, OtherProfileActivity.class);
		waitUntil(() -> "Bob Baker".equals(buyer.fullName.getText().toString()));
		// The action here is Mark as processing. It returns to the host, whose My sales is then
		// opened again.
		d.addtracking.performClick();
		FragmentChangeActivity host = CartTest.next(d, FragmentChangeActivity.class);
		TrackOrders form = track(sale(host, 0));
		assertEquals("Processing", MySales.ordersList.get(0).get("status"));
		assertEquals("", form.couriername.getText().toString());
		// Accepting the date picker's default sets the ship date, which TrackOrders keeps in its
		// static shdate field and the final assertion compares.
		form.shipdate.performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		form.couriername.setText("Quick Courier");
		form.trackingid.setText("QC3003");
		form.save.performClick();
		afterDialog();
		CartTest.next(form, FragmentChangeActivity.class);
		// After the save, the order is Shipped and carries exactly the values the form held.
		waitUntil(() -> MySales.ordersList.size() == 1 && "Shipped".equals(MySales.ordersList.get(0).get("status")));
		HashMap<String, String> o = MySales.ordersList.get(0);
		assertEquals("Quick Courier", o.get("couriername"));
		assertEquals("QC3003", o.get("trackingid"));
		assertEquals(TrackOrders.shdate, o.get("shippingdate"));
	}

	@Test
	public void mySalesLeftWhileLoadingAndAStatusChangeWithoutAnswer() {
		FragmentChangeActivity host = startHost();
		signIn(host, "3");
		List<Runnable> held = new ArrayList<Runnable>();
		// Collects AsyncTasks instead of running them, so My sales's page load is held until the
		// screen has been left.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		menu(host, R.drawable.s_gift);
		host.findViewById(R.id.btn_home).performClick(); // My sales is left before its page arrives
		settle();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Released on plain threads, the held loads finish after the screen is gone, and the next
		// visit to My sales must still work.
		for (Runnable r : held) new Thread(r).start();
		settle();
		menu(host, R.drawable.s_gift);
		Salesdetail d = sale(host, 0);
		// From here on, changeorderstatus gets no answer.
		failing("changeorderstatus");
		d.addtracking.performClick();
		// Waits for the failure alert instead of a status change.
		waitUntil(() -> "Sorry,Cannot be change".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void trackingFormIsPrefilled() {
		Salesdetail d = sale("1", 0);
		TrackOrders t = track(d);
		// Seller 1's first sale already has tracking, so the form opens filled in.
		assertEquals("Quick Courier", t.couriername.getText().toString());
		assertEquals("QC2002", t.trackingid.getText().toString());
		assertEquals("Express", t.shipservice.getText().toString());
		failing("gettrackdetails"); // details that don't load leave an empty form to fill, not a spinning wheel
		// track opens the form again from the same detail screen.
		assertEquals("", track(d).trackingid.getText().toString());
	}

	@Test
	public void trackingWithoutIdIsRefused() {
		TrackOrders t = track(sale("1", 0));
		// An empty tracking id is enough for the save to be refused.
		t.trackingid.setText("");
		t.save.performClick();
		settle();
		assertEquals("Please fill in all fields", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Refused input keeps the form open, so no screen is started.
		assertNull(shadowOf(t).peekNextStartedActivity());
		failing("changeorderstatus"); // a save that gets no answer is a failure, not a success
		t.trackingid.setText("QC2002");
		t.save.performClick();
		afterDialog();
		assertEquals("Sorry,Cannot be added", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(t).peekNextStartedActivity());
		// The sales list is left as it was.
		assertFalse(MySales.ordersList.isEmpty());
	}
}
