package com.presspadapp.a;

import com.presspadapp.mobileacademyforteachers.R;

/**
 * R.styleable under its obfuscated name.
 */
public final class p {
    public static final int[] CustomFontTxtView = R.styleable.CustomFontTxtView;
    public static final int[] SaundProgressBar = R.styleable.SaundProgressBar;
}
