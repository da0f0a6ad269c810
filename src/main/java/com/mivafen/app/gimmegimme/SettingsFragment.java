/*
 * Builds the settings screen inside FragmentChangeActivity, whose static buttons, title and
 * language preferences it uses directly. onActivityCreated hides the host's toolbar buttons, marks
 * Settings as the current fragment, binds and wires the rows, and then calls loadLanguage to label
 * them. onClick turns each row into an Intent or, for sign-out, into a confirmation dialog. A
 * confirmed sign-out unregisters via FantacyApplication, wipes the FantacyPref preferences and
 * GetSet, and empties several other fragments' static lists. It then restarts
 * FragmentChangeActivity from scratch.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.utils.ConstantValues;
import com.mivafen.app.utils.GetSet;

public class SettingsFragment extends Fragment implements View.OnClickListener{

	SharedPreferences pref;
	/**
	 * Created once in onActivityCreated and kept for the sign-out handler, which clears and
	 * commits through it.
	 */
	SharedPreferences.Editor editor;
	RelativeLayout inviteFriends,findFriends,sellerSignup,getStore,editProfile,notifications;
	RelativeLayout terms,privacy,signout;
	
	TextView connect,invitefriends,findfriends,sellon,sellersignup,getstoreapp;
	TextView setting,editprof,notification,more,termsText,privacyText,signoutText;
	private FantacyApplication aController;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Passing container with attachToRoot false gives the layout its parent's parameters
        // without adding it; the fragment manager attaches it.
        View v =  inflater.inflate(R.layout.settings_layout, container, false);        
        return v;
    }
	
    @SuppressLint("UseSparseArrays") @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
        super.onActivityCreated(savedInstanceState);
        pref=getActivity().getSharedPreferences("FantacyPref", Context.MODE_PRIVATE);
		editor=pref.edit();
        
		// These static buttons belong to the host activity; hiding them here leaves them hidden
		// until another screen shows them again.
		FragmentChangeActivity.filter_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.setting_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.location_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.search_btn.setVisibility(View.INVISIBLE);
		
        FragmentChangeActivity.currentFragment="Settings";
        FragmentChangeActivity activity=(FragmentChangeActivity)getActivity();
		activity.initTabFragment(getActivity(), "setting");
        
        inviteFriends=(RelativeLayout)getView().findViewById(R.id.invite_lay);
        findFriends=(RelativeLayout)getView().findViewById(R.id.find_lay);
        sellerSignup=(RelativeLayout)getView().findViewById(R.id.signup_lay);
        getStore=(RelativeLayout)getView().findViewById(R.id.store_lay);
        editProfile=(RelativeLayout)getView().findViewById(R.id.edit_lay);
        notifications=(RelativeLayout)getView().findViewById(R.id.notification_lay);
        terms=(RelativeLayout) getView().findViewById(R.id.terms_lay);
        privacy=(RelativeLayout) getView().findViewById(R.id.privacy_lay);
        signout=(RelativeLayout) getView().findViewById(R.id.signout_lay);
        
        connect=(TextView) getView().findViewById(R.id.connect);
        invitefriends=(TextView) getView().findViewById(R.id.invite_friends);
        findfriends=(TextView) getView().findViewById(R.id.find_friends);
        sellon=(TextView) getView().findViewById(R.id.sell_on);
        sellersignup=(TextView) getView().findViewById(R.id.seller_signup);
        getstoreapp=(TextView) getView().findViewById(R.id.get_store);
        setting=(TextView) getView().findViewById(R.id.setting_txt);
        editprof=(TextView) getView().findViewById(R.id.edit_profile);
        notification=(TextView) getView().findViewById(R.id.notification);
        more=(TextView) getView().findViewById(R.id.more_txt);
        termsText=(TextView) getView().findViewById(R.id.terms_txt);
        privacyText=(TextView) getView().findViewById(R.id.privacy_txt);
        signoutText=(TextView) getView().findViewById(R.id.signout);
        
        inviteFriends.setOnClickListener(this);
        findFriends.setOnClickListener(this);
        sellerSignup.setOnClickListener(this);
        getStore.setOnClickListener(this);
        editProfile.setOnClickListener(this);
        notifications.setOnClickListener(this);
        terms.setOnClickListener(this);
        privacy.setOnClickListener(this);
        signout.setOnClickListener(this);
        
        // Must follow the findViewById calls above, because loadLanguage writes into the TextViews
        // bound here.
        loadLanguage();
    }
    
    /**
     * Reads every label from FragmentChangeActivity.prefer; a missing key gives an empty label.
     * The seller row reads merchantInfo for sellers and sellersignup otherwise.
     */
    public void loadLanguage(){
    	
    	FragmentChangeActivity.mTitle.setText(FragmentChangeActivity.prefer.getString("settings",""));
    	connect.setText(FragmentChangeActivity.prefer.getString("connect",""));
    	invitefriends.setText(FragmentChangeActivity.prefer.getString("invitefriends",""));
    	findfriends.setText(FragmentChangeActivity.prefer.getString("findfriends",""));
    	sellon.setText(FragmentChangeActivity.prefer.getString("sellon",""));
    	if(GetSet.isSeller())
    		sellersignup.setText(FragmentChangeActivity.prefer.getString("merchantInfo",""));
    	else
    		sellersignup.setText(FragmentChangeActivity.prefer.getString("sellersignup",""));
    	getstoreapp.setText(FragmentChangeActivity.prefer.getString("getstoreapp",""));
    	setting.setText(FragmentChangeActivity.prefer.getString("SETTINGS",""));
    	editprof.setText(FragmentChangeActivity.prefer.getString("editprofile",""));
    	notification.setText(FragmentChangeActivity.prefer.getString("emailsettings",""));
    	more.setText(FragmentChangeActivity.prefer.getString("MORE",""));
    	termsText.setText(FragmentChangeActivity.prefer.getString("tos",""));
    	privacyText.setText(FragmentChangeActivity.prefer.getString("privacy",""));
    	signoutText.setText(FragmentChangeActivity.prefer.getString("signout",""));
    	
    }
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		case R.id.invite_lay:
			
			Intent i=new Intent(getActivity(),InviteFriends.class);
			startActivity(i);
			break;
			
		case R.id.find_lay:
			
			Intent f=new Intent(getActivity(),FindFriends.class);
			startActivity(f);
			break;
			
		case R.id.signup_lay:
			
			Intent s=new Intent(getActivity(),SellerSignUp.class);
			startActivity(s);
			
			break;
			
		case R.id.store_lay:
			
			// ACTION_VIEW with a market scheme URI hands the app page off to whatever store app
			// handles that scheme.
			Uri marketUri = Uri.parse("market://details?id=com.hitasoft.app.fantacy");      
			Intent j = new Intent(Intent.ACTION_VIEW,marketUri);      
			startActivity(j); 
			
			break;
			
		case R.id.edit_lay:
			
			Intent e=new Intent(getActivity(),EditProfile.class);
			startActivity(e);
			
			break;
			
		case R.id.notification_lay:
			
			Intent n=new Intent(getActivity(),EmailSettings.class);
			startActivity(n);
			
			break;
			
		case R.id.terms_lay:
			
			Intent t=new Intent(getActivity(),WebViewActivity.class);
			// The page URL comes from the host's static field, while the title reuses the same tos
			// label shown on the row.
			t.putExtra("url", FragmentChangeActivity.terms);		
			t.putExtra("title", FragmentChangeActivity.prefer.getString("tos",""));
			startActivity(t);
			break;
			
		case R.id.privacy_lay:
			
			Intent p=new Intent(getActivity(),WebViewActivity.class);
			p.putExtra("url", FragmentChangeActivity.privacy);		
			p.putExtra("title", FragmentChangeActivity.prefer.getString("privacy",""));
			startActivity(p);
			break;
			
		case R.id.signout_lay:
			
			// The same listener serves both dialog buttons; only BUTTON_POSITIVE does anything, so
			// No just closes the dialog.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						
						// The stored registerId is copied out before editor.clear() below, which
						// would otherwise erase it before unregister reads it.
						ConstantValues.Register_Id=pref.getString("registerId","");
						Log.v("Register_Id", "Register_Id"+ConstantValues.Register_Id);
						
						aController=new FantacyApplication();
						aController.unregister(getActivity());
						GetSet.reset();
						editor.clear();
						editor.commit();
						// These lists are static, so they would outlive the session and show the
						// previous user's data after a new sign-in unless emptied here.
						HomeFragment.HomePageItems.clear();
						ShopFragment.HomePageItems.clear();
						ShopFragment.onSaleItems.clear();
						SearchFragment.HomePageItems.clear();
						MostPopular.HomePageItems.clear();
						ProfileFragmentClass.userDatas.clear();
						MyStoreFragment.userDatas.clear();
						LiveFeeds.Messagepageitems.clear();
						MessagesFragment.Messagepageitems.clear();
						FragmentChangeActivity.menumap=false;
						FragmentChangeActivity.filter_icon=false;
						// finish() only schedules the close, so getActivity() still returns the
						// activity for the Intent below; the new FragmentChangeActivity starts
						// with the cleared state.
						getActivity().finish();
						Intent i=new Intent(getActivity(),FragmentChangeActivity.class);
						startActivity(i);
						break;
					default:
						break;
					}
				}
			};
			// Dialog text comes from string resources rather than from the language preferences
			// the rest of this screen uses.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setMessage(getResources().getString(R.string.reallySignOut)).setPositiveButton(getResources().getString(R.string.yes),
					dialogClickListener)
					.setNegativeButton(getResources().getString(R.string.no),
							dialogClickListener).show();		
			
			break;
			
		default:
			break;
		}
	}
}
