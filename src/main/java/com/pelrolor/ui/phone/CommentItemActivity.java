/*
 * Holds the comment dialog fragment as an embedded fragment in its layout, and provides static
 * helpers that start this activity for a result. The helpers put the article id, the parent
 * comment id and the title into the Intent. The fragment receives those extras as its arguments,
 * while the activity keeps the id and title to rebuild the parent Intent when the user navigates
 * up. The menu's cancel item ends the activity, and onCreateDialog builds a progress dialog under
 * DIALOG_SENDING_COMMENT.
 */
package com.pelrolor.ui.phone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.pelrolor.R;
import com.pelrolor.ui.dialog.CommentItemFragmentDialog;

public class CommentItemActivity  extends GenericActivity  {

	public static final String TAG = "MI:CommentItemActivity";
	public static final boolean mDebugMode = false;


	public static final String EXTRA_ITEM_ID = "com.pelrolor.ui.EXTRA_ITEM_ID";
	public static final String EXTRA_COMMENT_ID = "com.pelrolor.ui.EXTRA_COMMENT_ID";
	public static final String EXTRA_ITEM_TITLE = "com.pelrolor.ui.EXTRA_ITEM_TITLE";
	
	/**
	 * Created in onCreateDialog when the DIALOG_SENDING_COMMENT id is requested.
	 */
	private ProgressDialog mProgDialogSendingComment;
	
	private CommentItemFragmentDialog mCommentItemFragment;
	
	private String mItemId;
	private int mCommentId;
	private String mItemTitle;
	
	private static final int DIALOG_SENDING_COMMENT = 40001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_comment);

		Toolbar toolbar = (Toolbar) findViewById(R.id.simple_toolbar);
		setSupportActionBar(toolbar);
	
		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the fragment manager restores the fragment, so a new one is
		// added only when the container is empty.
		mCommentItemFragment = (CommentItemFragmentDialog) fm.findFragmentById(R.id.container_comment);
		if (mCommentItemFragment == null) {
			// The Intent extras become the fragment's arguments, which is where it reads the ids.
			mCommentItemFragment = CommentItemFragmentDialog.newInstance(getIntent()); 
			fm.beginTransaction().add(R.id.container_comment, mCommentItemFragment).commit();
		}
		if (mCommentItemFragment == null)
			Log.e(TAG, "mCommentItemFragment is null");
		
		Intent myIntent = getIntent();
		mItemId = myIntent.getStringExtra(CommentItemActivity.EXTRA_ITEM_ID);
		// Set to -1 when the extra is missing.
		mCommentId = myIntent.getIntExtra(CommentItemActivity.EXTRA_COMMENT_ID, -1);
		mItemTitle = myIntent.getStringExtra(CommentItemActivity.EXTRA_ITEM_TITLE);
		
		
		initActionBar(getString(R.string.action_bar_title_comment_item));
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
			
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.validate_menu, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
        switch (item.getItemId()) {
            case android.R.id.home:
            	// Up acts only when the inherited flag says home is enabled as Up, but the item is
            	// consumed either way.
            	if (mIsHomeAsUpEnabled){
	                Intent upIntent = NavUtils.getParentActivityIntent(this);
	                // The article id and title are sent back so the parent screen can show the
	                // same article.
	                upIntent.putExtra(CommentItemActivity.EXTRA_ITEM_ID, mItemId);
	                upIntent.putExtra(CommentItemActivity.EXTRA_ITEM_TITLE, mItemTitle);
	        
	                // If this activity runs in another app's task, a new task is built from this
	                // activity's declared parent stack; otherwise the existing parent is brought
	                // back with upIntent.
	                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
	                    TaskStackBuilder.create(this)
	                            .addParentStack(this)
	                            .startActivities();
	                } else {
	                    NavUtils.navigateUpTo(this, upIntent);
	                }
            	}
                return true;
        	case R.id.validate_menu_cancel:
        		finish();
        		return true;
        	case R.id.validate_menu_ok:
        		// The OK item is consumed and nothing else is done here.
        		return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_SENDING_COMMENT:
                // The message comes from a string resource, and the dialog is kept in a field as
                // well as returned.
                mProgDialogSendingComment = new ProgressDialog(this);
                mProgDialogSendingComment.setMessage(
                        getResources().getString(R.string.comment_item_sending_comment));
                dialog = mProgDialogSendingComment;
                break;
            default:
                dialog = null;
        }
        return dialog;
    }
    
    /**
     * Both overloads build the same Intent and differ only in which object starts it, which
     * decides whether the result returns to the activity or to the fragment's onActivityResult.
     */
    public static void commentArticle(Activity activity, String itemId, int commentId, int requestCode, String title){
    	Intent i = new Intent(activity, CommentItemActivity.class);
		i.putExtra(CommentItemActivity.EXTRA_ITEM_ID, itemId);
		i.putExtra(CommentItemActivity.EXTRA_COMMENT_ID, commentId);
		i.putExtra(CommentItemActivity.EXTRA_ITEM_TITLE, title);
		activity.startActivityForResult(i, requestCode);
    }

	public static void commentArticle(Fragment fragment, String itemId, int commentId, int requestCode, String title) {
		Intent i = new Intent(fragment.getActivity() , CommentItemActivity.class);
		i.putExtra(CommentItemActivity.EXTRA_ITEM_ID, itemId);
		i.putExtra(CommentItemActivity.EXTRA_COMMENT_ID, commentId);
		i.putExtra(CommentItemActivity.EXTRA_ITEM_TITLE, title);
		fragment.startActivityForResult(i, requestCode);
	}
}
