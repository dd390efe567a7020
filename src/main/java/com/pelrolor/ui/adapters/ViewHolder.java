/*
 * Holds an article row's image and text views for reuse.
 */
package com.pelrolor.ui.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView imageItem;
    TextView  title;
    TextView  articlePreview;
    TextView  categoryHour;
}
