/*
 * Wraps a standard Toast whose message text is recolored white. Both factories build the toast,
 * find its message TextView by the platform id, recolor it and wrap it. show() displays the
 * wrapped toast.
 */
package com.obrovia.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {
	Toast toast;
	public static CustomToast makeText(Context context, int resId, int duration) {
		// The resource id is resolved to a string up front, so this factory then follows the same
		// steps as the String one.
		String message= context.getResources().getString(resId);
		Toast toast = Toast.makeText(context, message, duration);
		
		TextView v = ((TextView) toast.getView()
			.findViewById(android.R.id.message));
		v.setTextColor(Color.WHITE);
		CustomToast ct = new CustomToast(toast);
		return ct;
	}
	public static CustomToast makeText(Context context, String message, int duration) {
		
		Toast toast = Toast.makeText(context, message, duration);
		
		TextView v = ((TextView) toast.getView()
			.findViewById(android.R.id.message));
		v.setTextColor(Color.WHITE);
		CustomToast ct = new CustomToast(toast);
		return ct;
	}
	
	
	/**
	 * The toast is stored as given, and show() delegates to it.
	 */
	public CustomToast(Toast toast){
		this.toast = toast;
		
	}
		
	public  void show() {
		this.toast.show();
	}
}
