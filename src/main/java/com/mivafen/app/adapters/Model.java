/*
 * Builds the side-menu entries as a static list whose contents depend on login state: seven
 * entries for a logged-in seller, four for any other logged-in user, and a single sign-in entry
 * when logged out. Labels are read from FragmentChangeActivity.prefer, so those preferences must
 * be set up before LoadModel runs, and LoadModel must run before GetbyId reads the list.
 */
package com.mivafen.app.adapters;

import android.content.SharedPreferences;

import com.mivafen.app.gimmegimme.FragmentChangeActivity;
import com.mivafen.app.gimmegimme.R;
import com.mivafen.app.utils.GetSet;

import java.util.ArrayList;

public class Model {

	/**
	 * Replaced by a fresh list on every LoadModel call, so previous entries are dropped.
	 */
	public static ArrayList<Item> Items;

    static SharedPreferences pref;
    static SharedPreferences.Editor editor;

    public static void LoadModel()
	{
		// Ids are assigned 1, 2, 3 and so on in insertion order, so the same entry gets different
		// ids in different states: mycollection is id 2 for a seller but id 1 for other logged-in
		// users.
		int c = 1;
		Items = new ArrayList<Item>();
		if(GetSet.isLogged()) {
            if (GetSet.isSeller()) {
                // Missing preference keys yield an empty label; only the sign-in entry has a
                // non-empty default.
                Items.add(new Item(c++, R.drawable.s_addproduct, FragmentChangeActivity.prefer.getString("sell", "")));
                Items.add(new Item(c++, R.drawable.s_mycollection, FragmentChangeActivity.prefer.getString("mycollection", "")));
                Items.add(new Item(c++, R.drawable.s_location, FragmentChangeActivity.prefer.getString("nearme", "")));
                Items.add(new Item(c++, R.drawable.s_myorder, FragmentChangeActivity.prefer.getString("myorders", "")));
                Items.add(new Item(c++, R.drawable.s_gift, FragmentChangeActivity.prefer.getString("mysales", "")));
                Items.add(new Item(c++, R.drawable.s_shop, FragmentChangeActivity.prefer.getString("mystore", "")));
                Items.add(new Item(c++, R.drawable.s_setting, FragmentChangeActivity.prefer.getString("settings", "")));

            } else {
                Items.add(new Item(c++, R.drawable.s_mycollection, FragmentChangeActivity.prefer.getString("mycollection", "")));
                Items.add(new Item(c++, R.drawable.s_location, FragmentChangeActivity.prefer.getString("nearme", "")));
                Items.add(new Item(c++, R.drawable.s_myorder, FragmentChangeActivity.prefer.getString("myorders", "")));
                Items.add(new Item(c++, R.drawable.s_setting, FragmentChangeActivity.prefer.getString("settings", "")));

            }
        }else{
			Items.add(new Item(c++, R.drawable.s_signin, FragmentChangeActivity.prefer.getString("signin", "Sign in")));
		}
	}

	/**
	 * Linear scan returning the first entry with a matching id, or null when none matches.
	 */
	public static Item GetbyId(int id)
	{
		for(Item item:Items)
		{
			if(item.Id==id)
			{
				return item;
			}
		}
		return null;
	}

}
