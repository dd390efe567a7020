/*
 * Shows the comments of one item, either embedded in a screen or as a dialog with Back and Comment
 * buttons. Rows come from the content provider through a CursorLoader. New pages are requested
 * from the sync service, which reports back to onReceiveResult; each finished download grows
 * mBegin and restarts the loader with a larger row limit. Commenting, replying and reporting need
 * a valid token. Without one, identification opens (a dialog on tablets, an activity on phones),
 * and its request code brings the flow back through onActivityResult, with mCommentId carrying the
 * target comment across that round trip.
 */
package com.pelrolor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.model.Identification;
import com.pelrolor.provider.JMMContract;
import com.pelrolor.service.JMMSyncService;
import com.pelrolor.service.JMMSyncServiceUtil;
import com.pelrolor.ui.adapters.CommentListCursorAdapter;
import com.pelrolor.ui.dialog.CommentItemFragmentDialog;
import com.pelrolor.ui.dialog.GenericDialogFragment;
import com.pelrolor.ui.phone.FeedListActivity;
import com.pelrolor.ui.phone.GenericActivity;
import com.pelrolor.ui.phone.IdentificationActivity;
import com.cyvivik.feedget.rssplayer.service.KTDetachableResultReceiver;
import com.cyvivik.feedget.utility.KTUIUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Display the list of comments corresponding to an item.
 */
public class CommentListFragment extends GenericDialogFragment
	implements KTDetachableResultReceiver.Receiver, LoaderManager.LoaderCallbacks<Cursor>,
	CommentListCursorAdapter.CommentListCursorAdapterListener, AdapterView.OnItemClickListener,
	CommentItemFragmentDialog.CommentItemContract, DialogInterface.OnClickListener,
	IdentificationFragment.IdentificationFragmentContract{
	
	public static final String TAG = "MI:CommentListFragment";
	public static final String TAG_DUAL_PANE = "MI:CommentListFragment:DUALPANE";
	public static final boolean mDebugMode = false;
	
	/**
	 * Holds the result receiver that the sync service reports through, and the mSyncing flag that
	 * is set while a request runs and cleared by the result handlers.
	 */
	private FeedListActivity.State mState;
	private Tracker mTracker;
	
	public static final int COMMENT_FEED_LIST = 1307221650;
	
	public static final String EXTRA_ITEM_ID = "com.pelrolor.ui.EXTRA_ITEM_ID";
	public static final String EXTRA_ITEM_TITLE = "com.pelrolor.ui.EXTRA_ITEM_TITLE";
	
	private String mItemId;             // item id associated to the list of comments; 
	private String mTitle;
	/**
	 * Zero means a new top-level comment (commentItem resets it). Any other value is the comment
	 * being answered or reported, and it is kept until identification returns.
	 */
	private int mCommentId; 				// si on décide de répondre à un commentaire
	/**
	 * Number of comments fetched so far. It is both the offset of the next download page and the
	 * row limit of the database query, so the shown list grows page by page.
	 */
	private int mBegin = 0;
	private boolean mIsFirstRefreshingData = false;
	/**
	 * True from downloadComments until STATUS_COMMENTS_DOWNLOADED arrives. While it is set,
	 * onLoadFinished leaves the refresh indicator on.
	 */
	private boolean mIsDownloadingData = false;
	
	@Override
	protected void setProgressRefreshState(boolean isRefreshing) {
		// The cast assumes the hosting activity is a GenericActivity; nothing happens before
		// attachment or after detachment.
		if (getActivity() != null && !isDetached())
			((GenericActivity)getActivity()).setProgressRefreshState(isRefreshing);
	}

	protected ViewAnimator mAnimator;
	
	// Adapters & AdapterViews
	private CommentListCursorAdapter mAdapter;
	private Cursor mCommentListCursor;
	
	// UI
	private ListView mListView;
	private View mFooter;
	private ProgressBar mFooterProgBar;
	private TextView mFooterTxtView;
	private TextView mNoDataTxtView;
	private ProgressBar mContentProgBar;
	private ProgressDialog mProgDialogAlertModerator;
	
	protected IdentificationFragment mIdentificationFragment;
	
	public static final int REQUEST_CODE_COMMENT_ARTICLE = 19003;
	public static final int REQUEST_CODE_IDENTIFY_FOR_COMMENT_ARTICLE = 19002;
	public static final int REQUEST_CODE_ALERT_MODERATOR = 19004;
	
	// Loaders
	private static final int CURSOR_ID_COMMENTS = 201;
	
	/**
	 * Factory method.
	 */
	public static CommentListFragment newInstance(String itemId, String title) {
		CommentListFragment f = new CommentListFragment();
		
		Bundle b = new Bundle();
		b.putString(EXTRA_ITEM_ID, itemId);
		b.putString(EXTRA_ITEM_TITLE, title);
		
		f.setArguments(b);
		return f;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Dialog);
		
		 if(getArguments() != null) {
			mItemId = getArguments().getString(CommentListFragment.EXTRA_ITEM_ID);
			mTitle = getArguments().getString(CommentListFragment.EXTRA_ITEM_TITLE);
		}
		
		
		// Points the shared receiver at this fragment so service results reach onReceiveResult; a
		// State is created first when none exists.
		if (mState != null)
			mState.mReceiver.setReceiver(this);
		else{
			mState = new FeedListActivity.State();
			mState.mReceiver.setReceiver(this);
		}
        mTracker = ((MorandiniApplication)getActivity().getApplication()).getDefaultTracker();
        // The screen name embeds the item title, e.g. title "Foo" gives
        // "/Article/Foo/commentaire".
        mTracker.setScreenName("/Article/"+mTitle+"/commentaire");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        
		// Paging starts at zero, so the first query uses the NB_ELTS limit, while the first
		// download asks for 20 comments from offset 0.
		setBegin(0);
		// Comment request
		loadCommentsFromDatabase();
		downloadComments(0, 20);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// In dialog mode the view is built in onCreateDialog instead, so returning null here
		// avoids inflating the layout twice.
		return !getShowsDialog() ? loadView(inflater) : null;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();	

		
		View view = loadView(inflater);
		
		Dialog dialog;

		// Both buttons report to this fragment's onClick, which handles positive and negative.
		if (getShowsDialog()){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(view)
					.setCancelable(true)
					.setNegativeButton(R.string.comment_list_dialog_back_button, this)
					.setPositiveButton(R.string.comment_list_dialog_comment_button, this);
		
			dialog = builder.show();
		}
		else{
			dialog = new Dialog(getActivity());
			dialog.setContentView(view);
			dialog.show();
		}

		return dialog;
	}
	

	private View loadView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_comment_list, null);

		mAnimator = (ViewAnimator) view.findViewById(R.id.comment_list_animator);               
		
		mListView = (ListView) view.findViewById(android.R.id.list);
		
		mContentProgBar = (ProgressBar) view.findViewById(R.id.loader);
		mContentProgBar.setVisibility((mIsFirstRefreshingData) ? View.VISIBLE : View.GONE);
		mNoDataTxtView = (TextView) view.findViewById(android.R.id.empty);
		mNoDataTxtView.setVisibility(View.GONE);

		// The footer is inflated against the list for its layout params and added before
		// setAdapter. The list then wraps the adapter so the footer row reports id -1, which
		// onItemClick checks.
		mFooter = inflater.inflate(R.layout.list_footer, mListView, false);
		mFooterProgBar = (ProgressBar) mFooter.findViewById(R.id.list_footer_progress_bar);
		mFooterTxtView = (TextView) mFooter.findViewById(R.id.list_footer_text_view);
		mListView.addFooterView(mFooter);
		mListView.setOnItemClickListener(this);
		
		// The adapter starts without a cursor; onLoadFinished and onLoaderReset swap cursors in
		// and out.
		mAdapter = new CommentListCursorAdapter(getActivity(), null, this);
		mListView.setAdapter(mAdapter);
		mListView.setDividerHeight(0);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
				);
		mListView.setLayoutParams(params);
		
		// Options menu set up
		setHasOptionsMenu(true);
		return view;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Identification id = Identification.getInstance();
		switch (item.getItemId()) {
		case R.id.menu_feed_list_comment:
			commentItem(id);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// Loader management
	/**
	 * Comments query parameters.
	 */
	public interface CommentListQuery {
		/**
		 * Column order must match the index constants below (_ID = 0 through ITEM_ID = 7);
		 * changing one requires changing the other.
		 */
		String[] PROJECTION = {
			"_id",
			"comment_id",
			"author",
			"date",
			"description",
			"reaction",
			"platform_id",
			"item_id"
		};
	
		String DESC=" DESC";
		String LIMIT=" limit ";
		String ORDER_BY_COMMENT_DATE_DESC = "date" + DESC;
		/**
		 * The limit is left open so a count can be appended, e.g. FIRST_THREE becomes "date DESC
		 * limit 0,3".
		 */
		String ORDER_BY_COMMENT_DATE_DESC_FIRST_X = ORDER_BY_COMMENT_DATE_DESC + LIMIT + "0,";
		String ORDER_BY_COMMENT_DATE_DESC_FIRST_THREE = ORDER_BY_COMMENT_DATE_DESC_FIRST_X + "3";
		/**
		 * Row limit of the query while mBegin is still zero.
		 */
		int NB_ELTS = 30;
		
		int _ID = 0;
		int COMMENT_ID = 1;
		int AUTHOR = 2;
		int DATE = 3;
		int DESCRIPTION = 4;
		int REACTION = 5;
		int PLATFORM_ID = 6;
		int ITEM_ID = 7;

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final Loader<Cursor> loader;
		switch(id) {
		default:
		
		// Only CURSOR_ID_COMMENTS gets a loader; any other id yields null.
		if (id != CURSOR_ID_COMMENTS)
			loader = null;
		else {
			final Uri commentListUri = JMMContract.JMMItems.buildCommentsDirUri(mItemId);
			// The sort clause also carries the limit. With mBegin 0 it is "date DESC limit 0,30";
			// with mBegin 45 it is "date DESC limit 0,45", so every comment fetched so far is
			// listed, newest first.
			loader = new CursorLoader(
					getActivity(), 
					commentListUri, 
					CommentListQuery.PROJECTION, 
					null,
					null,
					CommentListQuery.ORDER_BY_COMMENT_DATE_DESC + CommentListQuery.LIMIT + "0," + ((mBegin == 0) ? CommentListQuery.NB_ELTS : mBegin));
			
		}

		break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch(loader.getId()) {
		case CURSOR_ID_COMMENTS:
			mCommentListCursor = cursor;
			// Only a non-empty result makes the list visible and hides the first-load spinner.
			if(mCommentListCursor != null && mCommentListCursor.getCount() != 0){
				mAdapter.swapCursor(cursor);
				showList();
				setFirstRefreshingData(false);
			}
			
			// The cursor is swapped in again unconditionally, so an empty result also reaches the
			// adapter.
			mAdapter.swapCursor(cursor);
			// Moves the animator to the content child once; later loads find it already there.
			if(mAnimator.getCurrentView().getId() != R.id.comment_list_content){
				mAnimator.showNext();
			}
			// While a download is pending, the indicator stays on until its result arrives.
			if (!mIsDownloadingData)
				setProgressRefreshState(false);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Drops the adapter's reference to the cursor the loader is releasing.
		mAdapter.swapCursor(null);
		if(mAnimator.getCurrentView().getId() != R.id.comment_list_content)
			mAnimator.showPrevious();
	}
	
	// Getters & Setters
	public String getItemId() {
		return mItemId;
	}
	public void setItemId(String mItemId) {
		this.mItemId = mItemId;
	}
	
	
	public int getBegin() {
		return mBegin;
	}


	public void setBegin(int mBegin) {
		this.mBegin = mBegin;
	}


	/**
	 * Called with the downloaded count, e.g. 20 then 12 moves mBegin from 0 to 32.
	 */
	public void addBegin(int nbEltsToAdd) {
		this.mBegin+=nbEltsToAdd;
	}


	
	// Network & Sync
	
	/**
	 * Loads the current list of comments from the DB.
	 */
	public void loadCommentsFromDatabase() {
		try{
			// Uses restartLoader rather than initLoader so the query is rebuilt with the current
			// mBegin and item id.
			if( getActivity() != null && !isDetached() )
				getLoaderManager().restartLoader(CURSOR_ID_COMMENTS, null, this);	
		}
		catch(IllegalStateException e){
			Log.e(TAG, "Error, Fragment detached from Activity, cannot manage it",e);
		}
	}
	
	// Callbacks
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes are the ones FeedItemFragment names, shared with the launched screens; a request
		// code whose result code doesn't match does nothing.
		if(requestCode == REQUEST_CODE_COMMENT_ARTICLE){
			// After a successful comment, the next page is fetched from the current offset.
			if(resultCode == FeedItemFragment.RESULT_CODE_COMMENT_OK){
				downloadComments(mBegin,20);
			}
		}
		else if(requestCode == REQUEST_CODE_IDENTIFY_FOR_COMMENT_ARTICLE){
			// Identification succeeded, so the comment dialog opens for the mCommentId kept before
			// it started.
			if(resultCode == FeedItemFragment.RESULT_CODE_IDENTIFICATION_OK){
				launchCommentDialog();
			}
		}
		else if(requestCode == REQUEST_CODE_ALERT_MODERATOR){
			// Identification succeeded, so the report flow reruns with the stored comment id.
			if(resultCode == FeedItemFragment.RESULT_CODE_IDENTIFICATION_OK)
				alertModerator(mCommentId);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// the footer has no row id
		if (id == -1L) {
			// Switches the footer to its loading state, then asks for the next 20 comments
			// starting at mBegin.
			displayLoadingComments();
			downloadComments(mBegin,20);
		}
	}
	
	// Auxiliary
	/**
	 * Display the "Loading comments..." message instead of the default one.
	 */
	public void displayLoadingComments() {
		mFooterProgBar.setVisibility(View.VISIBLE);
		mFooterTxtView.setText(R.string.comment_list_loading_more_results);
	}
	
	/**
	 * Display the default message instead of the "Loading comments..." one.
	 */
	public void hideLoadingComments() {
		mFooterProgBar.setVisibility(View.GONE);
		mFooterTxtView.setText(R.string.comment_list_display_more_results);
	}
	
	public void hideFooter(){
		mFooter.setVisibility(View.GONE);
	}
	
	public void hideList(){
		// The list is hidden only when there is nothing to show.
		if (mCommentListCursor == null || mCommentListCursor.getCount() == 0) 
			try{
				mListView.setVisibility(View.GONE);
			}
			catch(IllegalStateException e){
				// Nothing to do (fragment can be destroyed, even if we check before). 
			}
	}
	
	public void showList(){
		if (mCommentListCursor != null && mCommentListCursor.getCount() != 0) 
			try{
				mListView.setVisibility(View.VISIBLE);
			}
			catch(IllegalStateException e){
				// Nothing to do (fragment can be destroyed, even if we check before). 
			}
	}
	
	public void hideEmpty(){
		if (mCommentListCursor != null && mCommentListCursor.getCount() != 0) 
			mNoDataTxtView.setVisibility(View.GONE);
	}
	
	public void showEmpty(){
		if (mCommentListCursor == null || mCommentListCursor.getCount() == 0) 
			mNoDataTxtView.setVisibility(View.VISIBLE);
	}
	
	public void setFirstRefreshingData(boolean b){
		mIsFirstRefreshingData = b;
		// The spinner may not exist yet; loadView applies the flag when it builds the view.
		if(mContentProgBar != null)
			mContentProgBar.setVisibility((b) ? View.VISIBLE : View.GONE);
	}
	
	public int getCommentId() {
		return mCommentId;
	}
	
	public void setCommentId(int mCommentId) {
		this.mCommentId = mCommentId;
	}
	
	@Override
	public void onReactClick(String itemId, int commentId, int requestCode) {
		mCommentId = commentId; // en cas de jump à la fenêtre d'identification
		Identification id = Identification.getInstance();
		// Without a token, the identification result brings the flow back through
		// onActivityResult.
		if(!id.isTokenOk()){
			showIdentification(REQUEST_CODE_IDENTIFY_FOR_COMMENT_ARTICLE);
		}
		else{
			launchCommentDialog();
		}
		
	}
	
	
	
	protected void launchCommentDialog() {
		FragmentManager fm = getFragmentManager();
		// An existing comment dialog with this tag is reused rather than created twice.
		CommentItemFragmentDialog commentFrag = (CommentItemFragmentDialog) fm.findFragmentByTag("MI:CommentItemFragment");

		if(commentFrag == null){
			Intent i = new Intent();
			i.putExtra(EXTRA_ITEM_ID, mItemId);
			i.putExtra("com.pelrolor.ui.EXTRA_COMMENT_ID", mCommentId);
			i.putExtra(EXTRA_ITEM_TITLE, mTitle);
			commentFrag = CommentItemFragmentDialog.newInstance(i);
		}

		// Makes this fragment, which implements CommentItemContract, the dialog's target.
		commentFrag.setTargetFragment(this,1307181620);
		commentFrag.show(fm, "MI:CommentItemFragment");		
	}


	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Any result from the service closes the report progress dialog, whatever its code.
		if (mProgDialogAlertModerator != null)
			mProgDialogAlertModerator.dismiss();
		
		switch(resultCode) {
			case JMMSyncService.STATUS_RUNNING: {
				mState.mSyncing = true;	
				break;
			}
	        case JMMSyncService.STATUS_COMMENTS_DOWNLOADED:
	            this.mIsDownloadingData = false;
				updateListComments(resultData);
	            break;
			case JMMSyncService.STATUS_MODERATOR_ALERTED: {
				updateAlertModeratorDialog(resultData);
				break;
			}
            case JMMSyncService.STATUS_ARTICLE_COMMENTED:
                showCommentResult(resultData);
                break;
		}
	}
	
	/**
	 * Example: 20 requested and 12 downloaded hides the footer, since no further page exists, and
	 * adds 12 to mBegin. A null bundle skips paging but still resets the footer and reloads.
	 */
	protected void updateListComments(Bundle resultData){
		if(resultData != null){
			int nbEltsRequested = resultData.getInt("com.cyvivik.rssplayer.service.extra.EXTRA_NB_ELTS_REQUESTED_VALUE");
			int nbEltsDownloaded = resultData.getInt("com.cyvivik.rssplayer.service.extra.EXTRA_NB_ELTS_DOWNLOADED_VALUE");
			if(nbEltsDownloaded < nbEltsRequested)
				hideFooter();
			addBegin(nbEltsDownloaded);
			
		}
		hideLoadingComments();
		mState.mSyncing = false;
		// Re-reads the provider with the new mBegin as the row limit.
		loadCommentsFromDatabase();
	}
	
	protected void updateAlertModeratorDialog(Bundle resultData){
		if(resultData != null && getActivity() != null){
			String titleToDisplay = null;
			String messageToDisplay = null;
			// Statuses 1 to 5 select a title and message; any other value leaves both null, and
			// the dialog is still shown.
			int status = resultData.getInt("com.cyvivik.rssplayer.service.extra.EXTRA_STATUS_VALUE");
			switch(status){
			case 1:
				// Information to print in a Dialog;
				titleToDisplay = getString(R.string.done);
				messageToDisplay = getString(R.string.comment_item_alerting_moderateur_ok);
				break;
			case 2:
				titleToDisplay = getString(R.string.error);
				messageToDisplay = getString(R.string.comment_item_alerting_moderateur_error_message_token_invalid);
				break;
			case 3:
				titleToDisplay = getString(R.string.error);
				messageToDisplay = getString(R.string.comment_item_alerting_moderateur_error_message_article_id_unknown);
				break;
			case 4:
				titleToDisplay = getString(R.string.error);
				messageToDisplay = getString(R.string.comment_item_alerting_moderateur_error_message_already_reported);
				break;
			case 5:
				titleToDisplay = getString(R.string.error);
				messageToDisplay = getString(R.string.comment_item_alerting_moderateur_error_message_other_error);
				break;
				
			}
			showDialogWithTitleAndMessage(titleToDisplay,messageToDisplay);
		}
		// The flag is cleared even when no dialog can be shown.
		mState.mSyncing = false;
	}
	   
    private void showDialogWithTitleAndMessage(String title, String message) {
    	if( getActivity() != null && !isDetached() ){
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    	}
    }




	/**
	 * Launches the sync service to update the list of comments.
	 */
	public void downloadComments(int begin, int nbElts) {
		mIsDownloadingData = true;
		// The service reports on mState.mReceiver, so its results arrive at onReceiveResult.
		JMMSyncServiceUtil.launchSyncServiceForDownloadComments(getActivity(), mState.mReceiver, 
			22, 
			begin,
			nbElts,
			mItemId);
	}
	
	/**
	 * Launches the sync service to alert the moderator that a comment was inappropriate.
	 */
	public void alertModerator(int commentId) {
		setCommentId(commentId); // en cas de jump à la fenêtre d'identification
		Identification id = Identification.getInstance();
		// Without a token, identification returns through REQUEST_CODE_ALERT_MODERATOR, which
		// calls this method again.
		if(!id.isTokenOk()){
			showIdentification(REQUEST_CODE_ALERT_MODERATOR);
		}
		else{
			// The progress dialog is shown before the request; onReceiveResult dismisses it.
			showAlertModeratorDialog();
			JMMSyncServiceUtil.launchSyncServiceForReportComment(getActivity(), mState.mReceiver, id.getToken(), commentId);
		}
	}
		
	protected void showAlertModeratorDialog() {
		if( getActivity() != null && !isDetached() ){
			mProgDialogAlertModerator = new ProgressDialog(getActivity());
			mProgDialogAlertModerator.setMessage(getResources().getString(R.string.comment_item_alerting_moderateur));
			mProgDialogAlertModerator.show();
		}
	}

	@Override
	public void onAlertClick(int commentId) {
		alertModerator(commentId);
	}
	
	// COMMENT ARTICLE
	protected void commentItem(Identification id){
	    Log.d(TAG,"start comment article");
		mCommentId = 0; // un commentaire, pas une réponse
		// Without a token, identification returns through
		// REQUEST_CODE_IDENTIFY_FOR_COMMENT_ARTICLE, which opens the comment dialog.
		if(!id.isTokenOk()){
			// launch the identification Activity 
			showIdentification(REQUEST_CODE_IDENTIFY_FOR_COMMENT_ARTICLE);
		}
		else{
			// Start the dialog to fill the comment
			launchCommentDialog();
		}
	}
	
	@Override
	public void sendComment(String itemId,int commentId,String content){
		if(getActivity() != null && !isDetached() ){

		// Empty or null content only shows a toast. With an invalid token nothing is sent and no
		// feedback is given.
		if(TextUtils.isEmpty(content))
			Toast.makeText(getActivity(), getString(R.string.comment_item_empty), Toast.LENGTH_LONG).show();
		else{
			Identification id = Identification.getInstance();
			
			if(id.isTokenOk()){
				JMMSyncServiceUtil.launchSyncServiceForCommentingArticle(getActivity(), mState.mReceiver, id.getToken(),
						itemId, content, commentId);
				// The indicator stays on until showCommentResult turns it off.
				setProgressRefreshState(true);
			}
		}
		}
	}
	
	@Override
	public void onCancelComment(){
	}
	
	protected void showCommentResult(Bundle resultData){
		if(resultData != null && getActivity() != null){
			int status = resultData.getInt("com.cyvivik.rssplayer.service.extra.EXTRA_STATUS_VALUE");
			// ALERT styling applies to every outcome except status 1.
			Style styleToDisplay = Style.ALERT;
			String messageToDisplay;
			switch(status){
			case 1:
				messageToDisplay = getString(R.string.comment_item_sending_comment_ok);
				styleToDisplay = Style.CONFIRM;
				// reload the first comments to show the new one
				setBegin(0);
				downloadComments(0, 20);
				break;
			case 2:
				messageToDisplay = getString(R.string.comment_item_sending_comment_error_message_token_invalid);
				break;
			case 3:
				messageToDisplay = getString(R.string.comment_item_sending_comment_error_message_article_id_unknown);
				break;
			case 4:
				messageToDisplay = getString(R.string.comment_item_sending_comment_error_message_invalid_description);
				break;
			case 5:
				messageToDisplay = getString(R.string.comment_item_sending_comment_error_message_other_error);
				break;
			default:
				// Covers any status outside 1 to 5.
				messageToDisplay = getString(R.string.comment_item_sending_comment_error_message_connectivity_error);
				break;
			}
			Crouton.makeText(getActivity(), messageToDisplay, styleToDisplay).show();
		}
		// The activity result is set whatever the status, so a caller sees RESULT_CODE_COMMENT_OK
		// even after an error.
		if (getActivity() != null)
			getActivity().setResult(FeedItemFragment.RESULT_CODE_COMMENT_OK);
		setProgressRefreshState(false);
		mState.mSyncing = false;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
			case DialogInterface.BUTTON_POSITIVE: {
				Identification id = Identification.getInstance();
				// commentItem runs before dismiss so the comment dialog or identification is
				// launched while this fragment is still attached.
				commentItem(id);
				dismiss();
				break;
			}
	
			case DialogInterface.BUTTON_NEGATIVE: {
				dismiss();
				break;
			}
		}	
	}


	@Override
	public void setResultCode(int requestCode, int resultCode) {
		if (mIdentificationFragment != null)
			mIdentificationFragment.dismiss();
		// Routes the tablet identification dialog's outcome into the same handling as the phone
		// activity's result, with no intent data.
		onActivityResult(requestCode, resultCode, null);
	}
	
	protected void showIdentification(int identificationCode) {
		// Tablets get an identification dialog targeting this fragment, which answers through
		// setResultCode; phones get IdentificationActivity, which answers through
		// onActivityResult.
		if(KTUIUtils.isTablet(getActivity())) {
			FragmentManager fm = getActivity().getSupportFragmentManager();

		    mIdentificationFragment = new IdentificationFragment();
			
			// Supply arguments
			Bundle b = new Bundle();
			b.putInt("com.pelrolor.EXTRA_CODE_IDENTIFICATION", identificationCode);
			mIdentificationFragment.setArguments(b);
			mIdentificationFragment.setTargetFragment(this, 1307181620);
			mIdentificationFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			// Show it
			mIdentificationFragment.show(fm, TAG);			
		}
		else
			IdentificationActivity.launchIdentification(this, identificationCode);
	}


	/**
	 * Reuses this fragment for another item: it scrolls to the top, resets paging, shows the
	 * footer again, reloads from the database and requests the first 20 comments of the new item.
	 */
	public void refreshContents(String idFeedItem,String titleFeedItem) {
		mItemId = idFeedItem;
		mTitle = titleFeedItem;
        mTracker = ((MorandiniApplication)getActivity().getApplication()).getDefaultTracker();
        mTracker.setScreenName("/Article/"+mTitle+"/commentaire");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		mListView.setSelectionAfterHeaderView();
		setBegin(0);
		mFooter.setVisibility(View.VISIBLE);
		loadCommentsFromDatabase();
		downloadComments(0,20);
		
	}




}
