/*
 * Tests the Alerts screen's two tabs, Feeds (LiveFeeds) and Alerts (MessagesFragment), and
 * NotificationFragment's status post panel inside a host activity. The static lists, pages and
 * states of those classes outlive a test, so clearLists empties them first. Helpers open the
 * screen, find rows by their "key" and "title" fields, scroll rows into view and catch started
 * intents. The post helpers open the panel, pick a picture through the gallery or camera result
 * path, tap Post after the startup guard has passed, and refresh the feed to read its newest row.
 * The tests cover row contents, paging by scrolling, taps that open detail and profile screens,
 * and accepted, refused and failing posts.
 */
package com.mivafen.app.gimmegimme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/** Notifications: Feeds and Alerts built by the stand-in from what users did, taps, status posts with text and pictures. */
public class NotificationsTest extends AppTestBase {

	@Before
	public void clearLists() {
		LiveFeeds.Messagepageitems.clear();
		MessagesFragment.Messagepageitems.clear();
		LiveFeeds.currentPage = MessagesFragment.currentPage = 0;
		LiveFeeds.state = MessagesFragment.state = null;
		// No picture name or restore flag from an earlier post carries into the next test.
		NotificationFragment.uploadedimgname = "";
		NotificationFragment.restore = false;
	}

	static FragmentChangeActivity openAlerts(String user) {
		FragmentChangeActivity host = startHost();
		if (user != null) signIn(host, user);
		host.findViewById(R.id.btn_alert).performClick();
		// When signed out, only the Feeds list is waited on.
		waitUntil(() -> LiveFeeds.Messagepageitems.size() > 0 && (user == null || MessagesFragment.Messagepageitems.size() > 0));
		settle();
		return host;
	}

	static <T extends Fragment> T tab(FragmentChangeActivity host, Class<T> c) {
		// The screen in content_frame holds its tabs as child fragments.
		Fragment nf = host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		for (Fragment f : nf.getChildFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
		// A missing tab fails the test and names the class that was asked for.
		throw new AssertionError("no " + c);
	}

	/** Scrolls the list to row `pos` and returns its view. */
	static View row(ListView l, int pos) {
		l.setSelection(pos);
		settle();
		// getChildAt counts only visible children, so the first visible position is subtracted.
		// For example, pos 25 with first visible 22 gives child 3.
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	static int find(List<HashMap<String, String>> rows, String key, String title) {
		// Returns the first row whose key matches and, unless title is null, whose title matches
		// too.
		for (int i = 0; i < rows.size(); i++) if (key.equals(rows.get(i).get("key")) && (title == null || title.equals(rows.get(i).get("title")))) return i;
		throw new AssertionError("no row " + key);
	}

	/** Taps the Alerts tab and returns its list. */
	static ListView showAlerts(FragmentChangeActivity host) {
		for (View v : host.findViewById(R.id.slideTab).getTouchables()) if (texts(v).contains("Alerts")) v.performClick();
		settle();
		return (ListView) tab(host, MessagesFragment.class).getView().findViewById(R.id.notify_list);
	}

	static Intent started(Activity a) {
		// Waits until an intent is recorded, then takes it, so the next call sees the next one.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void feedsAndAlertsShowWhatUsersDid() {
		FragmentChangeActivity host = openAlerts("2");
		HashMap<String, String> first = LiveFeeds.Messagepageitems.get(0);
		// The newest feed row is the status post.
		assertEquals("Status", first.get("key"));
		assertEquals("New summer collection is in!", first.get("message"));
		List<String> feed = texts(row(LiveFeeds.listView, 0));
		assertTrue(feed.toString(), feed.contains("alice") && feed.contains("posted a status") && feed.contains("New summer collection is in!"));
		// The row's last text is a handle beginning with "@".
		assertTrue(feed.get(feed.size() - 1).startsWith("@"));
		int c = find(LiveFeeds.Messagepageitems, "Comment", "Canvas Sneakers");
		View comment = row(LiveFeeds.listView, c);
		assertTrue(texts(comment).contains("Great shoes @carol #sneakers"));
		// A comment row on an item shows the item's picture.
		assertEquals(View.VISIBLE, comment.findViewById(R.id.product_img).getVisibility());
		HashMap<String, String> follow = LiveFeeds.Messagepageitems.get(find(LiveFeeds.Messagepageitems, "Follow", null)); // after a like and comments
		// Follow rows carry no item id and no comments.
		assertNull(follow.get("itemId"));
		assertNull(follow.get("comments"));
		ListView alerts = showAlerts(host);
		// Only the row's first text, the sentence, is compared.
		assertEquals("[erin is following you]", texts(row(alerts, find(MessagesFragment.Messagepageitems, "Follow", null))).subList(0, 1).toString());
		int o = find(MessagesFragment.Messagepageitems, "Order Status", null); // after an added item
		assertEquals("[Your order #2 is now Shipped]", texts(row(alerts, o)).subList(0, 1).toString());
		// Order status rows have no item and no item picture.
		assertNull(MessagesFragment.Messagepageitems.get(o).get("itemId"));
		assertNull(MessagesFragment.Messagepageitems.get(o).get("item_url_main_350"));
	}

	/**
	 * Scrolls the list to its end until it holds `total` rows (a scroll to the end asks for the next page).
	 * The main looper runs one task at a time, and a finger touches the list after each (a touch lays it out).
	 */
	static void scrollUntil(ListView l, List<?> rows, int total) throws InterruptedException {
		// Precondition: the list is not already full, so at least one more page must come.
		assertTrue(rows.size() < total);
		// A 15-second deadline. If it passes, the equality below fails and shows how far paging
		// got.
		long end = System.currentTimeMillis() + 15000;
		while (rows.size() < total && System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				// While idle, selects position rows.size(), past the last data row, to reach the
				// end. The short sleep gives the background fetch time to finish.
				l.setSelection(rows.size());
				Thread.sleep(20);
			} else {
				// Runs exactly one posted task, then simulates a touch, which lays the list out
				// before the next task.
				shadowOf(Looper.getMainLooper()).runOneTask();
				l.onTouchModeChanged(true);
			}
		}
		assertEquals(total, rows.size());
	}

	/** 30 more comments of carol's on alice's item: alice's Feeds have 45 rows, her Alerts 43, 20 a page. */
	@Test
	public void feedsAndAlertsPageAsTheyScroll() throws Exception {
		// Each comment is made by opening the API URL directly, without going through the app.
		for (int n = 0; n < 30; n++) new URL("http://shop.example/api/comments?userId=3&itemId=1&comment=Nice+" + n).openStream().close();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger-driven screen keeps no row selected
		FragmentChangeActivity host = openAlerts("1");
		// Both first pages of 20 are in before scrolling. 45 feed rows need three pages (20 + 20 +
		// 5), and 43 alert rows need three too (20 + 20 + 3).
		waitUntil(() -> LiveFeeds.Messagepageitems.size() >= 20 && MessagesFragment.Messagepageitems.size() >= 20);
		settle();
		scrollUntil(LiveFeeds.listView, LiveFeeds.Messagepageitems, 45);
		// The Alerts tab is shown first, because its list only pages while on screen.
		scrollUntil(showAlerts(host), MessagesFragment.Messagepageitems, 43);
		settle();
		assertEquals(45, LiveFeeds.Messagepageitems.size());
		assertEquals(43, MessagesFragment.Messagepageitems.size());
	}

	@Test
	public void tappingPicturesAndUsersOpensDetailAndProfile() {
		FragmentChangeActivity host = openAlerts("2");
		int c = find(LiveFeeds.Messagepageitems, "Comment", "Canvas Sneakers");
		row(LiveFeeds.listView, c).findViewById(R.id.product_img).performClick();
		Intent i = started(host);
		assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
		// The "data" extra is a serializable list of row maps; the item is its first entry.
		assertEquals("Canvas Sneakers", ((List<HashMap<String, String>>) i.getSerializableExtra("data")).get(0).get("item_title"));
		// Rows for added items open their item too.
		int a = find(LiveFeeds.Messagepageitems, "additem", "Linen Top");
		row(LiveFeeds.listView, a).findViewById(R.id.product_img).performClick();
		assertEquals("Linen Top", ((List<HashMap<String, String>>) started(host).getSerializableExtra("data")).get(0).get("item_title"));
		int f = find(MessagesFragment.Messagepageitems, "Follow", null);
		row(showAlerts(host), f).findViewById(R.id.user_image).performClick();
		i = started(host);
		assertEquals(OtherProfileActivity.class.getName(), i.getComponent().getClassName());
		// The follower's profile opens with user id "5".
		assertEquals("5", i.getStringExtra("userId"));

		// a picture tapped while a pull to refresh reloads the list (the rows shown are a copy)
		ListView alerts = showAlerts(host);
		tab(host, MessagesFragment.class).onRefresh();
		// Child 1 is the second visible row. Its tap must open that row's item even though the
		// rows come from the copy.
		layout(alerts).getChildAt(1).findViewById(R.id.product_img).performClick();
		assertEquals("Graphic T-shirt", ((List<HashMap<String, String>>) started(host).getSerializableExtra("data")).get(0).get("item_title"));
		tab(host, LiveFeeds.class).onRefresh();
		layout(LiveFeeds.listView).getChildAt(1).findViewById(R.id.product_img).performClick();
		assertEquals("Canvas Sneakers", ((List<HashMap<String, String>>) started(host).getSerializableExtra("data")).get(0).get("item_title"));
	}

	/** Lays the list out at once, before the main looper runs what the reload posts. */
	static ListView layout(ListView l) {
		// Same measure and layout pass as NearMeTest.frame.
		l.measure(View.MeasureSpec.makeMeasureSpec(l.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(l.getHeight(), View.MeasureSpec.EXACTLY));
		l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
		return l;
	}

	/** Opens the post panel with the toolbar's button and types `text`. */
	static void startPost(String text) {
		// On this screen the same toolbar button opens the post panel.
		FragmentChangeActivity.location_btn.performClick();
		assertEquals(View.VISIBLE, NotificationFragment.postStatusLay.getVisibility());
		NotificationFragment.statusEdit.setText(text);
	}

	/** Taps Post a while after the screen opened (it ignores taps within a second of the clock's start). */
	static void tapPost() {
		// Moves the main looper's virtual clock two seconds ahead, past the one-second guard.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		NotificationFragment.post.performClick();
	}

	/** Posts, then pulls the feed down to refresh it; returns the newest row. */
	static HashMap<String, String> postAndRefresh(FragmentChangeActivity host) {
		tapPost();
		// The message is matched exactly as the app spells it.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Your status posted succesfully".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Pulling down re-reads the feed, so it must refill before row 0, the newest, is read.
		tab(host, LiveFeeds.class).onRefresh();
		waitUntil(() -> LiveFeeds.Messagepageitems.size() > 0);
		settle();
		return LiveFeeds.Messagepageitems.get(0);
	}

	@Test
	public void postTextStatus() throws Exception {
		FragmentChangeActivity host = openAlerts("2");
		startPost("");
		// A picture is chosen and uploaded, then Cancel drops it, so the text post that follows
		// has no picture.
		pickFromGallery(host);
		NotificationFragment.cancel.performClick(); // the chosen picture is dropped
		startPost("Off to the market");
		HashMap<String, String> top = postAndRefresh(host);
		assertEquals("bob", top.get("username"));
		assertEquals("Off to the market", top.get("message"));
		// The posted row has no picture.
		assertEquals("", top.get("statusimage"));
		assertTrue(texts(row(LiveFeeds.listView, 0)).contains("Off to the market"));
	}

	static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 300 by 200 all-black RGB image, encoded as JPEG in memory.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** Taps the post panel's picture button and the choice `option` of its dialog. */
	static ShadowActivity.IntentForResult choose(FragmentChangeActivity host, int option) {
		// Item 1 of the picker dialog is the gallery (request 4, ACTION_PICK) and item 0 is the
		// camera (request 3), as the tests assert.
		NotificationFragment.chooseBtn.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(option);
		// Returns the started-for-result intent, which a test answers with receiveResult.
		return shadowOf(host).getNextStartedActivityForResult();
	}

	static void awaitUpload() {
		waitUntil(() -> NotificationFragment.uploadedImage.getVisibility() == View.VISIBLE);
		// The uploaded name is read from FragmentChangeActivity's field and starts with "status".
		assertTrue(FragmentChangeActivity.uploadedimgname.startsWith("status"));
	}

	/** Chooses a gallery picture for the post panel and waits for its upload. */
	static ShadowActivity.IntentForResult pickFromGallery(FragmentChangeActivity host) throws Exception {
		ShadowActivity.IntentForResult pick = choose(host, 1);
		Uri photo = Uri.parse("content://media/external/images/media/7");
		byte[] img = jpeg();
		// The stream is registered before the result is delivered, so the app can read the picture
		// from its content URI.
		shadowOf(host.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(img));
		// Delivers RESULT_OK with the picture's URI as data, as a gallery pick would.
		shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		awaitUpload();
		return pick;
	}

	@Test
	public void postTextWithGalleryPicture() throws Exception {
		FragmentChangeActivity host = openAlerts("2");
		startPost("New shoes");
		ShadowActivity.IntentForResult pick = pickFromGallery(host);
		assertEquals(4, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		HashMap<String, String> top = postAndRefresh(host);
		assertEquals("New shoes", top.get("message"));
		// The post's picture is a media URL whose file name starts with "status".
		assertTrue(top.get("statusimage").startsWith("http://shop.example/media/status"));
		// User 2's like makes a newer "Favorite" row the top, so the status row is then found by
		// its key.
		new URL("http://shop.example/api/item_like?userId=2&itemId=2").openStream().close();
		tab(host, LiveFeeds.class).onRefresh();
		waitUntil(() -> LiveFeeds.Messagepageitems.size() > 0 && "Favorite".equals(LiveFeeds.Messagepageitems.get(0).get("key")));
		settle();
		View status = row(LiveFeeds.listView, find(LiveFeeds.Messagepageitems, "Status", null));
		assertTrue(texts(status).contains("New shoes"));
		assertEquals(View.VISIBLE, status.findViewById(R.id.product_img).getVisibility());
		// The picture view's tag holds the status image URL.
		assertEquals(top.get("statusimage"), status.findViewById(R.id.product_img).getTag());
	}

	@Test
	public void postCameraPictureAlone() throws Exception {
		// Registers MediaScanner under the "media" authority for the camera path.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		FragmentChangeActivity host = openAlerts("2");
		startPost("");
		ShadowActivity.IntentForResult shot = choose(host, 0);
		assertEquals(3, shot.requestCode);
		// The camera would write into LiveFeeds.f, so the test writes the JPEG there itself,
		// creating the directories first.
		LiveFeeds.f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(LiveFeeds.f)) {
			out.write(jpeg());
		}
		// A camera result carries no data intent; the app reads the file instead.
		shadowOf(host).receiveResult(shot.intent, Activity.RESULT_OK, null);
		awaitUpload();
		HashMap<String, String> top = postAndRefresh(host);
		assertEquals("Status", top.get("key"));
		// The post has only the picture and no text.
		assertEquals("", top.get("message"));
		assertTrue(top.get("statusimage").startsWith("http://shop.example/media/status"));
	}

	@Test
	public void emptyPostIsRefused() {
		FragmentChangeActivity host = openAlerts("2");
		// Text made only of spaces counts as empty.
		startPost("   ");
		tapPost();
		assertEquals("Please add a photo or some text", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tab(host, LiveFeeds.class).onRefresh();
		waitUntil(() -> LiveFeeds.Messagepageitems.size() > 0);
		// Nothing was posted, so the feed's top row is still the earlier status.
		assertEquals("New summer collection is in!", LiveFeeds.Messagepageitems.get(0).get("message"));
	}

	@Test
	public void postSignedOutFailsWithTheCodesMessage() {
		openAlerts(null);
		startPost("Hello");
		tapPost();
		// Signed out, the post request fails with the general message.
		waitUntil(() -> "A problem occurred, please try again".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// After the failure, Post is enabled again.
		assertTrue(NotificationFragment.post.isEnabled());
	}
}
