/*
 * Caches the child views of one comment row so bindView need not look them up again.
 */
package com.pelrolor.ui.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class CommentItemViewHolder {
	ImageView mobileIV;
	TextView authorAndDateTV;
	TextView reactBt;
	TextView alertModeratorBt;
	TextView authorReactionTV;
	TextView descriptionTV;
}
