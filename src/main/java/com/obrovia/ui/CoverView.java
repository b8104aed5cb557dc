/*
 * An image view that, once it has a drawable, sizes itself by height alone and derives its width
 * from the drawable's aspect ratio. With no drawable it measures like a plain ImageView.
 */
package com.obrovia.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CoverView extends ImageView {

	public CoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		Drawable d = getDrawable();

		if (d != null) {
			// Example: a 300-by-400 drawable with a 200 px height spec gives a width of
			// 200*300/400 = 150. The width spec is not used here.
			int height = View.MeasureSpec.getSize(heightMeasureSpec);
			// keep the drawable's aspect ratio for the given height
			int width = (int) ((double) height * d.getIntrinsicWidth()
				/ d.getIntrinsicHeight());
			setMeasuredDimension(width, height);
		} else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
