/*
 * Shows the user's cart grouped by merchant, with each merchant row holding a nested list of that
 * merchant's items. When the activity is ready, the fragment hides toolbar buttons, attaches an
 * empty adapter and starts two background tasks: one saves the default shipping address into the
 * ConstantValues editor, and the other fetches cart JSON and appends one map per merchant to
 * cartList on the UI thread. LazyAdapter draws each merchant row and hands the merchant's map to
 * AdapterForHdpi, which decodes the stored item JSON into cells. Tapping a merchant opens
 * CartDetail, tapping an item image checks it through approvedItem, and tab buttons swap fragments
 * in FragmentChangeActivity.
 */
package com.mivafen.app.gimmegimme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.ExpandableHeightListView;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.ConstantValues;
import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.ItemsParsing;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragmentClass extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener { 
	/**
	 * Static and shared by every instance. approvedItem clears it before each request, refills it
	 * from the parsed reply, and passes it whole to DetailActivity.
	 */
	public  static ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
	/**
	 * onActivityCreated replaces this list before building the adapter. The adapter keeps that
	 * same object, so rows added here by parsing are what the merchant list shows.
	 */
	ArrayList<HashMap<String, String>> cartList = new ArrayList<HashMap<String, String>>();
	private ImageButton home,profile, shop,near,alert;
	LazyAdapter adapter;
	/**
	 * The blocking progress dialog built at the end of onActivityCreated. approvedItem shows it,
	 * and both tasks' onPostExecute dismiss it.
	 */
	Dialog dialog;
	/**
	 * Static holder for the last cart reply's status. It is "false" when the reply has no status.
	 */
	public static String response;
	private ImageLoader cartImageLoader;
	public static HashMap<String, ArrayList<String>> urls = new HashMap<String, ArrayList<String>>();
	public static HashMap<Integer, ArrayList<HashMap<String, String>>> commentsMap = new HashMap<Integer, ArrayList<HashMap<String,String>>>();
	public static HashMap<Integer, ArrayList<HashMap<String, String>>> photosMap = new HashMap<Integer, ArrayList<HashMap<String,String>>>();
	public static HashMap<Integer, ArrayList<HashMap<String, String>>> likesMap = new HashMap<Integer, ArrayList<HashMap<String,String>>>();
	public static HashMap<Integer, ArrayList<HashMap<String, String>>> sizeMap = new HashMap<Integer, ArrayList<HashMap<String, String>>>();
	LinearLayout nullLay;
	ProgressWheel progress;
	TextView nomore;
	ListView lv;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the view is inflated here. The child views are looked up in onActivityCreated,
        // where getView() already returns this inflated view.
        View v  = inflater.inflate(R.layout.checkout_layout, container, false);
 
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
      
        cartImageLoader = ImageLoader.getInstance();
		///Hide toolbar buttons////		
		FragmentChangeActivity.filter_btn.setVisibility(View.INVISIBLE);		
		FragmentChangeActivity.setting_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.location_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.search_btn.setVisibility(View.INVISIBLE);
		// Records the current screen on the host activity, next to the toolbar buttons hidden
		// above.
		FragmentChangeActivity.currentFragment="Cart";
		FragmentChangeActivity activity = (FragmentChangeActivity) getActivity();
		activity.initTabFragment(getActivity(), "cart");
		// Registers this fragment as the tab listener, so the tab buttons arrive at onClick below.
		activity.setTabListener(this);
		
		
		nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
		nomore = (TextView) getView().findViewById(R.id.nomoreItems);
		progress = (ProgressWheel) getView().findViewById(R.id.progress);
		nullLay.setVisibility(View.INVISIBLE);
		lv = (ListView) getView().findViewById(R.id.checkout_list);
		progress.setVisibility(View.GONE);
		// Must be created before the adapter, because LazyAdapter and parsing share this exact
		// list reference.
		cartList = new ArrayList<HashMap<String, String>>();
		adapter = new LazyAdapter(getActivity(), cartList);		
		lv.setAdapter(adapter);
		lv.setDivider(null);
		lv.setOnItemClickListener(this);		
		
		// The title is a localized string from prefer under "cart", or empty when that key is not
		// stored.
		FragmentChangeActivity.mTitle.setText(FragmentChangeActivity.prefer.getString("cart", ""));
		///Cart data///
		try {			
			// The shipping task is started before the cart task. With AsyncTask's default serial
			// executor on newer platforms, it finishes before the cart load begins.
			new getShipping().execute(0);
			Log.v("cartList onstart"," "+cartList);
		} catch (Exception e) {
			
		}
		
		try {
			// onPreExecute runs at once on this thread. onPostExecute is posted later, after this
			// method has built the dialog, so dialog is set by then.
			new homePageLoadImages().execute(0);
		} catch (Exception e) {
			Log.d("doInBackground", " "+e.toString());		}
		
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
	
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress);
		// The dialog is 90 percent of the display width. For example, a 1080 px wide display gives
		// (1080 * 90) / 100 = 972 px, with height fitted to its content.
		dialog.getWindow().setLayout(display.getWidth() * 90 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(false);
		// The user cannot dismiss the dialog by touching outside it or pressing back. Only the
		// tasks' dismiss calls close it.
		dialog.setCancelable(false);
                 
     }
    
 /////Loads the cart items///	
	class homePageLoadImages extends AsyncTask<Integer, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			nullLay.setVisibility(View.INVISIBLE);
			// The spinner shows and the empty-state view hides for the whole fetch.
			progress.setVisibility(View.VISIBLE);
			
		}
		
		
		@Override
		protected Void doInBackground(Integer... params) {
			try {
			// Runs on the background thread; rows join cartList, which the adapter reads, on the UI
			// thread, each with its notifyDataSetChanged.
			parsing();
			} catch (Exception e) {

			}
			return null;
		}
			
		
		@Override
		protected void onPostExecute(Void result) {
			// Closes the blocking dialog if approvedItem left it open.
			if(dialog.isShowing()){
			    dialog.dismiss();
			  }
			try {
				nullLay.setVisibility(View.INVISIBLE);
				// The empty message from prefer key "cartempty" appears only when no merchant row
				// was added.
				if(cartList.size()==0){
				nullLay.setVisibility(View.VISIBLE);
				nomore.setText(FragmentChangeActivity.prefer.getString("cartempty",""));
				}
				progress.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
}catch (Exception e) {
			}
}
	}	
	
	 //////////Fetches and parses the cart items//////////		
	 private void parsing(){
	 	// The request is keyed by the user id from GetSet, and the address is trimmed before
	 	// fetching.
	 	String urlAddr= "https://shop.example/api/cart?userId="+GetSet.getUserId();
		Log.v("urlAddr"," "+urlAddr);
			 JSONParser jParser = new JSONParser();     		     		     
		   // If the parser returns null, json.isNull throws a NullPointerException that the catch
		   // below logs, and the cart stays empty.
		   JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());	
		       try {
		    
		    // A missing status counts as "false". Only a case-insensitive "true" goes on to read
		    // items.
		    response = json.isNull("status") ? "false" : json.getString("status");
		    response =checkNullString(response);		        
                
                if(response.equalsIgnoreCase("true")){
                    
                // optJSONObject and optJSONArray return null instead of throwing, so a missing
                // result or data just adds no rows.
                JSONObject result = json.optJSONObject("result");
                if(result != null){
                
                JSONArray items = result.optJSONArray("data");
                if(items !=null){
                	
                for (int i = 0; i < items.length(); i++) {
 					
                	// Final so the UI-thread Runnable can capture it. There is one map per
                	// merchant.
                	final HashMap<String	, String> map = new HashMap<String, String>();
 					JSONObject merchant = items.getJSONObject(i);
 					
 					String merchantName = merchant.isNull("merchantName") ? "" :  merchant.getString("merchantName");
 					merchantName = checkNullString(merchantName);
 					map.put("merchantName", merchantName);
 						
 					String merchantId = merchant.isNull("merchantId") ? "" :  merchant.getString("merchantId");
 					// A missing or empty merchantId becomes "0". For example, a null JSON value
 					// gives "", and checkNullInt turns that into "0".
 					merchantId = checkNullInt(merchantId);
 					map.put("merchantId", merchantId);	
 					
 					JSONArray images = merchant.optJSONArray("images");
 					map.put("child", "0");
 					if(images !=null){
 						// The image count is kept as a string with each item under "child0",
 						// "child1" and so on (0 without an "images" array); both adapters rely on this layout.
 						map.put("child", Integer.toString(images.length()));
 						for (int j = 0; j < images.length(); j++) {						
 							JSONObject itemchild = images.getJSONObject(j);
 							// Each entry is stored as JSON text, then re-parsed by LazyAdapter to
 							// collect ids and by AdapterForHdpi to fill cells.
 							map.put("child"+j, itemchild.toString());
 							}
 						}

					Log.v("map",""+map);
					// Each merchant is added and announced separately, so rows appear one by one
					// while the loop continues in the background.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							cartList.add(map);
							adapter.notifyDataSetChanged();
						}
					});
 					}
                
                }
                }
               }else{
           		 String status = json.isNull("message") ? "" : json.getString("message");
        		    status =checkNullString(status);
        				// On a non-true status, only this exact message text opens the
        				// disabled-account dialog. Other messages are ignored.
        				if(status.equals("Your account has been disabled")){
            			FantacyApplication.disabledialog(getActivity());
            		}
    			}
		       
		
		       }catch (JSONException e) {
					e.printStackTrace();
				}catch (NullPointerException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			      		 		       
	        }
	 
	 /**
	  * Returns "" for null or empty input, and returns any other value unchanged.
	  */
	 private String checkNullString(String value){
       if(value==null||value.equals(null)||value.equals("")){
           value = "";
       }
           return value; 
   }
   
   /**
    * Same as checkNullString, but uses "0" as the fallback, for id fields.
    */
   private String checkNullInt(String value){
       if(value==null||value.equals(null)||value.equals("")){
           value = "0";
       }
           return value; 
   }
	    
	    
	///Adapter for the checkout listview//	
	
	public class LazyAdapter extends BaseAdapter {
		/**
		 * Holds the same list object as cartList, so notifyDataSetChanged after each posted add
		 * shows the new merchant.
		 */
		private Activity activity;
	    private ArrayList<HashMap<String, String>> data;
	    private LayoutInflater inflater=null;
	      /**
	       * Overwritten on every getView call, so it only refers to the row most recently bound.
	       */
	      HashMap<String, String> tempMap=null;
	      ArrayList<HashMap<String, String>> passdata = null;
		public LazyAdapter(Activity act, ArrayList<HashMap<String, String>> d) {
	            activity = act;
	            data=d;
	            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        }        
	        
	        @Override	       
	        public int getCount() {
	            return data.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            // Returns the position itself, not the row's map. Callers read the map from data
	            // or cartList instead.
	            return position;
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }	       
	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	            View vi=convertView;	           
	            // Reuses a recycled row when one is given, otherwise inflates a new one.
	            if(convertView==null)
	                vi = inflater.inflate(R.layout.main_checkout_layout, null);
	        	Log.v("data", ""+data);
		        tempMap = data.get(position);
		        
	        	// Every row carries a "child" count, 0 for a merchant whose JSON had no "images" array.
	        	int count = Integer.parseInt(tempMap.get("child"));    
	        	
	        	// Comma-separated ids of this merchant's cart items
	        	String itemNumbers = "";
	        	// Example: child is "2", child0 has id "11" and child1 has id "12", which gives
	        	// "11,12". An entry without "id" throws, is logged and skipped.
	        	for (int j = 0; j < count; j++) {
	        		 try {
	        			JSONObject obj = new JSONObject(tempMap.get("child"+j));
	        			
	        		if(j == 0)
	        		{
	        			itemNumbers = obj.getString("id");
	        		}else{
	        			itemNumbers = itemNumbers+","+obj.getString("id");
	        		}		
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        	
				}
	        	// The id string is written back into the row's own map, so the click handlers and
	        	// onItemClick can read it. It exists only after the row has been drawn once.
	        	tempMap.put("cartdetaildata", itemNumbers);
	        	
		        TextView merchantname = (TextView) vi.findViewById(R.id.merchantname);
		       RelativeLayout proceed = (RelativeLayout) vi.findViewById(R.id.proceed);
		       TextView proceedText = (TextView) vi.findViewById(R.id.proceedText);
		       proceedText.setText(FragmentChangeActivity.prefer.getString("proceedtopayment",""));
		        // The labels come from prefer, and the merchant name from the row map.
		        merchantname.setText(FragmentChangeActivity.prefer.getString("orderfrom","")+": "+tempMap.get("merchantName"));
		        merchantname.setSelected(true);
		        	
		        final ListView lv =(ListView)vi.findViewById(R.id.cartListHorizontal);
		        ((ExpandableHeightListView) lv).setExpanded(true);
		        // A new item adapter is built on each bind, reading this row's map, so the nested
		        // list always matches the row's merchant.
		        AdapterForHdpi adapr = new AdapterForHdpi(getActivity(), tempMap);
	
	        	
	       lv.setAdapter(adapr);
	        
	        // The row's current position is kept on the nested list. Because rows are recycled,
	        // the click handlers read the tag instead of a captured index.
	        lv.setTag(position);	
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parentView, View view,
						int itemPosition, long id) {
					                    
                    // CartDetail gets the merchant id and name, the whole merchant list, this
                    // merchant's item ids, and empty coupon and pay-mode values.
                    Intent i = new Intent(getActivity(), CartDetail.class);	                    
                    int point = (Integer) lv.getTag();
                    HashMap<String, String> temp = data.get(point);                    
                    i.putExtra("id", temp.get("merchantId"));
                    i.putExtra("from", "cart");
                    i.putExtra("merchant", temp.get("merchantName"));
                    i.putExtra("data",data);
                    i.putExtra("cartdetaildata",temp.get("cartdetaildata"));
                    i.putExtra("couponCode","");
                    i.putExtra("payMode","");
                    startActivity(i);
				}
	        	
	        });
	        // The proceed button opens CartDetail with the same extras as tapping an item in the
	        // nested list.
	        proceed.setOnClickListener(new View.OnClickListener() {				

				@Override
				public void onClick(View v) {
					
					 Intent i = new Intent(getActivity(), CartDetail.class);	                    
	                    int point = (Integer) lv.getTag();
	                    HashMap<String, String> temp = data.get(point);                    
	                    i.putExtra("id", temp.get("merchantId"));
	                    i.putExtra("from", "cart");
	                    i.putExtra("merchant", temp.get("merchantName"));
	                    i.putExtra("data",data);
	                    i.putExtra("cartdetaildata",temp.get("cartdetaildata"));
	                    i.putExtra("couponCode","");
	                    i.putExtra("payMode","");
	                    startActivity(i);
				}
			
			});
	
			
			return vi;
	 }
	}

	

	
	/**
	 * Adapter for one merchant's items. Its count is the map's "child" value, and cell N shows the
	 * item stored under "child" + N.
	 */
	@SuppressWarnings("deprecation")
	public class AdapterForHdpi extends BaseAdapter {
	    private Context mContext;
	    private HashMap<String, String> tempMap;
	    
	    HashMap<String, String> tempMap1=null;
	  
	    private class ViewHolder {
	        ImageView imageView;
	        TextView size;
	        TextView sizeval ;
	        TextView quantityval ;
	        TextView priceval ;
	        TextView quantity ;
	        TextView price;
	       
	    }
	    /**
	     * A single holder field is shared across calls, and each getView call reassigns it before
	     * use.
	     */
	    ViewHolder holder = null;  
    
	    public AdapterForHdpi(Context c, HashMap<String, String> tempMap) {
	        mContext = c;
	        this.tempMap = tempMap;
	    }

	    public int getCount() {
	    	
	    	String count = tempMap.get("child");
	    	
	    	// For example, "child" = "3" gives three cells. A merchant without images has "0" and
	    	// shows none.
	    	int cnt = Integer.parseInt(count);    	
		    
	        return cnt;
	    }

	    public Object getItem(int position) {
	        // Always null. Cells read their data from tempMap by position.
	        return null;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    
	    	if (convertView == null) {
	            final LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // Inflated with parent and false so the layout params apply without attaching. The
	            // holder is then stored in the view's tag for reuse.
	            convertView = layoutInflater.inflate(R.layout.grid_item,parent, false);
	            holder = new ViewHolder();
	            holder.imageView = (ImageView) convertView.findViewById(R.id.image);  
	            holder.sizeval= (TextView) convertView.findViewById(R.id.sizeval);   	            
	            holder.quantityval=(TextView) convertView.findViewById(R.id.quantityval);	            
	            holder.priceval=(TextView) convertView.findViewById(R.id.priceval);
	            holder.quantity=(TextView) convertView.findViewById(R.id.quantity);		        
		        holder.price=(TextView) convertView.findViewById(R.id.price);
	            
	            convertView.setTag(holder);
	        } else {
	            
	        	holder = (ViewHolder)convertView.getTag();
	        }

	    	         	
	    	
	    	String child = tempMap.get("child"+(position));
	    	
	    	try {
	    		
	    		// Final so the image click listener can read this item's id later.
	    		final JSONObject obj = new JSONObject(child);
				// getString throws if itemName, url, quantity or price is missing. The catch below
				// then skips the image load and the click listener.
				String name = obj.getString("itemName");
				String url = obj.getString("url");
				String quantity = obj.getString("quantity");
				String price = obj.getString("price");
				holder.quantity.setText(FragmentChangeActivity.prefer.getString("quantity","")+": ");
				holder.price.setText(FragmentChangeActivity.prefer.getString("price","")+": ");
				holder.sizeval.setText(name);
				holder.quantityval.setText(quantity);
				// The price shows with the host's currency prefix, for example a currency of "$"
				// and a price of "12" give "$ 12".
				holder.priceval.setText(FragmentChangeActivity.currency
						+" "+price);
			
	        // The shared ImageLoader instance fetches the image and sets it into this cell's view.
	        cartImageLoader.displayImage(url, holder.imageView);
	        
	        holder.imageView.setOnClickListener(new View.OnClickListener() {				
	
				@Override
				public void onClick(View v) {
					
					try {
						
						String  itemid = obj.getString("id");
						Log.v("itemid", " "+itemid);
						// Only a non-empty item id starts the approval lookup.
						if(itemid != null && !itemid.equals(null)&&!itemid.equals("")){
							new approvedItem().execute(itemid);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}
			});
	       
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return convertView;
	    }
	}
		

	
		
	@Override
	public void onClick(View v) {
		
		FragmentChangeActivity fca=(FragmentChangeActivity) getActivity();
		switch (v.getId()) {
		case R.id.btn_home:
			// menumap is set before supportInvalidateOptionsMenu so the rebuilt options menu reads
			// the new value. Only the profile tab sets it to true.
			FragmentChangeActivity.menumap=false;			
			getActivity().supportInvalidateOptionsMenu();
			fca.switchContent(new HomeFragment());
			break;
		case R.id.btn_shop:
			FragmentChangeActivity.menumap=false;		
			getActivity().supportInvalidateOptionsMenu();
			fca.switchContent(new SearchFragment());
			break;
		case R.id.btn_cart:
			// The cart tab sets rsnear and starts a new FragmentChangeActivity instead of swapping
			// content in this one.
			FragmentChangeActivity.rsnear=true;
			
			Intent n = new Intent(getActivity(), FragmentChangeActivity.class);
			startActivity(n);
			
			break;
		case R.id.btn_alert:
			FragmentChangeActivity.menumap=false;
			getActivity().supportInvalidateOptionsMenu();
			fca.switchContent(new MessagesFragment());
			break;
		case R.id.btn_profile:
			FragmentChangeActivity.menumap=true;
			getActivity().supportInvalidateOptionsMenu();
			fca.switchContent(new ProfileFragmentClass());
			break;
		
		default:
			break;
		}
		
	}
	
	
		
	
	/**
	 * Shows a simple alert whose OK button only logs, and the dialog closes.
	 */
	public void dialog(String title, String message) {
	AlertDialog adialog = new AlertDialog.Builder(getActivity()).create();
	adialog.setTitle(title);
	adialog.setMessage(message);
	adialog.setButton("OK",new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.v("alert","alert");
		}
	});
	adialog.show();
	}
	
	
	
	
	
	 class approvedItem extends AsyncTask<String, Void, String> {
	
			@Override
			protected void onPreExecute() {					
				// Blocks the screen with the non-cancelable progress dialog until onPostExecute.
				dialog.show();
			}

			@Override
			protected String doInBackground(String... param) {
				
				try {
					// Emptied first so an item from an earlier tap cannot carry into this lookup.
					HomePageItems.clear();
					String urlAddr= "https://shop.example/api/home?itemId=" + param[0];
					Log.v("urlAddr", "urlAddr" + urlAddr);
					
					GetData getdata = new GetData();
					String json = getdata.getJSONFromUrl(urlAddr.trim());	

					// ItemsParsing in "home" mode turns the reply into item maps that
					// DetailActivity can show.
					ItemsParsing parse = new ItemsParsing("home", getActivity());
					HomePageItems.addAll(parse.parsing(json));

				} catch (NullPointerException e) {
					e.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();

				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				
				dialog.dismiss();
			try {
						
						// An empty result means the item is not listed yet, so an alert shows.
						// Otherwise the first parsed item opens in DetailActivity.
						if(HomePageItems.size()==0 ){
						dialog("Alert", "Waiting for admin approval");
						}else{
							
							Intent i = new Intent(getActivity(), DetailActivity.class);
							i.putExtra("data", HomePageItems);
							i.putExtra("position", 0);
							i.putExtra("from", "cart");
							startActivity(i);
						}
				}catch (NullPointerException e) {
					e.printStackTrace();
					dialog.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();

				}

			}

		}

	
	
	
	
	
	/**
	 * Runs Shippingparsing off the UI thread. Its pre and post steps do nothing, so no UI changes
	 * when it finishes.
	 */
	class getShipping extends AsyncTask<Integer, Void, Void> {

		@Override
		protected void onPreExecute() {
			
		}
			
		
		@Override
		protected Void doInBackground(Integer... params) {
			
			try {
				Shippingparsing();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
			
		
		@Override
		protected void onPostExecute(Void result) {
			
		

}	}
	
	
private void Shippingparsing() {
		
	    // Clearing and committing first means that if no default address is found, the shipping
	    // keys are left absent.
	    ConstantValues.editor.clear();
		ConstantValues.editor.commit();
		
		String urlAddr= "https://shop.example/api/getshipping?userId="+GetSet.getUserId();		
	
		JSONParser jParser = new JSONParser();
		
		 Log.v("urlshipping",""+urlAddr);
		JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
          
			try {
				// Unlike parsing, a missing status or result array throws here. The catches below
				// then log it and leave the keys cleared.
				String response = json.getString("status");	
				
				
				if(response.equalsIgnoreCase("true")){
				 	
					JSONArray result=json.getJSONArray("result");	
					for(int i = 0; i < result.length(); i++) {
					JSONObject temp = result.getJSONObject(i);
					
					String defaults = temp.getString("default");
					// Only entries with default "1" are saved. If several match, each commit
					// overwrites the last, so the last match wins.
					if(defaults.equals("1")){
					
					String shippingid=temp.getString("shippingid");
					String nickname = temp.getString("nickname");
					String name=temp.getString("name");
					String country=temp.getString("country");
					String state=temp.getString("state");
					String address1=temp.getString("address1");
					String address2 = temp.getString("address2");					
					String city=temp.getString("city");
					String zipcode=temp.getString("zipcode");
					
					Log.v("shipId&name",("shippingid="+shippingid+"//nicknmae="+nickname));
					
					ConstantValues.editor.putString("shippingid",shippingid);
					// The stored key names differ from the JSON fields: nickname is stored as
					// "shippingname", address1 as "address", and address2 as "address1".
					ConstantValues.editor.putString("shippingname",nickname);
					ConstantValues.editor.putString("name",name);
					ConstantValues.editor.putString("address",address1);
					ConstantValues.editor.putString("address1",address2);
					ConstantValues.editor.putString("city",city);
					ConstantValues.editor.putString("state",state);
					ConstantValues.editor.putString("zipcode",zipcode);
					ConstantValues.editor.putString("country",country);
					ConstantValues.editor.commit();
					}
					}
				}
				
				
				
			}catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
				 
        
}
	

/**
 * Handles taps on the outer merchant list. It sends the same extras as the row handlers, read from
 * cartList at the tapped position.
 */
@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
           
           Intent i = new Intent(getActivity(), CartDetail.class);
           HashMap<String, String> temp = cartList.get(position);
           i.putExtra("id",temp.get("merchantId"));
           i.putExtra("from", "cart");
           i.putExtra("merchant",temp.get("merchantName"));
           i.putExtra("data",cartList);
           i.putExtra("cartdetaildata",temp.get("cartdetaildata"));
           i.putExtra("couponCode","");
           i.putExtra("payMode","");
           startActivity(i);
   }



}
