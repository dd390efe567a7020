/*
 * Shows a pull-to-refresh list of feed articles below a header that holds a carousel and a
 * breaking-news strip, each fed by a content-provider query run through LoaderManager. Loader
 * results arrive in onLoadFinished, which hands cursors to the header or regroups list rows into
 * fixed-width grid rows split by day before giving them to the adapter. Six public loading flags
 * are shared between the loaders and the host, and setListViewRefreshingState turns them into a
 * spinner or refresh state. Taps and pull-to-refresh are passed to the host through
 * FeedListContract, so the host must implement it and also be a GenericActivity.
 */
package com.pelrolor.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrolor.R;
import com.pelrolor.service.JMMSyncServiceUtil;
import com.pelrolor.ui.adapters.CarouselAdapter;
import com.pelrolor.ui.adapters.FeedListCursorAdapter;
import com.pelrolor.ui.adapters.MultiFeedItemRowListAdapter;
import com.pelrolor.ui.phone.FeedListActivity;
import com.pelrolor.ui.phone.GenericActivity;
import com.pelrolor.ui.widget.BreakingNewsView;
import com.pelrolor.ui.widget.FooterItemView;
import com.pelrolor.ui.widget.HeaderItemView;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives loader results, list taps, and taps on carousel, breaking-news and grid items, and
 * sends every article tap to the host's onFeedItemClicked.
 */
public class FeedListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, CarouselAdapter.OnCarouselItemClickListener, BreakingNewsView.OnBreakingNewsItemClickListener,
        MultiFeedItemRowListAdapter.FeedGridItemListener {
    
    public final String TAG = FeedListFragment.class.getSimpleName();
    private static final boolean mDebugMode = false;
    
    /**
     * Bundle key for the feed id given to onCreateLoader; loaders started with null args fall back
     * to DEFAULT_FEED_ID.
     */
    private static final String KEY_FEED_ID = "key_feed_id";
    
    /**
     * Feed ids are used both in provider URIs and inside the ItemsQuery WHERE clauses; they are a
     * separate numbering from the loader ids below.
     */
    public static final int DEFAULT_FEED_ID = 0;
    public static final int CAROUSEL_FEED_ID = 1;
    public static final int BREAKING_NEWS_FEED_ID = 2;
    
    /**
     * Loader ids, checked in onCreateLoader, onLoadFinished and onLoaderReset to tell the four
     * queries apart.
     */
    private static final int CAROUSEL_CURSOR_ID = 1;
    private static final int NORMAL_CURSOR_ID = 2;
    private static final int LAST_UPDATE_CURSOR_ID = 3;
    private static final int BREAKING_NEWS_CURSOR_ID = 4;
    
    private final int mSelectedFeedId = getFeedId();
    
    /**
     * Row limit for the list query: when it is 0, the default article count is used instead, so
     * growing it through addBegin makes the next list load return more rows.
     */
    private int mBegin = 0;
    
    /**
     * Provider flags are set when a loader is started and cleared in onLoadFinished; each one kept
     * true holds the progress indicators on.
     */
    public boolean mBreakingNewsProviderIsLoading = false;
    public boolean mCarouselProviderIsLoading = false;
    public boolean mListProviderIsLoading = false;
    
    /**
     * Public so the host can flag its own downloads; this class only reads them.
     */
    public boolean mBreakingNewsServiceIsLoading = false;
    public boolean mCarouselServiceIsLoading = false;
    public boolean mListServiceIsLoading = false;
    
    /**
     * Latest cursors from the loaders; the loaders own them, and hideEmpty, showEmpty and
     * setListViewRefreshingState read their counts.
     */
    private Cursor mCarouselCursor;
    private Cursor mBreakingNewsCursor;
    private Cursor mListCursor;

    private HeaderItemView mHeaderItemView;
    private FooterItemView mFooterItemView;
    private ProgressBar mProgressBar;
    /**
     * The attached activity, cast in onAttach; every tap and download request goes through it.
     */
    private FeedListContract mListener;
    
    /** To determine the number of different Feed by line */
    private int mFeedByRow = 0;
    
    private TextView mNoDataTxtView;
    private PullToRefreshListView mListView;
    private MultiFeedItemRowListAdapter mListAdapter;
    private FeedListCursorAdapter mFeedAdapter;

    /**
     * Arguments are stored only; nothing in this class reads them back.
     */
    public static FeedListFragment newInstance(Bundle b) {
        FeedListFragment f = new FeedListFragment();
        f.setArguments(b);
        return f;
    }

    // Fragment
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement FeedListContract fails here at attach time, not later
            // on a tap.
            mListener = (FeedListContract) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FeedListContract");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feed_list, container,
                false);

        // Number of articles per grid row, from resources; the day-grouping in onLoadFinished
        // needs at least 1 because it writes rowList[0].
        mFeedByRow = getResources().getInteger(R.integer.grid_number_item_by_line);
        
        mListView = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);
        mListView.setOnItemClickListener(this);
        
        // The header view holds both the carousel and the breaking-news strip, so both of their
        // click listeners point at this fragment.
        mHeaderItemView = new HeaderItemView(getActivity(), null);
        mHeaderItemView.setOnBreakingNewsClickListener(this);
        mHeaderItemView.setOnCarouselItemClickListener(this);
        
        mFooterItemView = new FooterItemView(getActivity());
        mProgressBar = (ProgressBar)view.findViewById(R.id.progress);
        // Header and footer are added here, before onActivityCreated sets the adapter, which older
        // ListView versions require.
        mListView.getRefreshableView().addFooterView(mFooterItemView);
        mListView.getRefreshableView().addHeaderView(mHeaderItemView);

        // Starts hidden; only showEmpty makes it visible, and only when both carousel and list are
        // empty.
        mNoDataTxtView = (TextView)view.findViewById(R.id.empty);
        mNoDataTxtView.setVisibility(View.GONE);
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    
        // A pull asks the host to download the default number of articles with action 0 and start
        // 0, and turns the activity's progress on first.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                setProgressRefreshState(true);
                mListener.downloadArticles(0, 0, JMMSyncServiceUtil.getDefaultNbArticles((FeedListActivity)getActivity()));        
            }
        });

        // The cursor adapter starts empty; the row adapter wraps it and is handed real data later
        // through swapCursor in onLoadFinished.
        mFeedAdapter = new FeedListCursorAdapter(getActivity(), null, mFeedByRow);
        mListAdapter = new MultiFeedItemRowListAdapter(getActivity(), mFeedAdapter, mFeedByRow);
        mListAdapter.setFeedGridItemContractListener(this);
        mListView.setAdapter(mListAdapter);

        // Prepare the loader. Either re-connect with an existing one,
        // or start a new one.
        // Carousel
        Bundle b = new Bundle();
        // Only the carousel loader gets a feed id; the list and last-update loaders get null args
        // and use DEFAULT_FEED_ID. initLoader reconnects to a loader that already exists, for
        // example after a configuration change.
        b.putInt(KEY_FEED_ID, CAROUSEL_FEED_ID);
        getLoaderManager().initLoader(CAROUSEL_CURSOR_ID, b, this);
        mCarouselProviderIsLoading = true;
        
        // Default List
        getLoaderManager().initLoader(NORMAL_CURSOR_ID, null, this);
        // No breaking-news loader is started here; it is only started by refreshBreakingNews. The
        // last-update loader sets no flag, so it never holds the spinner.
        mListProviderIsLoading = true;
        
        // Update Date
        getLoaderManager().initLoader(LAST_UPDATE_CURSOR_ID, null, this);
        
        // Both carousel and list flags were just set, so this call shows the progress bar or
        // refreshing state at once.
        setListViewRefreshingState();

    }
    
    @Override
    public void onStop() {
 
        super.onStop();
    }
    
    /**
     * If any of the six flags is true, a list that already has rows stays visible with the pull
     * view in refreshing state, while an empty list gets the full progress bar. Only when all six
     * are false does the refresh finish and the progress bar hide.
     */
    public void setListViewRefreshingState(){
        
        if (mBreakingNewsProviderIsLoading
            || mCarouselProviderIsLoading
            || mListProviderIsLoading
            || mBreakingNewsServiceIsLoading
            || mCarouselServiceIsLoading
            || mListServiceIsLoading) {
            
            if (mListCursor != null && mListCursor.getCount() > 0) {
                mListView.setRefreshing(false);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            mListView.onRefreshComplete();
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the list row limit directly; 0 brings back the default count.
     */
    public void setBegin(int begin) {
        mBegin = begin;
    }
    
    /**
     * Grows the list row limit, for example from 20 to 40 after 20 more articles were fetched; it
     * takes effect on the next list reload.
     */
    public void addBegin(int nbEltsToAdd) {
        mBegin += nbEltsToAdd;
    }
    
    /**
     * Always DEFAULT_FEED_ID here.
     */
    public int getFeedId() {
        return DEFAULT_FEED_ID;
    }

    /**
     * Set the last update date
     */
    public void refreshUpdateDate() {
        
        // Le LoaderManager peut lever une IllegalStateException si le Fragment est détaché de son Activity
        try {
            // restartLoader drops the old last-update query and runs it again, so the label is
            // refreshed even when the loader already exists.
            getLoaderManager().restartLoader(LAST_UPDATE_CURSOR_ID, null, this);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Error, Fragment detached from Activity, cannot manage it", e);
        }
    }

    /**
     * Reads the last_update column of the first feed row into the pull-to-refresh label, falling
     * back to a fixed string when the cursor is null or empty.
     */
    public void refreshLastUpdateInfo(Cursor c) {
        String lastUpdate =  getString(R.string.no_lastupdate_date);
        if (c != null && c.moveToFirst()) {
            lastUpdate = c.getString(c.getColumnIndex("last_update"));
        }
        
        // Setting the label needs the fragment attached; if it is not, the label keeps its old
        // text and the method goes on.
        try {
            mListView.getLoadingLayoutProxy().
            setLastUpdatedLabel(getString(R.string.pull_to_refresh_last_update, lastUpdate));
        } catch (IllegalStateException e) {
            // Ignorée : le libellé ne peut pas être mis à jour tant que le Fragment n'est pas attaché
        }
        
        // The feed adapter is told to redraw so its rows pick up the new state.
        if (mFeedAdapter != null) {
            mFeedAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Demande un rafraichissement du CursorLoader s'occupant des Breaking News
     */
    public void refreshBreakingNews() {

        // Le LoaderManager peut lever une IllegalStateException si le Fragment est détaché de son Activity
        try {
            Bundle b = new Bundle();
            b.putInt(KEY_FEED_ID, BREAKING_NEWS_FEED_ID);
            // The flag is set only after restartLoader returns, so a detached fragment that throws
            // leaves it false and does not block the spinner.
            getLoaderManager().restartLoader(BREAKING_NEWS_CURSOR_ID, b, this);
            mBreakingNewsProviderIsLoading = true;
        } catch (IllegalStateException e) {
            Log.e(TAG, "Error, Fragment detached from Activity, cannot manage it", e);
        }
    }
    
    public void refreshDisplay() {

        // Reloads the carousel and list queries together; the last-update and breaking-news
        // loaders are left alone.
        if (!isDetached()) {
            // Le LoaderManager peut lever une IllegalStateException si le Fragment est détaché de son Activity
            try {

                // Carousel
                Bundle b = new Bundle();
                b.putInt(KEY_FEED_ID, CAROUSEL_FEED_ID);
                getLoaderManager().restartLoader(CAROUSEL_CURSOR_ID, b, this);
                mCarouselProviderIsLoading = true;

                // Default List
                getLoaderManager().restartLoader(NORMAL_CURSOR_ID, null, this);
                mListProviderIsLoading = true;

                setListViewRefreshingState();

            } catch (IllegalStateException e) {
                Log.e(TAG, "Error, Fragment detached from Activity, cannot manage it", e);
            }
        }        
    }

    /**
     * Hides the empty message once either the carousel or the list has at least one row.
     */
    public void hideEmpty() {
        if ((mCarouselCursor != null && mCarouselCursor.getCount() != 0) || (mListCursor != null && mListCursor.getCount() != 0)) {
            mNoDataTxtView.setVisibility(View.GONE);
        }    
    }

    /**
     * Shows the empty message and hides the progress bar only when both carousel and list are null
     * or empty.
     */
    public void showEmpty() {
        if ((mCarouselCursor == null || mCarouselCursor.getCount() == 0) && (mListCursor == null || mListCursor.getCount() == 0)) {
            mNoDataTxtView.setVisibility(View.VISIBLE); 
            mProgressBar.setVisibility(View.GONE);
        }                
    }
    
    /**
     * Set to true on a footer tap before the next page is requested.
     */
    public void setFooterRefreshState(boolean state) {
        mFooterItemView.setRefreshState(state);
    }
    
    // LoaderManager.LoaderCallbacks<Cursor>
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null when the fragment has no activity or the id is not one of the four loader
        // ids.
        Loader<Cursor> loader = null;
        
        // The feed id goes into the URI; for the list it is 0 because the list loader is started
        // without args.
        int feedId = DEFAULT_FEED_ID;
        if (args != null) {
            feedId = args.getInt(KEY_FEED_ID, DEFAULT_FEED_ID);
            
        }

        if (getActivity() != null) {
            Log.d(TAG, "onCreateLoader:" + id);

            // The carousel query keeps rows linked to feed 1 and caps them at the 7 newest by
            // date.
            if (id == CAROUSEL_CURSOR_ID) {
                setProgressRefreshState(true);
                loader = new CursorLoader(getActivity(),
                        KTRssPlayerContract.Feeds.buildItemDirUri(String.valueOf(feedId)),
                        FeedListFragment.ItemsQuery.PROJECTION_ALL,
                        ItemsQuery.WHERE_TYPE_ARTICLE_EQUALS_CAROUSEL, null,
                        ItemsQuery.ORDER_BY_ITEM_DATE_DESC_LIMIT_0_7);

            } else if (id == BREAKING_NEWS_CURSOR_ID) {
                setProgressRefreshState(true);
                // The breaking-news query has no sort order or limit, and its click handler reads
                // only the first row.
                loader = new CursorLoader(getActivity(),
                        KTRssPlayerContract.Feeds.buildItemDirUri(String.valueOf(feedId)),
                        FeedListFragment.ItemsQuery.PROJECTION_ALL,
                        ItemsQuery.WHERE_ARTICLE_IN_FEEDS_ITEMS, null,
                        null);                  
                
            } else if (id == NORMAL_CURSOR_ID) {
                setProgressRefreshState(true);
                // The sort order also carries the LIMIT: with mBegin 0 it uses the default article
                // count, and with mBegin 40 it becomes "date DESC LIMIT 0,40".
                loader = new CursorLoader(getActivity(), 
                        KTRssPlayerContract.Feeds.buildItemDirUri(String.valueOf(feedId)),
                        FeedListFragment.ItemsQuery.PROJECTION_ALL,
                        ItemsQuery.WHERE_TYPE_ARTICLE_EQUALS_LIST, null,
                        ItemsQuery.ORDER_BY_ITEM_DATE_DESC_LIMIT_0_X + (mBegin == 0 ? JMMSyncServiceUtil.getDefaultNbArticles((FeedListActivity)getActivity()) : mBegin));
                    
            } else if (id == LAST_UPDATE_CURSOR_ID) {
                setProgressRefreshState(true);
                // Queries the feed row itself with every column and no filter;
                // refreshLastUpdateInfo reads last_update from it.
                loader = new CursorLoader(getActivity(),
                        KTRssPlayerContract.Feeds.buildFeedUri(String.valueOf(feedId)), null, 
                        null, null, null);
            }
        }
        
        return loader;
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null loader gives id -1, which matches no branch, so only the closing progress check
        // runs.
        int id = -1;
        if (loader != null) {
            id = loader.getId();
        }
        
        if (id == CAROUSEL_CURSOR_ID) {

            // The field is set even to null, but a null carousel cursor leaves its loading flag
            // true.
            mCarouselCursor = cursor;
            if (cursor != null) {
                mHeaderItemView.swapCursor(cursor);
                mCarouselProviderIsLoading = false;

                setListViewRefreshingState();

                // Alert on No Data
                if (cursor.getCount() != 0) {
                    hideEmpty();
                }
            }

        } else if (id == BREAKING_NEWS_CURSOR_ID) {

            // A null cursor is passed on as is, and the flag is cleared either way.
            mBreakingNewsCursor = cursor;
            
            mHeaderItemView.setBreakingNews(mBreakingNewsCursor);
            
            mBreakingNewsProviderIsLoading = false;
            setListViewRefreshingState();
        } else if (id == NORMAL_CURSOR_ID) {
            mListCursor = cursor;
            if (cursor != null) {
                
                // Builds the grid layout: truePositionList holds one array of mFeedByRow cursor
                // positions per displayed row, padded with -1, and listDate maps the row index
                // where each new day begins to that day's start. A new day always starts a new
                // row.
                long idHeader = 0;
                Map<Integer, Long> listDate = new HashMap<Integer, Long>();
                List<int[]> truePositionList = new ArrayList<int[]>();
                int[] rowList = new int[mFeedByRow];
                
                // permet de déterminer si on se trouve ou non dans un groupe d'articles
                // par exemple, si on a 3 articles du même jour, puis 2 articles du jour d'après
                // la FeedListCursorAdapter aura besoin d'afficher des headerView, au niveau du
                // 1er article d'un groupe et du 1er article d'un autre groupe
                int positionRowList = 0;
                // Rewinds before iterating because the cursor may have been read before. An empty
                // cursor skips the loop and swaps in empty lists.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {

                    long dateStartInMillis = computeDateHeader(cursor);

                    // The first item opens the first day group at row 0.
                    if (cursor.isFirst()) {
                        idHeader = dateStartInMillis;
                        listDate.put(truePositionList.size(), dateStartInMillis);
                    }

                    // A full row is flushed before the current item is placed, so a row never
                    // holds more than mFeedByRow items.
                    if (positionRowList == mFeedByRow) {
                        truePositionList.add(rowList);
                        rowList = new int[mFeedByRow];
                        positionRowList = 0;
                    }

                    // Example with mFeedByRow 3, positions 0 to 3 on day A and 4 on day B: rows
                    // [0,1,2], [3,-1,-1], [4,-1,-1], and listDate {0: A, 2: B}.
                    if (idHeader == dateStartInMillis) {
                        rowList[positionRowList] = cursor.getPosition();
                        positionRowList++;
                    } else {
                        
                        // When the previous row was just flushed by the check above,
                        // positionRowList is 0 and there is nothing to pad.
                        if (positionRowList != 0) { // 1 elt minimum dans la ligne, si 0 alors inutile d'executer
                            
                            // On remplit la ligne complete pour finir cette date
                            while (positionRowList < mFeedByRow) {
                                rowList[positionRowList] = -1;
                                positionRowList++;
                            }

                            // on ajoute la derniere ligne du groupe precedent
                            truePositionList.add(rowList);

                            // on reinitialise la ligne
                            rowList = new int[mFeedByRow];
                            positionRowList = 0;
                        }
                        
                        // The new day's key is the current size of truePositionList, which is the
                        // index of the row this item is about to start.
                        idHeader = dateStartInMillis;
                        listDate.put(truePositionList.size(), dateStartInMillis);
                        rowList[positionRowList] = cursor.getPosition();
                        positionRowList++;
                    }

                    // The last item pads and adds the row still open, whether that row was begun
                    // by a date change or not.
                    if (cursor.isLast()) {
                        while (positionRowList < mFeedByRow) {
                            rowList[positionRowList] = -1;
                            positionRowList++;
                        }
                        
                        truePositionList.add(rowList);
                    }
                    
                }
                
                // The whole layout is logged at info level on every list load.
                String log = "";
                for (int i=0; i<truePositionList.size(); i++) {
                    log += "\n\nitem " + i + " :[";
                    for (int j=0; j<mFeedByRow; j++) {
                        log += truePositionList.get(i)[j] + " |";
                    }
                    
                    log += "]";
                }

                Log.i(TAG, "Content of truePositionList: \n\n" + log);

                // The cursor, row layout and day headers are swapped in together, so the adapter's
                // positions always match this cursor.
                mListAdapter.swapCursor(cursor, truePositionList, listDate);
                mListProviderIsLoading = false;

                setListViewRefreshingState();

                // Alert on No Data

                if (cursor.getCount() != 0) {
                    hideEmpty();
                    // The footer is reset only when the list has rows.
                    mFooterItemView.init();
                }
            }
        } else if (id == LAST_UPDATE_CURSOR_ID) {
            // Last-update results never touch loading flags.
            if (cursor != null) {
                refreshLastUpdateInfo(cursor);
            }
        }

        // The breaking-news service and carousel service flags are not part of this test; once the
        // other four are false, the activity's progress is turned off.
        if (!mCarouselProviderIsLoading && !mBreakingNewsProviderIsLoading
            && !mListProviderIsLoading && !mListServiceIsLoading) {
            setProgressRefreshState(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches each cursor from its view before the loader closes it; the last-update loader
        // needs nothing here.
        final int id = loader.getId();
        
        if (id == CAROUSEL_CURSOR_ID) {
            mHeaderItemView.swapCursor(null);
            
        } else if (id == BREAKING_NEWS_CURSOR_ID) {
            mBreakingNewsCursor = null;
            mHeaderItemView.setBreakingNews(mBreakingNewsCursor);
            
        } else if (id == NORMAL_CURSOR_ID) {
            mListAdapter.swapCursor(null, null, null);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The adapter counts grid rows, so the footer comes right after its last row.
        final int adapterCount = mListAdapter.getCount();

        // Déterminer si l'on est sur le footerView
        // Calcul de la position dans l'adapter = position dans la liste - nombre de headerViews
        final int pos = position - mListView.getRefreshableView().getHeaderViewsCount();

        // Example: with 2 header views and 10 rows, list position 12 gives pos 10, the footer.
        // Every other position is ignored here, since article taps come through
        // onArticleItemClick.
        if (pos == adapterCount) {
            setFooterRefreshState(true);
            // Action 1 with the current mBegin asks the host for the next page of the default
            // size.
            mListener.downloadArticles(1, mBegin, JMMSyncServiceUtil.getDefaultNbArticles((FeedListActivity)getActivity()));
            return;
        }
    }
    
    /**
     * OnCarouselItemClickListener
     */
    @Override
    public void onCarouselItemClick(final String itemId, final String itemTitle) {
        mListener.onFeedItemClicked(itemId, itemTitle);
    }
    
    /**
     * OnBreakingNewsItemClickListener
     */
    @Override
    public void onBreakingNewsItemClick(Context ctx, Cursor c) {
        // Reads only the first row, using ItemsQuery indexes, which assume the PROJECTION_ALL
        // column order.
        if (c != null && c.moveToFirst()) {
            mListener.onFeedItemClicked(c.getString(ItemsQuery.ITEM_ID), c.getString(ItemsQuery.ITEM_TITLE));
        }    
    }
    
    /**
     * Cuts an item's epoch millis down to the start of its UTC day, giving one shared key for all
     * items of the same day. Example: 90061000 becomes 90060000, then 90000000, then 86400000.
     */
    public long computeDateHeader(Cursor cursor) {
        Date date = new Date(cursor.getLong(ItemsQuery.ITEM_DATE));
        long dateStartInMillis = date.getTime();
        dateStartInMillis -= dateStartInMillis % 60000L; // On enleve les secondes
        dateStartInMillis -= dateStartInMillis % 3600000L; // On enleve les minutes
        dateStartInMillis -= dateStartInMillis % 86400000L; // On enleve les heures

        return dateStartInMillis;
        
    }

    /**
     * MultiFeedItemRowListAdapter.FeedGridItemListener
     */
    @Override
    public void onArticleItemClick(String id, String title) {
        // Grid taps go the same way as carousel and breaking-news taps.
        mListener.onFeedItemClicked(id, title);
    }
    
    /**
     * Hosting Activity Contract
     */
    public interface FeedListContract {
        /**
         * Called with the item id and title of any tapped article.
         */
        public void onFeedItemClicked(String id, String title);
        /**
         * action is 0 for pull-to-refresh and 1 for a footer tap; begin is where to start and
         * nbArticles how many to fetch.
         */
        public void downloadArticles(int action, int begin, int nbArticles);
    }
    
    /**
     * Items query parameters.
     */
    public interface ItemsQuery {
        
        // WHERE
        String WHERE_TYPE_ARTICLE_EQUALS_CAROUSEL = "items.item_id IN ( " +
                "SELECT feeds_items.item_id FROM feeds_items WHERE feeds_items.feed_id = " + FeedListFragment.CAROUSEL_FEED_ID + ")";
        /**
         * Each WHERE clause picks items linked to one feed id in feeds_items; list is 0, carousel
         * 1 and breaking news 2.
         */
        String WHERE_TYPE_ARTICLE_EQUALS_LIST = "items.item_id IN ( " +
                "SELECT feeds_items.item_id FROM feeds_items WHERE feeds_items.feed_id = " + FeedListFragment.DEFAULT_FEED_ID + ")";
        String WHERE_ARTICLE_IN_FEEDS_ITEMS = "items.item_id IN ( " +
                "SELECT feeds_items.item_id FROM feeds_items WHERE feeds_items.feed_id = " + FeedListFragment.BREAKING_NEWS_FEED_ID + ")";
        
        // ORDER BY
        String ORDER_BY_ITEM_DATE_DESC_LIMIT_0_X = "date DESC LIMIT 0,";
        /**
         * These strings are passed as the sort order, so the LIMIT rides along; the X form needs a
         * count added at the end.
         */
        String ORDER_BY_ITEM_DATE_DESC_LIMIT_0_7 = "date DESC LIMIT 0,7";
        String ORDER_BY_ITEM_DATE_DESC = "date DESC";
        
        // INDEX
        final int _ID = 0;
        /**
         * These indexes must stay in step with the order of PROJECTION_ALL, since cursors from it
         * are read by position.
         */
        final int ITEM_ID = 1;
        final int ITEM_TITLE = 2;
        final int ITEM_ARTICLE_PREVIEW = 3;
        final int ITEM_AUTHOR = 4;
        final int ITEM_CATEGORY = 5;
        final int ITEM_GUID = 6;
        final int ITEM_CONTENT_ENCODED = 7;
        final int ITEM_LINK = 8;
        final int ITEM_COMMENTS = 9;
        final int ITEM_DATE = 10;
        final int ITEM_JMM_COMMENTS = 11;
        final int ITEM_NOTE = 12;
        final int ITEM_TYPE_ARTICLE = 13;
        final int ITEM_MEDIA_URL = 14;
        final int ITEM_JMM_VUES = 15;
        final int ITEM_JMM_CARTOUCHE = 16;
        final int ITEM_JMM_IMAGE = 17;
        
        // PROJECTIONS
        String[] PROJECTION_CONTENT_ENCODED = {
                "content_encoded"
        };
        
        /**
         * Column 0 is qualified with the items table, which the provider query seems to need
         * because the name could clash with another table.
         */
        String [] PROJECTION_ALL = {
                "items._id",          // 0
                "item_id",            // 1
                "title",              // 2
                "article_preview",    // 3
                "author",             // 4
                "category",           // 5
                "guid",               // 6
                "content_encoded",    // 7
                "link",               // 8
                "comments",           // 9
                "date",               // 10
                "jmm_comments",       // 11
                "jmm_note",           // 12
                "jmm_type_article",   // 13
                "media_url",          // 14
                "jmm_vues",           // 15
                "jmm_cartouche",      // 16
                "jmm_image"           // 17
        };
        
    }

    /**
     * Quietly does nothing when detached or without an activity; otherwise the activity must be a
     * GenericActivity or the cast throws.
     */
    protected void setProgressRefreshState(boolean isRefreshing) {
        if (getActivity() != null && !isDetached()) {
            ((GenericActivity)getActivity()).setProgressRefreshState(isRefreshing);
        }
    }
}
