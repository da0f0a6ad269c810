/*
 * Shows a form for listing a new product, fills its pickers from the server, and posts the
 * finished listing. On creation the fragment binds its views and starts GetCategories. That task
 * runs parseValues on a background thread to download categories, relationships, countries,
 * genders, shipping times, colors and the cash-on-delivery switch, then fills the spinners on the
 * UI thread. Spinner listeners store the chosen ids in fields. The image strip, the size rows and
 * the color dialog each keep their own lists of entered data. Save runs SendPorValues, which
 * validates the form, builds the size JSON and starts SendProducts to post everything as one form.
 */
package com.mivafen.app.gimmegimme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivafen.app.adapters.ExpandableHeightListView;
import com.mivafen.app.adapters.HorizontalListView;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.ConstantValues;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;
import com.mivafen.app.utils.PostData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is also the click listener for the activity's bottom tabs, registered in
 * onActivityCreated, so onClick handles both its own buttons and the tab ids.
 */
public class AddProduct extends Fragment implements OnClickListener {

	private Button addSize;
	/**
	 * The file the camera intent is asked to write into; it is set just before the capture intent
	 * starts.
	 */
	File f;
	/**
	 * A shared blocking progress dialog. SendProducts shows it, and GetCategories checks whether
	 * it is showing before choosing which spinner to display.
	 */
	public static ProgressDialog dialog;
	private EditText item_name, item_desc, item_price, item_quan;
	private EditText addprice1, addprice2;
	private Spinner mainCategory, mSubCategory, mSubCategory1;
	private Spinner relation, country, gender, shipping, color;
	/**
	 * Maps each top-level category name to the names shown in the second spinner, with the "select
	 * category" label at index 0.
	 */
	private HashMap<String, ArrayList<String>> subCategory = new HashMap<String, ArrayList<String>>();
	/**
	 * Maps each second-level category name to the names shown in the third spinner, with the same
	 * label at index 0.
	 */
	private HashMap<String, ArrayList<String>> subCategory1 = new HashMap<String, ArrayList<String>>();
	/**
	 * Parallel id lists for the two maps above: each starts with "0" for the label, so spinner
	 * position N reads id N.
	 */
	private HashMap<String, ArrayList<String>> subCategoryID = new HashMap<String, ArrayList<String>>(), subCategory1ID = new HashMap<String, ArrayList<String>>();
	/**
	 * The name list currently shown in mSubCategory, kept so the second listener can turn a
	 * position back into a name.
	 */
	private ArrayList<String> globalArrlist = new ArrayList<String>();
	/**
	 * Ids of the top-level categories in categoryNames order, with "0" at index 0 for the label.
	 */
	private ArrayList<String> categID1 = new ArrayList<String>();
	/**
	 * Starts as a flat list of every second-level id; the main-category listener replaces it with
	 * the id list of the chosen parent.
	 */
	private ArrayList<String> categID2 = new ArrayList<String>();
	private ArrayList<String> categID3 = new ArrayList<String>();
	/**
	 * Id lists for the relationship, country, gender and shipping spinners, parallel to the
	 * matching spin lists, with null at index 0 for the label entry.
	 */
	private ArrayList<String> relationID = new ArrayList<String>();
	private ArrayList<String> countryID = new ArrayList<String>();
	private ArrayList<String> genderID = new ArrayList<String>();
	private ArrayList<String> shippingID = new ArrayList<String>();
	/**
	 * Names for the main category spinner: the label first, then each parent that has a
	 * subcategory array.
	 */
	private ArrayList<String> categoryNames = new ArrayList<String>();

	/**
	 * jsonstring is what gets posted as itemSize; the other three hold snapshots of the same
	 * growing JSON object taken at each build step.
	 */
	private String jsonstring, pricejson, sizejson, unitjson;
	/**
	 * "automatic" or "manual" depending on the color spinner; it stays null until one of those two
	 * entries is picked, which blocks saving.
	 */
	private String colormode;

	public static ArrayList<HashMap<String, String>> CategoryItems, RelationItems, CountryItems,
			GenderItems, ShippingItems;

	/**
	 * Kept in step by index: a bitmap here and its uploaded name in imageList. Each creation seeds
	 * both with a placeholder at index 0 (null and "add") that draws the add tile.
	 */
	public static ArrayList<Bitmap> imagesAry = new ArrayList<Bitmap>();
	public static ArrayList<String> imageList = new ArrayList<String>();

	private EditText sname, squantity, srate;
	private ArrayAdapter<String> reladapter;
	private ArrayAdapter<String> coloradapter;

	private ArrayAdapter<String> countryadapter;

	private ArrayAdapter<String> genderadapter;

	private ArrayAdapter<String> shippingadapter;
	RelativeLayout main;
	ColorAdapter colorAdapter;
	LinearLayout everywhereLay;
	ExpandableHeightListView sizeList;
	SizeAdapter sizeAdapter;
	public static ImagesAdapter imagesAdapter;
	HorizontalListView listView;
	/**
	 * Height of the image strip and side of each square thumbnail, set to 29 percent of the
	 * display width.
	 */
	int screenWidth;
	public HashMap<String, String> map = new HashMap<String, String>();
	private ImageButton delete;
	private String maincatid, msubcatid, msubcatid1;
	private String mrelationid, mcountryid, mgenderid, mshippingid;
	private List<String> relationlist = new ArrayList<String>();
	private List<String> countrylist = new ArrayList<String>();
	private List<String> genderlist = new ArrayList<String>();
	private List<String> colorlist = new ArrayList<String>();
	private List<String> shippinglist = new ArrayList<String>();
	ProgressWheel progress;
	private LinearLayout mLayout;
	private Button mButton;
	private EditText mEditText;
	TextView send, getcountry, shiptotext2, shiptotext, colorcount;
	private ImageButton home, shop, near, alert, profile;
	Dialog colordialog;
	RadioGroup codRadio;
	LinearLayout codLayout;
	RadioButton codyes, codno;
	TextView codInfo, colorInfo;
	List<String> relationspin = new ArrayList<String>();
	List<String> countryspin = new ArrayList<String>();
	List<String> shippingspin = new ArrayList<String>();
	List<String> genderspin = new ArrayList<String>();
	List<String> colorspin = new ArrayList<String>();
	/**
	 * selectedColors holds the committed color choice that gets posted; selectColor holds unsaved
	 * ticks in the open color dialog.
	 */
	ArrayList<String> selectedColors = new ArrayList<String>();
	ArrayList<String> selectColor = new ArrayList<String>();
	/**
	 * Parallel lists for the size rows: size name, quantity and price at the same index.
	 */
	ArrayList<String> sizeArray = new ArrayList<String>();
	ArrayList<String> unitArray = new ArrayList<String>();
	ArrayList<String> priceArray = new ArrayList<String>();
	ArrayList<String> size = new ArrayList<String>();
	/**
	 * Holds the last non-empty text typed into any size row's price field.
	 */
	private String postPrice;
	/**
	 * Sum of all size quantities, recomputed in SendPorValues and posted as itemQuantity when
	 * sizes exist.
	 */
	int postQty = 0;
	/**
	 * One entry per size row, including the blank entry row at the end; SizeAdapter uses this same
	 * list as its rows.
	 */
	private ArrayList<Integer> pos = new ArrayList<Integer>();
	/**
	 * Posted as-is; the radio group switches it between "yes" and "no".
	 */
	String cod = "no";
	LinearLayout mainlin;
	/**
	 * A single toast reused by showAToast so repeated messages replace each other instead of
	 * queuing.
	 */
	private static Toast toast;
	/**
	 * Spinner positions, saved across recreation and reapplied by GetCategories when restore is
	 * set.
	 */
	public int colorPos = 0, countryPos = 0, genderPos = 0, relationPos = 0,
			shippingPos = 0, mainCategoryPos = 0, mSubCategoryPos = 0,
			mSubCategory1Pos = 0;

	/**
	 * Set before the camera starts so that, if the fragment is recreated, GetCategories puts the
	 * saved spinner positions back.
	 */
	boolean restore = false;
	/**
	 * When false, choosing "Choose Manually" shows the saved color count instead of opening the
	 * color dialog; restoring uses this to avoid reopening it.
	 */
	boolean showColor = true;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * Time of the last accepted add-tile tap, used to ignore taps closer than one second apart.
	 */
	private long mLastClickTime = 0;
	/**
	 * The server's cash-on-delivery setting; "disable" hides the COD choice and "enable" shows it.
	 */
	String codEnable = "";
	TextView generalinfotext, moreinfotext, imageuploadtext,
			categorytext, addcountext,
			name_txt, des_txt, price_txt, qty_txt, more_txt, ship_txt;
	TextView sprice, sprice2, everywhereelse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.add_product, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The toolbar buttons belong to the activity; they are hidden while this form is showing.
		FragmentChangeActivity.filter_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.setting_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.location_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.search_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.currentFragment = "AddProduct";

		// Opened here; the form itself reads its labels from FragmentChangeActivity.prefer.
		pref = getActivity().getSharedPreferences("FantacyPref", Context.MODE_PRIVATE);
		editor = pref.edit();

		main = (RelativeLayout) getView().findViewById(R.id.main);
		main.setVisibility(View.VISIBLE);
		progress = (ProgressWheel) getView().findViewById(R.id.progress);
		progress.setVisibility(View.GONE);
		mainlin = (LinearLayout) getView().findViewById(R.id.mainlin);
		mainlin.setVisibility(View.INVISIBLE);
		codLayout = (LinearLayout) getView().findViewById(R.id.codLayout);
		sizeList = (ExpandableHeightListView) getView().findViewById(
				R.id.exlistView);
		mainCategory = (Spinner) getView().findViewById(R.id.categoryspinner1);
		mSubCategory = (Spinner) getView().findViewById(R.id.categoryspinner2);
		mSubCategory1 = (Spinner) getView().findViewById(R.id.categoryspinner3);
		item_name = (EditText) getView().findViewById(R.id.add_itemname);
		item_desc = (EditText) getView().findViewById(R.id.add_itemdesc);
		item_price = (EditText) getView().findViewById(R.id.add_itemprice);
		item_quan = (EditText) getView().findViewById(R.id.add_itemquan);
		addprice1 = (EditText) getView().findViewById(R.id.add_price1);
		addprice1.setHint(FragmentChangeActivity.currency);
		addprice2 = (EditText) getView().findViewById(R.id.add_price2);
		addprice2.setHint(FragmentChangeActivity.currency);
		relation = (Spinner) getView().findViewById(R.id.add_Relationship);
		country = (Spinner) getView().findViewById(R.id.add_editcountry);
		gender = (Spinner) getView().findViewById(R.id.add_gender);
		shipping = (Spinner) getView().findViewById(R.id.add_shipping);
		color = (Spinner) getView().findViewById(R.id.add_color);
		delete = (ImageButton) getView().findViewById(R.id.delete);
		everywhereLay = (LinearLayout) getView().findViewById(
				R.id.everywhereLay);
		send = (TextView) getView().findViewById(R.id.sendpro);
		categorytext = (TextView) getView().findViewById(R.id.add_category);
		imageuploadtext = (TextView) getView().findViewById(R.id.add_productimage);
		generalinfotext = (TextView) getView().findViewById(R.id.add_generalinf0);
		moreinfotext = (TextView) getView().findViewById(R.id.add_moreinf0);
		addcountext = (TextView) getView().findViewById(R.id.add_country);
		shiptotext = (TextView) getView().findViewById(R.id.add_shipto);
		shiptotext2 = (TextView) getView().findViewById(R.id.add_shipt);
		sprice = (TextView) getView().findViewById(R.id.sprice);
		sprice2 = (TextView) getView().findViewById(R.id.sprice2);
		everywhereelse = (TextView) getView().findViewById(R.id.everywhereelse);
		getcountry = (TextView) getView().findViewById(R.id.get_country);
		colorcount = (TextView) getView().findViewById(R.id.color_count);
		listView = (HorizontalListView) getView().findViewById(R.id.listView);
		sname = (EditText) getView().findViewById(R.id.sname);
		codRadio = (RadioGroup) getView().findViewById(R.id.codRadio);
		codyes = (RadioButton) getView().findViewById(R.id.codyes);
		codno = (RadioButton) getView().findViewById(R.id.codno);
		codInfo = (TextView) getView().findViewById(R.id.codInfo);
		colorInfo = (TextView) getView().findViewById(R.id.add_colorinf0);
		name_txt = (TextView) getView().findViewById(R.id.name_txt);
		des_txt = (TextView) getView().findViewById(R.id.des_txt);
		price_txt = (TextView) getView().findViewById(R.id.price_txt);
		qty_txt = (TextView) getView().findViewById(R.id.qty_txt);
		more_txt = (TextView) getView().findViewById(R.id.more_txt);
		ship_txt = (TextView) getView().findViewById(R.id.ship_txt);
		sizeList.setExpanded(true);

		// Only present after recreation. It brings back the restore flag, every spinner position
		// and the committed colors, which GetCategories applies once the lists are loaded.
		if (savedInstanceState != null) {
			restore = savedInstanceState.getBoolean("restore");
			genderPos = savedInstanceState.getInt("genderPos");
			colorPos = savedInstanceState.getInt("colorPos");
			countryPos = savedInstanceState.getInt("countryPos");
			relationPos = savedInstanceState.getInt("relationPos");
			shippingPos = savedInstanceState.getInt("shippingPos");
			mainCategoryPos = savedInstanceState.getInt("mainCategoryPos");
			mSubCategoryPos = savedInstanceState.getInt("mSubCategoryPos");
			mSubCategory1Pos = savedInstanceState.getInt("mSubCategory1Pos");
			selectedColors = savedInstanceState
					.getStringArrayList("selectedColors");
		}

		item_name
				.addTextChangedListener(new FantacyApplication.MyTextWatcher(
						item_name));

		loadLanguage();

		// Registering as tab listener routes the bottom tab clicks into onClick below.
		FragmentChangeActivity activity = (FragmentChangeActivity) getActivity();
		activity.initTabFragment(getActivity(), "addproduct");
		activity.setTabListener(this);
		// The static item lists and the spinner name lists are rebuilt empty on each creation
		// before GetCategories appends to the name lists.
		CategoryItems = new ArrayList<HashMap<String, String>>();
		RelationItems = new ArrayList<HashMap<String, String>>();
		CountryItems = new ArrayList<HashMap<String, String>>();
		GenderItems = new ArrayList<HashMap<String, String>>();
		ShippingItems = new ArrayList<HashMap<String, String>>();
		relationspin = new ArrayList<String>();
		countryspin = new ArrayList<String>();
		shippingspin = new ArrayList<String>();
		genderspin = new ArrayList<String>();
		colorspin = new ArrayList<String>();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// Created before GetCategories starts because that task's onPreExecute calls
		// dialog.isShowing().
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Please Wait....");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		new GetCategories().execute();
		FantacyApplication.setupUI(getActivity(), main);
		int width = display.getWidth();
		// For example, a 1080-pixel-wide display gives 1080 * 29 / 100 = 313 pixels.
		screenWidth = (width * 29) / 100;
		// The single entry is the blank row used to type a new size.
		pos.clear();
		pos.add(0);
		sizeAdapter = new SizeAdapter(getActivity(), pos);
		sizeList.setAdapter(sizeAdapter);

		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, screenWidth));
		// Both image lists are static and are reset here so the strip starts with only the add
		// tile.
		imageList.clear();
		imagesAry.clear();
		imageList.add("add");
		imagesAry.add(null);
		imagesAdapter = new ImagesAdapter(getActivity(), imagesAry);
		listView.setAdapter(imagesAdapter);
		// Picking a parent swaps the second spinner's names and categID2 to that parent's lists,
		// and records the parent id.
		mainCategory.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				try {
					String mainName = categoryNames.get(pos);
					mainCategoryPos = pos;
					// Position 0 holds the label, so both sub-spinners are hidden for it.
					if (!mainName.equals(FragmentChangeActivity.prefer.getString(
							"selectcategory", ""))) {
						// For a parent "A" with id 5 and one sub "B" with id 7, this list is ["0",
						// "7"], so position 1 later gives msubcatid "7".
						categID2 = subCategoryID.get(mainName);
						if (categID2.size() == 0) {
							mSubCategory.setVisibility(View.GONE);
							mSubCategory1.setVisibility(View.GONE);
						} else {
							mSubCategory.setVisibility(View.VISIBLE);
						}
						ArrayList<String> sub = subCategory.get(mainName);
						globalArrlist = sub;
						genericSpinnerAdapter(mSubCategory, sub);
					} else {
						mSubCategory.setVisibility(View.GONE);
						mSubCategory1.setVisibility(View.GONE);
					}

					// At position 0 this reads the leading "0", so maincatid is "0" rather than
					// null.
					maincatid = categID1.get(pos);

				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Works like the main listener one level down: it swaps the third spinner's names and
		// categID3 and records the chosen second-level id.
		mSubCategory.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				try {
					mSubCategoryPos = pos;
					// globalArrlist was set by the main listener; if no parent was picked it is
					// still empty and the catch absorbs the IndexOutOfBoundsException.
					String mainName = globalArrlist.get(pos);
					if (!mainName.equals(FragmentChangeActivity.prefer.getString(
							"selectcategory", ""))) {
						categID3 = subCategory1ID.get(mainName);
						if (categID3.size() == 0) {
							mSubCategory1.setVisibility(View.GONE);
						} else {
							mSubCategory1.setVisibility(View.VISIBLE);
						}
						ArrayList<String> sub = subCategory1.get(mainName);
						genericSpinnerAdapter(mSubCategory1, sub);
					} else {
						mSubCategory1.setVisibility(View.GONE);
					}
					// categID2 is by now the chosen parent's id list, whose index 0 is "0", so
					// positions match the names shown.
					msubcatid = categID2.get(pos);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Only stores the third-level id, taken from the list installed by the second listener.
		mSubCategory1.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				try {
					mSubCategory1Pos = pos;
					msubcatid1 = categID3.get(pos);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Position 0 is the label, whose id is null, so choosing it clears mgenderid.
		gender.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mgenderid = genderID.get(position);
				genderPos = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		shipping.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mshippingid = shippingID.get(position);
				shippingPos = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		relation.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mrelationid = relationID.get(position);
				relationPos = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Besides the id, the chosen country name is copied into getcountry so the shipping row
		// names the country.
		country.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mcountryid = countryID.get(position);
				String coun = countryspin.get(position);
				countryPos = position;
				Log.v("mcountryid", "" + coun);
				getcountry.setText(coun);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Position 1 is "Auto Detection" and 2 is "Choose Manually"; position 0, the label, leaves
		// colormode unchanged.
		color.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				colorPos = position;
				if (position == 1) {
					colormode = "automatic";
					colorcount.setVisibility(View.GONE);
				} else if (position == 2) {
					colormode = "manual";
					// A normal choice opens the color dialog; during a restore showColor is false,
					// so only the saved count is shown.
					if (showColor) {
						showcolor();
					} else {
						colorcount.setVisibility(View.VISIBLE);
						colorcount.setText(selectedColors.size()
								+ " colors selected");
					}
					// Reset so that any later manual choice opens the dialog again.
					showColor = true;

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Keeps cod in step with the radio buttons; any other id leaves it unchanged.
		codRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.codyes) {
					cod = "yes";
				} else if (checkedId == R.id.codno) {
					cod = "no";
				}
				Log.v("cod", " " + cod);
			}
		});
		// onClick tells these three apart by view id.
		colorcount.setOnClickListener(this);
		send.setOnClickListener(this);
		delete.setOnClickListener(this);
	}

	/**
	 * Fills every label, hint and button from the language strings in
	 * FragmentChangeActivity.prefer; a missing key shows as an empty string.
	 */
	private void loadLanguage() {
		try {
			FragmentChangeActivity.mTitle.setText(FragmentChangeActivity.prefer.getString(
					"addproduct", ""));
			categorytext.setText(FragmentChangeActivity.prefer.getString("category", ""));
			imageuploadtext.setText(FragmentChangeActivity.prefer.getString(
					"imageupload", ""));
			generalinfotext.setText(FragmentChangeActivity.prefer.getString(
					"generalinformation", ""));
			moreinfotext.setText(FragmentChangeActivity.prefer.getString(
					"moreinformation", ""));
			name_txt.setText(FragmentChangeActivity.prefer.getString("itemname", ""));
			des_txt.setText(FragmentChangeActivity.prefer.getString(
					"itemdescription", ""));
			price_txt.setText(FragmentChangeActivity.prefer.getString("itemprice", ""));
			qty_txt.setText(FragmentChangeActivity.prefer.getString("itemquantity", ""));
			more_txt.setText(FragmentChangeActivity.prefer.getString("moreoptions", ""));
			ship_txt.setText(FragmentChangeActivity.prefer.getString("shippingdetails", ""));
			addcountext.setText(FragmentChangeActivity.prefer.getString(
					"shippingcountries", ""));
			shiptotext.setText(FragmentChangeActivity.prefer.getString("shipto", "")
					+ ":");
			shiptotext2.setText(FragmentChangeActivity.prefer.getString("shipto", "")
					+ ":");
			sprice.setText(FragmentChangeActivity.prefer.getString("price", ""));
			sprice2.setText(FragmentChangeActivity.prefer.getString("price", ""));
			everywhereelse.setText(FragmentChangeActivity.prefer.getString(
					"everywhereelse", ""));
			send.setText(FragmentChangeActivity.prefer.getString("save", ""));
			codInfo.setText(FragmentChangeActivity.prefer.getString("cod", ""));
			codyes.setText(FragmentChangeActivity.prefer.getString("yes", ""));
			codno.setText(FragmentChangeActivity.prefer.getString("no", ""));
			colorInfo.setText(FragmentChangeActivity.prefer.getString("colorinfo", ""));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("colorPos", colorPos);
		outState.putInt("countryPos", countryPos);
		outState.putInt("relationPos", relationPos);
		outState.putInt("shippingPos", shippingPos);
		outState.putInt("genderPos", genderPos);
		outState.putInt("mainCategoryPos", mainCategoryPos);
		outState.putInt("mSubCategoryPos", mSubCategoryPos);
		outState.putInt("mSubCategory1Pos", mSubCategory1Pos);
		outState.putStringArrayList("selectedColors", selectedColors);
		Log.v("restore", "" + restore);
		outState.putBoolean("restore", restore);
		Log.v("mainCategoryPos", "" + mainCategoryPos);

	}

	/**
	 * Opens a dialog listing the server's colors with checkboxes; ticks change selectColor, and
	 * only Save copies them into selectedColors.
	 */
	private void showcolor() {
		colordialog = new Dialog(getActivity());
		colordialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		colordialog.setContentView(R.layout.addproduct_color);
		ListView list = (ListView) colordialog.findViewById(R.id.colorList);
		TextView cancel = (TextView) colordialog.findViewById(R.id.cancel_color);
		TextView save = (TextView) colordialog.findViewById(R.id.save_color);

		cancel.setText(FragmentChangeActivity.prefer.getString("cancel", ""));
		save.setText(FragmentChangeActivity.prefer.getString("save", ""));

		// colorlist is filled by parseValues, so the dialog is empty if that download failed.
		colorAdapter = new ColorAdapter(getActivity(), colorlist);
		list.setAdapter(colorAdapter);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Throws away the unsaved ticks by copying selectedColors back into selectColor.
				// With nothing saved yet, the color spinner also goes back to its label.
				if (selectedColors.size() == 0) {
					selectColor.clear();
					selectColor.addAll(selectedColors);
					color.setSelection(0);
					colordialog.dismiss();
				} else {
					colorcount.setVisibility(View.VISIBLE);
					colorcount.setText(selectedColors.size() + " colors selected");
					selectColor.clear();
					selectColor.addAll(selectedColors);
					colordialog.dismiss();
				}
			}
		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("save", "at save");
				Log.v("selectColor", "" + selectColor);
				// Commits the ticks; with none ticked the dialog stays open and a toast asks for
				// at least one color.
				selectedColors.clear();
				selectedColors.addAll(selectColor);
				if (selectedColors.size() == 0) {
					showAToast("Please select atleast One color");
				} else {
					colorcount.setVisibility(View.VISIBLE);
					colorcount.setText(selectedColors.size() + " colors selected");
					colordialog.dismiss();
				}
			}
		});

		colordialog.show();
	}

	/**
	 * Shows a title and message with no buttons and closes it after 2000 ms through a Handler
	 * bound to the calling thread's looper.
	 */
	private void dialog(String msg1, String msg2) {
		final AlertDialog adialog = new AlertDialog.Builder(getActivity()).create();
		adialog.setTitle(msg1);
		adialog.setMessage(msg2);
		adialog.show();
		// Remove alert dialog after 2 seconds
		new Handler().postDelayed(new Runnable() {
			public void run() {
				adialog.dismiss();
			}
		}, 2000);

	}

	/**
	 * Runs on the GetCategories background thread. It fetches the metadata JSON and fills the raw
	 * lists and category maps that onPostExecute later turns into adapters. Any JSON, null or
	 * other exception is printed and stops the parse where it happened, leaving the lists partly
	 * filled.
	 */
	public void parseValues() {
		JSONParser parser = new JSONParser();
		JSONObject shopCategories = parser.getJSONFromUrl(
				"http://shop-api.example/api/productbeforeadd");
		try {
			String stats;
			// A missing status counts as "", which fails the check below and takes the failure
			// branch.
			if (shopCategories.isNull("status") == true) {
				stats = "";
			} else {
				stats = shopCategories.getString("status");
			}
			if (stats.equalsIgnoreCase("true")) {
				JSONObject res = shopCategories.optJSONObject("result");
				if (res != null) {
					// Relationship, country, gender and shipping entries are kept as raw JSON
					// strings; GetCategories.onPostExecute parses each one into an id and a name.
					JSONArray relation = res.optJSONArray("relationShip");
					if (relation != null) {
						for (int x = 0; x < relation.length(); x++) {
							relationlist.add(relation.getString(x));
						}
					}

					JSONArray country = res.optJSONArray("Country");
					if (country != null) {
						for (int y = 0; y < country.length(); y++) {
							countrylist.add(country.getString(y));
						}
					}

					// Only the color_name of each color is kept, so colors are posted by name.
					JSONArray color = res.optJSONArray("Color");
					if (color != null) {
						for (int c = 0; c < color.length(); c++) {
							JSONObject jc = color.getJSONObject(c);
							String colr = jc.getString("color_name");
							colorlist.add(colr);
						}
					}

					JSONArray gender = res.optJSONArray("gender");
					if (gender != null) {
						for (int z = 0; z < gender.length(); z++) {
							genderlist.add(gender.getString(z));
						}
					}

					JSONArray shipping = res.optJSONArray("shipDeliveryTime");
					if (shipping != null) {
						for (int s = 0; s < shipping.length(); s++) {
							shippinglist.add(shipping.getString(s));
						}
					}

					// The label goes in first whether or not categories arrive, keeping index 0 as
					// the label in every category list.
					categoryNames.add(FragmentChangeActivity.prefer.getString(
							"selectcategory", ""));
					JSONObject jCategory = res.optJSONObject("Category");
					if (jCategory != null) {
						JSONArray jParent = jCategory.optJSONArray("parent");
						if (jParent != null) {
							// These leading "0" entries line up with the label at position 0 of
							// each spinner.
							categID1.add(Integer.toString(0));
							categID2.add(Integer.toString(0));
							categID3.add(Integer.toString(0));

							for (int i = 0; i < jParent.length(); i++) {
								JSONObject jsonObj = jParent.getJSONObject(i);

								JSONArray subCategoryArr = jsonObj
										.optJSONArray("subcategory");

								// Parents without a subcategory array are skipped entirely, so
								// they never appear in the main spinner.
								if (subCategoryArr != null) {
									String id1;
									if (jsonObj.isNull("id") == true) {
										id1 = "";
									} else {
										id1 = jsonObj.getString("id");
									}

									categID1.add(id1);

									ArrayList<String> subCat = new ArrayList<String>();
									subCat.add(FragmentChangeActivity.prefer.getString(
											"selectcategory", ""));
									// subID starts with "0" for the label, so it stays parallel to
									// subCat.
									ArrayList<String> subID = new ArrayList<String>(Collections.singletonList("0"));
									for (int j = 0; j < subCategoryArr.length(); j++) {
										JSONObject subJson = subCategoryArr.getJSONObject(j);
										String id2;
										if (subJson.isNull("id") == true) {
											id2 = "";
										} else {
											id2 = subJson.getString("id");
										}

										categID2.add(id2);

										JSONArray subCategoryArr1 = subJson
												.optJSONArray("subcategory");
										// A second-level entry joins its parent's list only if it
										// has its own subcategory array. Its id is still added to
										// the flat categID2 above either way.
										if (subCategoryArr1 != null) {
											ArrayList<String> subCat1 = new ArrayList<String>();
											subCat1.add(FragmentChangeActivity.prefer
													.getString("selectcategory", ""));
											ArrayList<String> subID1 = new ArrayList<String>(Collections.singletonList("0"));
											for (int k = 0; k < subCategoryArr1
													.length(); k++) {
												JSONObject subJson1 = subCategoryArr1
														.getJSONObject(k);
												String s1;
												if (subJson1.isNull("id") == true) {
													s1 = "";
												} else {
													s1 = subJson1.getString("id");
												}

												categID3.add(s1);
												subID1.add(s1);
												String name1 = subJson1.getString("name");

												subCat1.add(name1);
											}
											String name2 = subJson.getString("name");
											subCat.add(name2);
											subID.add(id2);
											// Example: sub "B" with children C (id 9) gives
											// subCategory1 {"B": [label, "C"]} and subCategory1ID
											// {"B": ["0", "9"]}.
											subCategory1.put(name2, subCat1);
											subCategory1ID.put(name2, subID1);
										}
									}
									String name = jsonObj.getString("name");

									if (name.trim() != null) {
										categoryNames.add(name);
										subCategory.put(name, subCat);
										subCategoryID.put(name, subID);
									}
								}
							}
						}
					}
				}
				// Read outside the res != null check, so a missing result throws here and the
				// catch skips the COD handling.
				codEnable = res.getString("cod");
				Log.v("codEnable", "" + codEnable);
				if (codEnable.equalsIgnoreCase("disable")) {
					// This method runs off the UI thread, so the view change is posted to it.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							codLayout.setVisibility(View.GONE);
						}
					});
				} else if (codEnable.equalsIgnoreCase("enable")) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							codLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			} else {
				// On a failed status, only the disabled-account message gets a response; any other
				// message is ignored and the spinners are left with just their labels.
				String message = "";
				if (shopCategories.isNull("message") == true) {
					message = "";
				} else {
					message = shopCategories.getString("message");
				}
				message = checkNullString(message);
				if (message.equals("Your account has been disabled")) {
					FantacyApplication.disabledialog(getActivity());
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a null or empty message into "Json Error" so the comparisons and dialogs below always
	 * get text.
	 */
	private String checkNullString(String value) {
		if (value == null || value.equals(null) || value.equals("")) {
			value = "Json Error";
		}
		return value;
	}

	/**
	 * Does nothing once the fragment is detached, since there is no context left to build the
	 * adapter.
	 */
	private void genericSpinnerAdapter(Spinner sp, ArrayList<String> al) {
		if (getActivity() != null) {
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, al);
			dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
			sp.setAdapter(dataAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
		switch (v.getId()) {
		case R.id.color_count:
			showcolor();
			break;
		case R.id.delete:
			everywhereLay.setVisibility(View.GONE);
			everywhereelse.setVisibility(View.GONE);
			break;
		// Saving needs a logged-in user; otherwise only a toast is shown.
		case R.id.sendpro:
			if (GetSet.isLogged()) {
				SendPorValues();
			} else {
				Toast.makeText(getActivity(), "Please signin to continue",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_home:
			FragmentChangeActivity.menumap = false;
			FragmentChangeActivity.filter_icon = false;
			getActivity().supportInvalidateOptionsMenu();
			fca.switchContent(new HomeFragment());
			break;
		case R.id.btn_shop:
			FragmentChangeActivity.menumap = false;
			FragmentChangeActivity.filter_icon = false;
			getActivity().supportInvalidateOptionsMenu();
			fca.switchContent(new SearchFragment());
			break;
		// The cart tab only changes the menu flags and redraws the menu; it does not switch
		// screens.
		case R.id.btn_cart:
			FragmentChangeActivity.menumap = false;
			FragmentChangeActivity.filter_icon = true;
			getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.btn_alert:
			FragmentChangeActivity.menumap = false;
			FragmentChangeActivity.filter_icon = false;
			getActivity().supportInvalidateOptionsMenu();
			fca.switchContent(new MessagesFragment());
			break;
		case R.id.btn_profile:
			// Stores the current user's id as the profile to open before switching to
			// ProfileFragmentClass.
			ConstantValues.editor.putString("userprefid", GetSet.getUserId());
			ConstantValues.editor.commit();
			FragmentChangeActivity.menumap = true;
			FragmentChangeActivity.filter_icon = false;
			getActivity().supportInvalidateOptionsMenu();
			fca.switchContent(new ProfileFragmentClass());
			break;

		default:
			break;
		}
	}

	/**
	 * Offers camera, gallery or cancel. Both picks start an activity for result on the host
	 * activity, with request code 1 for the camera and 2 for the gallery.
	 */
	private void selectImage() {

		final CharSequence[] options = {
				FragmentChangeActivity.prefer.getString("takephoto", ""),
				FragmentChangeActivity.prefer.getString("choosegallery", ""),
				FragmentChangeActivity.prefer.getString("cancel", "") };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(FragmentChangeActivity.prefer.getString("addphoto", ""));
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The choice is found by comparing the tapped label with the language strings, so
				// if two labels happen to be equal the earliest branch wins.
				if (options[item].equals(FragmentChangeActivity.prefer
						.getString("takephoto", ""))) {
					try {
						final Intent intent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera is told to write the photo to temp.jpg in external storage
						// instead of returning it in the result.
						f = new File(android.os.Environment
								.getExternalStorageDirectory(), "temp.jpg");
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(f));
						// Marked before leaving so a recreated fragment restores the spinner
						// positions.
						restore = true;
						FragmentChangeActivity.rsprofile = false;
						getActivity().startActivityForResult(intent, 1);
					} catch (android.content.ActivityNotFoundException anfe) {
						// display an error message
						String errorMessage = "Whoops - your device doesn't support capturing images!";
						Toast toast = Toast.makeText(getActivity(),
								errorMessage, Toast.LENGTH_SHORT);
						toast.show();
					}

				} else if (options[item].equals(FragmentChangeActivity.prefer
						.getString("choosegallery", ""))) {
					final Intent intent = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Request code 2 tells the activity's result handler that this came from the
					// gallery.
					getActivity().startActivityForResult(intent, 2);
				} else if (options[item].equals(FragmentChangeActivity.prefer
						.getString("cancel", ""))) {
					// Here dialog is the chooser passed to this callback, not the static progress
					// dialog, so only the chooser closes.
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Validates the form and, if it passes, builds the size, quantity and price JSON and starts
	 * SendProducts. Any exception, including a non-numeric quantity or price from parseInt, is
	 * printed and nothing is sent.
	 */
	public void SendPorValues() {
		try {
			// Removes the first "add" placeholder string so the size check below counts only real
			// uploads; imagesAry keeps its null tile.
			imageList.remove("add");
			Log.v("imageList", "" + imageList);
			// Every listed field must be present. A manual color mode also needs at least one
			// committed color, and the relationship, gender and third-level category are optional.
			if (mcountryid == null || maincatid == null || msubcatid == null
					|| mshippingid == null
					|| item_name.getText().toString().trim().length() == 0
					|| item_desc.getText().toString().trim().length() == 0
					|| item_quan.getText().toString().trim().length() == 0
					|| item_price.getText().toString().trim().length() == 0
					|| FragmentChangeActivity.uploadedimgname == null
					|| imageList.size() == 0
					|| addprice1.getText().toString().trim().length() == 0
					|| colormode == null
					|| (colormode.equals("manual") && selectedColors.isEmpty())

			) {

				Log.v("something is nulll", ":(");
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());
				final AlertDialog adialog = alertDialog.create();
				adialog.setTitle(FragmentChangeActivity.prefer.getString("alert", ""));
				adialog.setMessage(FragmentChangeActivity.prefer.getString(
						"pleasefillfields", ""));
				adialog.setButton(FragmentChangeActivity.prefer.getString("okay", ""),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				adialog.show();
			} else {
				// Quantity and price must also parse to non-zero whole numbers; "0" triggers an
				// alert here.
				if (Integer.parseInt(item_quan.getText().toString()) == 0) {
					FantacyApplication.dialog(getActivity(), "Alert!",
							"Please enter valid Quantity");

				} else if (Integer.parseInt(item_price.getText().toString()) == 0) {
					FantacyApplication.dialog(getActivity(), "Alert!",
							"Please enter valid Price");
				} else {
					try {
						JSONObject json = new JSONObject();
						Log.v("sizeArray", "" + sizeArray);
						JSONObject size = new JSONObject();
						// Each size maps to itself, e.g. sizes S and M give
						// {"size":{"S":"S","M":"M"}}.
						if (sizeArray.size() > 0) {
							for (int i = 0; i < sizeArray.size(); i++) {
								size.put(sizeArray.get(i), sizeArray.get(i));
							}
							json.put("size", size);
							sizejson = json.toString();
						} else {
							sizejson = "";
						}
						JSONObject unit = new JSONObject();
						postQty = 0;
						// Quantities are keyed by size name and summed; quantities 3 and 4 give
						// unit {"S":"3","M":"4"} and postQty 7.
						if (unitArray.size() > 0) {
							for (int i = 0; i < unitArray.size(); i++) {
								unit.put(sizeArray.get(i), unitArray.get(i));
								postQty = postQty + Integer.parseInt(unitArray.get(i));
							}
							json.put("unit", unit);
							unitjson = json.toString();

						} else {
							unitjson = "";
						}
						JSONObject price = new JSONObject();
						if (priceArray.size() > 0) {
							for (int i = 0; i < priceArray.size(); i++) {
								price.put(sizeArray.get(i), priceArray.get(i));
								json.put("price", price);
							}
							pricejson = json.toString();
						} else {
							pricejson = "";
						}

						// json now holds size, unit and price together, e.g.
						// {"size":{...},"unit":{...},"price":{...}}; this is the itemSize value
						// SendProducts posts.
						jsonstring = json.toString();
						Log.v("jsonstring", " " + jsonstring);
						Log.v("json", "" + json.toString());

					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// The task reads the fields set above, so it is started only after they
						// are built.
						new SendProducts().execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the single static toast. If it was never made, toast.getView() throws, and the catch
	 * creates a new one before it is centered and shown.
	 */
	public void showAToast(String st) {
		try {
			toast.getView().isShown();
			toast.setText(st);
		} catch (Exception e) {
			toast = Toast.makeText(getActivity(), st, Toast.LENGTH_SHORT);
		}
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
				0, 0);
		toast.show();
	}

	/**
	 * Posts the whole form to the add-product endpoint in the background, then shows a success
	 * dialog that returns to Home or an alert with the server's message.
	 */
	class SendProducts extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String result = null;
			try {
				// The names are added from the highest index down, so an imageList of ["a","b"]
				// becomes the array ["b","a"].
				JSONArray imgjson = new JSONArray();
				try {
					for (int i = imageList.size() - 1; i >= 0; i--) { // oldest first; imageList stays as shown
						imgjson.put(imageList.get(i));
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.v("imgjson", "" + imgjson);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						20);
				nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("itemName", item_name
						.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("itemDescription",
						item_desc.getText().toString()));
				// Without sizes the typed quantity is sent. With sizes the summed postQty and the
				// combined size JSON are sent instead, and the typed price is sent in both cases.
				if (sizeArray.isEmpty()) {
					nameValuePairs.add(new BasicNameValuePair("itemQuantity", item_quan
							.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("itemPrice", item_price
							.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("itemSize", ""));
				} else {
					Log.v("postQty", "" + postQty);
					nameValuePairs.add(new BasicNameValuePair("itemQuantity", ""
							+ postQty));
					nameValuePairs.add(new BasicNameValuePair("itemPrice", item_price
							.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("itemSize", jsonstring));
				}
				nameValuePairs.add(new BasicNameValuePair("cod", cod));
				nameValuePairs.add(new BasicNameValuePair("categoryId", maincatid));
				nameValuePairs.add(new BasicNameValuePair("superCatId", msubcatid));
				nameValuePairs.add(new BasicNameValuePair("subCatId", msubcatid1));
				nameValuePairs.add(new BasicNameValuePair("imageName", imgjson
						.toString()));
				Log.v("cod", " " + cod);
				nameValuePairs.add(new BasicNameValuePair("itemColor", colormode));
				// The regex strips the brackets and any spaces after commas, so [red, blue]
				// becomes "red,blue".
				Log.v("colors", selectedColors.toString().replaceAll(
						"[\\[\\]]|(?<=,)\\s+", ""));
				nameValuePairs.add(new BasicNameValuePair("colors", selectedColors
						.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", "")));
				nameValuePairs.add(new BasicNameValuePair("relationShip", mrelationid));
				nameValuePairs.add(new BasicNameValuePair("gender", mgenderid));
				nameValuePairs.add(new BasicNameValuePair("countryId", mcountryid));
				// Both shipping flags are always sent as "1"; only the costs vary.
				nameValuePairs.add(new BasicNameValuePair("country_shipping", "1"));
				nameValuePairs.add(new BasicNameValuePair("shipingCost", addprice1
						.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("businessDays", mshippingid));
				Log.v("every_visible", "every_visible=" + everywhereLay.getVisibility());
				nameValuePairs.add(new BasicNameValuePair("everywhere_shipping", "1"));
				// The delete button hides everywhereLay, and then an empty everywhere cost is
				// sent.
				if (everywhereLay.getVisibility() == View.VISIBLE) {
					nameValuePairs.add(new BasicNameValuePair("everyWhereCost",
							addprice2.getText().toString()));
				} else {
					nameValuePairs.add(new BasicNameValuePair("everyWhereCost", ""));
				}
				Log.v("nameValuePairs", "" + nameValuePairs);
				// The raw response text is returned for onPostExecute to parse.
				result = new PostData().getJSONFromUrl(
						"http://shop-api.example/api/addproduct", nameValuePairs);

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("status").equalsIgnoreCase("true")) {
					FragmentChangeActivity.uploadedimgname = null; // the product's pictures are sent
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							getActivity());
					final AlertDialog adialog = alertDialog.create();
					adialog.setCancelable(false);
					adialog.setTitle(FragmentChangeActivity.prefer.getString("sucess",
							""));
					adialog.setMessage(FragmentChangeActivity.prefer.getString(
							"productadded", ""));
					// OK clears the image lists, clears the home items, empties the back stack and
					// switches to a fresh HomeFragment.
					adialog.setButton(FragmentChangeActivity.prefer.getString("okay", ""),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									adialog.dismiss();
									imageList.clear();
									imagesAry.clear();
									restore = false;
									HomeFragment.HomePageItems.clear();
									getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
									((FragmentChangeActivity) getActivity()).switchContent(new HomeFragment());
								}
							});
					// Back does the same as OK and also clears the text fields. The listener
					// returns true for every key, so the dialog consumes all key events.
					adialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getAction() == KeyEvent.ACTION_UP) {
								adialog.dismiss();
								imageList.clear();
								imagesAry.clear();
								restore = false;
								item_name.setText("");
								item_desc.setText("");
								item_price.setText("");
								item_quan.setText("");
								addprice1.setText("");
								addprice2.setText("");
								HomeFragment.HomePageItems.clear();
								getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
								((FragmentChangeActivity) getActivity()).switchContent(new HomeFragment());
							}
							return true;
						}
					});
					adialog.show();
				} else {

					// A disabled account gets the app's disabled dialog; any other failure shows
					// the result text, or "Json Error" if none was sent.
					String message = "";
					if (json.isNull("message") == true) {
						message = "";
					} else {
						message = json.getString("message");
					}
					message = checkNullString(message);
					if (message.equals("Your account has been disabled")) {
						FantacyApplication.disabledialog(getActivity());
					} else {
						String res = "";
						if (json.isNull("result") == true) {
							res = "";
						} else {
							res = json.getString("result");
						}
						res = checkNullString(res);
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								getActivity());
						final AlertDialog adialog = alertDialog.create();
						adialog.setTitle(FragmentChangeActivity.prefer.getString("alert",
								""));
						adialog.setMessage(res);
						// This OK also clears the images and goes Home, so a failed post does not
						// return to the filled form.
						adialog.setButton(FragmentChangeActivity.prefer.getString("okay",
								""), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								imageList.clear();
								imagesAry.clear();
								FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
								FragmentChangeActivity.menumap = false;
								FragmentChangeActivity.filter_icon = false;
								getActivity().supportInvalidateOptionsMenu();
								fca.switchContent(new HomeFragment());
							}
						});
						adialog.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the picker data: parseValues runs in the background, then onPostExecute builds each
	 * spinner's name and id lists on the UI thread and shows the form.
	 */
	class GetCategories extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			parseValues();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mainlin.setVisibility(View.INVISIBLE);
			// The in-form progress wheel is only shown on a fresh load; while the blocking dialog
			// is up or during a restore it stays hidden.
			if (!dialog.isShowing() && restore == false) {
				progress.setVisibility(View.VISIBLE);
			} else {
				progress.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Each spinner gets its label first with a null id, so picking the label leaves the id
			// field null and saving is refused.
			relationspin.add(FragmentChangeActivity.prefer.getString("selectrel", ""));
			relationID.add(null);
			for (int i = 0; i < relationlist.size(); i++) {
				String jsn = relationlist.get(i);
				try {
					JSONObject relationJson = new JSONObject(jsn);
					String relid = relationJson.getString("id");
					String relname = relationJson.getString("relationShipName");
					// Entries whose display name is already in the list are skipped, along with
					// their id, keeping names and ids on the same index.
					if (!relationspin.contains(relname)) {
						relationspin.add(relname);
						relationID.add(relid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			countryspin.add(FragmentChangeActivity.prefer.getString("selectcountry", ""));
			countryID.add(null);
			for (int i = 0; i < countrylist.size(); i++) {
				String jsn = countrylist.get(i);
				try {
					JSONObject countryJson = new JSONObject(jsn);
					String countryid = countryJson.getString("id");
					String countryname = countryJson.getString("CountryName");
					if (!countryspin.contains(countryname)) {
						countryID.add(countryid);
						countryspin.add(countryname);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			genderspin.add(FragmentChangeActivity.prefer.getString("selectgender", ""));
			genderID.add(null);
			for (int i = 0; i < genderlist.size(); i++) {
				String jsn = genderlist.get(i);
				try {
					JSONObject genderJson = new JSONObject(jsn);
					String genderid = genderJson.getString("id");
					String gendername = genderJson.getString("Name");
					if (!genderspin.contains(gendername)) {
						genderID.add(genderid);
						genderspin.add(gendername);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			shippingspin.add(FragmentChangeActivity.prefer.getString("selectship", ""));
			shippingID.add(null);
			for (int i = 0; i < shippinglist.size(); i++) {
				String jsn = shippinglist.get(i);
				try {
					JSONObject shippingJson = new JSONObject(jsn);
					String shipid = shippingJson.getString("id");
					String shiptime = shippingJson.getString("Time");
					if (!shippingspin.contains(shiptime)) {
						shippingID.add(shipid);
						shippingspin.add(shiptime);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Category ids need no parsing here, since parseValues already built categoryNames and
			// its id lists.
			genericSpinnerAdapter(mainCategory, categoryNames);
			// The adapters need a context, so they are skipped if the fragment was detached while
			// loading.
			if (getActivity() != null) {
				reladapter = new ArrayAdapter<String>(getActivity(),
						R.layout.spinner_item, relationspin);
				reladapter.setDropDownViewResource(R.layout.spinner_dropdown);
				relation.setAdapter(reladapter);

				countryadapter = new ArrayAdapter<String>(getActivity(),
						R.layout.spinner_item, countryspin);
				countryadapter.setDropDownViewResource(R.layout.spinner_dropdown);
				country.setAdapter(countryadapter);

				genderadapter = new ArrayAdapter<String>(getActivity(),
						R.layout.spinner_item, genderspin);
				genderadapter.setDropDownViewResource(R.layout.spinner_dropdown);
				gender.setAdapter(genderadapter);

				shippingadapter = new ArrayAdapter<String>(getActivity(),
						R.layout.spinner_item, shippingspin);
				shippingadapter.setDropDownViewResource(R.layout.spinner_dropdown);
				shipping.setAdapter(shippingadapter);

				// The three entries match the positions checked by the color listener: 0 label, 1
				// automatic, 2 manual.
				colorspin.add(FragmentChangeActivity.prefer.getString("selectcolor", ""));
				colorspin.add("Auto Detection");
				colorspin.add("Choose Manually");
				coloradapter = new ArrayAdapter<String>(getActivity(),
						R.layout.spinner_item, colorspin);
				coloradapter.setDropDownViewResource(R.layout.spinner_dropdown);
				color.setAdapter(coloradapter);
				showColor = true;

			}
			Log.v("restore", "" + restore);
			// Applies the positions read from the saved state once the lists exist; restore is
			// cleared so later loads start fresh.
			if (restore) {
				restore = false;
				Log.v("Restoring", "restoring");
				// Lets a restored "Choose Manually" show the saved color count instead of
				// reopening the dialog.
				showColor = false;
				color.setSelection(colorPos, false);
				gender.setSelection(genderPos);
				country.setSelection(countryPos);
				relation.setSelection(relationPos);
				shipping.setSelection(shippingPos);
				mainCategory.setSelection(mainCategoryPos);
			}
			main.setVisibility(View.VISIBLE);
			mainlin.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the server to delete one uploaded image by name and reports the answer in an
	 * auto-closing dialog.
	 */
	class removeImage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"http://shop-api.example/api/deleteimage/item");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("imageName", params[0]));
				// Url Encoding the POST parameters
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				int status = response.getStatusLine().getStatusCode();
				Log.v("status", "status=" + status);
				// Only a 200 response's body is read. Any other status leaves result null, which
				// fails to parse later and shows nothing.
				if (status == 200) {
					HttpEntity entity = response.getEntity();
					result = EntityUtils.toString(entity);
					Log.v("result", "result=" + result);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// On success the server's result text is the message; on any other status a fixed
				// message is shown.
				JSONObject json = new JSONObject(result);
				if (json.getString("status").equalsIgnoreCase("true")) {
					dialog(FragmentChangeActivity.prefer.getString("sucess", ""),
							json.getString("result"));

				} else {
					dialog(FragmentChangeActivity.prefer.getString("alert", ""),
							"Problem occured in server");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Draws the horizontal image strip from imagesAry: a null entry is the add tile, and any other
	 * entry is a thumbnail with a remove button.
	 */
	public class ImagesAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<Bitmap> images;

		public ImagesAdapter(Context ctx, ArrayList<Bitmap> data) {
			mContext = ctx;
			images = data;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;

			if (convertView == null) { // if it's not recycled, initialize some
				// attributes
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.image_with_cancel, parent, false);
			} else {
				view = convertView;
				view.forceLayout();
			}

			try {
				ImageView singleImage = (ImageView) view.findViewById(R.id.image);

				ImageButton cancel = (ImageButton) view.findViewById(R.id.cancel);

				// Each tile is a square of screenWidth pixels, the same as the strip's height.
				RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(
						screenWidth, screenWidth);
				singleImage.setLayoutParams(rel_btn);
				singleImage.setPadding(0, 0, 10, 0);
				singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// setCropToPadding exists only from API 16, so older devices skip it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					singleImage.setCropToPadding(true);
				}
				Bitmap bitmap = images.get(position);
				// The add tile has no remove button and opens the image chooser on tap.
				if (bitmap == null) {
					cancel.setVisibility(View.GONE);
					singleImage.setImageResource(R.drawable.plus_sign);
					singleImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// mis-clicking prevention, using threshold of 1000
							// ms
							if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
								return;
							}
							// A tap is accepted only if more than 1000 ms passed since the last
							// accepted one; for example, taps at 5000 and 5600 ms open the chooser
							// once.
							mLastClickTime = SystemClock.elapsedRealtime();
							selectImage();
							Log.v("imagesAry", "" + imagesAry);
							Log.v("imageList", "" + imageList);
						}
					});
				} else {
					cancel.setVisibility(View.VISIBLE);
					singleImage.setImageBitmap(bitmap);
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The server delete uses the name at this position, and then both
							// lists drop the same index so they stay aligned.
							new removeImage().execute(imageList.get(position));
							imagesAry.remove(position);
							imageList.remove(position);
							imagesAdapter.notifyDataSetChanged();
						}
					});
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Draws one row per entry in rows: stored sizes first, then a blank entry row. Its button adds
	 * a size on the last row and removes one on any other row.
	 */
	public class SizeAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<Integer> rows;

		public SizeAdapter(Context ctx, ArrayList<Integer> data) {
			mContext = ctx;
			rows = data;
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;

			if (convertView == null) { // if it's not recycled, initialize some
				// attributes
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				view = inflater.inflate(R.layout.product_size_with_cancel,
						parent, false);
			} else {
				view = convertView;
				view.forceLayout();
			}
			try {
				final EditText property = (EditText) view.findViewById(R.id.sname);
				final EditText unit = (EditText) view.findViewById(R.id.squant);
				final EditText price = (EditText) view.findViewById(R.id.sprice);
				property.setHint(FragmentChangeActivity.prefer.getString("size", ""));
				unit.setHint(FragmentChangeActivity.prefer.getString("quantity", ""));
				price.setHint(FragmentChangeActivity.prefer.getString("price", ""));
				final ImageButton addRcancel = (ImageButton) view
						.findViewById(R.id.cancel);

				Log.v("position", "" + position);
				Log.v("count", "" + rows.size());

				// the last row is the empty "add" row, the others hold entered sizes
				if (position != rows.size() - 1) {
					addRcancel.setRotation(0);

					// For a stored row the position is also its index in the three size lists,
					// since rows always has one more entry than sizeArray.
					property.setText(sizeArray.get(position));
					unit.setText(unitArray.get(position));
					price.setText(priceArray.get(position));

				} else {
					property.setText("");
					unit.setText("");
					price.setText("");
					// The entry row shows the same button turned 45 degrees.
					addRcancel.setRotation(45);
				}

				addRcancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Adding needs a size name and non-zero quantity and price; each failure
						// shows its own alert.
						if (position == rows.size() - 1) {
							if (property.getText().toString().trim().length() == 0) {
								FantacyApplication.dialog(getActivity(), "Alert!",
										"Please fill the fields");
							} else if (unit.getText().toString().trim().length() == 0
									|| Integer.parseInt(unit.getText().toString()) == 0) {
								FantacyApplication.dialog(getActivity(), "Alert!",
										"Please enter valid Quantity");
							} else if (price.getText().toString().trim().length() == 0
									|| Integer.parseInt(price.getText().toString()) == 0) {
								FantacyApplication.dialog(getActivity(), "Alert!",
										"Please enter valid Price");
							} else {
								try {
									Log.v("sizeArray", "" + sizeArray);
									String propertyy = property.getText().toString()
											.trim();
									// Size names are compared after trimming, so " M " and "M"
									// count as the same size and the second is refused.
									if (!sizeArray.contains(propertyy)) {
										sizeArray.add(propertyy);
										unitArray.add(unit.getText().toString());
										priceArray.add(price.getText().toString());
										// Growing rows by one adds a new blank entry row below the
										// size just stored.
										int count = pos.size();
										pos.add(count);
										sizeAdapter.notifyDataSetChanged();
									} else {
										FantacyApplication.dialog(getActivity(),
												"Alert!",
												"Please enter different Size Name");
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// Removes the row's size, quantity and price at the same index, then
							// the row itself, so the lists and rows stay in step.
							sizeArray.remove(position);
							unitArray.remove(position);
							priceArray.remove(position);
							rows.remove(position);
							sizeAdapter.notifyDataSetChanged();
						}
					}
				});

				// Clears any error on the price field and keeps the latest non-empty text in
				// postPrice.
				price.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						price.setError(null);
						if (s.length() > 0) {
							postPrice = s.toString();

						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Lists the color names with checkboxes in the color dialog; ticks are stored only in
	 * selectColor until Save commits them.
	 */
	public class ColorAdapter extends BaseAdapter {

		private ViewHolder holder;
		private Context mContext;
		List<String> list;

		public ColorAdapter(Context ctx, List<String> colorlist) {
			mContext = ctx;
			list = colorlist;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.simplerow, parent, false);
				holder = new ViewHolder();
				holder.litem = (TextView) convertView.findViewById(R.id.rowTextView);
				holder.cb = (CheckBox) convertView.findViewById(R.id.CheckBox01);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				holder.litem.setText(list.get(position));
				// A recycled row gets its tick from selectColor, not from its previous color.
				if (selectColor.contains(list.get(position))) {
					holder.cb.setChecked(true);
				} else {
					holder.cb.setChecked(false);
				}
				holder.cb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tick follows membership in selectColor: a ticked color is removed
						// and an unticked one added.
						if (selectColor.contains(list.get(position))) {
							((CheckBox) v).setChecked(false);
							selectColor.remove(list.get(position));
						} else {
							((CheckBox) v).setChecked(true);
							selectColor.add(list.get(position));
						}
						Log.v("listcolorselct", "" + list.get(position));
						Log.v("selectedColors", "" + selectColor);
					}
				});
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Keeps the row's text and checkbox so recycled rows skip the findViewById lookups.
		 */
		private class ViewHolder {
			TextView litem;
			CheckBox cb;
		}
	}

}
