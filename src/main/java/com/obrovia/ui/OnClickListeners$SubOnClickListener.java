/*
 * Shows a subscription dialog with one buy row per available subscription. The dialog fills the
 * screen with a translucent theme. Tapping the outer layout dismisses it, and the inner layout
 * absorbs taps. When online and Variables.subscriptions is set, each subscription gets an inflated
 * row with a period label and a buy button wired to BuyOnClickListener; otherwise the dialog text
 * asks the user to enable the internet. A NullPointerException while building the dialog is logged
 * and the dialog is not shown.
 */
package com.obrovia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrovia.api.Subscription;
import com.obrovia.api.Variables;
import com.presspadapp.mobileacademyforteachers.R;

/**
 * OnClick listener.
 * Shows a subscription dialog.
 */
public class  OnClickListeners$SubOnClickListener implements View.OnClickListener {
	
	private final Activity context;

    /**
     * Constructor.
     * @param   context
     *          a reference of the activity
     */
	public OnClickListeners$SubOnClickListener(Activity context) {
		this.context=context;
	}

    /**
     * OnClick action to show the subscription dialog.
     * onClick
     * @param   clickedView
     *          the View instance that has been clicked
     */
	@Override
	public void onClick(View clickedView) {
		
		try
		{
		final Dialog d_Sub = new Dialog(this.context,android.R.style.Theme_Translucent_NoTitleBar); 
    	WindowManager.LayoutParams wmlp = d_Sub.getWindow().getAttributes();
    	wmlp.windowAnimations = R.style.dialogAnimation;
    	d_Sub.setContentView(R.layout.dialog_subscription);
    	RelativeLayout mainLayout = (RelativeLayout)d_Sub.findViewById(R.id.subDialog);
    	LinearLayout subLayout = (LinearLayout)d_Sub.findViewById(R.id.dialogSubMain);
    	// A tap anywhere outside the inner content closes the dialog.
    	mainLayout.setOnClickListener(new View.OnClickListener()
    	{
			public void onClick(View v) 
			{
				d_Sub.dismiss();
			}
		});
       
        // A listener makes the inner layout clickable, so taps inside the content are consumed
        // there and do not reach the dismissing outer layout.
        subLayout.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				// Intentionally empty
			}
		});
        
        LinearLayout ll = (LinearLayout)d_Sub.findViewById(R.id.dialogContentLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Converts 10dp to pixels for the current density, e.g. 20px at density 2.0.
        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());
        // A fixed row height of 35dp gives 70px at density 2.0. The same params object is reused
        // for every row.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35.0f, context.getResources().getDisplayMetrics());
        
    	if (Variables.ONLINE && Variables.subscriptions != null)
    	{
    		for (Subscription sub : Variables.subscriptions)
        	{
	            LayoutInflater layoutInflater = context.getLayoutInflater();
	            // Inflated with no parent, so the layout params are supplied later through
	            // addView.
	            final View view = layoutInflater.inflate(R.layout.dialog_sub_buttons, null);
	
	            Button btnBuySubscription = (Button)view.findViewById(R.id.btnBuySubscription);
	            
	            TextView subTextView = (TextView) view.findViewById(R.id.subTextView);
	            // Periods 1 to 6 map to labels from one week to one year; any other value leaves
	            // the layout's default text.
	            switch (sub.period)
	            {
	            	case 1:
	            		subTextView.setText(R.string.one_week);
	            		break;
	            	case 2:
	            		subTextView.setText(R.string.one_month);
	            		break;
	            	case 3:
	            		subTextView.setText(R.string.two_months);
	            		break;
	            	case 4:
	            		subTextView.setText(R.string.three_months);
	            		break;
	            	case 5:
	            		subTextView.setText(R.string.six_months);
	            		break;
	            	case 6:
	            		subTextView.setText(R.string.one_year);
	            		break;
				}
	            
		        btnBuySubscription.setText(R.string.btn_Buy);
	            // Without a usable price (null or the literal text "null") the button keeps the
	            // plain Buy label; otherwise the price is appended after a space.
	            if(sub.price != null && !sub.price.equals("null"))
	            	btnBuySubscription.setText(context.getResources().getString(R.string.btn_Buy) + " " + sub.price);
	            
	            btnBuySubscription.setOnClickListener(new OnClickListeners$BuyOnClickListener(this.context,sub));
	        	ll.addView(view, params);
	        }
    	}
    	else
    	{
    		TextView dialogSubTextView = (TextView) d_Sub.findViewById(R.id.dialogText);
    		dialogSubTextView.setText(R.string.enable_internet);
    	}
    	// The dialog is shown only after all rows have been added.
    	d_Sub.show();
		}
		catch(NullPointerException np)
		{Log.e("SubOnClick","NullPointerException.");}
    }
}
