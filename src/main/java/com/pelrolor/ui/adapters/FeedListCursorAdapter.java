/*
 * Binds feed item rows from a cursor to feed_grid_item views. newView inflates a row and caches a
 * ViewHolder. bindView fills the title, preview, a date/views/comments line, and an image loaded
 * with Picasso, all from fixed column indexes. getView is overridden to position the cursor itself
 * and to inflate only when no recycled view is supplied. The constructor fixes the preview's
 * visibility once from the number of items per row.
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
import com.squareup.picasso.Picasso;

import java.util.Date;

/**
 * @brief <p>Adaptateur permettant d'afficher dans le listView la liste des items reçus
 */
public class FeedListCursorAdapter extends CursorAdapter {

    public static final String TAG = "com.pelrolor.ui.adapters.FeedListCursorAdapter2";
    private static final boolean mDebugMode = false;

    /**
     * Day and month, then 24-hour hour and minute.
     */
    public static final String FEED_DATE_PATTERN = "dd/MM > HH:mm";

    private final LayoutInflater mInflater;
    private SectionHeader mIndexer;
    private int mVisibilityArticilePreview;

    public FeedListCursorAdapter(Context context, Cursor c, int feedByRow) {
        // No flags: no auto-requery
        super(context, c, 0);
        mInflater = LayoutInflater.from(context);

        // For example, two items per row show the preview text, while one item per row hides it.
        if (feedByRow > 1) {
            mVisibilityArticilePreview = View.VISIBLE;
        } else {
            mVisibilityArticilePreview = View.GONE;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View v = mInflater.inflate(R.layout.feed_grid_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.articlePreview = (TextView) v.findViewById(R.id.item_article_preview);
        viewHolder.categoryHour = (TextView) v.findViewById(R.id.item_category_hour);
        viewHolder.imageItem = (ImageView) v.findViewById(R.id.item_image);
        viewHolder.title = (TextView) v.findViewById(R.id.item_title);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // A null cursor arrives only from getView at position -1 and hides every field of the row.
        if (cursor != null) {
            // Columns used: 17 image URL, 5 category, 10 date in epoch milliseconds, 11 comment
            // count, 15 view count, 2 title, 3 preview.
            String url = cursor.getString(17);
            String category = cursor.getString(5);
            Date date = new Date(cursor.getLong(10));

            if (TextUtils.isEmpty(category)) {
                viewHolder.categoryHour.setText(StringUtils.dateToString(date, FEED_DATE_PATTERN));
            } else {
                viewHolder.categoryHour.setText(
                        Html.fromHtml(context.getString(R.string.item_category_hour, category,
                                StringUtils.dateToString(date, FEED_DATE_PATTERN))));
            }

            int nbComments = cursor.getInt(11);
            int nbVues = cursor.getInt(15);

            // This replaces the category text set just above, so the row shows the date, the view
            // count and the comment count as formatted by feed_item_description.
            viewHolder.categoryHour.setText(context.getString(R.string.feed_item_description,
                    StringUtils.dateToString(date, FEED_DATE_PATTERN),
                    nbVues,
                    nbComments
                    ));

            viewHolder.title.setText(cursor.getString(2));
            viewHolder.articlePreview.setText(cursor.getString(3));
            // Visibility is restored on every bind because a recycled view may have been hidden by
            // the null-cursor branch.
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.articlePreview.setVisibility(mVisibilityArticilePreview);
            viewHolder.categoryHour.setVisibility(View.VISIBLE);
            viewHolder.imageItem.setVisibility(View.VISIBLE);
            // Rows without an image URL drop any pending load and clear the recycled ImageView.
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(context)
                        .load(url)
                        .into(viewHolder.imageItem);
            } else {
                Picasso.with(context).cancelRequest(viewHolder.imageItem);
                viewHolder.imageItem.setImageDrawable(null);
            }
        } else {
            viewHolder.title.setVisibility(View.GONE);
            viewHolder.articlePreview.setVisibility(View.GONE);
            viewHolder.categoryHour.setVisibility(View.GONE);
            viewHolder.imageItem.setVisibility(View.GONE);
        }
    }

    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        Cursor cursor = getCursor();

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            v = newView(mContext, mCursor, parent);
        } else {
            v = convertView;
        }
        // Bind the data with the holder.
        if (cursor != null) {
            // bindView reads whatever row the cursor is on, so the cursor is moved to this
            // position first.
            cursor.moveToPosition(position);
        }
        // Only position -1 takes the empty branch; every other position binds the adapter's
        // cursor.
        if (position == -1) {
            bindView(v, mContext, null);
        } else {
            bindView(v, mContext, mCursor);
        }
        return v;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // CursorAdapter.swapCursor returns the previous cursor without closing it, leaving that to
        // the caller.
        Cursor c = super.swapCursor(newCursor);
        return c;
    }

    public String getFeedItemId(int position) {
        // Returns null when moveToPosition cannot reach the position.
        return mCursor.moveToPosition(position) ? mCursor.getString(1) : null;
    }

    public String getFeedItemTitle(int position) {
        return mCursor.moveToPosition(position) ? mCursor.getString(2) : null;
    }

}
