/*
 * Robolectric tests that sign in, open Settings from the host's side menu, and check where each
 * Settings row leads: the screens it starts, what those screens save, and what signing out clears.
 * The static helpers build on each other: signedIn starts the host and signs in, settings adds the
 * menu tap, and open taps a row and runs the activity it asked for. Other test classes call
 * menuEntry as well. Profile caches are emptied before each test, so one test's user does not show
 * up in the next.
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
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** Issue 14: Settings (side menu) and the screens it opens; signing out. */
public class SettingsTest extends AppTestBase {

	/**
	 * Both profile screens keep fetched user data in static lists that outlive any activity.
	 * Emptying them here makes a profile screen fetch again instead of showing data from an
	 * earlier test.
	 */
	@Before
	public void noCachedProfiles() {
		ProfileFragmentClass.userDatas.clear();
		MyStoreFragment.userDatas.clear();
	}

	static ListView menu(FragmentChangeActivity host) {
		return (ListView) host.findViewById(R.id.host_menu_list);
	}

	/** Opens the side menu's entry labelled `label`. */
	static void menuEntry(FragmentChangeActivity host, String label) {
		// Settle first so the menu's rows are laid out before their texts are read.
		settle();
		// The index of the label among the menu's texts is used as the adapter position and as the
		// child index. That works only while each row yields one text in row order and the list is
		// not scrolled.
		int i = texts(menu(host)).indexOf(label);
		menu(host).performItemClick(menu(host).getChildAt(i), i, 0);
		// Settle again so the fragment switch, and any request it starts, finishes before the
		// caller reads the screen.
		settle();
	}

	/** Starts the host (its feed loaded) and signs in as `user`. */
	static FragmentChangeActivity signedIn(String user) {
		FragmentChangeActivity host = startHost();
		// Signing in starts only after the home feed has items, so it does not overlap the host's
		// first load.
		waitUntil(() -> HomeFragment.HomePageItems.size() > 0);
		signIn(host, user);
		return host;
	}

	/** Starts the host, signs in as `user` and opens Settings from the side menu. */
	static FragmentChangeActivity settings(String user) {
		FragmentChangeActivity host = signedIn(user);
		menuEntry(host, "Settings");
		return host;
	}

	/** Taps a row of the settings screen and starts the activity it asked for. */
	static <T extends Activity> T open(Activity from, int row, Class<T> c) {
		// The row's click is expected to queue exactly one activity start. getNextStartedActivity
		// takes that intent off the queue.
		from.findViewById(row).performClick();
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// The same intent, extras included, is used to build the real activity, and setup runs it
		// through to resume.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void settingsRowsShowLabelsAndOpenTheirScreens() {
		FragmentChangeActivity host = settings("2");
		// The header title is a static field on the host, so it reflects the fragment shown last.
		assertEquals("Settings", FragmentChangeActivity.mTitle.getText().toString());
		assertTrue(texts(host).containsAll(Arrays.asList("Connect", "Invite friends", "Find friends", "Sell with us", "Become a seller",
				"Get the store app", "SETTINGS", "Edit profile", "Email settings", "MORE", "Terms of service", "Privacy policy", "Sign out")));
		// rows and screens are parallel arrays: the row at index r must start the class at index
		// r. Terms and privacy both go to the web view screen.
		int[] rows = { R.id.invite_lay, R.id.find_lay, R.id.signup_lay, R.id.edit_lay, R.id.notification_lay, R.id.terms_lay, R.id.privacy_lay };
		Class<?>[] screens = { InviteFriends.class, FindFriends.class, SellerSignUp.class, EditProfile.class, EmailSettings.class,
				WebViewActivity.class, WebViewActivity.class };
		for (int r = 0; r < rows.length; r++) {
			host.findViewById(rows[r]).performClick();
			// Reading the queued intent straight after each click keeps the queue in step, so each
			// pass checks its own row.
			assertEquals(screens[r].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		}
		host.findViewById(R.id.store_lay).performClick();
		// The store row starts a market: URI rather than a class in this app, so only the scheme
		// is checked.
		assertEquals("market", shadowOf(host).getNextStartedActivity().getData().getScheme());
	}

	@Test
	public void editProfileChangesTheNameOnTheProfile() {
		FragmentChangeActivity host = signedIn("2");
		// The profile is shown once first so its name is cached. Opening it again later proves the
		// cache is refreshed after the edit.
		host.findViewById(R.id.btn_profile).performClick();
		waitUntil(() -> texts(host).contains("Bob Baker"));
		menuEntry(host, "Settings");
		EditProfile edit = open(host, R.id.edit_lay, EditProfile.class);
		EditText name = (EditText) edit.findViewById(R.id.screen_field);
		// Waiting for the field to be prefilled keeps a late load from overwriting the text typed
		// next.
		waitUntil(() -> name.getText().toString().equals("Bob Baker"));
		name.setText("Robert Baker");
		edit.findViewById(R.id.screen_submit).performClick();
		// Saving is asynchronous, and the screen finishes only once the save has completed.
		waitUntil(() -> edit.isFinishing());
		host.findViewById(R.id.btn_profile).performClick();
		waitUntil(() -> texts(host).contains("Robert Baker"));
		// The old name must be gone, which shows the profile data was replaced rather than added
		// to.
		assertFalse(texts(host).contains("Bob Baker"));
	}

	@Test
	public void editProfileRefusesAnEmptyName() {
		EditProfile edit = open(settings("2"), R.id.edit_lay, EditProfile.class);
		EditText name = (EditText) edit.findViewById(R.id.screen_field);
		waitUntil(() -> name.getText().length() > 0);
		// A single space counts as empty: the field gets the error "Required" and the screen stays
		// open.
		name.setText(" ");
		edit.findViewById(R.id.screen_submit).performClick();
		assertEquals("Required", name.getError().toString());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void emailSettingsAreSavedAndShownAgain() {
		FragmentChangeActivity host = settings("2");
		EmailSettings first = open(host, R.id.notification_lay, EmailSettings.class);
		CheckBox box = (CheckBox) first.findViewById(R.id.email_subscribe);
		// The checkbox stays disabled until the current settings have loaded, so its checked state
		// is only meaningful after that.
		waitUntil(() -> box.isEnabled());
		assertTrue(box.isChecked());
		box.performClick();
		// The server itself is polled until subscribe reads "0", so the test checks that the
		// change was stored and not only shown.
		waitUntil(() -> "0".equals(new JSONParser().getJSONFromUrl("http://shop.example/api/emailsettings?userId=2").optString("subscribe")));
		first.finish();
		// A new screen instance reads its state from the server again. The unchecked box there
		// shows the setting persisted.
		CheckBox again = (CheckBox) open(host, R.id.notification_lay, EmailSettings.class).findViewById(R.id.email_subscribe);
		waitUntil(() -> again.isEnabled());
		assertFalse(again.isChecked());
	}

	@Test
	public void inviteFriendsOpensTheShareChooser() {
		InviteFriends invite = open(settings("2"), R.id.invite_lay, InviteFriends.class);
		// InviteFriends starts the chooser as soon as it is created and finishes itself, so no tap
		// is needed.
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual share intent in EXTRA_INTENT, and that intent holds the
		// shop link in EXTRA_TEXT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://shop.example"));
		assertTrue(invite.isFinishing());
	}

	@Test
	public void buyerBecomesSellerWithMenuAndStore() {
		FragmentChangeActivity host = settings("2");
		SellerSignUp signUp = open(host, R.id.signup_lay, SellerSignUp.class);
		// For a user who is not yet a seller, the row opens the sign-up form with this title.
		assertEquals("Become a seller", title(signUp));
		((EditText) signUp.findViewById(R.id.screen_field)).setText("Bob's Bazaar");
		signUp.findViewById(R.id.screen_submit).performClick();
		waitUntil(() -> signUp.isFinishing());
		// After a successful sign-up the screen starts a new host. Building from that intent gives
		// a host whose menu is rebuilt with the seller entries.
		Intent restart = shadowOf(signUp).getNextStartedActivity();
		assertEquals(FragmentChangeActivity.class.getName(), restart.getComponent().getClassName());
		FragmentChangeActivity again = Robolectric.buildActivity(FragmentChangeActivity.class, restart).setup().get();
		List<String> entries = texts(menu(again));
		assertTrue(entries.containsAll(Arrays.asList("Sell", "My sales", "My store")));
		menuEntry(again, "My store");
		waitUntil(() -> texts(again).contains("Bob's Bazaar"));
		// isSeller reads the session flag that the sign-up sets.
		assertTrue(GetSet.isSeller());
	}

	@Test
	public void sellerSeesMerchantInfo() {
		// User "1" is already a seller: the row label changes, and the same screen shows store
		// details with its submit button hidden.
		FragmentChangeActivity host = settings("1");
		assertTrue(texts(host).contains("Merchant information"));
		SellerSignUp info = open(host, R.id.signup_lay, SellerSignUp.class);
		assertEquals("Merchant information", title(info));
		TextView details = (TextView) info.findViewById(R.id.screen_info);
		waitUntil(() -> details.getText().toString().startsWith("Alice's Attic"));
		// isShown is also false if any parent is hidden, so this holds however the button is
		// hidden.
		assertFalse(info.findViewById(R.id.screen_submit).isShown());
	}

	@Test
	public void termsAndPrivacyShowTheStandInPages() {
		FragmentChangeActivity host = settings("2");
		int[] rows = { R.id.terms_lay, R.id.privacy_lay };
		String[] titles = { "Terms of service", "Privacy policy" };
		for (int r = 0; r < 2; r++) {
			WebViewActivity page = open(host, rows[r], WebViewActivity.class);
			assertEquals(titles[r], title(page));
			// Instead of rendering, the URL the web view last loaded is fetched directly. Its body
			// must hold a heading equal to the screen title.
			String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			assertTrue(new GetData().getJSONFromUrl(url).contains("<h1>" + titles[r] + "</h1>"));
		}
	}

	@Test
	public void signOutAsksAndClearsTheSession() {
		FragmentChangeActivity host = settings("2");
		host.findViewById(R.id.signout_lay).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only dismisses: the session, the host and the dialog's absence are
		// all checked next.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(ask.isShowing());
		assertTrue(GetSet.isLogged());
		assertFalse(host.isFinishing());
		host.findViewById(R.id.signout_lay).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(GetSet.isLogged());
		assertTrue(host.getSharedPreferences("FantacyPref", 0).getAll().isEmpty());
		assertTrue(HomeFragment.HomePageItems.isEmpty());
		assertTrue(host.isFinishing());
		Intent restart = shadowOf(host).getNextStartedActivity();
		FragmentChangeActivity again = Robolectric.buildActivity(FragmentChangeActivity.class, restart).setup().get();
		settle();
		// A host built from the restart intent, signed out, lists exactly one menu entry.
		assertEquals(Arrays.asList("Sign in"), texts(menu(again)));
	}
}
