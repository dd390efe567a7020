/*
 * Shows an information dialog with a fan-page row, share, review and legal-mentions buttons, and a
 * checkbox that turns push notifications on or off. The host activity must implement
 * InformationContract: onAttach casts it, and each click handler forwards to it, some after doing
 * their own work first. The checkbox starts from a boolean in the default shared preferences,
 * which is true when nothing is stored. Each toggle rewrites that preference and updates the
 * OneSignal subscription, so the two stay in step.
 */
package com.pelrolor.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.pelrolor.R;
import com.pelrolor.ui.phone.FanPageOrLegalMentionsActivity;
import com.pelrolor.util.ShareUtils;
import com.onesignal.OneSignal;

/**
 * Information fragment for showing differents information to the user
 * 
 */
public class InformationFragment extends DialogFragment 
	implements CompoundButton.OnCheckedChangeListener{
    public static final String TAG = "MI:InformationFragment";
	public static final boolean mDebugMode = false;
	
	private InformationContract mListener;
	private SharedPreferences mPreferences;
	
	/**
	 * Callbacks the host receives after a click; the fan-page and share handlers also do their own
	 * work, while review and mentions only notify the host.
	 */
	public interface InformationContract {
		public void fanPageBtAction();
		public void avisBtAction();
		public void mentionsBtAction();
		public void onShareApp();

	}
	
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host without the interface fails here, at attach time, with a message naming the
		// activity, not later on the first click.
		try {
			mListener = (InformationContract) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement InformationContract");
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// attachToRoot is false because the fragment framework adds the returned view to the
    	// container itself.
    	View mainView = inflater.inflate(R.layout.fragment_information, container,  false);
    	RelativeLayout mLayoutFanPage = (RelativeLayout)mainView.findViewById(R.id.information_layout_fan_page);
  
    	mLayoutFanPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getActivity(), FanPageOrLegalMentionsActivity.class);
				// FanPageOrLegalMentionsActivity reads this boolean extra; this row always passes
				// true.
				i.putExtra("com.pelrolor.ui.EXTRA_FAN_PAGE_MODE", true);
				startActivity(i);
				if(mListener != null){
					mListener.fanPageBtAction();
				}
			}
		});
    	
    	Button shareBt = (Button) mainView.findViewById(R.id.information_share_bt);
    	shareBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onShareApp();
				ShareUtils.shareApp(getActivity());
			}
		});
    	
    	Button avisBt = (Button) mainView.findViewById(R.id.information_avis_bt);
    	avisBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.avisBtAction();
			}
		});
    	
    	Button mentionsBt = (Button) mainView.findViewById(R.id.information_mentions_bt);
    	mentionsBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.mentionsBtAction();
			}
		});
    	
    	mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	// The key must match the one written in updatePushAuthorization; the default true means a
    	// fresh install shows the box checked.
    	boolean isAlertActivated = mPreferences.getBoolean("com.pelrolor.EXTRA_USE_KREAC_PUSH", true);
    	
    	CheckBox mCheckBox = (CheckBox) mainView.findViewById(R.id.chck_box_push);
    	mCheckBox.setChecked(isAlertActivated);
    	// The listener is attached after setChecked, so restoring the stored value does not fire
    	// onCheckedChanged or call OneSignal again.
    	mCheckBox.setOnCheckedChangeListener(this);
    	return mainView;    
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The fragment itself is the listener, so the view id confirms the event came from the
		// push checkbox.
		if(buttonView.getId() == R.id.chck_box_push){
			updatePushAuthorization(isChecked);
			OneSignal.setSubscription(isChecked);
		}		
	}

	/**
	 * commit() writes synchronously and is used below API 9; apply() queues the write in the
	 * background, and the annotation covers its use on the newer branch.
	 */
	@TargetApi(9)
	protected void updatePushAuthorization(boolean isChecked){
		//Update the preference
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("com.pelrolor.EXTRA_USE_KREAC_PUSH", isChecked);
		
		if (Build.VERSION.SDK_INT < 9) {
			editor.commit(); // apply() is >= API9
		} else {
			editor.apply();
		}
	}
}
