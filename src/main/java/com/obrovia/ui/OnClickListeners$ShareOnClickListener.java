package com.obrovia.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrovia.api.SocialApi;

/**
 * OnClick listener.
 * Starts activity for share.
 */
public class OnClickListeners$ShareOnClickListener implements View.OnClickListener
{
	private final HolderCoverView holder;
	private final Activity act;
	
	/**
	 * Constructor.
	 * @param   act
	 *          the activity that starts the share chooser
	 * @param   holder  
	 *          a reference of the cover view holder
	 */
	public OnClickListeners$ShareOnClickListener(Activity act, HolderCoverView holder)
	{
		super();
		this.holder = holder;
		this.act = act;
	}

	/**
	 * onClick
	 * @param   view
	 *          the View instance that has been clicked
	 */
	@Override
	public void onClick(View view)
	{
		// The share intent is built with the application context, while the activity starts the
		// chooser. The chooser is titled "Share issue".
		act.startActivity(Intent.createChooser(SocialApi.getShareIntent(act.getApplicationContext(), holder.issue), "Share issue"));
	}
}
