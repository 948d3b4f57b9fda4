package com.emc.mobileapps.elabnavigator.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the app's font family, keeping the style (bold/italic) set in the layout.
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the family changes. The style the layout set stays, and NORMAL is used when there
        // is no typeface.
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        setTypeface(Typeface.create(Constant.FONT_FAMILY, style));
    }
}
