/*
 * Lets the user pick a saved shipping address or enter a new one, then hands the chosen address to
 * CartDetail. On create it hides the form and starts two background jobs: a plain thread that
 * fills the country lists, and getShipping, which loads saved addresses into the static
 * Shippingdetails list. When getShipping finishes, it binds that list to AdapterForHdpi and shows
 * the form. Tapping a saved row, or saving a new address that the server accepts, writes the
 * address through ConstantValues.editor, sets CartDetail's static flags, starts CartDetail with
 * the current cart extras and finishes this screen. beforeaddshipping URL-encodes the form values
 * into fields, and both the save check and the upload read those fields.
 */
package com.mivafen.app.gimmegimme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.ExpandableHeightListView;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.ConstantValues;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingDetails extends ActionBarActivity {

RelativeLayout main;
TextView save,choose,newAddress,title;
EditText fullname;
EditText nickname;
EditText address1;
EditText address2;
EditText city;
EditText state;
TextView country;
EditText zipcode;
EditText phoneno;
ImageButton back;
String mCountryname,mCountryid;
String from;

/**
 * Static, so it is shared across instances. onCreate replaces it with a new list each time, and
 * parsing appends one map per saved address with the keys shippingid, nickname, name, country,
 * state, address1, address2, city, zipcode, phone, countrycode and defaults.
 */
public static ArrayList<HashMap<String, String>> Shippingdetails;
/**
 * Raw JSON text of each country object as the server returned it; getCountry parses each entry
 * afterwards into countryID and countryspin.
 */
private List<String> countrylist = new ArrayList<String>();
/**
 * Country ids and display names are appended in the same loop, so a picker position reads the id
 * and name of one entry.
 */
private ArrayList<String> countryID = new ArrayList<String>();
List<String> countryspin=new ArrayList<String>();
AdapterForHdpi adapter;
ExpandableHeightListView listView;
String editFrom = "";
ProgressWheel progress;
 /**
  * Trimmed, URL-encoded copies of the form inputs, filled by beforeaddshipping. The save check and
  * the addShipping URL read these, not the EditTexts.
  */
 String fname,nname,addr1,addr2,city1,state1,country1,zipcode1,phoneno1;
 
 String shippingname,shippingid;
 String fullnamePattern = "^[a-zA-Z]+ [a-zA-Z]+$";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipping_add);
		progress=(ProgressWheel)findViewById(R.id.progress);
		// The spinner shows and the form stays invisible until getShipping's onPostExecute has
		// bound the saved-address list.
		progress.setVisibility(View.VISIBLE);
		main=(RelativeLayout)findViewById(R.id.main);
		main.setVisibility(View.INVISIBLE);
		 // Reset on every create because the list is static; otherwise addresses loaded by an
		 // earlier instance would be listed again.
		 Shippingdetails=new ArrayList<HashMap<String, String>>();
		 listView=(ExpandableHeightListView)findViewById(R.id.listviewship);
		 listView.setSmoothScrollbarEnabled(true);
		 listView.setExpanded(true);
		 
		 choose=(TextView)findViewById(R.id.choose);
		 newAddress=(TextView)findViewById(R.id.newAddress);
		 fullname=(EditText) findViewById(R.id.fullname);
	     nickname=(EditText)findViewById(R.id.nickname);
		 address1=(EditText)findViewById(R.id.address1);
		 address2=(EditText)findViewById(R.id.address2);
		 city=(EditText)findViewById(R.id.city);
		 state=(EditText)findViewById(R.id.state);
		 country=(TextView)findViewById(R.id.country);
		 zipcode=(EditText)findViewById(R.id.zipcode);
		 phoneno=(EditText)findViewById(R.id.phoneno);
		 back=(ImageButton)findViewById(R.id.home);
		 save=(TextView)findViewById(R.id.save);
		 title = (TextView) findViewById(R.id.title);
		 
		// Must run after all the findViewById calls above, since it writes texts and hints into
		// those views.
		loadLanguage();
		initActionBar();
		
		
		// The phone field gets no watcher, so double spaces are collapsed only in the other text
		// fields.
		fullname.addTextChangedListener(new MyTextWatcher(fullname));
		nickname.addTextChangedListener(new MyTextWatcher(nickname));
		address1.addTextChangedListener(new MyTextWatcher(address1));
		address2.addTextChangedListener(new MyTextWatcher(address2));
		city.addTextChangedListener(new MyTextWatcher(city));
		state.addTextChangedListener(new MyTextWatcher(state));
		
		zipcode.addTextChangedListener(new MyTextWatcher(zipcode));
		
	
		
		// The starting intent must carry extras; getExtras() returning null would make this line
		// throw.
		from = getIntent().getExtras().getString("from");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ShippingDetails.this.finish();
			}
		});
		
		// The country thread and the address task run at the same time. If getCountry throws, the
		// catch swallows it, the task never starts, and the form stays hidden.
		try{
			getCountry();
			new getShipping().execute(0);
		} catch (Exception e1) {}
		
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Re-encodes every field on each tap so the checks below see the current input.
				beforeaddshipping();
				Log.v("fname",""+fname);
				 // The length is measured on the encoded text. For example, "Al B" encodes to
				 // "Al+B" and passes with 4 characters, while "Al" fails with 2. An empty name
				 // also stops here, before the empty-field alert.
				 if(fname.length() < 3){
			            fullname.setError("Please verify your FullName");
			        }
			        
				else if( fname.equals("") || nname.equals("") || addr1.equals("") ||city1.equals("") ||state1.equals("") || country1.equals("") || zipcode1.equals("") ||phoneno1.equals(""))
				{
					final AlertDialog adialog = new AlertDialog.Builder(ShippingDetails.this).create();
					
					adialog.setTitle("Alert");
					adialog.setMessage("Please fill all details");
					new Handler().postDelayed(new Runnable() {
						public void run() {
							adialog.dismiss();
						}
					}, 2000);
					adialog.show();
				}
				else
				{
					// Reached only when every required field is non-empty. country1 is read from
					// the country TextView, which gets text here only from the picker, so
					// mCountryid has been set by then.
					new addShipping().execute();
				}
			}
		});
		country.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Built on each tap from countryspin, so it shows whatever names the country
				// thread has added so far; an empty list gives an empty dialog.
				ArrayAdapter<String> countryadapter=new ArrayAdapter<String>(ShippingDetails.this,android.R.layout.simple_list_item_1,countryspin);
				final Dialog dialog = new Dialog(ShippingDetails.this);
				dialog.setContentView(R.layout.share);
				RelativeLayout main=(RelativeLayout)dialog.findViewById(R.id.main);
				ListView lv =(ListView)dialog.findViewById(R.id.lv);
				lv.setAdapter(countryadapter);
				main.setBackgroundDrawable(null);
				dialog.setCancelable(true);
				dialog.setTitle(FragmentChangeActivity.prefer.getString("selectcountry", ""));
				dialog.show();
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
							int position, long id) {
					
						// The same position indexes both lists because getCountry appends to them
						// together.
						mCountryid = countryID.get(position);
						mCountryname = countryspin.get(position);
						country.setText(mCountryname);							
						dialog.dismiss();					
					}
				});
		
			}
		});
		
	}
	
	private void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}


	
	
	/**
	 * Each label and hint comes from FragmentChangeActivity.prefer; a missing key yields an empty
	 * string.
	 */
	private void loadLanguage(){
		title.setText(FragmentChangeActivity.prefer.getString("address", ""));
		choose.setText(FragmentChangeActivity.prefer.getString("choosefromsaved", ""));
		newAddress.setText(FragmentChangeActivity.prefer.getString("newaddress", ""));
		fullname.setHint(FragmentChangeActivity.prefer.getString("fullname", ""));
		nickname.setHint(FragmentChangeActivity.prefer.getString("nickname", ""));
		address1.setHint(FragmentChangeActivity.prefer.getString("address1", ""));
		address2.setHint(FragmentChangeActivity.prefer.getString("address2", ""));
		city.setHint(FragmentChangeActivity.prefer.getString("city", ""));
		state.setHint(FragmentChangeActivity.prefer.getString("state", ""));
		country.setHint(FragmentChangeActivity.prefer.getString("selectcountry", ""));
		zipcode.setHint(FragmentChangeActivity.prefer.getString("zipcode", ""));
		phoneno.setHint(FragmentChangeActivity.prefer.getString("phoneno", ""));
		save.setText(FragmentChangeActivity.prefer.getString("save", ""));
	}
	
	/**
	 * Runs on getShipping's worker thread. A status other than "true" adds nothing. A missing key
	 * throws inside the loop and the catch ends parsing there, so items read before it stay in the
	 * list. A null response lands in the same catch.
	 */
	private void parsing()
	{
	    String urlAddr = "http://shop.example/api/getshipping?userId="
					+GetSet.getUserId();
		JSONParser jParser = new JSONParser();
		Log.v("urlshipping",""+urlAddr);
		JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
		
		try {
			String response = json.getString("status");
			if(response.equalsIgnoreCase("true"))
			{
				JSONArray result = json.getJSONArray("result");
				
				for (int i = 0; i<result.length(); i++)
				{
					HashMap<String, String> map=new HashMap<String, String>();
					JSONObject temp = result.getJSONObject(i);
					String shippingid= temp.getString("shippingid"); 
					String nickname= temp.getString("nickname");
					String sname= temp.getString("name");
					String country= temp.getString("country");
					String state= temp.getString("state");
					String address1= temp.getString("address1");
					String address2= temp.getString("address2");
					String city= temp.getString("city");
					String zipcode= temp.getString("zipcode");
					String phone= temp.getString("phone");
					String countrycode= temp.getString("countrycode");
					// Read from the key default but stored under defaults, which is the key
					// readers of the map must use.
					String defaults=temp.getString("default");
					
					map.put("shippingid", shippingid);
					map.put("nickname", nickname);
					map.put("name", sname);
					map.put("country", country);
					map.put("state", state);
					map.put("address1", address1);
					map.put("address2", address2);
					map.put("city", city);
					map.put("zipcode", zipcode);
					map.put("phone", phone);
					map.put("countrycode", countrycode);
					map.put("defaults", defaults);
					// A map is added only after all twelve reads succeed, so every map in the list
					// holds every key.
					Shippingdetails.add(map);
					
		}

}

		}
		catch (Exception e) {

			e.printStackTrace();

		}
	}
	
	/**
	 * Trims and URL-encodes each field as UTF-8, so a space becomes "+" and "&" becomes "%26" and
	 * cannot split the query string built in addShipping.
	 */
	private void beforeaddshipping() {

		try {

			fname = URLEncoder.encode(fullname.getText().toString().trim(), "utf-8");
			nname = URLEncoder.encode(nickname.getText().toString().trim(), "utf-8");
			addr1 = URLEncoder.encode(address1.getText().toString().trim(), "utf-8");
			addr2 = URLEncoder.encode(address2.getText().toString().trim(), "utf-8");
			city1 = URLEncoder.encode(city.getText().toString().trim(), "utf-8");
			state1 = URLEncoder.encode(state.getText().toString().trim(), "utf-8");
			country1 = URLEncoder.encode(country.getText().toString().trim(), "utf-8");
			zipcode1 = URLEncoder.encode(zipcode.getText().toString().trim(), "utf-8");
			phoneno1 = URLEncoder.encode(phoneno.getText().toString().trim(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Nulls the encoded values that beforeaddshipping fills.
	 */
	private void resetvalues() {
		fname = null;
		nname = null;
		addr1 = null;
		addr2 = null;
		city1 = null;
		state1 = null;
		country1 = null;
		zipcode1 = null;
		phoneno1 = null;
	}
	
	/**
	 * Sends the new address as GET query parameters and, on success, selects it the same way
	 * tapping a saved row does.
	 */
	class addShipping extends AsyncTask<Void, Void, String> {
		 String result;
		/**
		 * Kept as a field so onPostExecute can read the result object from the same response.
		 */
		JSONObject json;
		ProgressDialog dialog = new ProgressDialog(ShippingDetails.this);
		

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				String urlAddr = "http://shop.example/api/addshipping";

				// The form values were already encoded by beforeaddshipping, so they are
				// concatenated as they are; default is always sent as 1.
				urlAddr = urlAddr + "?userId=" + GetSet.getUserId() + "&fullName="
						+ fname + "&nickName=" + nname + "&countryId="
						+ mCountryid + "&countryName=" + country1
						+ "&state=" + state1 + "&address1="+addr1+"&address2="+addr2+"&city="
						+ city1 + "&zipCode=" + zipcode1 + "&phoneNo="
						+ phoneno1 + "&default=" + 1;
				JSONParser jParser = new JSONParser();
				Log.v("url",""+urlAddr);
				json = jParser.getJSONFromUrl(urlAddr.trim());
				Log.v("json",""+json);
				// If the request fails or status is missing, the exception is caught and result
				// stays null, which onPostExecute treats as failure.
				result = json.getString("status");
				Log.v("result",""+result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		/**
		 * The dialog cannot be cancelled or dismissed by touching outside it, so the screen stays
		 * blocked while the request runs.
		 */
		protected void onPreExecute() {
			
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		protected void onPostExecute(String result) {

			dialog.dismiss();
			
            // The constant is compared first, so a null result goes to the else branch instead of
            // throwing.
            if ("true".equalsIgnoreCase(result)) {

            	try{
					
            		// The stored values come from the server's echo of the saved record, not from
            		// the form.
            		JSONObject res = json.getJSONObject("result");
					shippingname=res.getString("nickname");
					shippingid=res.getString("shippingid");
					String shipname=res.getString("name");
					String country=res.getString("country");
					String state=res.getString("state");
					String address=res.getString("address1");
					String address1=res.getString("address2");
					String city=res.getString("city");
					String zipcode=res.getString("zipcode");
					Log.v("shippingid",""+shippingid);
		               
            		// The static flags and extras hand the selection back to CartDetail; the cart
            		// extras are copied from CartDetail's own static fields.
            		CartDetail.addresschanged = true;
            		CartDetail.firstLoad = true;
					Intent i = new Intent(ShippingDetails.this,
							CartDetail.class);
					 i.putExtra("shippingid", shippingid);
						i.putExtra("shippingname", shippingname);
						i.putExtra("id", CartDetail.mrechantId);

						i.putExtra("from", CartDetail.from);

						i.putExtra("cartdetaildata",
								CartDetail.itemidss);

						i.putExtra("itemSize", CartDetail.itemSize);

						i.putExtra("itemQuantity",
								CartDetail.itemQuantity);

						i.putExtra("payMode", CartDetail.payMode);
						i.putExtra("couponCode", CartDetail.couponCode);
						// clear() is called before the puts. The key address holds the first
						// address line and address1 holds the second, the same layout the row
						// click writes.
						ConstantValues.editor.clear();
						ConstantValues.editor.putString("shippingid", shippingid);
						ConstantValues.editor.putString("shippingname", shippingname);
						ConstantValues.editor.putString("name", shipname);
						ConstantValues.editor.putString("address", address);
						ConstantValues.editor.putString("address1", address1);
						ConstantValues.editor.putString("city", city);
						ConstantValues.editor.putString("state", state);
						ConstantValues.editor.putString("zipcode", zipcode);
						ConstantValues.editor.putString("country", country);
						ConstantValues.editor.commit();
						startActivity(i);
						ShippingDetails.this.finish();
					
				
		        } catch (Exception e) {
		        	
					e.printStackTrace();    		
		            
		        	}
         }
         else
         {
        	 // Any result other than "true", including null after a failed request, shows this
        	 // message.
        	 final AlertDialog adialog = new AlertDialog.Builder(ShippingDetails.this).create();
        	 adialog.setTitle("Alert");
				adialog.setMessage("Already a Shipping Address with this NickName Exist");
				new Handler().postDelayed(new Runnable() {
					public void run() {
						adialog.dismiss();
					}
				}, 2000);
				adialog.show();
        	
         }		
		}
	}

	
	/**
	 * Fetches countries on a plain thread and fills all three country lists from it. Nothing waits
	 * for the thread, so the picker can open before the lists are filled.
	 */
	private void getCountry() {
		
        final Thread th = new Thread(new Runnable() {

            public void run() {

            	String urlAddress = "http://shop.example/api/productbeforeadd";

        		JSONParser jParser1 = new JSONParser();
        		
        		JSONObject shopCategories = jParser1.getJSONFromUrl(urlAddress
        				.trim());

        		try {
        			if (shopCategories.getString("status").equalsIgnoreCase(
        					"true")) {
        				JSONObject objJson = shopCategories
        						.getJSONObject("result");
        			
        				
        				// Each element is stored as its JSON text and parsed again in the loop
        				// below.
        				JSONArray country = objJson
        						.getJSONArray("Country");
        			
        				for (int y = 0; y < country.length(); y++) {
        					countrylist.add(country.getString(y));
        				}
        			}

        		} catch (Exception e) {
        			e.printStackTrace();
        		}

        		
        		// Runs even after a failed fetch, then over an empty list. An entry the catch
        		// rejects is skipped and the loop continues.
        		for (int i = 0; i < countrylist.size(); i++) {
        			String jsn = countrylist.get(i);
        			try {
        				JSONObject countryJson = new JSONObject(jsn);
        				
        				String countryid=countryJson.getString("id");
        				countryID.add(countryid);

        				String countryName = countryJson.getString("CountryName");
        				countryspin.add(countryName);
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}
        	}
        });
		th.start();
		
		
	}

	// Collapses double spaces while the user types.
	private class MyTextWatcher implements TextWatcher {

		 private EditText view;
		 private MyTextWatcher(EditText view) {
		  this.view = view;
		 }
		 public void beforeTextChanged(CharSequence s,int start,int count,int after) { }
		 public void onTextChanged(CharSequence s, int start,int before, int count) {  }

		 /**
		  * Example: typing a third space into "a  b" gives "a   b". replaceAll turns that into "a
		  * b", and setText fires this method again, which gives "a b". The recursion stops once
		  * the text no longer changes.
		  */
		 public void afterTextChanged(Editable s) {

		  String result = s.toString().replaceAll("  "," ");

		  if (!s.toString().equals(result)) {
		   view.setText(result);

		   // setText replaces the text and the cursor position, so the cursor is put back at the
		   // end of the corrected text.
		   view.setSelection(result.length());
		 
		  }
		 }
		}
	
	/**
	 * Shows each saved address map as a row. Tapping a row selects that address; tapping the phone
	 * number opens the dialer.
	 */
	public class AdapterForHdpi extends BaseAdapter {

		private LayoutInflater inflater = null;
		private Activity activity;
		/**
		 * Holds the list reference it was given, so it reads Shippingdetails directly.
		 */
		private ArrayList<HashMap<String, String>> data = null;

		public AdapterForHdpi(Activity act,
				ArrayList<HashMap<String, String>> items) {
			this.activity = act;
			this.data = items;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			// The row id is simply the position.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// Reuses a recycled row when one is given and inflates a new one otherwise; the child
			// views are looked up again on every call.
			if (convertView == null)
				vi = inflater.inflate(R.layout.shipping_listitem, null);
			LinearLayout mainlay = (LinearLayout) vi.findViewById(R.id.main);
			TextView shname = (TextView) vi.findViewById(R.id.shname);
			final TextView shaddress = (TextView) vi.findViewById(R.id.shaddress);
			TextView country = (TextView) vi.findViewById(R.id.country);
			TextView city = (TextView) vi.findViewById(R.id.city);
			final TextView shphone = (TextView) vi.findViewById(R.id.shphone);
			
			
			HashMap<String, String> details = data.get(position);

			shname.setText(details.get("name"));
			shaddress.setText(details.get("address1")+", "+details.get("address2"));
			city.setText(details.get("city")+"-"+details.get("zipcode"));
			country.setText(details.get("state") + ", "+details.get("country"));
			shphone.setText(details.get("phone"));
			shphone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String phone=shphone.getText().toString();
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:"+phone));
					startActivity(callIntent);
				}
			});
			
			
			// Copied into final locals so the click listener keeps this row's values even after
			// the view is recycled for another position.
			final String shipid =details.get("shippingid");
			final String name =details.get("name");
			final String nickname= details.get("nickname");
			final String address =details.get("address1");
			final String address1 = details.get("address2");
			final String cityy =details.get("city");
			final String state =details.get("state");
			final String zipcode =details.get("zipcode");
			final String countryy = details.get("country");
			mainlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					

					// Same hand-off as addShipping's success path, with values taken from this
					// row's map.
					CartDetail.addresschanged = true;

					CartDetail.firstLoad = true;

					Intent i = new Intent(ShippingDetails.this,
							CartDetail.class);

					 i.putExtra("shippingid", shipid);
						i.putExtra("shippingname", nickname);
						i.putExtra("id", CartDetail.mrechantId);

						i.putExtra("from", CartDetail.from);

						i.putExtra("cartdetaildata",
								CartDetail.itemidss);

						i.putExtra("itemSize", CartDetail.itemSize);

						i.putExtra("itemQuantity",
								CartDetail.itemQuantity);

						i.putExtra("payMode", CartDetail.payMode);
						i.putExtra("couponCode", CartDetail.couponCode);
						ConstantValues.editor.clear();
						ConstantValues.editor.putString("shippingid", shipid);
						ConstantValues.editor.putString("name", name);
						ConstantValues.editor.putString("shippingname", nickname);
						ConstantValues.editor.putString("address", address);
						ConstantValues.editor.putString("address1", address1);
						ConstantValues.editor.putString("city", cityy);
						ConstantValues.editor.putString("state", state);
						ConstantValues.editor.putString("zipcode", zipcode);
						ConstantValues.editor.putString("country", countryy);
						ConstantValues.editor.commit();
						startActivity(i);
						ShippingDetails.this.finish();
					
				}
			});
			
			return vi;
		}
	}
	/**
	 * Loads saved addresses off the UI thread, then binds them and reveals the form.
	 */
	class getShipping extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... arg0) {

			try{

				parsing();
			}
			catch(Exception e)
			{
				
				e.printStackTrace();
			}
			return null;
		}
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		protected void onPostExecute(Void result) {
			dialog.dismiss();
			
			// Builds a new adapter over the static list on each run; an empty or failed load still
			// reveals the form, with no rows.
			adapter = new AdapterForHdpi(ShippingDetails.this,Shippingdetails);
			listView.setAdapter(adapter);
			progress.setVisibility(View.INVISIBLE);
			main.setVisibility(View.VISIBLE);
			
		}
		ProgressDialog dialog = new ProgressDialog(ShippingDetails.this);
	}
}
