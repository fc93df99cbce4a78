/*
 * Hosts the resolution settings fragment for one camera, whose number and resolution list arrive
 * in the launching intent, and ties it to billing. onCreate builds the fragment, then either
 * removes its billing preference at once if the app is already unlocked or creates a purchase
 * helper that is handed to the billing manager. The fragment calls back through the listener
 * methods to open the about and license dialogs or the upgrade dialog, and purchase results come
 * back through onActivityResult to the billing manager.
 */
package com.zenmerex.fastcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zenmerex.fastcam.billing.BillingManager;

public class PrefsFragmentActivity extends Activity implements PrefsFragmentListener {
	
	ResolutionPrefsFragment prefsFragment;
	BillingManager billing;
	
	SharedPreferences prefs;
	FragmentBillingHelper purchaseChecker = null;
	
	String[] resolutions;
	int cameraNumber = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		resolutions = intent.getStringArrayExtra("resolutions");
		cameraNumber = intent.getIntExtra("cameraNumber", -1);
		
		// finish only schedules closing and then returns, so the else branch is what keeps the
		// rest of setup from running without a camera.
		if (cameraNumber == -1) finish();
		else{
		
			// With readAgain false the XML defaults are applied only the first time, so later
			// launches do not overwrite the user's choices.
			PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			
			prefsFragment = new ResolutionPrefsFragment();
			
			Bundle args = new Bundle();
			args.putInt("cameraNumber", cameraNumber);
			args.putStringArray("resolutions", resolutions);
			prefsFragment.setArguments(args);
			
			getFragmentManager().beginTransaction().replace(android.R.id.content, prefsFragment).commit();
			
			if (BillingManager.isUnlocked()) {
				prefsFragment.removeBillingPreference();
			}else purchaseChecker = new FragmentBillingHelper(PrefsFragmentActivity.this);
		
	        // purchaseChecker is still null when the app was already unlocked, so in that case the
	        // billing manager gets no helper.
	        billing = new BillingManager(this, prefs, purchaseChecker);
	        // If the billing helper is not ready and the app is still locked, the state is checked
	        // right away, and an unlock found that way removes the billing preference too; any
	        // exception goes to analytics instead of ending setup.
	        if(!billing.isHelperReady() && !BillingManager.isUnlocked())
		        try{
		        	billing.checkBillingState();
		        	if(purchaseChecker!=null && BillingManager.isUnlocked()){
		        		prefsFragment.removeBillingPreference();
		        	}
		        }catch(Exception e){
		        	Analytics.sendException(this, e, true);
		        }
		}
	}
	
	private void showAboutDialog(){

		PackageInfo pinfo = null;
	    try {
	      pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {
	      e.printStackTrace();
	    }
	    
	    String versionNumber = "";
	    // The version stays empty when the package lookup failed.
	    if (pinfo != null) versionNumber = pinfo.versionName;
	    
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	
		String full = "";
		// The FULL VERSION tag depends on the "open" preference, false when absent, not on
		// BillingManager.isUnlocked.
		if(prefs.getBoolean("open", false)) full = " FULL VERSION";
		dialog.setTitle(getString(R.string.app_name)+full+" "+versionNumber);
		dialog.setIcon(R.drawable.ic_launcher);
		dialog.setMessage(getString(R.string.pref_about_dialog));
		dialog.setPositiveButton(getString(R.string.return_button), new FragmentDialogNoopListener(this));
		dialog.show();		
	}
	
	private void showLicenseDialog(){

		Dialog dialog = new Dialog(this);
	    dialog.setContentView(R.layout.diolog_lisences);
	    dialog.setTitle("Licenses");
	    ((TextView)dialog.findViewById(R.id.billing_noads)).setText(getString(R.string.jpeg)+getString(R.string.lisences_responsibillity)+getString(R.string.lisences_header)+getString(R.string.apache)+getString(R.string.bsd));
	    ((Button)dialog.findViewById(R.id.lisences_return)).setOnClickListener(new FragmentDialogDismissListener(this, dialog));
	    dialog.show();		
	}
	
	
	@Override
	protected void onStop()
	{
	   EasyTracker.getInstance(this).activityStop(this);
	   super.onStop();
	}
	
	@Override
	protected void onStart()
	{
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}
	 
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
      Intent data) 
	{
		 if (!billing.handleActivityResult(requestCode, resultCode, data)) { //someone else is handling the result
	          super.onActivityResult(requestCode, resultCode, data);
	     }	      
	}

	@Override
	public void onAboutRequested() {
		showAboutDialog();
	}

	@Override
	public void onLicensesRequested() {
		showLicenseDialog();		
	}

	/**
	 * Does nothing while the fragment has not been created, as when onCreate finished early.
	 */
	public void refreshAds() {
		if(prefsFragment!=null){
			prefsFragment.removeBillingPreference();
		}
	}

	@Override
	public void onStateChanged(boolean restricted) {
		// The fragment reports whether a setting is restricted, and the billing manager chooses
		// the upgrade dialog from that.
		billing.showUpgradeDialog(restricted);
	}
	
}
