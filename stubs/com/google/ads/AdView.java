// Stand-in for the closed legacy AdMob jar. The ad service is not rebuilt: the banner is a plain grey
// box of the banner's size that never gets an advert.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
	private final AdSize size;
	private final String adUnitId;

	public AdView(Activity activity, AdSize size, String adUnitId)
	{
		super(activity);
		this.size = size;
		this.adUnitId = adUnitId;
		setBackgroundColor(Color.GRAY);
	}

	public void loadAd(AdRequest request)
	{
		Log.v("AdView", "no advert for " + adUnitId);
	}

	/** The stand-in holds no advert page to release. */
	public void destroy()
	{
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
	}
}
