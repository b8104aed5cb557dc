/*
 * A text view with no behavior of its own. The shorter constructors pass null attributes and style
 * 0 to the full one, which hands everything to TextView.
 */
package com.obrovia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NewProgressIndicator extends TextView {

	public NewProgressIndicator(Context context) {
		this(context, null);
	}

	public NewProgressIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewProgressIndicator(Context context, AttributeSet attrs,
		int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
}
