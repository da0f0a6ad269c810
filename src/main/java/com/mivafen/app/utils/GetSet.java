/*
 * Static fields shared by every screen in the process hold the signed-in user's ids, image and
 * seller flag. Setters only overwrite, and reset returns everything to the signed-out state.
 */
package com.mivafen.app.utils;

/** In-memory state of the signed-in user; the user id is null when signed out. */
public class GetSet {
	private static String userId, storeId, imageUrl, profileUserId;
	private static boolean seller;

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String id) {
		userId = id;
	}

	public static boolean isLogged() {
		// Sign-in is judged on the id alone, so an empty id still counts as signed in.
		return userId != null;
	}

	public static boolean isSeller() {
		return seller;
	}

	public static void setSeller(boolean isSeller) {
		seller = isSeller;
	}

	public static String getStoreId() {
		return storeId;
	}

	public static void setStoreId(String id) {
		storeId = id;
	}

	public static String getImageUrl() {
		return imageUrl;
	}

	public static void setImageUrl(String url) {
		imageUrl = url;
	}

	public static void setProfileUserId(String id) {
		profileUserId = id;
	}

	public static void reset() {
		userId = storeId = imageUrl = profileUserId = null;
		seller = false;
	}
}
