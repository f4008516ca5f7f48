/*
 * A TextView that, when created with XML attributes, reads a font file name from its first styled
 * attribute and applies the typeface loaded from that asset. Instances made in code pass null
 * attributes and keep the default typeface.
 */
package com.milanor.material;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressWarnings("WeakerAccess")
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        applyCustomFont(null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    private void applyCustomFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    MaterialResourceIds.Styleable.CustomTextView);
            // index 0 holds the font file name inside the assets' fonts folder
            String assetPath = a.getString(0);
            if (assetPath != null) {
                // The stored name is appended to "fonts/", so a value of Title.ttf loads
                // fonts/Title.ttf from the app's assets.
                Typeface customFont = Typeface.createFromAsset(getContext()
                        .getAssets(), "fonts/" + assetPath);
                setTypeface(customFont);
            }
            // Recycling returns the TypedArray to a shared pool, so it must not be read after this
            // call.
            a.recycle();
        }
    }
}
