/*
 * Turns a JSON response whose "status" is "true" into a list of flat string maps, one per element
 * of result.items. The parse method reads each item's fields through DefensiveClass helpers and
 * stores the size and photos arrays as their JSON text. Image URLs and dimensions come from the
 * first photo only. The cancel flag, set through setCancel, is checked once per item, and a status
 * of "error" instead hands the stored context to FantacyApplication.disabledialog.
 */
package com.mivafen.app.utils;

import android.content.Context;

import com.mivafen.app.gimmegimme.FantacyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsParsing {

	String from = "";
	Context context;
	/**
	 * Checked before each item in parsing; once it is true, the remaining items are skipped, so
	 * the returned list holds only the items already finished.
	 */
	boolean cancel = false;

	public ItemsParsing(Context ctx) {
		this.context = ctx;
	}

	public ItemsParsing(String from, Context ctx) {
		this.from = from;
		this.context = ctx;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * Never returns null. If status is not "true", or result or items is missing, the list is
	 * empty. If an exception hits mid-loop, the list holds the maps built before the failing item.
	 */
	public ArrayList<HashMap<String, String>> parsing(String jsonString) {
		ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
		try {

			JSONObject json = new JSONObject(jsonString);
			String status = DefensiveClass.optString(json, "status");
			if (status.equalsIgnoreCase("true")) {
				JSONObject result = json.optJSONObject("result");
				if(result != null){
					JSONArray items = result.optJSONArray("items");
					if(items != null){
						String type = DefensiveClass.optString(result, "type");
						for (int i = 0; i < items.length(); i++) {
							// The loop still runs to its end while cancelled but adds nothing, so
							// setting cancel during item index 2 leaves at most three maps.
							if(!cancel){
								HashMap<String, String> map = new HashMap<String, String>();

								String id = "", item_title = "",prourl="", item_description = "", shipping = "", price = "", quantity = "";
								String cod = "", sellerid = "", sellername = "", shopname = "", buytype = "";
								String affiliate = "",approve = "",favorites = "",fash_count = "",cmt_count = "",liked = "";
								// These stay null when photos is missing or empty, and HashMap
								// keeps those nulls as values, so readers must expect null for the
								// URL, height and width keys.
								String item_url_main_70 = null, user_url_main_70 = null, item_url_main_350 = null, user_url_main_350 = null, item_url_main_original = null, height = null, width = null;
								// getJSONObject throws JSONException if the element is not an
								// object, which ends the whole parse through the catch below.
								JSONObject temp = items.getJSONObject(i);
								// optInt results land in String variables, so id, price, quantity
								// and the counts reach the map as text.
								id = DefensiveClass.optInt(temp, "id");
								item_title = DefensiveClass.optString(temp,
										"item_title");
								prourl = DefensiveClass.optString(temp,
										"product_url");
								item_description = DefensiveClass.optString(temp,
										"item_description");
								shipping = DefensiveClass.optString(temp,
										"shipping_time");
								price = DefensiveClass.optInt(temp, "price");
								quantity = DefensiveClass.optInt(temp, "quantity");
								cod = DefensiveClass.optString(temp, "cod");

								// optJSONArray gives null both when the key is absent and when its
								// value is not an array; either way size becomes "". Otherwise it
								// is stored as text, e.g. ["S","M"] becomes the string ["S","M"].
								JSONArray size = temp.optJSONArray("size");
								if (size == null) {
									map.put("size", "");
								} else {
									map.put("size", size.toString());
								}

								sellerid = DefensiveClass.optInt(temp, "userId");
								favorites = DefensiveClass.optInt(temp, "favorites");
								fash_count = DefensiveClass.optInt(temp, "fashioncount");
								cmt_count = DefensiveClass.optInt(temp, "commentcount");
								liked = DefensiveClass.optString(temp, "liked");
								sellername = DefensiveClass.optString(temp,
										"sellername");
								shopname = DefensiveClass.optString(temp,
										"shop_address");
								buytype = DefensiveClass.optString(temp, "buy_type");
								affiliate = DefensiveClass.optString(temp, "affiliate_link");
								approve = DefensiveClass.optString(temp, "approve");

								JSONArray photos = temp.optJSONArray("photos");
								if (photos == null) {
									map.put("photos", "");
								} else {
									map.put("photos", photos.toString());
									for (int p = 0; p < photos.length(); p++) {
										JSONObject photosTemp = photos
												.getJSONObject(p);
										// Only index 0 feeds the URL and dimension fields. Later
										// photos are still fetched with getJSONObject, so a
										// non-object element anywhere in photos aborts the parse.
										if (p == 0) {
											item_url_main_70 = DefensiveClass.optString(
													photosTemp,
													"item_url_main_70");
											user_url_main_70 = DefensiveClass
													.optString(photosTemp,
															"user_url_main_70");
											item_url_main_350 = DefensiveClass
													.optString(photosTemp,
															"item_url_main_350");
											user_url_main_350 = DefensiveClass
													.optString(photosTemp,
															"user_url_main_70");
											item_url_main_original = DefensiveClass
													.optString(photosTemp,
															"item_url_main_original");
											height = DefensiveClass.optInt(photosTemp,
													"height");
											width = DefensiveClass.optInt(photosTemp,
													"width");
										}
									}
								}
								map.put("id", id);
								map.put("item_title", item_title);
								map.put("product_url", prourl);
								map.put("item_description", item_description);
								map.put("shipping_time", shipping);
								map.put("price", price);
								map.put("quantity", quantity);
								map.put("cod", cod);

								map.put("sellername", sellername);
								map.put("userId", sellerid);
								map.put("shop_address", shopname);
								map.put("buy_type", buytype);
								map.put("affiliate_link", affiliate);
								map.put("approve", approve);
								map.put("favorites", favorites);
								map.put("fashioncount", fash_count);
								map.put("commentcount", cmt_count);
								map.put("liked", liked);
								
								map.put("item_url_main_70", item_url_main_70);
								map.put("user_url_main_70", user_url_main_70);
								map.put("item_url_main_350", item_url_main_350);
								map.put("user_url_main_70", user_url_main_350);
								map.put("item_url_main_original",
										item_url_main_original);
								map.put("height", height);
								map.put("width", width);

								HomePageItems.add(map);
							}
						}
					}

				}

			} else if (status.equalsIgnoreCase("error")) {
				// No items are parsed for an "error" status, so the empty list is returned after
				// this call.
				FantacyApplication.disabledialog(context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return HomePageItems;
	}

	

}
