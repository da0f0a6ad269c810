package com.mivafen.app.gimmegimme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivafen.app.stubs.SignInStandIn;
import com.mivafen.app.utils.GetSet;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Runs the app in Robolectric against the stand-in server, reseeded for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startStandIn() {
		// Starting is repeated each test; reset then reseeds the server's data so one test's
		// orders or likes never reach the next.
		StubServer.start();
		StubServer.reset();
		// These statics outlive any activity, so flags left by an earlier test are cleared here.
		FragmentChangeActivity.rshome = FragmentChangeActivity.rsshop = FragmentChangeActivity.rsnear = false;
		FragmentChangeActivity.rsnote = FragmentChangeActivity.rsprofile = false;
		FragmentChangeActivity.rssales = FragmentChangeActivity.rsorders = false;
		FragmentChangeActivity.uploadedimgname = null;
		// Every test starts signed out.
		GetSet.reset();
	}

	/** Makes the stand-in server drop every request to this api (a network failure) until the next test. */
	public static void failing(String api) {
		stub("fail?api=" + api);
	}

	/** Lets the stand-in server answer this api again. */
	public static void answering(String api) {
		stub("fail?off&api=" + api);
	}

	private static void stub(String path) {
		try (java.io.InputStream in = new java.net.URL("http://127.0.0.1/stub/" + path).openStream()) {
			// Reads the whole reply so the request has completed before the test goes on.
			in.readAllBytes();
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** Runs the main looper until the condition holds (background work finishes on its own threads). */
	public static void waitUntil(Callable<Boolean> condition) {
		// 15 s at most; the main looper is idled and the condition rechecked about every 20 ms.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
				Thread.sleep(20);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets pending background work and its main-thread follow-ups run. */
	public static void settle() {
		// A fixed 600 ms rather than a condition; use waitUntil when the expected state is known.
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		}
	}

	public static FragmentChangeActivity startHost() {
		FragmentChangeActivity host = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
		settle();
		return host;
	}

	/** Signs in through the sign-in stand-in as the stand-in server's user `id`. */
	public static void signIn(FragmentChangeActivity host, String id) {
		System.setProperty("stub.signin.user", id);
		SignInStandIn.signIn(host);
		waitUntil(() -> GetSet.isLogged() && HomeFragment.HomePageItems.size() > 0); // the feed reloads after sign-in
		settle();
	}

	/** The texts of the visible TextViews (buttons too) under a view. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// A hidden view hides its whole subtree, so children of a gone parent never appear.
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The device's media scanner, which Android asks for a content Uri of the camera's output file. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers every call with the same content Uri; the other operations do nothing.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return b;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
