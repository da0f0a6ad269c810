/*
 * Robolectric tests sign in as seller "1", open the Sell form from the first side-menu entry and
 * drive it the way a user would. The helpers pick, fill, addSize and addPicture set spinners, text
 * fields, size rows and picture tiles, and settle or waitUntil after each step until the main
 * looper has caught up. The assertions read static state that the screens share, such as
 * AddProduct.imageList, AddProduct.dialog, HomeFragment.HomePageItems and
 * FragmentChangeActivity.mAdapter. The failing and answering calls switch whether the addproduct
 * post gets a reply, so a test can send the same form once with no answer and then again with one.
 */
package com.mivafen.app.gimmegimme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivafen.app.adapters.HorizontalListView;
import com.mivafen.app.utils.JSONParser;
import com.mivafen.app.utils.PostData;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Sell (AddProduct) from the seller's side menu: form choices, pictures, sizes, colours, shipping, submitting. */
public class SellTest extends AppTestBase {

	@Test
	public void formLoadsChoicesAndTakesPicturesFromGalleryAndCamera() throws Exception {
		FragmentChangeActivity host = openSell();
		assertEquals("[Select category, Women, Men, Home, Kids]", items(host, R.id.categoryspinner1).toString());
		assertEquals("[Select recipient, Anyone, Mom, Dad, Friend]", items(host, R.id.add_Relationship).toString());
		assertEquals("[Select gender, Women, Men, Unisex]", items(host, R.id.add_gender).toString());
		assertEquals("[Select colour, Auto Detection, Choose Manually]", items(host, R.id.add_color).toString());
		// The country spinner is checked only by its count of entries, prompt included.
		assertEquals(7, items(host, R.id.add_editcountry).size());
		assertEquals("[Select shipping time, 1-2 days, 3-5 days, 1-2 weeks]", items(host, R.id.add_shipping).toString());
		assertEquals(View.VISIBLE, host.findViewById(R.id.codLayout).getVisibility());
		// Position 2 is Men, since index 0 is the prompt; the second spinner then offers Shirts
		// and Shoes, and picking 2 (Shoes) fills the third with Sneakers and Boots.
		pick(host, R.id.categoryspinner1, 2);
		assertEquals("[Select category, Shirts, Shoes]", items(host, R.id.categoryspinner2).toString());
		pick(host, R.id.categoryspinner2, 2);
		assertEquals("[Select category, Sneakers, Boots]", items(host, R.id.categoryspinner3).toString());

		addPicture(host, false);
		addPicture(host, true);
		// imageList keeps a trailing "add" entry for the "+" tile, so two pictures give three
		// entries.
		assertEquals(3, AddProduct.imageList.size());
		String first = AddProduct.imageList.get(0), second = AddProduct.imageList.get(1);
		HorizontalListView pics = (HorizontalListView) host.findViewById(R.id.listView);
		// Tapping the first tile's cancel control removes that picture and leaves only the other
		// picture and the "add" entry.
		pics.getChildAt(0).findViewById(R.id.cancel).performClick();
		waitUntil(() -> "Image deleted".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(Arrays.asList(second, "add"), AddProduct.imageList);
	}

	@Test
	public void submittingAddsTheItemToHomeAddedTabAndStore() throws Exception {
		FragmentChangeActivity host = openSell();
		addPicture(host, false);
		addPicture(host, false);
		// The test expects this entry to come back later as the file name at the end of the listed
		// item's first photo URL.
		String first = AddProduct.imageList.get(1);
		fill(host, "1", "70");
		// The item is expected to report quantity 6, which is 4 + 2 from these size rows, and not
		// the 1 typed into the form.
		addSize(host, "9", "4", "60");
		addSize(host, "10", "2", "65");
		// Position 2, Choose Manually, opens a dialog listing the colours as checkable rows.
		pick(host, R.id.add_color, 2);
		Dialog colours = ShadowDialog.getLatestDialog();
		ListView cl = (ListView) colours.findViewById(R.id.colorList);
		View red = cl.getAdapter().getView(0, null, cl), black = cl.getAdapter().getView(3, null, cl);
		red.findViewById(R.id.CheckBox01).performClick(); // only the tapped row's box changes
		assertFalse(((CheckBox) black.findViewById(R.id.CheckBox01)).isChecked());
		black.findViewById(R.id.CheckBox01).performClick();
		// Passing row 0's view back as the convertView checks that the adapter relabels a reused
		// row for position 3.
		View again = cl.getAdapter().getView(3, red, cl); // a recycled row names its new colour
		assertEquals("Black", ((TextView) again.findViewById(R.id.rowTextView)).getText().toString());
		colours.findViewById(R.id.save_color).performClick();
		// Two rows were checked, so the count label reads 2.
		assertEquals("2 colors selected", ((TextView) host.findViewById(R.id.color_count)).getText().toString());
		host.findViewById(R.id.codyes).performClick();
		failing("addproduct"); // a send that gets no answer leaves the form as it was, and can be sent again
		host.findViewById(R.id.sendpro).performClick();
		// The progress dialog has to close after an unanswered send, or the form could not be sent
		// again.
		waitUntil(() -> !AddProduct.dialog.isShowing());
		PostData post = new PostData(); // an answer is never handed on to a later post that gets none
		// The productbeforeadd call still answers while only addproduct is made to fail.
		assertNotNull(post.getJSONFromUrl("http://shop-api.example/api/productbeforeadd", new ArrayList<NameValuePair>()));
		assertNull(post.getJSONFromUrl("http://shop-api.example/api/addproduct", new ArrayList<NameValuePair>()));
		answering("addproduct");
		host.findViewById(R.id.sendpro).performClick();
		waitUntil(() -> "Your product was added".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Confirming the success alert should return the host to the home tab, where the new item
		// shows first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> current(host) instanceof HomeFragment && HomeFragment.HomePageItems.size() > 0);
		HashMap<String, String> it = HomeFragment.HomePageItems.get(0);
		assertEquals("Trail Sneakers", it.get("item_title"));
		assertEquals("6", it.get("quantity"));
		// The size field should carry 65, the price of the second size row.
		assertTrue(it.get("size").contains("65"));
		assertTrue(it.get("photos"), new JSONArray(it.get("photos")).getJSONObject(0).getString("item_url_main_original").endsWith("/" + first));
		// The shop filter that includes black, one of the two colours chosen by hand, must list
		// the new product.
		JSONObject shoes = new JSONParser().getJSONFromUrl("http://shop.example/api/shopfilter?category=2&superCat=22&subCat=221&color=black");
		assertTrue(shoes.toString().contains("Trail Sneakers"));
		// The tabs are the host's again, and a status posted now has none of the product's pictures.
		host.findViewById(R.id.btn_alert).performClick();
		// The feed has to load before a status is posted, so that the refresh compares against a
		// non-empty list.
		waitUntil(() -> current(host) instanceof NotificationFragment && LiveFeeds.Messagepageitems.size() > 0);
		settle();
		NotificationsTest.startPost("Just listed");
		assertEquals("", NotificationsTest.postAndRefresh(host).get("statusimage"));

		host.findViewById(R.id.btn_profile).performClick();
		waitUntil(() -> current(host) instanceof ProfileFragmentClass && host.findViewById(R.id.view_pager) != null
				&& ((ViewPager) host.findViewById(R.id.view_pager)).getAdapter() != null);
		((ViewPager) host.findViewById(R.id.view_pager)).setCurrentItem(2);
		// Profile page 2 holds an AddedFragment whose list must contain the new title.
		waitUntil(() -> ProfileTest.page(host, 2) != null && titles(((AddedFragment) ProfileTest.page(host, 2)).HomePageItems).contains("Trail Sneakers"));
		((ListView) host.findViewById(R.id.host_menu_list)).performItemClick(null, 5, 0);
		// Side-menu entry 5 opens the store screen, and its pager page 1 holds the store's
		// products.
		waitUntil(() -> current(host) instanceof MyStoreFragment && host.findViewById(R.id.view_pager) != null
				&& ((ViewPager) host.findViewById(R.id.view_pager)).getAdapter() != null);
		((ViewPager) host.findViewById(R.id.view_pager)).setCurrentItem(1);
		waitUntil(() -> FragmentChangeActivity.mAdapter.getFragment(1) instanceof StoreProducts
				&& titles(((StoreProducts) FragmentChangeActivity.mAdapter.getFragment(1)).productItems).contains("Trail Sneakers"));
	}

	@Test
	public void incompleteFormOrZeroQuantityOrPriceIsRefusedAndNothingSent() throws Exception {
		FragmentChangeActivity host = openSell();
		fill(host, "1", "70");
		// With no picture added yet, the otherwise complete form is refused.
		host.findViewById(R.id.sendpro).performClick();
		assertEquals("Please fill in all fields", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		addPicture(host, true);
		((EditText) host.findViewById(R.id.add_itemname)).setText(" ");
		// A name made only of a space counts as empty.
		host.findViewById(R.id.sendpro).performClick();
		assertEquals("Please fill in all fields", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		fill(host, "0", "70");
		host.findViewById(R.id.sendpro).performClick();
		// A quantity of 0 passes the field check but is refused with its own message.
		waitUntil(() -> "Please enter valid Quantity".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		fill(host, "2", "0");
		host.findViewById(R.id.sendpro).performClick();
		waitUntil(() -> "Please enter valid Price".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		EditText price = (EditText) host.findViewById(R.id.add_itemprice);
		price.setText("");
		price.getText().append("12.50"); // typed or pasted, a price takes whole numbers, as the form checks
		// The decimal point is dropped, so "12.50" becomes 1250.
		assertEquals("1250", price.getText().toString());
		settle();
		// The home listing still holds 12 items, so none of the refused attempts reached the
		// server.
		assertEquals(12, new JSONParser().getJSONFromUrl("http://shop.example/api/home?limit=50").getJSONObject("result").getJSONArray("items").length());
	}

	/** A complete form (but for pictures): Men > Shoes > Sneakers, name, description, colours automatic, shipping. */
	private static void fill(FragmentChangeActivity host, String qty, String price) {
		pick(host, R.id.categoryspinner1, 2);
		pick(host, R.id.categoryspinner2, 2);
		// Together these pick Men, then Shoes, then Sneakers, each spinner filled only after the
		// one before is settled.
		pick(host, R.id.categoryspinner3, 1);
		set(host, R.id.add_itemname, "Trail   Sneakers"); // a pasted run of spaces collapses
		set(host, R.id.add_itemdesc, "Grey trail running sneakers.");
		set(host, R.id.add_itemquan, qty);
		set(host, R.id.add_itemprice, price);
		// Position 1 is Auto Detection, so no colour dialog opens.
		pick(host, R.id.add_color, 1);
		pick(host, R.id.add_editcountry, 1);
		// Choosing country position 1 writes its name into the get_country label.
		assertEquals("United States", ((TextView) host.findViewById(R.id.get_country)).getText().toString());
		// Position 2 is 3-5 days.
		pick(host, R.id.add_shipping, 2);
		set(host, R.id.add_price1, "4");
		set(host, R.id.add_price2, "9");
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Fills the last (empty) size row and taps its add button. */
	private static void addSize(FragmentChangeActivity host, String name, String qty, String price) {
		ListView sizes = (ListView) host.findViewById(R.id.exlistView);
		int n = sizes.getAdapter().getCount();
		// The empty row is taken as the last laid-out child, which holds only while every row is
		// on screen.
		View row = sizes.getChildAt(n - 1);
		((EditText) row.findViewById(R.id.sname)).setText(name);
		((EditText) row.findViewById(R.id.squant)).setText(qty);
		((EditText) row.findViewById(R.id.sprice)).setText(price);
		// On the last row this control adds the row, and the list then grows by one empty row.
		row.findViewById(R.id.cancel).performClick();
		waitUntil(() -> sizes.getChildCount() == n + 1);
	}

	private static Fragment current(FragmentChangeActivity host) {
		// The screen shown is whichever fragment fills content_frame.
		return host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static List<String> titles(List<HashMap<String, String>> l) {
		List<String> t = new ArrayList<String>();
		// A map without item_title adds null to the list.
		for (HashMap<String, String> m : l) t.add(m.get("item_title"));
		return t;
	}

	private static FragmentChangeActivity openSell() {
		FragmentChangeActivity host = startHost();
		signIn(host, "1");
		ListView menu = (ListView) host.findViewById(R.id.host_menu_list);
		// The sign-in as a seller must put Sell at menu position 0.
		assertEquals("Sell", ((TextView) menu.getAdapter().getView(0, null, menu)).getText().toString());
		menu.performItemClick(null, 0, 0);
		// The first spinner counts as loaded once it holds more than its prompt.
		waitUntil(() -> host.findViewById(R.id.categoryspinner1) != null && ((Spinner) host.findViewById(R.id.categoryspinner1)).getCount() > 1);
		settle();
		return host;
	}

	private static List<String> items(Activity a, int id) {
		Spinner s = (Spinner) a.findViewById(id);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < s.getCount(); i++) l.add(String.valueOf(s.getItemAtPosition(i)));
		return l;
	}

	private static void pick(Activity a, int id, int pos) {
		((Spinner) a.findViewById(id)).setSelection(pos);
		// Settling lets dependent spinners refill before the next pick reads them.
		settle();
	}

	/** Taps the "+" tile, chooses camera or gallery and hands the host a small PNG as the device's result. */
	private static void addPicture(FragmentChangeActivity host, boolean camera) throws Exception {
		int before = AddProduct.imageList.size();
		// The camera path expects its picture at a fixed temp.jpg in external storage, while the
		// gallery path hands over a cache file by Uri.
		File f = camera ? new File(Environment.getExternalStorageDirectory(), "temp.jpg") : new File(host.getCacheDir(), "pick.png");
		f.getParentFile().mkdirs();
		// The media provider is registered so the host's lookups of the picture through a content
		// provider can resolve.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		HorizontalListView pics = (HorizontalListView) host.findViewById(R.id.listView);
		// The last tile is always the "+" tile.
		pics.getChildAt(pics.getChildCount() - 1).findViewById(R.id.image).performClick();
		// Dialog item 0 is the camera and item 1 the gallery, matching request codes 1 and 2.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(camera ? 1 : 2, asked.requestCode);
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		// The file is written after the request starts and before the result arrives, just as a
		// real camera or picker would leave it.
		try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
		// A camera result carries no data, so the host must read the file it named, while a
		// gallery result carries the file Uri.
		shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(f)));
		// Exactly one new entry should appear per picture.
		waitUntil(() -> AddProduct.imageList.size() == before + 1);
	}
}
