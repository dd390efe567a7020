/*
 * Shows the images of one item as swipeable pages in a KTPagedView, filled from a CursorLoader
 * over that item's images URI. The item id must be set through setItemId before onActivityCreated,
 * because that starts the loader and onCreateLoader builds the URI from it. When loading finishes,
 * the cursor is swapped into the adapter and the host, which must implement SlideShowContract, is
 * sent page 0 and the image count. Each later page change reports the new page and the same count.
 * A loader reset swaps in null so the adapter lets go of the old cursor.
 */
package com.pelrolor.ui;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrolor.R;
import com.pelrolor.provider.JMMContract;
import com.pelrolor.ui.adapters.SlideShowCursorAdapter;
import com.cyvivik.feedget.pageview.KTPagedView;

/**
 * SlideShow part of the Item Detail screen
 *
 */
public class SlideShowFragment extends Fragment implements 
	LoaderManager.LoaderCallbacks<Cursor>, KTPagedView.OnKTPagedViewChangeListener{
	
	private static final String TAG = "MI:SlideShowFragment";
	
	public static final boolean mDebugMode = false;
	private KTPagedView mPageView;
	private SlideShowCursorAdapter mCursorAdapter;
	/**
	 * Read only when the loader is created, so changing it afterwards does not reload images.
	 */
	private String mItemId;
	/**
	 * Loader id, also used to route results in onLoadFinished.
	 */
	private static final int CURSOR_ID_IMAGES = 101;
	
	private SlideShowContract mListener;
	
	/**
	 * Interface that must be implemented by activities that contain this
	 * fragment to allow interaction.
	 */
	public interface SlideShowContract {
		/**
		 * page is the shown page index, starting at 0 after a load; length is the adapter's row
		 * count, e.g. (2, 5) when the third of five images is shown.
		 */
		public void slideToImage(int page, int length);
	}
	
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without the interface fails here, at attach time, with a message naming the
			// activity.
			mListener = (SlideShowContract) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SlideShowContract");
		}
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);	
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, 
    		ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_slide_show, container, false);
   
        mPageView = (KTPagedView)mRootView.findViewById(R.id.paged_view);
        
        return mRootView;
    }
    
   
    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with no cursor; rows arrive later through swapCursor in onLoadFinished.
        mCursorAdapter= new SlideShowCursorAdapter(getActivity(), null);
        
        mPageView.setAdapter(mCursorAdapter);
        mPageView.setOnPageChangeListener(this);
        // Reuses an existing loader with this id when the fragment is recreated; otherwise
        // onCreateLoader runs.
        getLoaderManager().initLoader(CURSOR_ID_IMAGES, null, this);
    }    
    
    public String getItemId() {
    	return mItemId;
    }

    public void setItemId(String itemId) {
    	this.mItemId = itemId;
    }
   
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri livesUri;
        CursorLoader cursorLoader = null;
        
        // Any other id falls through and returns null.
        switch (id) {
	        case CURSOR_ID_IMAGES:{ 
	        		livesUri = JMMContract.JMMItems.buildImagesDirUri(mItemId);
	        		// No selection, arguments or sort order, so every row at the URI is returned
	        		// in the provider's default order.
	        		cursorLoader = new CursorLoader(getActivity(), livesUri, ImagesQuery.PROJECTION, null, null, null);
	        	break;
	        }
        }
       
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        // Swapped before notifying the host, so getCount below already reflects the new rows.
        mCursorAdapter.swapCursor(data);
        
        switch (cursorLoader.getId()) {
        	case CURSOR_ID_IMAGES:{ 	
        		// Each finished load resets the reported position to the first page: four images
        		// give slideToImage(0, 4), no rows give (0, 0).
        		if(mListener != null)
        			mListener.slideToImage(0,mCursorAdapter.getCount());
        		break;
        	}
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    	// Detaches the cursor so the adapter stops using one the loader is about to close.
    	mCursorAdapter.swapCursor(null);
    }
    
    /**
     * Columns in the images query.
     */
    public interface ImagesQuery {
    	/**
    	 * Column order here must match the index constants below, which adapters use to read each
    	 * row.
    	 */
    	String[] PROJECTION = {
            "_id",
            "image_item_id",
            "type",
            "image_url",
            
        };

        int _ID = 0;
        int IMAGE_ITEM_ID = 1;
        int IMAGE_TYPE = 2;
        int IMAGE_URL = 3;
	
    }

	@Override
	public void onPageChanged(KTPagedView kTPagedView, int oldPage, int newPage) {
		// oldPage is ignored; only the new index and current count are reported.
		if(mListener != null)
			mListener.slideToImage(newPage, mCursorAdapter.getCount());
	}

	/**
	 * Tracking callbacks are required by the listener interface and do nothing here.
	 */
	@Override
	public void onStartTracking(KTPagedView kTPagedView) {
	}

	@Override
	public void onStopTracking(KTPagedView kTPagedView) {
		
	}
}
