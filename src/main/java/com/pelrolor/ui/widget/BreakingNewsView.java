/*
 * Banner that shows the title of the first row of a breaking-news cursor, only on large screens.
 * It stores in the default shared preferences the id of the last shown item and whether the user
 * closed it. A dismissed item therefore stays hidden on later calls until a row with another id
 * arrives. The close button hides the view and records the dismissal; a tap elsewhere hands the
 * current cursor to the listener.
 */
package com.pelrolor.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrolor.R;

public class BreakingNewsView extends RelativeLayout implements View.OnClickListener {
    public static final String LAST_BREAKING_NEWS_ID = "LAST_BREAKING_NEWS_ID";
    public static final String BREAKING_NEWS_STATE = "BREAKING_NEWS_STATE";
    /**
     * Kept only so a click can pass it to the listener; this view never closes it.
     */
    private Cursor mCursor;

    public static interface OnBreakingNewsItemClickListener {
        public void onBreakingNewsItemClick(Context ctx, Cursor cursor);
    }

    private final TextView mTitleTV;

    private final ImageView mCloseBtn;

    protected Context mContext;

    private OnBreakingNewsItemClickListener mListener;

    public BreakingNewsView(Context context) {
        this(context, null);
    }

    public BreakingNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.breaking_news_view, this, true);
        mTitleTV = (TextView) findViewById(R.id.breaking_news_tv);
        mCloseBtn = (ImageView) findViewById(R.id.close_button_bn);
        mCloseBtn.setOnClickListener(this);
        setOnClickListener(this);
        // Hidden until setBreakingNews finds a row to show.
        setVisibility(GONE);
    }

    public void setBreakingNews(Cursor cursor) {
        mCursor = cursor;
        boolean isTablet = getResources().getBoolean(R.bool.is_large_screen);
        // Columns 1 and 2 are the item id and title. An empty cursor fails moveToFirst, and small
        // screens always get GONE. Example: with stored state ("A", closed), a row with id "A"
        // stays hidden, while a row with id "B" is shown.
        if (cursor != null && cursor.moveToFirst() && isTablet && !isClosedBreakingNews(cursor.getString(1)) ) {
            // Clearing the closed flag along with storing the new id keeps the pair consistent:
            // after showing "B", the stored state is ("B", not closed).
            saveBreakingNewsClosed(false);
            setVisibility(VISIBLE);
            mTitleTV.setText(cursor.getString(2));
            saveLastIdBreakingNews(cursor.getString(1));
        } else {
            setVisibility(GONE);
        }
    }


    @Override
    public void onClick(View v) {

        // The close button shares this handler, so the view id tells the two clicks apart.
        if (v.getId() == R.id.close_button_bn) {
            setVisibility(GONE);
            saveBreakingNewsClosed(true);

        } else if (mListener != null) {
            mListener.onBreakingNewsItemClick(getContext(), mCursor);
        }
    }


    public void setOnBreakingNewsClickListener(OnBreakingNewsItemClickListener listener) {
        mListener = listener;
    }

    private void saveLastIdBreakingNews(String idBreakingNews) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor settingsEditor = settings.edit();

        settingsEditor.putString(LAST_BREAKING_NEWS_ID,idBreakingNews);

        settingsEditor.commit();
    }

    private void saveBreakingNewsClosed(boolean state) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor settingsEditor = settings.edit();

        settingsEditor.putBoolean(BREAKING_NEWS_STATE,state);

        settingsEditor.commit();
    }

    public boolean isClosedBreakingNews(String idBreakingNews) {
        // "fail" is only the default when no id has been stored yet. The comparison ignores case,
        // and a null id never matches.
        String lastBNSeen = PreferenceManager.getDefaultSharedPreferences(mContext).getString(LAST_BREAKING_NEWS_ID, "fail");
        boolean bNewsClosed = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(BREAKING_NEWS_STATE, false);
        // Closed only if the user dismissed this same breaking news.
        if(lastBNSeen.equalsIgnoreCase(idBreakingNews) && bNewsClosed){
            return true;
        }else{
            return false;
        }
    }
}
