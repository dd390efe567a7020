/*
 * Sets the typeface named by the view's FontTextStyle attribute. Both constructors pass the XML
 * attributes to applyFont after super. applyFont reads the font asset name and asks the
 * application's font holder for the matching typeface, keeping the default font and logging a
 * warning when none is found.
 */
package com.pelrolor.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.global.AppLogger;

/**
 * The text view class for applying the custom font.
 */
public class CustomTextView extends AppCompatTextView {
    private static final String logTag = CustomTextView.class.getSimpleName();

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);

    }

    private void applyFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontTextStyle);
        // In the layout editor the font is not applied, so previews keep the default typeface.
        if (typedArray != null && !isInEditMode()) {
            // Index 0 is the first attribute declared in the FontTextStyle styleable; a missing or
            // empty value leaves the default font untouched.
            String fontAssetName = typedArray.getString(0);
            if (!TextUtils.isEmpty(fontAssetName)) {
                Typeface typeface = MorandiniApplication.getInstance().getFont().getTypeface(fontAssetName);
                if (typeface != null) {
                    setTypeface(typeface);
                } else {
                    AppLogger.warn(logTag, String.format("Could not find font from asset %s", fontAssetName));
                }
            }
            typedArray.recycle();
        }
    }
}
