/*
 * Converts order JSON responses into lists of string maps. getOrderDetails builds one map per
 * result entry, flattening in the shipping address and tracking fields. It names the other party
 * as either merchant or buyer, depending on the from value given at construction. getOrderItems
 * builds, for each result entry, its own list of line-item maps, each carrying the order-level
 * status. Both return whatever was parsed before an exception, and an empty list when status is
 * not "true".
 */
package com.mivafen.app.utils;

import android.content.Context;

import com.mivafen.app.gimmegimme.FantacyApplication;
import com.mivafen.app.gimmegimme.FragmentChangeActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersParsing {

	/**
	 * Compared with "orders" in getOrderDetails; the one-argument constructor leaves it "", which
	 * selects the buyer fields.
	 */
	String from = "";
	Context context;

	public OrdersParsing(Context ctx) {
		this.context = ctx;
	}

	public OrdersParsing(String from, Context ctx) {
		this.from = from;
		context = ctx;
	}

	/**
	 * Every map receives the same address and tracking keys, set to "" when that block is absent,
	 * so callers can read them without checking for missing keys.
	 */
	public ArrayList<HashMap<String, String>> getOrderDetails(String jsonString) {

		ArrayList<HashMap<String, String>> ordersList = new ArrayList<HashMap<String, String>>();
		try {

			JSONObject json = new JSONObject(jsonString);
			String response = DefensiveClass.optString(json, "status");

			if (response.equalsIgnoreCase("true")) {

				JSONArray result = json.optJSONArray("result");
				if(result != null){
					for (int i = 0; i < result.length(); i++) {
						HashMap<String, String> hmap = new HashMap<String, String>();
						JSONObject temp = result.getJSONObject(i);

						String orderid = DefensiveClass.optString(temp,"orderid");
						String price = DefensiveClass.optString(temp,"price");
						String merchant;
						String merchantId;
						// This branch decides which JSON keys are read here and which map keys
						// they go under below. "orders" reads merchantname and merchantid; any
						// other value reads buyername and buyerid.
						if (from.equals("orders")) {
							merchant = DefensiveClass
									.optString(temp, "merchantname");
							merchantId = DefensiveClass
									.optString(temp, "merchantid");
						} else {
							merchant = DefensiveClass.optString(temp, "buyername");
							merchantId = DefensiveClass.optString(temp, "buyerid");
						}
						String saledate = DefensiveClass.optString(temp,"saledate");	
						String status = DefensiveClass.optString(temp,"status");
						String discount = DefensiveClass.optString(temp,"coupondiscount");
						String shipping = DefensiveClass.optString(temp, "shippingCost");
						
						JSONObject shipaddress = temp.optJSONObject("shippingaddress");
						// optJSONObject gives null both when the key is absent and when its value
						// is not an object, so either case yields the blank address.
						if (shipaddress == null) {

							hmap.put("name", "");
							hmap.put("address1", "");
							hmap.put("country", "");
							hmap.put("state", "");
							hmap.put("zipcode", "");
							hmap.put("phone", "");
							hmap.put("countrycode", "");
						    hmap.put("city", "");
						} else {

							// Fetches the same object a second time; this cannot throw, because
							// the optJSONObject check above already found an object there.
							JSONObject shipaddress1 = temp.getJSONObject("shippingaddress");

							String name = DefensiveClass.optString(shipaddress1,"name");
							String country = DefensiveClass.optString(shipaddress1,"country");
							String state = DefensiveClass.optString(shipaddress1,"state");
							String address1 = DefensiveClass.optString(shipaddress1,"address1");
							String city = DefensiveClass.optString(shipaddress1,"city");
							String zipcode = DefensiveClass.optString(shipaddress1,"zipcode");
							String phone = DefensiveClass.optString(shipaddress1,"phone");
							String countrycode = DefensiveClass.optString(shipaddress1,"countrycode");

						    hmap.put("name", name);
							hmap.put("address1", address1);
							hmap.put("country", country);
							hmap.put("state", state);
							hmap.put("zipcode", zipcode);
							hmap.put("phone", phone);
							hmap.put("countrycode", countrycode);
							hmap.put("city", city);

						}
						
						JSONObject trackingdetail = temp.optJSONObject("trackingdetails");
						if (trackingdetail == null) {

							hmap.put("shippingdate", "");
							hmap.put("couriername", "");
							hmap.put("courierservice", "");
							hmap.put("trackingid", "");
							hmap.put("notes", "");
						} else {

							JSONObject trackingdetail1 = temp.getJSONObject("trackingdetails");

							String shipdate = DefensiveClass.optString(trackingdetail1,"shippingdate");
							String couriername = DefensiveClass.optString(trackingdetail1,"couriername");
							String courierservice = DefensiveClass.optString(trackingdetail1,"courierservice");
							String trackingid = DefensiveClass.optString(trackingdetail1,"trackingid");
							String notes = DefensiveClass.optString(trackingdetail1,"notes");

							hmap.put("shippingdate", shipdate);
							hmap.put("couriername", couriername);
							hmap.put("courierservice", courierservice);
							hmap.put("trackingid", trackingid);
							hmap.put("notes", notes);
						}
						    hmap.put("orderid", orderid);
							// Price and shipping cost get the FragmentChangeActivity.currency
							// prefix and are stored under pricet and shippingCostt. For example,
							// currency "$" with price "25" gives "$25".
							hmap.put("pricet", FragmentChangeActivity.currency+ price);
							hmap.put("saledate", saledate);
							hmap.put("status", status);
							hmap.put("coupondiscount", discount);
							hmap.put("shippingCostt", FragmentChangeActivity.currency+shipping);

							if (from.equals("orders")) {
								hmap.put("merchantname", merchant);
								hmap.put("merchantid", merchantId);
							} else {
								hmap.put("buyername", merchant);
								hmap.put("buyerid", merchantId);
							}
							ordersList.add(hmap);
					}
				}
			} else if (response.equalsIgnoreCase("error")) {
				// Unlike getOrderItems, which ignores an "error" status, this method passes the
				// context to FantacyApplication.disabledialog.
				FantacyApplication.disabledialog(context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ordersList;
	}

	/**
	 * The outer list gets one entry per result element, in the same order. An order without an
	 * orderitems array still adds an empty inner list, so while parsing succeeds, outer index i
	 * matches result index i.
	 */
	public ArrayList<ArrayList<HashMap<String, String>>> getOrderItems(String jsonString) {

		ArrayList<ArrayList<HashMap<String, String>>> orderAry = new ArrayList<ArrayList<HashMap<String, String>>>();
		try {

			JSONObject json = new JSONObject(jsonString);
			String status = DefensiveClass.optString(json, "status");

			if (status.equalsIgnoreCase("true")) {

				JSONArray result = json.optJSONArray("result");
				if (result != null) {
					for (int i = 0; i < result.length(); i++) {
						JSONObject temp = result.getJSONObject(i);

						// The order-level status is copied into every item map of this order.
						String status1 = DefensiveClass.optString(temp, "status");
						JSONArray orderitems = temp.optJSONArray("orderitems");
						ArrayList<HashMap<String, String>> OrderItems = new ArrayList<HashMap<String, String>>();
						if (orderitems != null) {
							for (int j = 0; j < orderitems.length(); j++) {
								HashMap<String, String> omap = new HashMap<String, String>();
								JSONObject values = orderitems.getJSONObject(j);
								String itemimg = DefensiveClass.optString(values,
										"itemimage");
								String itemname = DefensiveClass.optString(values,
										"itemname");
								String qty = DefensiveClass.optString(values,
										"quantity");
								String odprice = DefensiveClass.optString(values,
										"price");
								String unitprice = DefensiveClass.optString(values,
										"unitprice");
								String size = DefensiveClass.optString(values,
										"size");
								String symbol = DefensiveClass.optString(values,
										"cSymbol");

								omap.put("itemimage", itemimg);
								omap.put("itemname", itemname);
								// The price is prefixed with the item's own cSymbol, not the
								// app-wide currency used in getOrderDetails; e.g. cSymbol "€" and
								// price "10" give "€10".
								omap.put("price", symbol + odprice);
								omap.put("quantity", qty);
								omap.put("size", size);
								omap.put("status", status1);
								OrderItems.add(omap);
							}
						}

						orderAry.add(OrderItems);

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orderAry;
	}
}
