/*
 * Shows a banner ad in a given container while the app is locked and removes it once unlocked,
 * driven by billing lock callbacks. loadAd builds the AdView only when none is loaded, so repeated
 * lock callbacks do not add a second view, and unloadAd clears that flag so a later lock builds a
 * fresh one.
 */
package com.zenmerex.fastcam;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenmerex.fastcam.billing.BillingCallback;

public class AdBanner extends BillingCallback{

	private LinearLayout container;
	private AdView adView;
	private AdSize adSize;
	private String adUnitId;
	private Context context;
	private boolean loaded = false;
	
	AdBanner(Context context, LinearLayout container, AdSize size, String unitId){
		this.context = context;
		this.container = container;
		adSize = size;
		adUnitId = unitId;
	}
	
	public void loadAd(){
		if(!loaded){
			// The cast requires the stored context to be an Activity; any other Context throws
			// ClassCastException here.
			adView = new AdView((Activity)context);
			adView.setAdSize(adSize);
			adView.setAdUnitId(adUnitId);
			container.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			loaded = true;
		}
	}
	
	public void unloadAd(){
		loaded = false;
		if (adView != null) adView.destroy();
		try{
			container.removeAllViews();
		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void onUnlocked() {
		unloadAd();
	}

	@Override
	public void onLocked() {
		loadAd();
	}
	
}
