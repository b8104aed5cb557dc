/*
 * Image button that always measures itself as a square whose side is the smaller of the width and
 * height offered by its parent. Each constructor only delegates to ImageButton, so the view
 * behaves like a normal ImageButton apart from its sizing.
 */
package com.obrovia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class SquareImageButton extends ImageButton
{
    public SquareImageButton(Context context)
    {
        super(context);
    }

    public SquareImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SquareImageButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /*
     * Sets the size of the button based on the minimum of width and height.
     * @see android.widget.ImageView#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY and the suggested minimum
        // for UNSPECIFIED.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // For example, 300 by 200 pixels offered gives a 200 by 200 button.
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
    }
}
