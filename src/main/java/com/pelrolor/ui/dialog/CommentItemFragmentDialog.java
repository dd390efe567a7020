/*
 * Collects the text of a comment and passes it to the target fragment, together with the article
 * id and parent comment id taken from the arguments. newInstance copies an Intent's extras into
 * the arguments, so the keys are the ones defined on CommentItemActivity. OK runs saveComment,
 * which sends the comment and closes the dialog only when an article id is present. Cancel closes
 * the dialog, and cancelling with the back key or a touch outside tells the target through
 * onCancelComment.
 */
package com.pelrolor.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelrolor.R;
import com.pelrolor.ui.CommentListFragment;
import com.pelrolor.ui.FeedItemFragment;
import com.pelrolor.ui.phone.CommentItemActivity;

public class CommentItemFragmentDialog extends DialogFragment implements DialogInterface.OnClickListener {

	public interface CommentItemContract {
		public void sendComment(String idArticle, int idCommentParent, String comment);
		public void onCancelComment();
	}
	
	public static final String TAG = "MI:CommentItemFragment";
	public static final boolean DEBUG_MODE = false;

	public static final int COMMENT_FEED_ITEM = 1307181620;



	private EditText mEditTextComment;

	private Button mSendCommentBtn;
	private Button mCancelCommentBtn;

	public static CommentItemFragmentDialog newInstance(Intent i){
		CommentItemFragmentDialog f = new CommentItemFragmentDialog();
		// The whole extras bundle becomes the arguments, which is why saveComment reads the ids
		// under CommentItemActivity's keys.
		f.setArguments(i.getExtras());
		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View view =  inflater.inflate(R.layout.fragment_comment_item_dialog, null);

		builder.setView(view)
		.setCancelable(true)
		.setNegativeButton(android.R.string.cancel, this)
		.setPositiveButton(android.R.string.ok, this);


		// Kept in a field so saveComment can read the typed text when OK is pressed.
		mEditTextComment = (EditText) view.findViewById(R.id.comment_id_edit_text);


		// Create the AlertDialog object and return it
		return builder.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				saveComment();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dismiss();
				break;

		}
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		CommentItemContract contract = getListener();
		if (contract != null)
			contract.onCancelComment();
	}

	protected void saveComment(){
		Bundle b = getArguments();
		
		if (b != null){
			String idFeedItem = b.getString(CommentItemActivity.EXTRA_ITEM_ID);
			// getInt returns 0 when the comment id extra is missing.
			int idCommentItem = b.getInt(CommentItemActivity.EXTRA_COMMENT_ID);
			// With no article id, nothing is sent and dismiss is not called here.
			if (!TextUtils.isEmpty(idFeedItem)){
				CommentItemContract contract = getListener();
				if (contract != null)
					contract.sendComment(idFeedItem, idCommentItem, mEditTextComment.getText().toString());
				dismiss();
			}
		}
	}

	protected CommentItemContract getListener(){
		Fragment f = getTargetFragment();
		// A target passes only if it is one of these two fragment classes, and it is then cast to
		// the contract, so both classes must implement CommentItemContract or the cast throws.
		if (f != null && (f instanceof FeedItemFragment || f instanceof CommentListFragment))
			return (CommentItemContract)f;
		else
			return null;
	}
}
