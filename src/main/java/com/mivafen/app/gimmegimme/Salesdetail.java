/*
 * Builds an order-detail screen from the "data" map and "items" list passed in the Intent.
 * onCreate copies them into static fields and fills the header, shipping-address and tracking
 * views, using label text read from FragmentChangeActivity.prefer. It picks what the addtracking
 * button shows from the "from" extra and the current status. A click on that button compares its
 * label with the stored labels to choose an action: post a new status through changeTrackStatus
 * and reopen FragmentChangeActivity with a refresh flag, or open TrackOrders. LoadmoreAdapter
 * draws one row per item and leaves the last bound row's views in the shared holder field, which
 * the click handler then writes to.
 */
package com.mivafen.app.gimmegimme;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.ExpandableHeightListView;
import com.mivafen.app.utils.ConstantValues;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Serves two callers: with "from" equal to "mysales" it shows the order as a sale and names the
 * buyer; with any other value it shows it as a purchase and names the seller.
 */
public class Salesdetail extends ActionBarActivity implements android.view.View.OnClickListener {

	ImageButton back;
	TextView discount,title,address1,city,state,country,phone;
	TextView orderprice, orderdate, orderstatus, orderno, sellername, merchantName,sales_date,paymentTxt;
	TextView shipping,track_text,track_id,logestic,shipService,notes,tracknull;
	public static int pos;
	/**
	 * Static, so it is shared by every instance. Each onCreate overwrites it with the "items"
	 * extra, and the adapter reads it directly.
	 */
	public static ArrayList<HashMap<String, String>> HomePageItems = null;
	/**
	 * Order map read by key throughout onCreate and changed in place when a status button is
	 * pressed. It is static like HomePageItems.
	 */
	public static HashMap<String, String> saleItems = null;
	LoadmoreAdapter adapter;
	ExpandableHeightListView lv;
	RelativeLayout main;
	TextView addtracking;
	String orderid;
	String from;
	LinearLayout trackinglay,shippinglay,trackingorderlay;
	/**
	 * Holds the holder that getView created or recycled most recently, not one per row. The status
	 * buttons write into it.
	 */
	ViewHolder holder;
	
	TextView order_id_txt,order_price_txt,status_txt,shipping_text,shipnull;
	TextView name;
	TextView shipdate;
	private ImageLoader homeImageLoader;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_detail);

        homeImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        main = (RelativeLayout) findViewById(R.id.main);

        orderno = (TextView) findViewById(R.id.sales_order_no);
        orderdate = (TextView) findViewById(R.id.sales_order_date);
        orderstatus = (TextView) findViewById(R.id.sales_order_status);
        orderprice = (TextView) findViewById(R.id.sales_order_price);
        merchantName = (TextView) findViewById(R.id.seller_name);
        sellername = (TextView) findViewById(R.id.sellername);
        discount = (TextView) findViewById(R.id.discountamount);
        shipping = (TextView) findViewById(R.id.shipping);
        sales_date = (TextView) findViewById(R.id.sales_date);
        shipping_text = (TextView) findViewById(R.id.shipping_text);
        track_text = (TextView) findViewById(R.id.track_text);
        title			= (TextView) findViewById(R.id.title);
        paymentTxt		=(TextView) findViewById(R.id.payment_txt);
        
        order_id_txt = (TextView) findViewById(R.id.order_id_txt);
        order_price_txt = (TextView) findViewById(R.id.order_price_txt);
        status_txt = (TextView) findViewById(R.id.status_txt);

        name				=(TextView) findViewById(R.id.name);
    	address1			=(TextView) findViewById(R.id.address1);
    	city				=(TextView) findViewById(R.id.city);
    	state				=(TextView) findViewById(R.id.state);
    	country				= (TextView) findViewById(R.id.country);
    	phone				=(TextView) findViewById(R.id.phone);
    	shipdate			=(TextView) findViewById(R.id.shipmentDate);
    	track_id			=(TextView) findViewById(R.id.trackingid);
    	logestic			=(TextView) findViewById(R.id.logestic);
    	shipService			=(TextView) findViewById(R.id.shipService);
    	notes				=(TextView) findViewById(R.id.additionalnote);
    	shippinglay			=(LinearLayout) findViewById(R.id.shippinglay);
    	trackinglay			=(LinearLayout) findViewById(R.id.trackinglay);
    	trackingorderlay = (LinearLayout) findViewById(R.id.trackingorder);
        shipnull			=(TextView) findViewById(R.id.shipnulltxt);
        tracknull			=(TextView) findViewById(R.id.tracknulltxt);
    	addtracking			=(TextView) findViewById(R.id.addtracking);
    	
        back = (ImageButton) findViewById(R.id.home);
        

        lv = (ExpandableHeightListView) findViewById(R.id.sales_list);

        lv.setSmoothScrollbarEnabled(true);
        lv.setExpanded(true);
        adapter = new LoadmoreAdapter(this);
        
        // Both extras are cast without checks, so the Intent must carry a HashMap under "data" and
        // an ArrayList of maps under "items", and getExtras() must not be null.
        saleItems = (HashMap<String, String>) getIntent().getExtras().get("data");
        HomePageItems = (ArrayList<HashMap<String, String>>) getIntent().getExtras().get("items");

        FragmentChangeActivity fca = new FragmentChangeActivity();
		fca.initTabActivity(main, this);

		// "from" must be present, because equals is called on it a few lines later and in the
		// click handlers.
		from=getIntent().getExtras().getString("from");
		loadLanguage();

		paymentTxt.setText(FragmentChangeActivity.prefer.getString("payof", "") + " "+saleItems.get("pricet")+" "+FragmentChangeActivity.prefer.getString("receivedby", "") + " "+getString(R.string.app_name)+"!");
		// For sales the tracking section is hidden. An empty or Pending status offers "mark
		// processing", Processing or Shipped offers "add tracking", Delivered hides the button,
		// and any other status leaves the layout's default visibility.
		if(from.equals("mysales"))
		{
			trackingorderlay.setVisibility(View.GONE);
			trackinglay.setVisibility(View.GONE);
			if(saleItems.get("status").equalsIgnoreCase("Delivered"))
			{
				addtracking.setVisibility(View.GONE);
			}
			else if(saleItems.get("status").equalsIgnoreCase("")||saleItems.get("status").equalsIgnoreCase("Pending"))
			{
				addtracking.setVisibility(View.VISIBLE);
				addtracking.setText(FragmentChangeActivity.prefer.getString("markprocess", ""));
			}	
			else if(saleItems.get("status").equalsIgnoreCase("Processing")||saleItems.get("status").equalsIgnoreCase("Shipped"))
			{
				addtracking.setVisibility(View.VISIBLE);
				addtracking.setText(FragmentChangeActivity.prefer.getString("addtracking", ""));
			}	
		}
		else {
			// For purchases only a Shipped status offers "mark received". Delivered, Paid, empty,
			// Pending and Processing hide the button.
			if(saleItems.get("status").equalsIgnoreCase("Delivered") || saleItems.get("status").equalsIgnoreCase("Paid")) {
				addtracking.setVisibility(View.GONE);
			} else if(saleItems.get("status").equalsIgnoreCase("Shipped")) {
				addtracking.setVisibility(View.VISIBLE);
				addtracking.setText(FragmentChangeActivity.prefer.getString("markreceive", ""));			
			} else if(saleItems.get("status").equalsIgnoreCase("") || saleItems.get("status").equalsIgnoreCase("Pending") || saleItems.get("status").equalsIgnoreCase("Processing")) {
				addtracking.setVisibility(View.GONE);
			}
			// An empty shippingdate means no shipment yet. Otherwise it is parsed as seconds and
			// multiplied by 1000 for the Date constructor; "1500000000" becomes 1500000000000 ms.
			// A non-numeric value throws here, outside any try.
			if(!saleItems.get("shippingdate").equals(""))
			{
				String time = saleItems.get("shippingdate") ;
				long timestamp = Long.parseLong(time) * 1000;				
				shipdate.setText(FragmentChangeActivity.prefer.getString("shipmentdate", "") + ":"+getDate(timestamp));
				track_id.setText(FragmentChangeActivity.prefer.getString("trackid", "")+": " +saleItems.get("trackingid"));
				logestic.setText("Logestic Name: "+saleItems.get("couriername"));
				shipService.setText(FragmentChangeActivity.prefer.getString("shipservice", "") + ":"+saleItems.get("courierservice"));
				notes.setText(FragmentChangeActivity.prefer.getString("addnotes", "")+": "+saleItems.get("notes"));
			}
			else {
				trackinglay.setVisibility(View.GONE);
				tracknull.setVisibility(View.VISIBLE);
			}
			
		}	
		// An empty name is taken to mean the order has no shipping address, so the address block
		// is swapped for its placeholder text.
		if(saleItems.get("name").equals(""))
		{
			shippinglay.setVisibility(View.GONE);
			shipnull.setVisibility(View.VISIBLE);
		}
		else
		{
			name.setText(saleItems.get("name"));			
	    	address1.setText(saleItems.get("address1"));
	    	// Shows city and zipcode joined by a hyphen on one line.
	    	city.setText(saleItems.get("city")+"-"+saleItems.get("zipcode"));
	    	state.setText(saleItems.get("state"));
	    	country.setText(saleItems.get("country"));
	    	phone.setText(FragmentChangeActivity.prefer.getString("phoneno", "")+":"+saleItems.get("phone"));
		}
		
        Log.v("pos", "" + pos);
        Log.v("saleitems", "" + saleItems);
        initActionBar();
        
        Log.v("HomePageItems", "" + HomePageItems);
        // The back button closes the screen and clears the profile-refresh flag that the
        // seller-name click sets.
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

				FragmentChangeActivity.rsprofile = false;
			}
		});

        // saledate is in seconds, like shippingdate, and is scaled to milliseconds for getDate.
        String time = saleItems.get("saledate");
        long timestamp = Long.parseLong(time) * 1000;
        orderid =saleItems.get("orderid");
        orderprice.setText(saleItems.get("pricet"));
        orderno.setText(saleItems.get("orderid"));
        orderdate.setText(getDate(timestamp));
        orderstatus.setText(saleItems.get("status"));
 
        shipping.setText(saleItems.get("shippingCostt"));
       
        // Discounts are never shown for sales. For purchases the line appears unless
        // coupondiscount is exactly the string "0", so "0.00" would still display.
        if(from.equals("mysales"))
        {
        	discount.setVisibility(View.GONE);
        }
        else if(!saleItems.get("coupondiscount").equals("0"))
        {
            discount.setText(FragmentChangeActivity.prefer.getString("discountused", "")+": "+saleItems.get("coupondiscount"));
            discount.setVisibility(View.VISIBLE);
        }
        else {
        	discount.setVisibility(View.GONE);
		}
        if(from.equals("mysales"))
        {
        	sellername.setText(FragmentChangeActivity.prefer.getString("buyername", "") + " : ");
        	merchantName.setText(saleItems.get("buyername"));
        	// Opens the buyer's profile unless the buyer name equals "Admin", ignoring case.
        	merchantName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!saleItems.get("buyername").equalsIgnoreCase("Admin"))
					{
						String userId = saleItems.get("buyerid");

						Intent i = new Intent(Salesdetail.this,
								OtherProfileActivity.class);
						i.putExtra("from", "home");
						i.putExtra("userId", userId);
						startActivity(i);
					}
				}
			});
        }
        else {
			sellername.setText(FragmentChangeActivity.prefer.getString("sellername", "") + " : ");
			merchantName.setText(saleItems.get("merchantname"));
			merchantName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Clears the editor before writing the two keys, so the commit stores only
					// fromCommentsPage and userprefid from this call.
					ConstantValues.editor.clear();
					ConstantValues.editor.putBoolean("fromCommentsPage", true);
					ConstantValues.editor.putString("userprefid",
							saleItems.get("merchantname"));
					ConstantValues.editor.commit();

					// Raised here so that another screen can react to coming back from the
					// profile. The back button lowers it again.
					FragmentChangeActivity.rsprofile = true;

					String userId = saleItems.get("merchantid");
					invalidateOptionsMenu();
					Intent i = new Intent(Salesdetail.this,
							OtherProfileActivity.class);
					i.putExtra("from", "home");
					i.putExtra("userId", userId);
					startActivity(i);
				}
			});
		}
        
        
        // A null or empty status is shown as Pending with the localized "status" label in front of
        // it.
        if (saleItems.get("status") == null || saleItems.get("status").equals("")) {
            orderstatus.setText(FragmentChangeActivity.prefer.getString("status", "") + ": Pending");
        }
        
        // Set only after HomePageItems is assigned, because getCount reads it.
        lv.setAdapter(adapter);

        addtracking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The action is chosen by comparing the button's current text with the stored
				// labels. If two labels are equal, for example both missing and so "", the first
				// matching branch wins and the markprocess action runs.
				String status=addtracking.getText().toString();
				if(status.equalsIgnoreCase(FragmentChangeActivity.prefer.getString("markprocess", "")))
				{
					// The request runs in the background. Every view, the saleItems map and the
					// adapter are updated at once, without waiting for the server; onPostExecute
					// only shows the outcome dialog.
					new changeTrackStatus().execute(new String[]{"Processing"});
					orderstatus.setText(FragmentChangeActivity.prefer.getString("status", "") + ": Processing");
					// Updates the row that getView bound last. getView hides that status view and
					// resets it on every bind.
					holder.status.setText(FragmentChangeActivity.prefer.getString("status", "") + ": Processing");
					saleItems.put("status", "Processing");
					adapter.notifyDataSetChanged();
					addtracking.setText(FragmentChangeActivity.prefer.getString("addtracking", ""));
					if(from.equals("mysales"))
        			{
						// Sets the refresh flag that FragmentChangeActivity reads to reload the
						// sales list, then starts it. This screen is not finished here.
						FragmentChangeActivity.rssales = true;
						startActivity(new Intent(Salesdetail.this,FragmentChangeActivity.class));
        			}
        			else {
        				FragmentChangeActivity.rsorders = true;
						startActivity(new Intent(Salesdetail.this,FragmentChangeActivity.class));
					}
					
				}
				else if(status.equalsIgnoreCase(FragmentChangeActivity.prefer.getString("markreceive", "")))
				{
					new changeTrackStatus().execute(new String[]{"Delivered"});
					orderstatus.setText(FragmentChangeActivity.prefer.getString("status", "") + ": Delivered");
					holder.status.setText(FragmentChangeActivity.prefer.getString("status", "") + ": Delivered");
					saleItems.put("status", "Delivered");
					adapter.notifyDataSetChanged();
					addtracking.setVisibility(View.GONE);
					if(from.equals("mysales"))
        			{

        				// Empties the static MySales lists before reopening, so the sales list
        				// loads from scratch and shows the Delivered status.
        				MySales.orderAry.clear();
                        MySales.ordersList.clear();
						FragmentChangeActivity.rssales = true;
						startActivity(new Intent(Salesdetail.this,FragmentChangeActivity.class));

        			}
        			else{
						FragmentChangeActivity.rsorders = true;
						startActivity(new Intent(Salesdetail.this,FragmentChangeActivity.class));
					}
					
				}
				else if(status.equalsIgnoreCase(FragmentChangeActivity.prefer.getString("addtracking", "")))
				{
					// Adding tracking details is handed to TrackOrders with only the order id.
					Intent i=new Intent(Salesdetail.this, TrackOrders.class);
					String orderid=saleItems.get("orderid");
					i.putExtra("orderid",orderid);
					startActivity(i);
				}
				
			}
		});
    }
    
    private void initActionBar() {
    	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}
    
 


	/**
	 * Sets the fixed header labels from stored language strings. Any exception, such as prefer not
	 * yet being set, is printed and the remaining labels are skipped.
	 */
	private void loadLanguage() {
        try {
		title.setText(FragmentChangeActivity.prefer.getString("orderdetail", ""));	
            sales_date.setText(FragmentChangeActivity.prefer.getString("itemsinorder", ""));
            shipping_text.setText(FragmentChangeActivity.prefer.getString("shippingaddress", ""));
            track_text.setText(FragmentChangeActivity.prefer.getString("trackdetail", ""));
            tracknull.setText(FragmentChangeActivity.prefer.getString("notrackdetail", ""));

            order_price_txt.setText(FragmentChangeActivity.prefer.getString("price", ""));
            order_id_txt.setText(FragmentChangeActivity.prefer.getString("orderid", ""));

            status_txt.setText(FragmentChangeActivity.prefer.getString("status", ""));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats epoch milliseconds as MM/dd/yyyy in the device's default time zone. It returns "xx"
     * if formatting throws.
     */
    private String getDate(long timeStamp) {

        String fdate = "xx";
        try {
            DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Date netDate = new Date(timeStamp);
            fdate = sdf.format(netDate);
        } catch (Exception ex) {
        }
        return fdate;
    }

	/**
	 * Posts the order id and a new status (params[0]) as form fields. It shows a progress dialog
	 * that cannot be cancelled while the request runs, then reports the result in an alert.
	 */
	class changeTrackStatus extends AsyncTask<String, Void, String> {

		 
		 /**
		  * Created when the task is constructed, which happens on the UI thread in the click
		  * handler.
		  */
		 private ProgressDialog dialog = new ProgressDialog(Salesdetail.this);
		 String result;
		 @Override
		 protected String doInBackground(String... params) {
				
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("https://shop.example/api/changeorderstatus");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);						
					nameValuePairs.add(new BasicNameValuePair("orderid", orderid));
					// orderid is the activity field set in onCreate. The shadowing local in the
					// click handler does not affect it.
					nameValuePairs.add(new BasicNameValuePair("chstatus",params[0]));
						
					Log.v("nameValuePairs", "" + nameValuePairs);
					
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
					//execute
					HttpResponse response = httpclient.execute(httppost);
			
					//get status code
					int responseStatusCode = response.getStatusLine().getStatusCode();
			
					//if the status code is 200
					if (responseStatusCode == 200) {
						//get the response string
						result = EntityUtils.toString(response.getEntity());
			
						Log.v("result", "" + result);
					}
				} catch (Exception e) {
					 e.printStackTrace();				
			}
			// Stays null if the status code is not 200 or the request throws. onPostExecute treats
			// null as a failed change.
			return result;
		 }
		 @Override
		 protected void onPreExecute() {
		  super.onPreExecute();
		  dialog.setMessage("Loading...");
		  dialog.setCancelable(false);
		  dialog.setCanceledOnTouchOutside(false);
		  dialog.show();
		 }

		 @Override
		 protected void onPostExecute(String result) {
			 super.onPostExecute(result);
			 
			 if (dialog.isShowing())
				 dialog.dismiss();
			 try
			 {
				 JSONObject json=new JSONObject(result == null ? "{\"status\":\"false\"}" : result); // no answer: not changed
				 // The server answer must be JSON with a string "status". On "true" its "result"
				 // text becomes the alert message. A missing key throws, is caught below, and then
				 // no alert appears.
				 if(json.getString("status").equalsIgnoreCase("true"))
				 {
					 String res=json.getString("result");
					 final AlertDialog adialog=new AlertDialog.Builder(Salesdetail.this).create();
					 adialog.setTitle("Success");
					 adialog.setMessage(res);
					 // The Handler is created on the UI thread in onPostExecute, so the alert
					 // closes itself 2000 ms after it is shown.
					 new Handler().postDelayed(new Runnable() {
							public void run() { 
								adialog.dismiss();
							} 
							}, 2000);	
							adialog.show();	
							
				 }
				 else {
					 final AlertDialog adialog=new AlertDialog.Builder(Salesdetail.this).create();
					 adialog.setTitle("Failed");
					 adialog.setMessage("Sorry,Cannot be change");
					 new Handler().postDelayed(new Runnable() {
							public void run() { 
								adialog.dismiss();
							} 
							}, 2000);	
							adialog.show();	
					}
			 }catch(Exception e)
			 {
				 e.printStackTrace();
			 }
		 }
		}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
	
		}

	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView mimage;
		TextView itemname;
		TextView saleid,price_text,qty_txt;
		TextView saledate;
		TextView quantity;
		TextView price,status;
		LinearLayout toplay,detailLay;
	}

	/**
	 * Renders each map in HomePageItems as one item row.
	 */
	public class LoadmoreAdapter extends BaseAdapter {
        
		private Context mContext;
		HashMap<String, String> loadmore_map;
		HashMap<String, String> ordermap = new HashMap<String, String>();
		

		public LoadmoreAdapter(Context ctx) {
			mContext = ctx;
		}

		@Override
		public int getCount() {
			// Sized directly from the static list, which must already be set.
			return HomePageItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null; getView reads HomePageItems by position instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated and its holder created only when no recycled view is passed
			// in. Otherwise the holder is taken from the view's tag.
			View view = convertView;
			if (view == null)
			{
				LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inf.inflate(R.layout.l_item, null);
				holder = new ViewHolder();

				holder.mimage = (ImageView) view.findViewById(R.id.Image1);
				holder.itemname = (TextView) view.findViewById(R.id.sales_item_name);
				holder.status = (TextView) view.findViewById(R.id.sales_item_status);
				holder.price = (TextView) view.findViewById(R.id.sales_item_price);

				holder.detailLay = (LinearLayout) view.findViewById(R.id.detailLay);

				holder.quantity = (TextView) view.findViewById(R.id.sales_item_units);
				
				holder.qty_txt = (TextView) view.findViewById(R.id.qty_txt);

				holder.price_text = (TextView) view.findViewById(R.id.price_text);


				view.setTag(holder);

			}
			else
			{
				holder = (ViewHolder) view.getTag();

			}

			// Each item map supplies the price, itemname, quantity and itemimage keys.
			loadmore_map = HomePageItems.get(position);

			// These visibilities are set on every bind, because a recycled row keeps whatever
			// state it had before.
			holder.status.setVisibility(View.GONE);
			holder.detailLay.setVisibility(View.VISIBLE);

			holder.price_text.setText(FragmentChangeActivity.prefer.getString("price", ""));

			holder.qty_txt.setText(FragmentChangeActivity.prefer.getString("quantity", ""));


			holder.price.setText(loadmore_map.get("price"));

			holder.itemname.setText(loadmore_map.get("itemname"));

			holder.quantity.setText(loadmore_map.get("quantity"));
			
			
			// Loads the item image asynchronously. Only onLoadingComplete acts: it sets the bitmap
			// on the target view. Start, failure and cancel leave the view unchanged.
			homeImageLoader.displayImage(loadmore_map.get("itemimage"),holder.mimage, 
					new ImageLoadingListener() {
					
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					((ImageView) view).setImageBitmap(loadedImage);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			}); 
          
            return view;
           

		}

	 
		

	}
}
