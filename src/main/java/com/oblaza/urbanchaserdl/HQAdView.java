package com.oblaza.urbanchaserdl;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class HQAdView {
	public static AdView	mAdView = null;
	
	public HQAdView() {
		//Advertisement
		mAdView = new AdView(UrbanChaser.mThis, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
	    mAdView.loadAd(new AdRequest());
	    FrameLayout.LayoutParams Layoutparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	    UrbanChaser.mThis.addContentView(mAdView, Layoutparam);
	    EnableAdv(false);
	}
	
	public void Destroy() {
		CloseAdv();
		if (mAdView != null) {
			((ViewGroup) mAdView.getParent()).removeView(mAdView);
			mAdView.destroy();
		}
		mAdView = null;
	}
	
	public void DisplayAdv() {
		EnableAdv(true);
	}
	
	public void CloseAdv() {
		EnableAdv(false);
	}
	
	public void RefreshAdv() {
	}
	
	public void EnableAdv(boolean bEnable) {
		if(mAdView != null) {
			if (bEnable) {
				mAdView.setVisibility(View.VISIBLE);
			} else {
				mAdView.setVisibility(View.GONE);
			}
		}
	}
}
