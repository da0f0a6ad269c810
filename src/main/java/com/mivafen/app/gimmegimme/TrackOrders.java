/*
 * Shows and edits the shipment tracking details for one order, whose id arrives in the launching
 * intent's extras. When the screen is created, getTrack fetches any saved details, fills the form
 * and reveals the layout. Save checks the form, copies the field values into static fields, and
 * runs addTrack to post them together with the order id and the tracking record id. The ship date
 * comes from a date dialog that is kept from going before today; it is stored as a seconds string
 * and shown through getDate.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.ProgressWheel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

public class TrackOrders extends ActionBarActivity {
	TextView  shipdate,title,save,shipText,shipdateText,additionalText,trackingText;
	DatePicker datePicker; 
	ImageButton back;
	/**
	 * These hold today's date while the picker dialog is open and its bounds are checked; once a
	 * date is set, they hold the picked date with month counted from 1.
	 */
	int month;
	int day;
	int yr;
	String orderid;
	String id;
	LinearLayout main;
	ProgressWheel progress;  
	EditText  couriername,trackingid,addnotes,shipservice;
	/**
	 * These are static because addTrack reads them on its background thread. shdate holds a
	 * seconds-since-epoch string, either from the server or from the date picker.
	 */
	static String shdate,anotes,shservice,coname,trackid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_details);        
		progress = (ProgressWheel) findViewById(R.id.progress);  
		main=(LinearLayout)findViewById(R.id.main);
		main.setVisibility(View.INVISIBLE);
		shipdateText=(TextView)findViewById(R.id.shipdateText);
		additionalText=(TextView)findViewById(R.id.additionalText);
		trackingText=(TextView)findViewById(R.id.trackingText);
		shipText=(TextView)findViewById(R.id.shipText);
		shipdate=(TextView)findViewById(R.id.shipdate);
		couriername=(EditText)findViewById(R.id.entercourier);
		shipservice=(EditText)findViewById(R.id.shipservice);
		trackingid=(EditText)findViewById(R.id.trackingid);
		addnotes=(EditText)findViewById(R.id.additionalnotes);
		datePicker =(DatePicker)findViewById(R.id.datePicker);
		save=(TextView)findViewById(R.id.savedetails);		    
		title=(TextView)findViewById(R.id.title);
		Intent in  = getIntent();
		Bundle bundle = in.getExtras();
		// The launching intent must carry extras with an "orderid" entry; if getExtras returned
		// null, this line would throw and creation would stop.
		orderid=(String)bundle.get("orderid");
		loadLanguage();
		// The form stays invisible until getTrack's onPostExecute reveals it, whether or not the
		// fetch succeeds.
		new getTrack().execute();
		initActionBar();
		couriername.addTextChangedListener(new MyTextWatcher(couriername));
		shipservice.addTextChangedListener(new MyTextWatcher(shipservice));
		back=(ImageButton)findViewById(R.id.home);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Saving needs a ship date and a courier name and tracking id of at least 3
				// characters after trimming, so "ab " fails. The shipping service and the notes
				// may be empty.
				if(shipdate.getText().toString().equals("")||couriername.getText().toString().equals("")||trackingid.getText().toString().equals("")||couriername.getText().toString().trim().length()<3||trackingid.getText().toString().trim().length()<3){
					
					final AlertDialog adialog = new AlertDialog.Builder(TrackOrders.this).create();
					adialog.setTitle(FragmentChangeActivity.prefer.getString("alert", ""));
					adialog.setMessage(FragmentChangeActivity.prefer.getString("pleasefillfields", ""));

					// Dismiss after 2 seconds
					final Handler handler  = new Handler();
					final Runnable runnable = new Runnable() {
						@Override
						public void run() {
							adialog.dismiss();
						}
					};

					adialog.show();
					// The warning closes itself after 2000 ms through the same handler; the user
					// does not have to tap it.
					handler.postDelayed(runnable, 2000);
				} else {
					try{
						coname=couriername.getText().toString();
						shservice=shipservice.getText().toString();
						trackid=trackingid.getText().toString();
						anotes=addnotes.getText().toString();
						// The values are copied first so that the task posts what was on screen at
						// the moment Save was pressed.
						new addTrack().execute();
					}catch(Exception e){}
				}
			}
			
		});
		shipdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				datePicker.setVisibility(View.INVISIBLE);
				Calendar c = Calendar.getInstance();
				yr = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				// The dialog bounds start from today, so the earliest date it allows is the
				// current day.
				day = c.get(Calendar.DAY_OF_MONTH);
				time = c.getTime();
				Log.v("time", "" + time);
				// On first use this id reaches onCreateDialog, which builds the date dialog seeded
				// with yr, month and day.
				showDialog(DATE_DIALOG_ID); 
			}
		});
	}

	private void initActionBar(){ //Initialise own action bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}
	/**
	 * Each label comes from the shared preferences by key and falls back to an empty string. The '
	 * :' suffix is added only to the four field captions.
	 */
	private void loadLanguage() {
		title.setText(FragmentChangeActivity.prefer.getString("viewstatus", ""));
		shipdateText.setText(FragmentChangeActivity.prefer.getString("shipmentdate", "")+" :");
		additionalText.setText(FragmentChangeActivity.prefer.getString("addnotes", "")+" :");
		trackingText.setText(FragmentChangeActivity.prefer.getString("trackid", "")+" :");
		shipText.setText(FragmentChangeActivity.prefer.getString("shippingmethod", "")+" :");
		couriername.setHint(FragmentChangeActivity.prefer.getString("entercourier", ""));
		save.setText(FragmentChangeActivity.prefer.getString("save", ""));
		shipservice.setHint(FragmentChangeActivity.prefer.getString("shipservice", ""));
	}
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;
	int hour;
	int minute;
	Date time;

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dateDialog = null;
		// Only DATE_DIALOG_ID builds a dialog here; any other id returns null.
		switch (id) {

		case DATE_DIALOG_ID:
			// Dialog that keeps the selection from going before today
			dateDialog = new DatePickerDialog(this, R.style.CustoDialog, mDateSetListener,
					yr, month, day){

				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// Each check snaps the picker back to the bounds when the new date is earlier:
					// a past year, an earlier month in the same year, or an earlier day in the
					// same month and year.
					if(year<yr){
						view.updateDate(yr, month, day);
					}
					if(monthOfYear<month&&year==yr){
						view.updateDate(yr, month, day);
					}
					if(dayOfMonth<day&&year==yr&&monthOfYear==month){
						view.updateDate(yr, month, day);
					}
				}
			};
			break;
		}
		return dateDialog;
	}

	/**
	 * Formats a millisecond timestamp with the default locale's date style. If formatting throws,
	 * the method returns "xx" instead of a date.
	 */
	private String getDate(long timeStamp){
		String s="xx";
		try{
			DateFormat sdf = DateFormat.getDateInstance();
			Date netDate = (new Date(timeStamp));
			s=sdf.format(netDate);
		}catch(Exception ex){
			s="xx";
		}
		return s;
	}

	/**
	 * Runs when the user confirms a date. It turns that date into epoch seconds for shdate and
	 * shows it formatted in shipdate.
	 */
	private android.app.DatePickerDialog.OnDateSetListener mDateSetListener = 	new android.app.DatePickerDialog.OnDateSetListener() {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			yr = year;
			// DatePicker months count from 0, so 1 is added to match the MM pattern; the third
			// month arrives as 2 and becomes 3.
			month = monthOfYear+1;
			day  = dayOfMonth;
			try{
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf1 = new SimpleDateFormat("HH");
				SimpleDateFormat sdf2 = new SimpleDateFormat("mm");
				SimpleDateFormat sdf3 = new SimpleDateFormat("ss");
				String hh  = sdf1.format(cal.getTime());

				String mm  =sdf2.format(cal.getTime());
				String ss = sdf3.format(cal.getTime());
				Log.v("strtime", ""+hh+mm+ss);

				String str_date = month + "-" + day+"-"+yr +"-"+hh+"-"+mm+"-"+ss; 
				Log.v("strdate", ""+str_date);
				DateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
				// DateFormat.parse(String) reads only the leading month-day-year part and ignores
				// the time that follows, so the result is local midnight. Day 5 of the third month
				// gives "3-5-<year>-hh-mm-ss", which parses to midnight of that day.
				Date date = formatter.parse(str_date);
				// The value is kept as whole seconds, which is the same unit the server returns
				// for shippingdate.
				long output=date.getTime()/1000L;
				String str=Long.toString(output);
				Log.v("str", ""+str);
				// The seconds string is multiplied back into milliseconds only to display it, so
				// shdate and the label describe the same day.
				long timestamp = Long.parseLong(str) * 1000L;
				shdate=str;
				shipdate.setText(getDate(timestamp));
			}catch(Exception ex){

			}
			datePicker.setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * Collapses runs of spaces in the field it watches as the user types.
	 */
	private class MyTextWatcher implements TextWatcher {

		private EditText view;
		private MyTextWatcher(EditText view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void afterTextChanged(Editable s) {
			// Collapse double spaces into single ones
			String result = s.toString().replaceAll("  ", " ");
			if (!s.toString().equals(result)) {
				// setText runs afterTextChanged again, and each pass shortens the text until no
				// double space is left. Three spaces become two on the first pass and one on the
				// second; the second pass finds nothing to change and stops. The cursor is moved
				// to the end after each replacement.
				view.setText(result);
				view.setSelection(view.length());
			}
		}
	}
	/**
	 * Posts the form values to the change-order-status endpoint with chstatus "Track". The
	 * blocking progress dialog keeps the user from leaving or resubmitting while the request runs.
	 */
	class addTrack extends AsyncTask<Void, Void, String> {

		ProgressDialog dialog = new ProgressDialog(TrackOrders.this);
		String result;
		@Override
		protected String doInBackground(Void... params) {
			try{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://shop-api.example/api/changeorderstatus");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);

				nameValuePairs.add(new BasicNameValuePair("orderid", orderid));
				nameValuePairs.add(new BasicNameValuePair("chstatus", "Track"));
				// The id comes from getTrack: it is the server's record id, or "0" when no
				// tracking details were found.
				nameValuePairs.add(new BasicNameValuePair("id", id));
				nameValuePairs.add(new BasicNameValuePair("couriername", coname));
				nameValuePairs.add(new BasicNameValuePair("courierservice", shservice));
				nameValuePairs.add(new BasicNameValuePair("trackid", trackid));
				nameValuePairs.add(new BasicNameValuePair("notes", anotes));
				nameValuePairs.add(new BasicNameValuePair("shippingdate", shdate));
				Log.v("nameValuePairs", ""+ nameValuePairs);

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				int status= response.getStatusLine().getStatusCode();
				Log.v("statuscode", ""+status);
				// Any status other than 200 leaves result null, and onPostExecute treats null as a
				// failed add.
				if(status==200){
					result=EntityUtils.toString(response.getEntity());
					Log.v("result", ""+result); 
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return result;
		} 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Please Wait...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				JSONObject json = new JSONObject(result == null ? "{\"status\":\"false\"}" : result); // no answer: not added
				String status = json.getString("status");
				// On success the server's result text is shown. Two seconds later, the sales lists
				// are cleared and the rssales flag is set before FragmentChangeActivity is
				// started.
				if (status.equalsIgnoreCase("true")) {
					String res = json.getString("result");				
					
					final AlertDialog adialog = new AlertDialog.Builder(TrackOrders.this).create();
					adialog.setTitle(FragmentChangeActivity.prefer.getString("sucess", ""));
					adialog.setMessage(res);

					// Dismiss after 2 seconds and go back to the main screen
					final Handler handler  = new Handler();
					final Runnable runnable = new Runnable() {
						@Override
						public void run() {
							adialog.dismiss();   
							MySales.orderAry.clear();
							MySales.ordersList.clear();
							FragmentChangeActivity.rssales=true;
							Intent in=new Intent(TrackOrders.this,FragmentChangeActivity.class);
							startActivity(in);
						}
					};

					adialog.show();
					handler.postDelayed(runnable, 2000);
				} else {
					
					
					final AlertDialog adialog = new AlertDialog.Builder(TrackOrders.this).create();
					adialog.setTitle("Failed");
					adialog.setMessage("Sorry,Cannot be added");

					// Dismiss after 2 seconds
					final Handler handler  = new Handler();
					final Runnable runnable = new Runnable() {
						@Override
						public void run() {
							adialog.dismiss();
						}
					};

					adialog.show();
					handler.postDelayed(runnable, 2000);
				}
			}catch(NullPointerException e){
				MySales.orderAry.clear();
				MySales.ordersList.clear();
				FragmentChangeActivity.rssales=true;
				Intent in=new Intent(TrackOrders.this,FragmentChangeActivity.class);
				startActivity(in);
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Loads any saved tracking details for orderid and shows them in the form. The spinning wheel
	 * stays visible until the response is handled.
	 */
	class getTrack extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			return postData();
		}  
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result == null ? "{\"status\":\"false\"}" : result); // no answer: an empty form
				String status = json.getString("status");

				if (status.equalsIgnoreCase("true")) {
					Log.v("true", "true");	
					JSONObject rest = json.getJSONObject("result");
					id= rest.getString("id");
					Log.v("id", ""+id);
					String shipdat=rest.getString("shippingdate");
					// shippingdate comes back as epoch seconds; it is multiplied by 1000 for
					// getDate and kept unchanged in shdate for a later save.
					long timestamp = Long.parseLong(shipdat) * 1000L;
					Log.v("shipdate", ""+shipdat);
					shdate=shipdat;
					shipdate.setText(getDate(timestamp));

					String couriernam=rest.getString("couriername");
					Log.v("couriername", ""+couriernam);
					couriername.setText(couriernam);

					String service=rest.getString("courierservice");
					Log.v("service", ""+service);
					shipservice.setText(service);

					String trackid=rest.getString("trackingid");
					Log.v("trackingid", ""+trackid);
					trackingid.setText(trackid);

					String notes=rest.getString("notes");
					addnotes.setText(notes);
					Log.v("notes", ""+notes);				
				} else {
					// No saved record is found, so the id "0" goes with the next save.
					id=Integer.toString(0);
				}
				// The form is revealed on both the success and the failure path, and on an
				// exception as well, so the user can always fill it in.
				progress.setVisibility(View.INVISIBLE);
				main.setVisibility(View.VISIBLE);
			} catch (Exception e1) {
				e1.printStackTrace();
				progress.setVisibility(View.INVISIBLE);
				main.setVisibility(View.VISIBLE);
			}
		}
		/**
		 * Posts only the order id. It returns the response body on HTTP 200, or null on any other
		 * status or error.
		 */
		private String postData() {
			String result = null;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://shop-api.example/api/gettrackdetails");
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("orderid", orderid));
				Log.v("nameValuePairs", ""+ nameValuePairs);

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				int status= response.getStatusLine().getStatusCode();

				if(status==200){
					result=EntityUtils.toString(response.getEntity());
					Log.v("result", ""+result);

				}
			}catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}  
	}
}
