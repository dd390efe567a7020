/*
 * Binds comment rows from a cursor to comment_list_item views. newView inflates a row and stores a
 * CommentItemViewHolder in its tag. bindView reads fixed column indexes (1 comment id, 2 author, 3
 * date, 4 description, 5 author reaction, 6 platform, 7 item id) and formats them through HTML
 * string resources. It also wires the react and alert buttons to the listener given to the
 * constructor.
 */
package com.pelrolor.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import androidx.cursoradapter.widget.CursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolor.R;
import com.cyvivik.feedget.rssplayer.util.StringUtils;

import java.util.Date;

public class CommentListCursorAdapter extends CursorAdapter {
	/**
	 * Value of the platform column for which the mobile icon is shown.
	 */
	public static final int PLATFORM_ID_MOBILE = 1;

	public static final String TAG = "MI:CommentListCursorAdapter";
	private static final boolean mDebugMode = false;

	private final Context mContext;
	private final LayoutInflater inflater;

	CommentListCursorAdapterListener mListener;

	public interface CommentListCursorAdapterListener {

		void onAlertClick(int commentId);

		void onReactClick(String itemId,
		                         int commentId,
		                         int reactionId);
	}

	public CommentListCursorAdapter(Context context, Cursor c, CommentListCursorAdapterListener listener) {
		// No flags: no auto-requery
		super(context, c, 0);
		inflater = LayoutInflater.from(context);

		mContext = context;
		mListener = listener;

	}

	@Override
	public int getCount() {
		// Counts from mCursor directly, so the count is zero rather than an error while no cursor
		// is set.
		return mCursor != null ? mCursor.getCount() : 0;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		final CommentItemViewHolder viewHolder = (CommentItemViewHolder) view.getTag();
		// platform id column
		int platformId = cursor.getInt(6);

		// date
		final Date date = new Date(cursor.getLong(3));
		// The date column holds epoch milliseconds; the quoted 'le' prints literally, followed by
		// day, full month name, year and 24-hour time.
		String fomattedDate = StringUtils.dateToString(date, "'le' dd MMMM yyyy > HH:mm");

		// author and date
		viewHolder.authorAndDateTV.setText(Html.fromHtml(
				mContext.getString(R.string.comment_list_author_date,
						cursor.getString(2),
						fomattedDate)));

		// description (if any)
		viewHolder.descriptionTV.setText(Html.fromHtml(
				mContext.getString(R.string.comment_list_description,
						cursor.getString(4))));

		// mobile icon
		if (platformId == PLATFORM_ID_MOBILE) {
			viewHolder.mobileIV.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mobileIV.setVisibility(View.GONE);
		}

		// author_reaction (if any)
		String authorReaction = cursor.getString(5);
		// Recycled rows may still show an earlier reaction, so visibility is set in both branches;
		// a null or empty reaction hides the view.
		if (!TextUtils.isEmpty(authorReaction)) {
			viewHolder.authorReactionTV.setVisibility(View.VISIBLE);
			viewHolder.authorReactionTV.setText(Html.fromHtml(
					mContext.getString(R.string.comment_list_author_reaction,
							authorReaction)));
		} else {
			viewHolder.authorReactionTV.setVisibility(View.GONE);
		}

		// buttons actions

		final int commentId = cursor.getInt(1);
		final String itemId = cursor.getString(7);

		viewHolder.reactBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reports this row's item and comment ids together with the fixed reaction id
				// 29501.
				mListener.onReactClick(itemId, commentId, 29501);
			}
		});

		viewHolder.alertModeratorBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The alert click is ignored when no listener was given.
				if (mListener != null) {
					mListener.onAlertClick(commentId);
				}
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View v = inflater.inflate(R.layout.comment_list_item, parent, false);
        CommentItemViewHolder viewHolder = new CommentItemViewHolder();
		viewHolder.mobileIV = (ImageView) v.findViewById(R.id.comment_item_mobile);
		viewHolder.authorAndDateTV = (TextView) v.findViewById(R.id.comment_item_author_date);
		viewHolder.reactBt = (TextView) v.findViewById(R.id.comment_item_bt_react);
		viewHolder.alertModeratorBt = (TextView) v.findViewById(R.id.comment_item_bt_alert_moderator);
		viewHolder.authorReactionTV = (TextView) v.findViewById(R.id.comment_item_author_reaction);
		viewHolder.descriptionTV = (TextView) v.findViewById(R.id.comment_item_description);
		// The holder travels with the view, so bindView finds it on recycled rows.
		v.setTag(viewHolder);
        return v;
    }
}
