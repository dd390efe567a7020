/*
 * Lets the user pick a text size with a seek bar and reports each change the user makes to the
 * target fragment as it happens. The starting size comes from the arguments that newInstance sets.
 * onCreate checks it against a minimum and maximum read from integer resources, and this runs
 * before onCreateDialog builds the view. The seek bar works in offsets from the minimum, so
 * progress 0 is the minimum size and the bar's maximum is max minus min. The OK button only closes
 * the dialog, because the chosen size has already been sent through onSelectedSize while the user
 * dragged.
 */
package com.pelrolor.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrolor.R;

public class ChangingFontHeightDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener {

	public static final String TAG = "MI:ChangingFontHeightDialog";
	private static final boolean mDebugMode = false;
	

	/**
	 * The size that is shown and reported; onCreate and the seek bar's range keep it between
	 * mMinFontSize and mMaxFontSize.
	 */
	private int mCurrentFontSize;
	private int mDefaultFontSize;
	private int mMaxFontSize;
	private int mMinFontSize;


	public static final String EXTRA_ITEM_SIZE = "com.pelrolor.EXTRA_ITEM_SIZE";

	/**
	 * Stores the size in the arguments bundle under EXTRA_ITEM_SIZE so onCreate can read it back,
	 * including after the framework recreates the fragment.
	 */
	public static ChangingFontHeightDialog newInstance(int size) {
		ChangingFontHeightDialog fragment = new ChangingFontHeightDialog();
		// Supply the size as an argument.
		Bundle b = new Bundle();
		b.putInt(EXTRA_ITEM_SIZE, size);
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setStyle(DialogFragment.STYLE_NORMAL, R.style.jmm_custom_dialog);

		Bundle b = getArguments();
		// This read happens before the resource bounds below are loaded, so the range check that
		// follows decides whether the value is kept.
		mCurrentFontSize = b.getInt(EXTRA_ITEM_SIZE, mDefaultFontSize);
	
		mDefaultFontSize = getResources().getInteger(R.integer.default_text_size);
		mMaxFontSize = getResources().getInteger(R.integer.max_text_size);
		mMinFontSize = getResources().getInteger(R.integer.min_text_size);

		// Fall back to the default size when the given one is out of range
		if (mCurrentFontSize > mMaxFontSize || mCurrentFontSize < mMinFontSize){
			// For example, with bounds 10 to 30 and a default of 14, a passed size of 40 becomes
			// 14.
			mCurrentFontSize = mDefaultFontSize;
		}
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View view =  inflater.inflate(R.layout.dialog_changing_font_height, null);

		builder.setView(view)
		.setCancelable(true)
		.setPositiveButton(android.R.string.ok, this);


		mSeekBarFontSize = (SeekBar) view.findViewById(R.id.seekbar_font_size);
		mSeekBarFontSize.setOnSeekBarChangeListener(this);
		// init starting pos
		mSeekBarFontSize.setProgress(mCurrentFontSize - mMinFontSize);
		mSeekBarFontSize.setMax(mMaxFontSize - mMinFontSize);
		
		mValueFontSize = (TextView) view.findViewById(R.id.value_font_size);
		updateSizeLabel();

		// Create the AlertDialog object and return it
		return builder.show();
	}

	private SeekBar mSeekBarFontSize;
	private TextView mValueFontSize;

	public interface ChangingFontHeightDialogContract {
		public void onSelectedSize(int size);
	}
	
	/**
	 * Returns the target fragment only if it implements the contract, so callers get null instead
	 * of a failed cast when there is no target or it is some other type.
	 */
	protected ChangingFontHeightDialogContract getListener(){
		Fragment f = getTargetFragment();
		if (f != null && f instanceof ChangingFontHeightDialogContract){
			return (ChangingFontHeightDialogContract)f;
		} else {
			return null;
		}
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user count; the setProgress call in onCreateDialog also reaches this
		// method, but with fromUser false.
		if (fromUser){
			// Turns the offset back into a size, so minimum 10 and progress 6 give 16.
			mCurrentFontSize = mMinFontSize + progress;
			updateSizeLabel();
			
			ChangingFontHeightDialogContract contract = getListener();
			if (contract != null && mCurrentFontSize <= mMaxFontSize && mCurrentFontSize >= mMinFontSize)
				contract.onSelectedSize((int) mCurrentFontSize);
			
		}
	}
	
	private void updateSizeLabel(){
		// Called once when the dialog is built and again after every change by the user.
		mValueFontSize.setText(String.format("%d pixels", mCurrentFontSize));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button is wired, and it just closes the dialog because sizes are sent
		// live from onProgressChanged.
		switch (which){
		case DialogInterface.BUTTON_POSITIVE:
			dialog.dismiss();
			break;
		}
	}
	
}
