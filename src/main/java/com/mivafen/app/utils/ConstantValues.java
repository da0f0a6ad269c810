package com.mivafen.app.utils;

import android.content.SharedPreferences;

/** Shared holder of the "fantacyid" preferences and the push registration id. */
public class ConstantValues {
	/**
	 * Null until assigned; every reader relies on that having happened first.
	 */
	public static SharedPreferences pref;
	public static SharedPreferences.Editor editor;
	public static String Register_Id;
}
