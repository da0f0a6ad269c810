/*
 * A filter screen for a shop listing. It fetches colours, price ranges and a category tree of up
 * to three levels, keeps them in static fields so later openings of the screen reuse them, and
 * lets the user pick a category path, one price range, any set of colours and a sort order. Each
 * choice lives in a static working field (cat_id, supercat_id, subcat_id, pricelist, old_new_list,
 * mChecked) paired with a committed copy whose name starts with "c". Apply copies working into
 * committed and opens FilterPage with a query built from them, while the back arrow, cancel and
 * the hardware back button copy committed into working and finish. ShopVales runs parseValues off
 * the UI thread and then redraws the tab named by tabPosition; load_subcategory, load_child and
 * loadChild must run in that order because each reads the list the one before it built.
 */
package com.mivafen.app.gimmegimme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFilter extends Activity {
	TextView title, color, price, category, cancel, apply,
			parent_txt, parentcategory_txt, Subcategory_txt,
			parentcategory_txt1, Subcategory_txt1, everythingtxt, newest,
			child_txt;
	/**
	 * Static so ShopVales can show it; it is shown only while the first fetch runs.
	 */
	public static ProgressWheel progress;
	RelativeLayout layout1, layout4;
	private int lastExpandedPosition = -1;
	/**
	 * layout1 holds the top-level list, layout2 the subcategory list, layout3 the third-level
	 * list, layout5 the leaf breadcrumb, and layout4 the list_item list shared by the price,
	 * colour and sort tabs; exactly one is made visible at a time.
	 */
	LinearLayout layout2, layout3, layout5;
	ListView list_item, parent, Subcategory, child;
	public static List<String> listDataHeader = new ArrayList<String>();
	public static List<String> listDataChildHeader = new ArrayList<String>();

	/**
	 * firstChild holds the children of list[supPos] and secondChild the children of
	 * firstChild[subPos]; each is replaced wholesale whenever its level is loaded.
	 */
	public static ArrayList<HashMap<String, String>> firstChild, secondChild;
	public static HashMap<String, List<String>> listDataChild = new HashMap<String, List<String>>();
	public static HashMap<String, List<String>> listDatasubChild = new HashMap<String, List<String>>();
	public static List<String> headerID = new ArrayList<String>();
	public static HashMap<String, List<String>> childID = new HashMap<String, List<String>>();
	public static boolean loaded = false;
	/**
	 * firstLoad stays true until the first ShopVales finishes, and because it is static, later
	 * instances of this screen skip the fetch and rebuild their panes from the data already held.
	 */
	public static boolean loading = true, firstLoad = true;

	/**
	 * Every category at every level, keyed by its id string; each value has catId, id, name and
	 * isSub, plus subNos and subId keys when isSub is "true".
	 */
	public static Map<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();
	/**
	 * Each entry is the raw JSON text of one colour object, read later for its "color" and "code"
	 * fields.
	 */
	public static List<String> colours = new ArrayList<String>();
	/**
	 * Top-level categories in server order; supPos indexes this list.
	 */
	public static ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * The working values without a "c" prefix are what the tabs edit; the "c" copies hold the last
	 * applied state and are what back or cancel restore.
	 */
	public static String cat_id = "", supercat_id = "", subcat_id = "",
			sorting = "", ccat_id = "", csupercat_id = "", csubcat_id = "",
			csorting = "";
	/**
	 * supPos indexes list, subPos indexes firstChild and childPos indexes secondChild, each paired
	 * with a committed "c" copy.
	 */
	public static int supPos, subPos, childPos, csupPos, csubPos, cchildPos;

	/**
	 * Price ranges each prefixed with the currency and kept free of duplicates; apply splits the
	 * chosen one on "-".
	 */
	public static List<String> prices = new ArrayList<String>();
	public static List<String> color_list = new ArrayList<String>();
	public static List<String> ccolor_list = new ArrayList<String>();
	TextView nullText;
	List<String> subcat, period, li;
	category_list cat_list;
	int id_parent, id_subcat, id_child, mid_parent, mid_subcat, mid_child;
	old_new oldnew;
	price_List prc_list;
	static int screenWidth = 0;
	/**
	 * Keys are row positions in colours; a key is present only while its row is ticked, since
	 * unticking deletes it, so size() counts ticked colours.
	 */
	static SparseBooleanArray mChecked = new SparseBooleanArray();
	static SparseBooleanArray mChecked_1 = new SparseBooleanArray();
	static SparseBooleanArray mChecked_2 = new SparseBooleanArray();

	static SparseBooleanArray cmChecked = new SparseBooleanArray();
	/**
	 * One entry of prices, or empty when no price range is chosen.
	 */
	public static String pricelist = "";
	/**
	 * old_new_list holds the chosen period label, or empty when none is chosen; apply replaces it
	 * with its URL-encoded form, after cold_new_list has already kept the plain label.
	 */
	static String cpricelist = "", old_new_list = "", cold_new_list = "";

	/**
	 * Binds the views, hides every pane, then either starts the fetch or redraws the category pane
	 * for the saved selection, and wires every tab, list and button.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sort click handler maps positions 0 and 1 of this list to sort values, and old_new
		// matches these labels against old_new_list.
		period = new ArrayList<String>();
		period.add("Newest First");
		period.add("Oldest First");
		newary = new HashMap<String, String>();
		setContentView(R.layout.filter_layout);
		ImageButton filter_back = (ImageButton) findViewById(R.id.home);
		title = (TextView) findViewById(R.id.title);
		color = (TextView) findViewById(R.id.color);
		price = (TextView) findViewById(R.id.price);
		category = (TextView) findViewById(R.id.category);
		newest = (TextView) findViewById(R.id.newest);

		parent_txt = (TextView) findViewById(R.id.parent_txt);
		parentcategory_txt = (TextView) findViewById(R.id.parentcategory_txt);
		Subcategory_txt = (TextView) findViewById(R.id.Subcategory_txt);
		child_txt = (TextView) findViewById(R.id.child_txt);

		parentcategory_txt1 = (TextView) findViewById(R.id.parentcategory_txt1);
		Subcategory_txt1 = (TextView) findViewById(R.id.Subcategory_txt1);
		everythingtxt = (TextView) findViewById(R.id.everythingtxt);

		progress = (ProgressWheel) findViewById(R.id.progress);

		cancel = (TextView) findViewById(R.id.filterCancel);
		apply = (TextView) findViewById(R.id.filterApply);

		list_item = (ListView) findViewById(R.id.listView1);
		parent = (ListView) findViewById(R.id.parent);
		Subcategory = (ListView) findViewById(R.id.Subcategory);
		child = (ListView) findViewById(R.id.child);

		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout3 = (LinearLayout) findViewById(R.id.layout3);
		layout5 = (LinearLayout) findViewById(R.id.layout5);

		layout4 = (RelativeLayout) findViewById(R.id.layout4);

		// The panes start hidden; the category branch below or ShopVales.onPostExecute decides
		// which one appears.
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		layout3.setVisibility(View.GONE);
		layout4.setVisibility(View.GONE);
		layout5.setVisibility(View.GONE);

		Display display = getWindowManager().getDefaultDisplay();
		// Twenty pixels narrower than the display; LazyAdapter gives colour names three quarters
		// of it, e.g. a 1080-pixel display gives 1060 * 3 / 4 = 795.
		screenWidth = display.getWidth() - 20;
		loadLanguage();
		Log.v("loading", "" + loading);
		// The deepest non-empty id picks the pane: subcat_id set shows the leaf breadcrumb, only
		// supercat_id shows the third-level list, only cat_id shows subcategories and none shows
		// the top-level list. The calls keep their order because load_subcategory builds
		// firstChild for load_child, which builds secondChild for loadChild.
		if (firstLoad) {
			new ShopVales().execute();
		} else {
			// Nothing is fetched on this path, so the wheel is hidden at once.
			progress.setVisibility(View.GONE);
			if (cat_id.trim().length() != 0) {
				if (supercat_id.trim().length() != 0) {
					Log.v("subcat_id", " " + csubcat_id);
					if (subcat_id.trim().length() != 0) {
						load_subcategory(supPos);
						load_child(subPos);
						loadChild(childPos);
					} else {
						Log.v("subPos", "" + subPos);
						load_subcategory(supPos);
						load_child(subPos);
					}
				} else {
					Log.v("supPos in Else", "" + supPos);
					load_subcategory(supPos);
				}
			} else {
				load_allparent();
			}

		}

		// Discards unapplied edits by restoring the committed copies; mChecked gets a clone so
		// later ticks cannot alter cmChecked.
		filter_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cat_id = ccat_id;
				supercat_id = csupercat_id;
				subcat_id = csubcat_id;

				sorting = csorting;
				supPos = csupPos;
				subPos = csubPos;

				childPos = cchildPos;
				pricelist = cpricelist;
				old_new_list = cold_new_list;

				color_list.clear();
				mChecked = cmChecked.clone();
				Log.v("subPos in finish", "" + subPos);
				Log.v("supercat_id", " " + supercat_id);
				Log.v("color_list in finish", "" + color_list);
				finish();

			}
		});

		apply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Log.v("subpos in apply", "" + subPos);
					// Committing before building the query means a later back or cancel returns to
					// exactly this selection.
					ccat_id = cat_id;
					csupercat_id = supercat_id;
					csubcat_id = subcat_id;

					csorting = sorting;
					csupPos = supPos;
					csubPos = subPos;

					cchildPos = childPos;
					cpricelist = pricelist;
					cold_new_list = old_new_list;

					cmChecked.clear();
					// A clone rather than the same object, so ticks made after apply stay out of
					// the committed set.
					cmChecked = mChecked.clone();
					String filterUrl;
					// When nobody is logged in the userId parameter is sent with an empty value.
					if (GetSet.isLogged()) {
						filterUrl = "http://shopapi.example/api/shopfilter?userId="
								+ GetSet.getUserId();
					} else {
						filterUrl = "http://shopapi.example/api/shopfilter?userId=";
					}
					Log.v("onClick", "onClick");
					// The category parameters nest: superCat is sent only with category, and
					// subCat only when both are present.
					if (cat_id.trim().length() != 0) {
						filterUrl = filterUrl.concat("&category=" + cat_id);
						if (supercat_id.trim().length() != 0) {
							filterUrl = filterUrl.concat("&superCat="
									+ supercat_id);
							if (subcat_id.trim().length() != 0) {
								filterUrl = filterUrl.concat("&subCat="
										+ subcat_id);
							}
						}
					}

					// Ticked colour names are joined upper-cased with commas, e.g. ticks on rows 0
					// and 2 naming red and blue give "RED,BLUE". The test is contains, a substring
					// match, so a name already found inside the string is not added again.
					if (mChecked.size() != 0) {
						color_concat = "";
						Log.v("mChecked.size()", "" + mChecked.size());
						for (int i = 0; i < colours.size(); i++) {
							// Row i's name is read from its entry in colours, as LazyAdapter shows it.
							if (mChecked.get(i)) {
								String colorname = new JSONObject(colours.get(i)).getString("color");
								// The two branches differ only in the leading comma, which is left
								// off for the first name.
								if (color_concat.equals("")) {

									if (!color_concat.contains(colorname.toUpperCase())) {
										color_concat = color_concat
												.concat(colorname.toUpperCase());
									}
								} else {
									if (!color_concat.contains(colorname.toUpperCase())) {
										color_concat = color_concat.concat(","
												+ colorname.toUpperCase());
										Log.v("color_concat in else",
												"" + color_concat);
									}
								}
							}
						}
						Log.v("color_concat", "" + color_concat);
						filterUrl = filterUrl
								.concat("&color=" + color_concat);
					}
					// The part before "-", with the currency removed, becomes priceMin and the
					// part after becomes priceMax, e.g. currency C and "C10-50" give priceMin=10
					// and priceMax=50. A value with no "-" makes prices[1] throw, the outer catch
					// takes it, and no page opens.
					if (pricelist.trim().length() != 0) {
						String[] prices = pricelist.split("-");
						filterUrl = filterUrl
								+ "&priceMin="
								+ prices[0].replace(
										FragmentChangeActivity.currency, "")
								+ "&priceMax=" + prices[1];
						Log.v("filterUrl", "" + filterUrl);
					}

					// Only the two known labels are encoded; any other non-empty value is sent as
					// it stands.
					if (old_new_list.trim().length() != 0) {
						try {
							if (old_new_list.equals("Newest First")) {
								old_new_list = URLEncoder.encode(
										"Newest First", "utf-8");
							} else if (old_new_list.equals("Oldest First")) {
								old_new_list = URLEncoder.encode(
										"Oldest first", "utf-8");
							}
						} catch (UnsupportedEncodingException ee) {
							ee.printStackTrace();
						}
						filterUrl = filterUrl.concat("&sorting="
								+ old_new_list);
					}
					// The whole query goes to FilterPage as one string extra named filterUrl, and
					// this screen is not finished here.
					Intent i = new Intent(ShopFilter.this, FilterPage.class);
					i.putExtra("filterUrl", filterUrl);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Does the same restore as the back arrow before closing.
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cat_id = ccat_id;
				supercat_id = csupercat_id;
				subcat_id = csubcat_id;

				sorting = csorting;
				supPos = csupPos;
				subPos = csubPos;

				childPos = cchildPos;
				pricelist = cpricelist;
				old_new_list = cold_new_list;

				color_list.clear();
				mChecked = cmChecked.clone();
				Log.v("cat_id", " " + cat_id);
				finish();
			}
		});

		// tabPosition 1 makes a fetch that finishes later redraw the category pane; the pane is
		// rebuilt from the deepest chosen level just as in onCreate.
		category.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabPosition = 1;
				if (cat_id.trim().length() != 0) {
					if (supercat_id.trim().length() != 0) {
						Log.v("subcat_id", " " + csubcat_id);
						if (subcat_id.trim().length() != 0) {
							load_subcategory(supPos);
							load_child(subPos);
							loadChild(childPos);
						} else {
							Log.v("subPos", "" + subPos);
							load_subcategory(supPos);
							load_child(subPos);
						}
					} else {
						Log.v("supPos in Else", "" + supPos);
						load_subcategory(supPos);
					}
				} else {
					load_allparent();
				}

			}
		});
		// A new top-level choice clears the lower ids because they belonged to the old branch.
		parent.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				supercat_id = "";
				subcat_id = "";
				// "id" and "catId" hold the same value for every entry parseValues builds.
				cat_id = list.get(position).get("id");
				Log.v("cat_id", " " + cat_id);
				load_subcategory(position);
			}
		});
		// Here position indexes firstChild; choosing a subcategory clears the third-level id and
		// shows that subcategory's children.
		Subcategory.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				subcat_id = "";
				supercat_id = firstChild.get(position).get("catId");
				Log.v("supercat_id", " " + supercat_id);
				Log.v("subcat_id", " " + subcat_id);
				load_child(position);
			}
		});

		// Here position indexes secondChild; loadChild records the leaf id and shows the
		// breadcrumb.
		child.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				loadChild(position);
			}
		});

		// Clears the whole category path and returns to the top-level list.
		everythingtxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cat_id = "";
				supercat_id = "";
				subcat_id = "";
				load_allparent();
			}
		});

		// Goes back up to the subcategory list of the chosen top category and drops the two deeper
		// ids.
		parentcategory_txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				supercat_id = "";
				subcat_id = "";
				// supPos is the position in list of the category the breadcrumb names.
				load_subcategory(supPos);
			}
		});

		parentcategory_txt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				supercat_id = "";
				subcat_id = "";
				load_subcategory(supPos);
			}
		});

		// Goes back up to the third-level list of subPos and drops only the leaf id.
		Subcategory_txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				subcat_id = "";
				load_child(subPos);
			}
		});

		Subcategory_txt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				subcat_id = "";
				load_child(subPos);
			}
		});

		// list_item is shared by the price, colour and sort tabs, so each tab replaces its
		// adapter, choice mode and click listener.
		newest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabPosition = 4;
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
				layout3.setVisibility(View.GONE);
				layout5.setVisibility(View.GONE);
				layout4.setVisibility(View.VISIBLE);
				everythingtxt.setVisibility(View.GONE);

				list_item.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

				if (period.size() > 0) {
					oldnew = new old_new(ShopFilter.this, period);
					list_item.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					list_item.setAdapter(oldnew);
				}
				Log.v("sorting ", "" + sorting);
				list_item.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long arg) {
						try {
							// sorting is filled from the position, but the apply query is built
							// from old_new_list.
							if (position == 0) {
								sorting = URLEncoder.encode("Newest First",
										"utf-8");
							} else if (position == 1) {
								sorting = URLEncoder.encode("Oldest first",
										"utf-8");
							}
							TextView view1 = (TextView) view
									.findViewById(R.id.label);
							RadioButton rbutton = (RadioButton) view
									.findViewById(R.id.radioButton);
							// performClick runs the radio listener set in old_new, which already
							// stores the label and redraws; the check below repeats that step.
							rbutton.performClick();
							if (rbutton.isChecked()) {
								old_new_list = period.get(position);
								oldnew.notifyDataSetChanged();
							} else if (!rbutton.isChecked()) {
								oldnew.notifyDataSetChanged();
							}
						} catch (UnsupportedEncodingException ee) {
							ee.printStackTrace();
						}
					}
				});
			}
		});

		// When prices is empty, list_item keeps whatever adapter and listener the previous tab
		// left on it.
		price.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabPosition = 2;
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
				layout3.setVisibility(View.GONE);
				layout4.setVisibility(View.VISIBLE);
				layout5.setVisibility(View.GONE);
				everythingtxt.setVisibility(View.GONE);

				if (prices.size() > 0) {
					Log.v("pricesssss", "pricesss");
					prc_list = new price_List(ShopFilter.this, prices);
					list_item.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					list_item.setAdapter(prc_list);
					list_item.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							TextView view1 = (TextView) view
									.findViewById(R.id.label);
							RadioButton rbutton = (RadioButton) view
									.findViewById(R.id.radioButton);
							rbutton.performClick();
							if (rbutton.isChecked()) {
								pricelist = prices.get(position);
								prc_list.notifyDataSetChanged();
							} else if (!rbutton.isChecked()) {
								prc_list.notifyDataSetChanged();
							}

						}
					});
				}

			}
		});

		// Colours allow several ticks, unlike the single-choice price and sort lists.
		color.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tabPosition = 3;
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
				layout3.setVisibility(View.GONE);
				layout4.setVisibility(View.VISIBLE);
				layout5.setVisibility(View.GONE);
				everythingtxt.setVisibility(View.GONE);

				try {

					if (colours.size() > 0) {
						LazyAdapter adapter = new LazyAdapter(ShopFilter.this, colours);
						list_item.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						list_item.setAdapter(adapter);
						list_item.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								CheckBox cb = (CheckBox) view
										.findViewById(R.id.CheckBox01);
								TextView view1 = (TextView) view
										.findViewById(R.id.colorText);
								// Toggling the checkbox also fires the change listener from
								// LazyAdapter, which updates mChecked the same way as the lines
								// below.
								cb.performClick();
								if (cb.isChecked()) {
									mChecked.put(position, true);
								} else if (!cb.isChecked()) {
									mChecked.delete(position);
								}

							}
						});
					}
				} catch (Exception E) {
					E.printStackTrace();
				}

			}
		});

	}

	/**
	 * Each label comes from FragmentChangeActivity.prefer; a key that is not stored gives empty
	 * text.
	 */
	public void loadLanguage() {
		title.setText(FragmentChangeActivity.prefer.getString("filter", ""));
		price.setText(FragmentChangeActivity.prefer.getString("anyprice", ""));
		color.setText(FragmentChangeActivity.prefer.getString("anycolor", ""));
		category.setText(FragmentChangeActivity.prefer.getString("category", ""));
		newest.setText(FragmentChangeActivity.prefer.getString("newest", ""));
		everythingtxt.setText(FragmentChangeActivity.prefer.getString("allcat", ""));
		cancel.setText(FragmentChangeActivity.prefer.getString("cancel", ""));
		apply.setText(FragmentChangeActivity.prefer.getString("apply", ""));


	}

	/**
	 * Shows the leaf breadcrumb; it reads firstChild at subPos and list at supPos, so
	 * load_subcategory and load_child must already have run for the current path.
	 */
	public void loadChild(int position) {
		String categoryitem1 = firstChild.get(subPos).get("name");

		String categoryitem2 = list.get(supPos).get("name");
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		layout3.setVisibility(View.GONE);
		layout4.setVisibility(View.GONE);
		layout5.setVisibility(View.VISIBLE);
		everythingtxt.setVisibility(View.VISIBLE);

		parentcategory_txt1.setText(categoryitem2);
		Subcategory_txt1.setText(categoryitem1);
		subcat_id = "";
		// position indexes secondChild, and childPos is stored so the same leaf can be restored
		// after apply or back.
		subcat_id = secondChild.get(position).get("catId");
		Log.v("subcat_id", " " + subcat_id);
		childPos = position;
		child_txt.setText(secondChild.get(childPos).get("name"));
	}

	/**
	 * Shows the top-level names; when list is empty the adapter is not replaced and the list keeps
	 * its old rows.
	 */
	public void load_allparent() {
		Log.v("loading pARENT", "loadingparent");
		everythingtxt.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.GONE);
		layout3.setVisibility(View.GONE);
		layout4.setVisibility(View.GONE);
		layout5.setVisibility(View.GONE);
		parent = (ListView) findViewById(R.id.parent);
		try {
			li = new ArrayList<String>();
			if (list.size() > 0) {
				for (int li_int = 0; li_int < list.size(); li_int++) {
					li.add(list.get(li_int).get("name"));
				}

				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						this, R.layout.listview_text, li);
				parent.setAdapter(arrayAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records supPos, rebuilds firstChild from map through the chosen category's catId and subId
	 * keys in order, and shows their names, or an empty list when the category has no children.
	 */
	public void load_subcategory(int position) {
		supPos = position;
		firstChild = new ArrayList<HashMap<String, String>>();
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.VISIBLE);
		layout3.setVisibility(View.GONE);
		layout4.setVisibility(View.GONE);
		layout5.setVisibility(View.GONE);
		everythingtxt.setVisibility(View.VISIBLE);
		HashMap<String, String> selectedMap = list.get(position);

		if (selectedMap.get("isSub").equalsIgnoreCase("true")) {
			// firstChild was replaced by an empty list just above, so this block runs on every
			// call.
			if (firstChild.size() == 0) {
				HashMap<String, String> firstParent = new HashMap<String, String>();
				firstParent = map.get(selectedMap.get("catId"));
				String nos = firstParent.get("subNos");
				// child ids are stored under "subId0" .. "subId(n-1)"
				for (int x = 0; x < Integer.parseInt(nos); x++) {
					String no = "subId" + x;
					String id = firstParent.get(no);
					HashMap<String, String> childMap = new HashMap<String, String>();
					childMap = map.get(id);
					firstChild.add(childMap);
				}
			}

			try {
				subcat = new ArrayList<String>();
				if (firstChild.size() > 0) {
					for (int li_int = 0; li_int < firstChild.size(); li_int++) {
						subcat.add(firstChild.get(li_int).get("name"));
					}
					parent_txt.setText(list.get(position).get("name"));
					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
							this, R.layout.listview_text, subcat);
					Subcategory.setAdapter(arrayAdapter);
				}

				else {
					new ShopVales().execute();
				}

			} catch (Exception e) {
				Log.d("Category Err:", "" + e);
			}
		} else {
			// A childless category gets an empty adapter so rows from an earlier category do not
			// stay on screen.
			subcat = new ArrayList<String>();
			subcat.clear();
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
					R.layout.listview_text, subcat);
			Subcategory.setAdapter(arrayAdapter);
			parent_txt.setText(list.get(supPos).get("name"));
		}
	}

	/**
	 * One level below load_subcategory: records subPos, builds secondChild from
	 * firstChild[position] and shows the third-level names with both breadcrumb labels.
	 */
	public void load_child(int position) {

		subPos = position;
		String categoryitem = list.get(supPos).get("name");
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		layout3.setVisibility(View.VISIBLE);
		layout4.setVisibility(View.GONE);
		layout5.setVisibility(View.GONE);
		everythingtxt.setVisibility(View.VISIBLE);
		secondChild = new ArrayList<HashMap<String, String>>();
		// firstChild must already hold the current top category's children, which only
		// load_subcategory builds.
		HashMap<String, String> selectedMap = firstChild.get(position);

		if (selectedMap.get("isSub").equalsIgnoreCase("true")) {
			if (secondChild.size() == 0) {
				HashMap<String, String> firstParent = new HashMap<String, String>();
				firstParent = map.get(selectedMap.get("catId"));
				String nos = firstParent.get("subNos");
				for (int x = 0; x < Integer.parseInt(nos); x++) {
					String no = "subId" + x;
					String id = firstParent.get(no);
					HashMap<String, String> childMap = new HashMap<String, String>();
					childMap = map.get(id);
					secondChild.add(childMap);
				}
			}

			try {
				subcat = new ArrayList<String>();
				if (secondChild.size() > 0) {
					for (int li_int = 0; li_int < secondChild.size(); li_int++) {
						subcat.add(secondChild.get(li_int).get("name"));
					}

					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
							this, R.layout.listview_text, subcat);
					child.setAdapter(arrayAdapter);
					parentcategory_txt.setText(categoryitem);
					Subcategory_txt.setText(firstChild.get(position).get(
							"name"));
				}

				else {
					new ShopVales().execute();
				}

			} catch (Exception e) {
				Log.d("Category Err:", "" + e);
			}
		} else {
			subcat = new ArrayList<String>();
			subcat.clear();
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
					R.layout.listview_text, subcat);
			child.setAdapter(arrayAdapter);
			parentcategory_txt.setText(categoryitem);
			Subcategory_txt.setText(firstChild.get(position).get("name"));
		}
	}

	/**
	 * Runs on ShopVales' background thread and fills the static collections from the server reply.
	 * Colours are appended on every call, prices skip ones already held, top-level maps skip one
	 * equal by content to an entry in list, and map entries are overwritten by id.
	 */
	public void parseValues() {
		JSONParser parser = new JSONParser();
		JSONObject shopCategories = parser
				.getJSONFromUrl("http://shopapi.example/api/shop");
		try {
			// Nothing is added unless status reads "true", ignoring case.
			String stats = shopCategories.getString("status");


			if (stats.equalsIgnoreCase("true")) {
				JSONObject res = shopCategories.getJSONObject("result");
				JSONArray colors = res.getJSONArray("Color");
				for (int y = 0; y < colors.length(); y++) {
					colours.add(colors.getString(y));
				}

				JSONArray price = res.getJSONArray("Price");
				for (int z = 0; z < price.length(); z++) {
					if (!(prices.contains(FragmentChangeActivity.currency
							+ price.getString(z)))) {
						prices.add(FragmentChangeActivity.currency
								+ price.getString(z));
					}

				}

				// The tree stops at three levels: third-level entries are always stored with isSub
				// "false".
				JSONObject category = res.getJSONObject("Category");
				JSONArray parent = category.getJSONArray("parent");

				for (int i = 0; i < parent.length(); i++) {

					HashMap<String, String> parentcate = new HashMap<String, String>();

					HashMap<String, String> childcate;

					HashMap<String, String> secondchildcate;

					JSONObject item = parent.getJSONObject(i);
					parentcate.put("catId", item.getString("id"));
					parentcate.put("id", item.getString("id"));
					parentcate.put("name", item.getString("name"));

					JSONArray subcate1 = item.getJSONArray("subcategory");

					int n1 = subcate1.length();

					if (n1 == 0) {
						parentcate.put("isSub", "false");
						map.put(item.getString("id"), parentcate);
						// contains compares maps by their content, not by identity.
						if (!list.contains(parentcate))
							list.add(parentcate);

					} else {
						parentcate.put("isSub", "true");
						parentcate.put("subNos", Integer.toString(n1));
						map.put(item.getString("id"), parentcate);
						if (!list.contains(parentcate))
							list.add(parentcate);

						// The subId keys are added after parentcate was stored, and because map
						// and list hold that same object, both see them.
						for (int j = 0; j < subcate1.length(); j++) {
							JSONObject sub1onj = subcate1.getJSONObject(j);
							parentcate.put("subId" + j, sub1onj.getString("id"));
							childcate = new HashMap<String, String>();
							childcate.put("catId", sub1onj.getString("id"));
							childcate.put("id", sub1onj.getString("id"));
							childcate.put("name", sub1onj.getString("name"));

							JSONArray subcate2 = sub1onj
									.getJSONArray("subcategory");
							int n2 = subcate2.length();
							if (n2 == 0) {
								childcate.put("isSub", "false");
								map.put(sub1onj.getString("id"), childcate);

							} else {
								childcate.put("isSub", "true");
								childcate.put("subNos", Integer.toString(n2));
								map.put(sub1onj.getString("id"), childcate);
								for (int k = 0; k < subcate2.length(); k++) {
									JSONObject sub2onj = subcate2
											.getJSONObject(k);
									childcate.put("subId" + k,
											sub2onj.getString("id"));
									secondchildcate = new HashMap<String, String>();
									secondchildcate.put("catId",
											sub2onj.getString("id"));
									secondchildcate.put("id",
											sub2onj.getString("id"));
									secondchildcate.put("name",
											sub2onj.getString("name"));
									secondchildcate.put("isSub", "false");
									map.put(sub2onj.getString("id"),
											secondchildcate);
								}

							}
						}
					}
				}
			}
			Log.v("prices", "" + prices);

		} catch (JSONException | NullPointerException e) { // no answer: nothing loaded
			e.printStackTrace();
		}

	}

	/**
	 * A list adapter whose checkbox rows record ticks in mChecked_1 by position.
	 */
	public class category_list extends BaseAdapter {
		private Context mContext;

		List<String> list;

		public category_list(Context ctx, List<String> colorlist) {
			mContext = ctx;
			list = colorlist;
		}

		public int getCount() {

			return list.size();
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			try {
				if (view == null) {
					LayoutInflater inflator = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflator
							.inflate(R.layout.activity_listview, null, false);
				}
				TextView litem = (TextView) view.findViewById(R.id.label);
				CheckBox cb_1 = (CheckBox) view.findViewById(R.id.CheckBox01);

				litem.setText(list.get(position));
				// The new listener is attached before setChecked so that, on a recycled row,
				// restoring the state cannot fire the previous row's listener and record it under
				// the old position.
				cb_1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							mChecked_1.put(position, isChecked);
						} else {
							mChecked_1.delete(position);
						}

					}
				});
				// A position with no key reads as false, so rows never ticked come up clear.
				cb_1.setChecked(mChecked_1.get(position));
			} catch (Exception e) {
			}

			return view;
		}

	}

	/**
	 * color_concat is rebuilt from mChecked on each apply.
	 */
	String color_concat = "", price_concat = "", newest_concat = "";

	/**
	 * Binds each colour row from its JSON text: the name, a swatch painted from the hex code, and
	 * a checkbox tied to mChecked by position.
	 */
	public class LazyAdapter extends BaseAdapter {
		private Activity activity;
		private List<String> data;

		public LazyAdapter(Activity a, List<String> d) {
			try {
				activity = a;
				data = d;
			} catch (Exception e) {
			}
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			try {
				if (vi == null) {
					LayoutInflater inflator = (LayoutInflater) activity
							.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					vi = inflator.inflate(R.layout.color_list_row, null, false);
				}

				final TextView colorText = (TextView) vi
						.findViewById(R.id.colorText);
				// The width is set on every bind because recycled rows are reused.
				colorText.setWidth(screenWidth * 3 / 4);
				TextView colorz = (TextView) vi.findViewById(R.id.colorColor);
				CheckBox cb = (CheckBox) vi.findViewById(R.id.CheckBox01);
				String jsn = data.get(position);
				JSONObject colorJson;
				try {
					colorJson = new JSONObject(jsn);
					String colorname = colorJson.getString("color");
					String colorcode = colorJson.getString("code");
					colorText.setText(colorname);
					// Adds the name every time the row is bound, so color_list can hold repeats.
					color_list.add(colorname);
					// "#RRGGBB" turned into an opaque ARGB colour
					colorz.setBackgroundColor(Integer.parseInt(colorcode
							.substring(1, colorcode.length()), 16) - 16777216);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The listener is set before setChecked for the same reason as in category_list:
				// restoring state must not go through a listener left from a recycled row's old
				// position.
				cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mChecked.put(position, isChecked);
						} else {
							mChecked.delete(position);
						}

					}
				});
				cb.setChecked(mChecked.get(position));

			} catch (Exception e) {
			}

			return vi;
		}
	}

	HashMap<String, String> newary;

	/**
	 * Radio rows for the sort periods; a row shows checked when old_new_list contains its label.
	 */
	public class old_new extends BaseAdapter {

		private Context mContext;

		List<String> list;

		public old_new(Context ctx, List<String> period) {
			mContext = ctx;
			list = period;
		}

		public int getCount() {

			return list.size();
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			try {
				if (view == null) {
					LayoutInflater inflator = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflator
							.inflate(R.layout.activity_listview, null, false);
				}
				TextView litem = (TextView) view.findViewById(R.id.label);
				RadioButton radioButton = (RadioButton) view
						.findViewById(R.id.radioButton);

				litem.setText(list.get(position));
				// contains rather than equals, so the saved value only needs to include the label.
				if (old_new_list.contains(list.get(position))) {
					radioButton.setChecked(true);
				} else {
					radioButton.setChecked(false);
				}

				// Stores this label and redraws through the oldnew field, which holds the adapter
				// the sort tab set, so the other row clears.
				radioButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						old_new_list = list.get(position);
						oldnew.notifyDataSetChanged();
					}

				});
			} catch (Exception e) {
			}

			return view;
		}

	}

	/**
	 * Radio rows for price ranges; a row shows checked when pricelist contains its text, and
	 * clicking one stores it and redraws through prc_list.
	 */
	public class price_List extends BaseAdapter {
		private Context mContext;

		List<String> list;

		public price_List(Context ctx, List<String> colorlist) {
			mContext = ctx;
			list = colorlist;
		}

		public int getCount() {

			return list.size();
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			try {
				if (view == null) {
					LayoutInflater inflator = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflator
							.inflate(R.layout.activity_listview, null, false);
				}
				TextView litem = (TextView) view.findViewById(R.id.label);
				RadioButton radioButton = (RadioButton) view
						.findViewById(R.id.radioButton);
				litem.setText(list.get(position));
				if (pricelist.contains(list.get(position))) {
					radioButton.setChecked(true);
				} else {
					radioButton.setChecked(false);
				}

				radioButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						pricelist = list.get(position);
						prc_list.notifyDataSetChanged();
					}

				});
			} catch (Exception e) {
			}

			return view;
		}

	}

	/**
	 * tabPosition is 1 for categories, 2 for price, 3 for colour and 4 for sort; onPostExecute
	 * uses it to redraw the tab open when a fetch ends.
	 */
	int tabPosition = 1, t_f_new = -1;

	/**
	 * Fetches on a background thread, then redraws on the UI thread.
	 */
	class ShopVales extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			parseValues();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wheel appears only for the first fetch, so later fetches started by
			// load_subcategory or load_child show nothing.
			if (firstLoad) {
				progress.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.v("tabPosition", "" + tabPosition);
			// performClick reruns the open tab's handler so it builds its adapter from the lists
			// just filled.
			if (tabPosition == 1) {
				load_allparent();
			} else if (tabPosition == 2) {
				price.performClick();
			} else if (tabPosition == 3) {
				color.performClick();
			} else if (tabPosition == 4) {
				newest.performClick();
			}
			// Cleared even when parseValues added nothing, so later openings of this screen go
			// straight to the saved selection.
			firstLoad = false;
			progress.setVisibility(View.GONE);

		}

	}

	String cat_concat = "";

	/**
	 * Finishes through super first, then restores the committed copies, the same restore the back
	 * arrow and cancel perform.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cat_id = ccat_id;
		supercat_id = csupercat_id;
		subcat_id = csubcat_id;

		sorting = csorting;
		supPos = csupPos;
		subPos = csubPos;

		childPos = cchildPos;
		pricelist = cpricelist;
		old_new_list = cold_new_list;

		color_list.clear();
		mChecked = cmChecked.clone();
		Log.v("cat_id", " " + cat_id);
		finish();

	}
}
