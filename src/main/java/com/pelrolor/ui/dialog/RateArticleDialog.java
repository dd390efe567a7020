/*
 * Shows a rating bar that moves in whole steps and reports either the chosen rating or a
 * cancellation to the target fragment, when that fragment implements RateArticleDialogContract. OK
 * goes through onRatingSelected, which passes the rating and the bar's step size. Cancel, the back
 * key and a touch outside all end in onCancel. Each path notifies the target first and then closes
 * the dialog.
 */
package com.pelrolor.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.pelrolor.R;

public class RateArticleDialog extends AppCompatDialogFragment
implements DialogInterface.OnClickListener {
	public static final String TAG = "MI:RateArticleDialog";

	private static final boolean mDebugMode = false;
	
	public static final int RATE_ARTICLE = 1307150417;



	private RatingBar mRatingBar;

	public static RateArticleDialog newInstance() {
		RateArticleDialog fragment = new RateArticleDialog();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Dialog);
	}

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View view =  inflater.inflate(R.layout.dialog_rate_article, null);

		builder.setView(view)
		.setCancelable(true)
		.setNegativeButton(android.R.string.cancel, this)
		.setPositiveButton(android.R.string.ok, this);


		mRatingBar = (RatingBar) view.findViewById(R.id.rating_bar);
		// A step size of 1 allows only whole ratings, so a touch gives 3.0 rather than 3.5; this
		// same step size is the second value that onRatingSelected passes on.
		mRatingBar.setStepSize((float) 1);

		// Create the AlertDialog object and return it
		return builder.show();
		
	}



	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		RateArticleDialogContract contract = getListener();
		if (contract != null)
			contract.onCancel();
		// The dialog is closed explicitly because the Cancel button handler calls this method
		// directly, not only the framework.
		dialog.dismiss();	
	}

	public void onRatingSelected(DialogInterface dialog) {
		RateArticleDialogContract contract = getListener();
		if (contract != null)
			contract.onRatingSelected(mRatingBar.getRating(), mRatingBar.getStepSize());
		dialog.dismiss();
	}

	
	protected RateArticleDialogContract getListener(){
		Fragment f = getTargetFragment();
		if (f != null && f instanceof RateArticleDialogContract){
			return (RateArticleDialogContract)f;
		} else {
			return null;
		}
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which){
		case DialogInterface.BUTTON_POSITIVE:
			onRatingSelected(dialog);			
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			// Sends Cancel down the same path as a cancel from the back key, so the target is told
			// through onCancel in both cases.
			onCancel(dialog);			
			break;
		}
	}

	public interface RateArticleDialogContract {
		/**
		 * Receives the rating and the step size in use.
		 */
		public void onRatingSelected(float rating, float width);
		public void onCancel();
	}
}
