/*
 * Shows rows of a Cursor as pages of a slideshow: each page inflates slideshow_item and loads the
 * URL in column 3 into its image with Picasso, or shows a "no image" string when that URL is
 * empty. mDataValid and mRowIDColumn record whether a cursor is set and where its "_id" column is,
 * and getCount, getItemId and getView check them. swapCursor replaces the cursor and notifies
 * observers. changeCursor does the same and also closes the replaced cursor.
 */
package com.pelrolor.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolor.R;
import com.cyvivik.feedget.pageview.KTPagedAdapter;
import com.squareup.picasso.Picasso;

public class SlideShowCursorAdapter extends KTPagedAdapter {
	private static final String TAG = "MI:SlideShowCursorAdapter";
	protected boolean mDataValid;
	protected int mRowIDColumn;
	
	private final LayoutInflater mLayoutInflater;
	private Cursor mCursor;
	private final Resources mRes;
	
	public SlideShowCursorAdapter(Context ctx, Cursor cursor) {
		super();
        this.mCursor = cursor;
		mLayoutInflater = LayoutInflater.from(ctx);
		mRes = ctx.getResources();
		mDataValid = cursor != null;
		// getColumnIndexOrThrow throws if the cursor lacks an "_id" column, so such a cursor fails
		// construction.
		mRowIDColumn = mDataValid ? cursor.getColumnIndexOrThrow("_id") : -1;
	}
	
	@Override
	public int getCount() {
		if (mDataValid && mCursor != null) 
			return mCursor.getCount();
		else 
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mDataValid && mCursor != null) {
            // The result of moveToPosition is ignored, so an out-of-range position still returns
            // the shared cursor, left before the first or after the last row.
            mCursor.moveToPosition(position);
            return mCursor;
        } else {
            return null;
        }
	}

	@Override
	public long getItemId(int position) {
		if (mDataValid && mCursor != null) {
            if (mCursor.moveToPosition(position)) {
                return mCursor.getLong(mRowIDColumn);
            } else {
            	// 0 is returned both when the row can't be reached and when no cursor is set.
            	return 0;
            }
        } else {
        	return 0;
        }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        // A ViewHolder keeps references to children views to avoid unneccessary
        // calls
        // to findViewById() on each row.
        SlideViewHolder viewH;
        
        // When convertView is not null, we can reuse it directly, there is
        // no need to inflate it again
        if (convertView == null) {
            // attachToRoot is false, so the caller adds the returned view to the parent.
            convertView = mLayoutInflater.inflate(R.layout.slideshow_item, parent, false);

            // Creates a ViewHolder and store references to the two children
            // views
            viewH = new SlideViewHolder();
            viewH.imageV = (ImageView) convertView.findViewById(R.id.image);
            viewH.textV = (TextView) convertView.findViewById(R.id.text);
            
            // Bind the data efficiently with the holder
            convertView.setTag(viewH);

        } else {
            // Only views inflated above carry a SlideViewHolder tag, so convertView must come from
            // this method.
            viewH = (SlideViewHolder) convertView.getTag();
        }
        
        // This is the same cursor already moved to position, so its columns belong to this row.
        Cursor c = (Cursor) getItem(position); 
        
        if (c != null) {
        	String url = c.getString(3);
        	if(!TextUtils.isEmpty(url)){ 
        		//c'est un link		
        		viewH.textV.setText("");
            	// Picasso loads the image asynchronously and sets it on the view when it is ready.
            	Picasso.with(convertView.getContext()).load(url).into(viewH.imageV);
        	}else{
        		viewH.textV.setText(mRes.getString(R.string.slideshow_no_image));
        		Log.e(TAG, "Error, Url is null or empty at position=" +  c.getPosition());
        	}
        }else{
        	viewH.textV.setText("Cursor is null");
        	
        }
        
        return convertView;
	}
	
	public void changeCursor(Cursor cursor) {
        // A cursor passed in a second time makes swapCursor return null, so the cursor still in
        // use is not closed.
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }
	
	public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        if (newCursor != null) {
            // Looked up again because the new cursor may order its columns differently.
            mRowIDColumn = newCursor.getColumnIndexOrThrow("_id");
            mDataValid = true;
            // notify the observers about the new cursor
            notifyDataSetChanged();
        } else {
        	mRowIDColumn = -1;
        	mDataValid = false;
            // notify the observers about the lack of a data set
        	notifyDataSetInvalidated();
        }
        // The caller now owns the old cursor, because swapCursor does not close it.
        return oldCursor;
    }

	class SlideViewHolder{
			TextView textV;
			ImageView imageV;
	}

}
