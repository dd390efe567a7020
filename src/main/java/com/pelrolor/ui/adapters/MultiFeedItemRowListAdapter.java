package com.pelrolor.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrolor.R;
import com.cyvivik.feedget.rssplayer.util.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * List rows of several feed items each: a row holds the cursor positions of its cells (-1 for an
 * empty cell), each cell is drawn by the {@link FeedListCursorAdapter}, and a row where a new day
 * starts shows that day above its cells.
 */
public class MultiFeedItemRowListAdapter extends BaseAdapter {

	public interface FeedGridItemListener {
		void onArticleItemClick(String id, String title);
	}

	private final LayoutInflater mInflater;
	private final FeedListCursorAdapter mFeedAdapter;
	private final int mFeedByRow;
	private List<int[]> mRows;
	/**
	 * Keys are row positions.
	 */
	private Map<Integer, Long> mDayHeaderByRow;
	private FeedGridItemListener mListener;

	public MultiFeedItemRowListAdapter(Context context, FeedListCursorAdapter feedAdapter, int feedByRow) {
		mInflater = LayoutInflater.from(context);
		mFeedAdapter = feedAdapter;
		mFeedByRow = feedByRow;
	}

	public void setFeedGridItemContractListener(FeedGridItemListener listener) {
		mListener = listener;
	}

	/**
	 * @param rows cursor positions of each row's cells
	 * @param dayHeaderByRow start of the day (ms) for each row where a new day begins
	 */
	public void swapCursor(Cursor cursor, List<int[]> rows, Map<Integer, Long> dayHeaderByRow) {
		// The row positions index this cursor, so both are replaced together before the list is
		// redrawn.
		mFeedAdapter.swapCursor(cursor);
		mRows = rows;
		mDayHeaderByRow = dayHeaderByRow;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRows == null ? 0 : mRows.size();
	}

	@Override
	public Object getItem(int position) {
		return mRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their cells, so cells are only added on the row's first build.
		View row = convertView != null ? convertView : mInflater.inflate(R.layout.feed_list_row, parent, false);
		TextView header = (TextView) row.findViewById(R.id.feed_list_row_header);
		LinearLayout cells = (LinearLayout) row.findViewById(R.id.feed_list_row_items);

		// Rows without an entry hide the header; this is needed because a recycled row may still
		// show an earlier day.
		Long day = mDayHeaderByRow == null ? null : mDayHeaderByRow.get(position);
		if (day != null) {
			header.setText(StringUtils.dateToString(new Date(day), StringUtils.DATE_PATTERN_EEEE_dd_MMMM_yyyy));
			header.setVisibility(View.VISIBLE);
		} else {
			header.setVisibility(View.GONE);
		}

		int[] positions = mRows.get(position);
		// Each row must hold at least mFeedByRow positions; -1 is passed on as is for an empty
		// cell.
		for (int i = 0; i < mFeedByRow; i++) {
			final int cursorPosition = positions[i];
			View oldCell = cells.getChildAt(i);
			View cell = mFeedAdapter.getView(cursorPosition, oldCell, cells);
			if (oldCell == null) {
				// Width 0 with weight 1 makes the cells share the row width equally.
				cells.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			// Cleared on empty cells because a recycled cell may carry an earlier listener. Id and
			// title are read from the cursor at click time.
			cell.setOnClickListener(cursorPosition < 0 ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onArticleItemClick(mFeedAdapter.getFeedItemId(cursorPosition),
								mFeedAdapter.getFeedItemTitle(cursorPosition));
					}
				}
			});
			// A non-null listener already makes the cell clickable, but a null one does not undo
			// that, so clickability is set explicitly.
			cell.setClickable(cursorPosition >= 0);
		}
		return row;
	}
}
