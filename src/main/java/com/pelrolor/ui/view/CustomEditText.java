/*
 * Edit text that applies a font named by the FontTextStyle attribute. Both constructors call
 * applyFont, which resolves the name through the application's font provider.
 */
package com.pelrolor.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.global.AppLogger;

/**
 * A custom edit text for applying the custom font.
 */
public class CustomEditText extends AppCompatEditText {
    private static final String logTag = CustomEditText.class.getSimpleName();

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }

    /**
     * Index 0 of FontTextStyle holds the asset name. A null or empty name changes nothing, and an
     * unresolved name keeps the current typeface and logs a warning. The lookup is skipped in the
     * layout editor, and the attributes are recycled once read.
     */
    private void applyFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontTextStyle);
        if (typedArray != null && !isInEditMode()) {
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
