/*
 * A text view with the same font loading as CustomButton1. Each XML constructor reads the
 * customFont attribute of the CustomFontTxtView styleable and passes the asset name to the public
 * setCustomFont. That method can also be called later to switch fonts.
 */
package com.obrovia.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.presspadapp.mobileacademyforteachers.R;

public class CustomTextView extends TextView {
	public CustomTextView(Context context) {
		// A view constructed in code keeps the default typeface until setCustomFont is called.
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	private void setCustomFont(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
			R.styleable.CustomFontTxtView);
		String customFont = a.getString(R.styleable.CustomFontTxtView_customFont);
		setCustomFont(context, customFont);
		a.recycle();
	}

	/**
	 * Any exception from Typeface.createFromAsset is caught, so a bad or absent asset name gives
	 * false and leaves the typeface unchanged.
	 */
	public boolean setCustomFont(Context context, String asset) {
		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(context.getAssets(), asset);
		} catch (Exception e) {
			return false;
		}

		setTypeface(tf);
		return true;
	}

}
