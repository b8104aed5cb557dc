/*
 * A progress bar that reserves extra height on top for an indicator drawable. It draws that
 * indicator at the current progress edge with a label, which is the rounded percent by default or
 * whatever a Formatter returns. onMeasure adds the indicator height. onDraw moves the progress
 * layers below the indicator, resizes the progress and pattern layers to the current fraction,
 * lets ProgressBar draw, then translates the canvas to the progress edge to draw the indicator and
 * text. The label's look comes from one TextPaint, set from XML attributes or the setters.
 * setProgress invalidates, so every change redraws.
 */
package com.obrovia.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.presspadapp.mobileacademyforteachers.R;

// progress bar that draws an indicator with the progress text above the bar
public class NewProgressBar extends ProgressBar {

	/**
	 * Lets callers replace the default percent label with their own text for a given progress
	 * value.
	 */
	public interface Formatter {
		public String getText(int progress);
	}

	/**
	 * Drawn above the bar. setProgressIndicator gives it bounds at its intrinsic size, and the
	 * width and height helpers read those bounds.
	 */
	private Drawable m_indicator;
	/**
	 * Horizontal shift in pixels subtracted from the indicator position. When the styled
	 * attributes are read, it is reset to the offset attribute, or 0 if that attribute is absent.
	 */
	private int m_offset = 5;
	private TextPaint m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private Formatter m_formatter;

	public NewProgressBar(Context context) {
		this(context, null);
	}

	public NewProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		m_textPaint.density = getResources().getDisplayMetrics().density;

		// textColor initial
		m_textPaint.setColor(Color.WHITE);

		// textAlign initial
		m_textPaint.setTextAlign(Paint.Align.CENTER);

		// textSize initial
		m_textPaint.setTextSize(10);

		// textBold initial
		m_textPaint.setFakeBoldText(true);

		// get styled attributes
		TypedArray a = context.obtainStyledAttributes(attrs,
			R.styleable.SaundProgressBar, defStyle, 0);
		// The defaults above still apply when no attributes are available. Otherwise each read
		// below falls back to the same size 10, white and center-bold defaults.
		if (a != null) {

			// textSize
			m_textPaint.setTextSize(a.getDimension(R.styleable.SaundProgressBar_textSize, 10));

			// textColor
			m_textPaint.setColor(a.getColor(R.styleable.SaundProgressBar_textColor, Color.WHITE));

			// textAlign
			int align = a.getInt(R.styleable.SaundProgressBar_textAlign, 1);
			// Align codes 0, 1 and 2 map to left, center and right. Any other value keeps the
			// center alignment set earlier.
			if (align == 0) m_textPaint.setTextAlign(Paint.Align.LEFT);
			else if (align == 1) m_textPaint.setTextAlign(Paint.Align.CENTER);
			else if (align == 2) m_textPaint.setTextAlign(Paint.Align.RIGHT);

			// textStyle
			int style = a.getInt(R.styleable.SaundProgressBar_textStyle, 1);
			// Style codes 0, 1 and 2 give normal, bold and a -0.25 skew slant. Other values keep
			// the bold default.
			if (style == 0) {
				m_textPaint.setTextSkewX(0f);
				m_textPaint.setFakeBoldText(false);
			} else if (style == 1) {
				m_textPaint.setTextSkewX(0f);
				m_textPaint.setFakeBoldText(true);
			} else if (style == 2) {
				m_textPaint.setTextSkewX(-0.25f);
				m_textPaint.setFakeBoldText(false);
			}

			// drawable
			setProgressIndicator(a.getDrawable(R.styleable.SaundProgressBar_progressIndicator));

			// offsetX
			m_offset = (int) a.getDimension(R.styleable.SaundProgressBar_offset, 0);

			// finish
			a.recycle();
		}
	}

	// fetching height needed to label the indicator
	private int getIndicatorHeight() {
		// copyBounds returns a fresh Rect, so reading the size never changes the indicator's
		// bounds. A null indicator counts as 0.
		return m_indicator == null ? 0 : m_indicator.copyBounds().height();
	}

	// fetching width needed to label the indicator
	private int getIndicatorWidth() {
		return m_indicator == null ? 0 : m_indicator.copyBounds().width();
	}

	// fraction of the progress relative to max
	private float getScale(int progress) {
		// Guards against a max of 0. Example: progress 30 with max 120 gives 0.25.
		return getMax() > 0 ? (float) progress / (float) getMax() : 0;
	}

	// see if we can fetch the progressbar and use that information
	private void updateProgressBar() {
		Drawable d = this.getProgressDrawable();

		// Only a LayerDrawable is adjusted. Its layers with ids progress and pattern get their
		// right edge set from the bar width times the current scale.
		if (d != null && d instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) d;

			float scale = getScale(this.getProgress());
			Drawable progressDrawable = layerDrawable
			.findDrawableByLayerId(R.id.progress);
			int progressBarWidth = layerDrawable.getBounds().right
			- layerDrawable.getBounds().left;

			if (progressDrawable != null) {
				Rect bounds = progressDrawable.getBounds();
				// Example: a 200 px wide bar at scale 0.25 gives right = left + (int)(50 + 0.5) =
				// left + 50.
				bounds.right = bounds.left
				+ (int) (progressBarWidth * scale + 0.5f);
				progressDrawable.setBounds(bounds);
			}

			Drawable patternDrawable = layerDrawable
			.findDrawableByLayerId(R.id.pattern);
			if (patternDrawable != null) {
				if (progressDrawable != null) {
					Rect progressBounds = progressDrawable.copyBounds();
					int l = progressBounds.left;
					int r = progressBounds.right;
					// The pattern sits one pixel inside the progress layer on each side. The left
					// edge moves only if that does not pass the right edge, and the right edge
					// moves only while it is above 0.
					progressBounds.left = l + 1 > r ? l : l + 1;
					progressBounds.right = r > 0 ? r - 1 : r;
					patternDrawable.setBounds(progressBounds);
				} else {
					// With no progress layer, the pattern is sized directly from the scale, using
					// the same rounding.
					Rect bounds = patternDrawable.getBounds();
					bounds.right = (int) (scale * progressBarWidth + 0.5f)
					+ bounds.left;
					patternDrawable.setBounds(bounds);
				}
			}
		}
	}

	// draw progressbar + indicator
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		Drawable progressDrawable = getProgressDrawable();

		if (m_indicator != null) {
			if (progressDrawable != null
				&& progressDrawable instanceof LayerDrawable) {
				LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
				// Each layer's top moves down to the indicator height, leaving the strip above it
				// free for the indicator.
				for (int i = 0; i < layerDrawable.getNumberOfLayers(); ++i) {
					Drawable layer = layerDrawable.getDrawable(i);
					layer.getBounds().top = getIndicatorHeight();
					layer.getBounds().bottom = layer.getBounds().height()
					+ getIndicatorHeight();
				}
			} else if (progressDrawable != null) {
				// The intrinsic height matches the bounds height that setProgressIndicator gave
				// the indicator.
				progressDrawable.getBounds().top = m_indicator
				.getIntrinsicHeight();
				progressDrawable.getBounds().bottom = progressDrawable
				.getBounds().height() + getIndicatorHeight();
			}
		}

		// Layer widths are refreshed before super.onDraw, so the bar drawn matches the current
		// progress.
		updateProgressBar();

		super.onDraw(canvas);

		if (m_indicator != null) {

			// save/restore keeps the translation below from affecting anything drawn after this
			// view.
			canvas.save();

			// Sets the progress indicator position
			int progress = 0;
			if (progressDrawable != null
				&& progressDrawable instanceof LayerDrawable) {
				LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
				Drawable p = layerDrawable.findDrawableByLayerId(R.id.progress);
				// The indicator is placed at the right edge of the progress layer, as sized by
				// updateProgressBar.
				progress = p.getBounds().right;
			} else if (progressDrawable != null) {
				progress = progressDrawable.getBounds().right;
			}

			// Centers the indicator on the progress edge. Example: edge 50, indicator width 20,
			// offset 5 and left padding 8 give a shift of 50 - 10 - 5 + 8 = 53.
			canvas.translate(progress - getIndicatorWidth() / 2 - m_offset
				+ getPaddingLeft(), 0);

			// draw progress indicator
			m_indicator.draw(canvas);

			// draw text
			String text = m_formatter != null ? m_formatter
			.getText(getProgress()) : Math
			.round(getScale(getProgress()) * 100) + "%";
			// Coordinates are relative to the translated canvas, so the text sits at the
			// indicator's horizontal middle with its baseline just below the vertical middle.
			canvas.drawText(text, getIndicatorWidth() / 2,
				1 + getIndicatorHeight() / 2, m_textPaint);

			canvas.restore();
		}
	}

	// reserve room for the indicator above the bar
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
		int heightMeasureSpec) {
		// The indicator height is added only after the bar has measured itself. Example: a 12 px
		// bar with a 30 px indicator measures 42 px high.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (m_indicator != null) setMeasuredDimension(getMeasuredWidth(),
			getMeasuredHeight() + getIndicatorHeight());
	}

	public void setOffset(int offset) {
		m_offset = offset;
	}

	public void setPaint(TextPaint paint) {
		// Replaces the whole paint, so size, color, alignment and style set earlier are dropped in
		// favor of the new paint's settings.
		m_textPaint = paint;
	}

	// redraw whenever the progress changes
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// invalidate forces onDraw, so the indicator and label follow the new value.
		invalidate();
	}

	public void setProgressIndicator(Drawable d) {
		m_indicator = d;
		// Bounds are fixed at the intrinsic size. Measuring, layer placement and text position all
		// read these bounds.
		if (d != null) d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	}

	public void setTextAlign(Paint.Align align) {
		m_textPaint.setTextAlign(align);
	}

	public void setTextBold(boolean bold) {
		m_textPaint.setFakeBoldText(bold);
	}

	public void setTextColor(int color) {
		m_textPaint.setColor(color);
	}

	public void setTextFormatter(Formatter formatter) {
		m_formatter = formatter;
	}

	public void setTextSize(float textSize) {
		m_textPaint.setTextSize(textSize);
	}

}
