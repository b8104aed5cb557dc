/*
 * Draws the source through a clamped shader into a same-sized rounded rectangle on a new ARGB
 * bitmap, so pixels outside the corners stay transparent.
 */
package com.obrovia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of a cover.
 */
public class RoundedTransform implements Transformation {

	private final float radius;

	public RoundedTransform(Context context) {
		// 6 dp converted to pixels, so a density of 2.0 gives a 12 px radius.
		radius = 6 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
		// Picasso requires a transformation that returns a new bitmap to recycle the source, which
		// is unusable afterwards.
		source.recycle();
		return output;
	}

	@Override
	public String key() {
		// Putting the radius in the key keeps Picasso's cache from mixing results made at
		// different densities.
		return "rounded(" + radius + ")";
	}
}
