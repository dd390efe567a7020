/*
 * Shows one carousel tile. setData binds a cursor row to the title, category and thumbnail views
 * and caches the id, title and list position. A click reports the cached id and title to the
 * listener. The category line is visible only on large screens.
 */
package com.pelrolor.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrolor.R;
import com.squareup.picasso.Picasso;

/**
 * Display title and thumbnail image.
 */
public class CarouselItemView extends RelativeLayout implements View.OnClickListener {

    private final static String TAG = CarouselItemView.class.getSimpleName();

    public interface OnCarouselFeedItemClickListener {
        public void onCarouselFeedItemClick(String id, String title);
    }

    private final TextView mTextView;
    private final TextView mCategoryView;
    private final ImageView mImageView;

    private OnCarouselFeedItemClickListener mListener;

    // Cache matters
    private String mTitle;
    /**
     * Copied from the cursor in setData, so clicks need not read the cursor, whose position may
     * have moved since.
     */
    private String mId;
    private int mPosition;

    public CarouselItemView(Context context) {
        this(context, null);
    }

    public CarouselItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.carousel_view_item, this, true);
        mTextView = (TextView) findViewById(R.id.title);
        mCategoryView = (TextView) findViewById(R.id.category);
        mImageView = (ImageView) findViewById(R.id.image);
        // Decided once at construction from the large-screen resource flag.
        if (getResources().getBoolean(R.bool.is_large_screen))
            mCategoryView.setVisibility(VISIBLE);
        else
            mCategoryView.setVisibility(GONE);
        setOnClickListener(this);
    }

    /**
     * Remind to manage async-task to load image. We use here Picasso buffering mechanism to manage
     * it for us.
     */
    public void setData(Cursor cur, int position) {
        // Columns: 1 id, 2 title, 16 category, 17 thumbnail url.
        mId = cur.getString(1);
        mTitle = cur.getString(2);
        mTextView.setText(mTitle);
        mCategoryView.setText(cur.getString(16));
        // Enqueue image loading
        setImage(cur.getString(17));
        // Returned by getPosition; it is the caller's index, not read from the cursor.
        mPosition = position;

    }

    public int getPosition() {
        return mPosition;
    }

    private void setImage(String imgStr) {
        // A null or empty URL skips loading and leaves the image view as it was.
        if (!TextUtils.isEmpty(imgStr)) {
            // Picasso loads the image in the background and sets it on the view once ready.
            Picasso.with(getContext()).load(imgStr).into(mImageView);
        }
    }

    public void setOnCarouselFeedItemClickListener(OnCarouselFeedItemClickListener listener) {
        mListener = listener;
    }


    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Before setData, both values are null.
            mListener.onCarouselFeedItemClick(mId, mTitle);
        }
    }
}
