/*
 * Lets the user sign in to or out of an account, either embedded in a layout or shown as an alert
 * dialog, with getShowsDialog() choosing the path. Both paths bind the same layout and send the
 * connect and register buttons to connectOrDisconnectUser and subscribeUser. Signing in starts a
 * sync service through a result receiver held in mState, and onReceiveResult later updates the
 * buttons, the shared preferences and the Identification singleton. The outcome goes back through
 * setResultCode to a target fragment, or else to the host activity. The button fields must be
 * bound in onCreateView or onCreateDialog before onStart uses them.
 */
package com.pelrolor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.model.Identification;
import com.pelrolor.model.JMMPreferences;
import com.pelrolor.service.JMMSyncService;
import com.pelrolor.service.JMMSyncServiceUtil;
import com.pelrolor.ui.dialog.GenericDialogFragment;
import com.pelrolor.ui.phone.FeedListActivity;
import com.cyvivik.feedget.rssplayer.service.KTDetachableResultReceiver;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Identification screen, used either as an embedded fragment or as a dialog,
 * to connect or disconnect the user.
 */
public class IdentificationFragment extends GenericDialogFragment
    implements DialogInterface.OnClickListener, KTDetachableResultReceiver.Receiver {
	
    public static final String TAG = "MI:IdentificationFragment";
	public static final boolean DEBUG_MODE = false;
    
	/**
	 * Argument key for the caller's request code, read in onStart; a missing argument leaves the
	 * request code at -1.
	 */
	public static final String EXTRA_CODE_IDENTIFICATION = "com.pelrolor.EXTRA_CODE_IDENTIFICATION";
	/**
	 * Bundle keys for the login and password text; onSaveInstanceState writes them from the edit
	 * texts, and the view or dialog creation reads them back into mLogin and mPassword, which
	 * onStart then copies into the fields.
	 */
	public static final String STATE_LOGIN_DIENTFICATION = "com.pelrolor.STATE_LOGIN_DIENTFICATION";
	public static final String STATE_PASSWORD_DIENTFICATION = "com.pelrolor.STATE_PASSWORD_DIENTFICATION";
	
	public static final int TARGET_IDENTIFICATION = 1307181620;
	//The target use to be set as the result target. The result will be send to theses classes.
	
    private EditText mEditTxtLogin;
    private CheckBox mCbStayConnected;
    private Button mBtConnection;
	private Button mBtLeave;
	private Button mBtNotRegistered;
	private EditText mEditTxtPassword;
	
	/**
	 * Resolved in onAttach, from the target fragment first and the activity second; every result
	 * is reported through it.
	 */
	private IdentificationFragmentContract mListener;
	
	/**
	 * Holds the receiver handed to the sync service; it is created in whichever of onCreateDialog
	 * or onStart runs first, and both re-register this fragment on it.
	 */
	private FeedListActivity.State mState;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	private Tracker mTracker;
	
	/**
	 * Text that onStart puts in the fields: either restored from saved state or, when the token is
	 * valid, taken from the Identification singleton.
	 */
	protected String mLogin;
    protected String mPassword;
    
    private static final Uri URL_REGISTER = Uri.parse("https://www.newsportal.example/inscription.html");
	
	private final int TIME_DISPLAYING_ERROR = 4000;

	/**
	 * Compared with the status int in the service's result bundle; any other value, including the
	 * -1 used when the key is absent, is shown as the generic error.
	 */
	private static final int STATUS_OK = 1;
	private static final int STATUS_LOGIN_UNKNOW = 2;
	private static final int STATUS_WRONG_PASSWORD = 3;
	private static final int STATUS_OTHER_ERROR = 4;

	/**
	 * -1 means no request code or no result yet; mResultCode becomes the success code only after a
	 * successful sign-in in dialog mode.
	 */
	private int mRequestCode = -1;
	private int mResultCode = -1;
	
	/**
	 * Interface that must be implemented by activities that contain this
	 * fragment to allow inner interaction.
	 */
	public interface IdentificationFragmentContract {
		/**
		 * Allow to set the mListener result. IdentificationFragment is used as 
		 * a dialog or as a fragment. As a dialog, the request code and result must be setted.
		 * @param requestCode The call to start the fragment as dialog
		 * @param resultCode the result of the dialog
		 */
		public void setResultCode(int requestCode, int resultCode);
	}
	
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			//Used to be set as result targetFragment
			mListener = getListener();
			if (mListener == null){
				mListener = (IdentificationFragmentContract) activity;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IdentificationFragmentContract");
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, 
    		ViewGroup container, Bundle savedInstanceState) {
    	View mainView = inflater.inflate(R.layout.fragment_identification, container, false);
    
    	if(!getShowsDialog()){
	    	bindView(mainView);
	    	
	    	mBtNotRegistered.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					subscribeUser();
				}
			});
	
			mBtConnection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					connectOrDisconnectUser();
				}
			});
	    	
	    	if(savedInstanceState != null){
		    	mLogin = savedInstanceState.getString(STATE_LOGIN_DIENTFICATION);
		    	mPassword = savedInstanceState.getString(STATE_PASSWORD_DIENTFICATION);
	    	}
    	}else{
    		mainView = null;
    	}
    	
    	return mainView;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setStyle(STYLE_NORMAL, android.R.style.Theme_Dialog);
		
		mTracker = ((MorandiniApplication)getActivity().getApplication()).getDefaultTracker();
	}
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog d = null;
		if (getActivity() != null && !isDetached()){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View mainView = getActivity().getLayoutInflater().inflate(R.layout.fragment_identification, null);
			bindView(mainView);
			if(savedInstanceState != null){
		    	mLogin = savedInstanceState.getString(STATE_LOGIN_DIENTFICATION);
		    	mPassword = savedInstanceState.getString(STATE_PASSWORD_DIENTFICATION);
	    	}
			builder.setView(mainView).setCancelable(true)
				.setNegativeButton(R.string.identification_leave, this)
				.setNeutralButton(R.string.identification_not_registered, this)
				.setPositiveButton(R.string.identification_connection, this);
			
			//Set result receiver to update the UI after the identification service is done
			if(mState != null){
				mState.mReceiver.setReceiver(this);
			}else{
				mState = new FeedListActivity.State();
				mState.mReceiver.setReceiver(this);
			}
			
			//Create the dialog and show it
			d = builder.show();
			
			//Override the onClick events of the buttons to avoid closing the dialog if connection is invalid (or empty).
			mBtConnection = d.getButton(Dialog.BUTTON_POSITIVE);
			// Replacing the button's own click listener bypasses the builder callback and its
			// automatic dismissal, so the dialog stays open while the service runs or when input
			// is rejected.
			mBtConnection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					connectOrDisconnectUser();
				}
			});
			
			mBtNotRegistered = d.getButton(Dialog.BUTTON_NEUTRAL);
			mBtNotRegistered.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					subscribeUser();
				}
			});
			
			mBtLeave = d.getButton(Dialog.BUTTON_NEGATIVE);
			mBtLeave.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reports the current result code before closing, which stays -1 unless a
					// sign-in already succeeded.
					if(mListener != null){
						setProgressRefreshState(false);
						mListener.setResultCode(mRequestCode, mResultCode);
					    IdentificationFragment.this.dismiss();
					}
				}
			});
		}
		
		return d;
	}

	/**
	 * Bind the view with class attribute
	 * @param view
	 */
	protected void bindView(View view) {
		mEditTxtLogin = (EditText)view.findViewById(R.id.identification_login);
		mEditTxtPassword = (EditText)view.findViewById(R.id.identification_password);
		mCbStayConnected = (CheckBox)view.findViewById(R.id.identification_checkbox);
		
		if (!getShowsDialog()){
			mBtNotRegistered = (Button)view.findViewById(R.id.identification_not_registered);
			mBtConnection = (Button)view.findViewById(R.id.identification_connection);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		//Request code passed by the caller
		if(getArguments() != null){
			mRequestCode = getArguments().getInt(EXTRA_CODE_IDENTIFICATION, -1);
		}
		
		//Check if the user is already connected and set the UI
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Identification id = Identification.getInstance();
		
		// When a valid token exists, the register button is hidden and the connect button becomes
		// a disconnect button, with the stored credentials shown.
		if(!id.isTokenOk() ){
			mBtNotRegistered.setVisibility(View.VISIBLE);
			mBtConnection.setVisibility(View.VISIBLE);
		}else{
			mBtNotRegistered.setVisibility(View.GONE);
			mBtConnection.setText(R.string.identification_disconnect);
			mLogin = id.getLogin();
			mPassword = id.getPassword();
			mCbStayConnected.setChecked(id.isStayConnected());
		}
		mEditTxtLogin.setText(mLogin);
		mEditTxtPassword.setText(mPassword);
		
		//Set result receiver to update the UI after the identification service is done
		if(mState != null){
			mState.mReceiver.setReceiver(this);
		}else{
			mState = new FeedListActivity.State();
			mState.mReceiver.setReceiver(this);
		}
		
		//Track screen view
		mTracker.setScreenName("/Identification/");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outPut) {
		outPut.putString(STATE_LOGIN_DIENTFICATION, mEditTxtLogin.getText().toString());
		outPut.putString(STATE_PASSWORD_DIENTFICATION, mEditTxtPassword.getText().toString());
		super.onSaveInstanceState(outPut);
	}

	/**
	 * Receives the result of the identification service and updates the UI.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// The result may arrive after the fragment has left its activity, and getString and
		// getActivity would then fail, so the whole result is ignored.
		if(isAdded()){
			Style styleToDisplay;
			switch (resultCode) {
			//Identification finished
			case JMMSyncService.STATUS_IDENTIFICATION_FINISHED: {
				setProgressRefreshState(false);
				mBtConnection.setEnabled(true);
				styleToDisplay = Style.ALERT;
				String messageToDisplay = null;
				// An absent status gives -1, which falls to the default branch and shows the
				// generic error.
				int status = resultData.getInt("com.cyvivik.rssplayer.service.extra.EXTRA_STATUS_VALUE", -1);
				switch (status) {
					case STATUS_OTHER_ERROR:
						messageToDisplay = getString(R.string.identification_other_error);
						break;
					
					case STATUS_OK:
						mBtConnection.setText(R.string.identification_disconnect);
						mBtNotRegistered.setVisibility(View.GONE);
						
						String login = mEditTxtLogin.getText().toString();
						String password = mEditTxtPassword.getText().toString();
						String token = resultData.getString("com.cyvivik.rssplayer.service.extra.EXTRA_TOKEN_VALUE");
						
						// Login, token and remember flag are persisted only when the checkbox is
						// ticked; the password is not written here.
						if(mCbStayConnected.isChecked()){
							mEditor = mSharedPreferences.edit();
							mEditor.putString(JMMPreferences.PREF_KEY_LOGIN, login);
							mEditor.putString(JMMPreferences.PREF_KEY_TOKEN, token);
							mEditor.putBoolean(JMMPreferences.PREF_KEY_REMEMBER_ME, mCbStayConnected.isChecked());
							mEditor.commit();
						}
						
						Identification id = Identification.getInstance();
						// The singleton is updated only when login, password and token are all
						// non-null.
						if(login != null && password != null && token != null){
							id.setLogin(login);
							id.setPassword(password);
							id.setToken(token);
							id.setStayConnected(mCbStayConnected.isChecked());
						}
						
						// Embedded mode reports success at once and stays visible; dialog mode
						// keeps the code so it is reported, then dismisses itself.
						if (!getShowsDialog()){
							mListener.setResultCode(mRequestCode, FeedItemFragment.RESULT_CODE_IDENTIFICATION_OK);
						}else{
							mResultCode = FeedItemFragment.RESULT_CODE_IDENTIFICATION_OK;
							mListener.setResultCode(mRequestCode, mResultCode);
							IdentificationFragment.this.dismiss();
						}
						
						//Close the keyboard
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
							      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEditTxtPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						
						messageToDisplay = getString(R.string.identification_ok);
						styleToDisplay = Style.CONFIRM;
						
						
						break;
						
					case STATUS_LOGIN_UNKNOW:
						messageToDisplay = getString(R.string.identification_login_unknown);
						break;
						
					case STATUS_WRONG_PASSWORD:
						messageToDisplay = getString(R.string.identification_wrong_password);
						break;
						
					default:
						messageToDisplay = getString(R.string.identification_other_error);
						break;
				}
				
				// Every status branch assigns a message, so the notice always has text; only
				// success switches the style to CONFIRM.
				Crouton.makeText(getActivity(), messageToDisplay, styleToDisplay).show();
				resultData.get("com.cyvivik.rssplayer.service.extra.EXTRA_TOKEN_VALUE");
				break;
			}
			 
			//Identification error
			case JMMSyncService.STATUS_ERROR:
				setProgressRefreshState(false);
				mBtConnection.setEnabled(true);
				try {
					Crouton.makeText(getActivity(), getString(R.string.identification_other_error), Style.ALERT).show();
				} catch (IllegalStateException e) {
					Log.e(TAG, "Error, Fragment detached from Activity, cannot manage it",e);
				}
				break;
			
			// Other result codes, such as progress updates, leave the UI unchanged.
			default:
				break;
			}
		}
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		//Negative
		case DialogInterface.BUTTON_NEGATIVE:
			this.dismiss();
			break;
		//Positive
		case DialogInterface.BUTTON_POSITIVE:
			connectOrDisconnectUser();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Connect or disconnect the User.
	 * Connecting launches the identification service; only when the service's result
	 * is received (callback method onReceiveResult) the UI will be updated
	 */
	protected void connectOrDisconnectUser(){
		// The token state alone decides the direction: no valid token means sign in, a valid token
		// means sign out.
		if(!Identification.getInstance().isTokenOk()){
			//User disconnected
			connectUser();
		}else{
			//User connected
			disconnectUser();
		}
	}

	
	protected void connectUser() {
		// Login is checked before password, so with both empty only the empty-login toast appears
		// and nothing is sent.
		String login = mEditTxtLogin.getText().toString();
		String password = mEditTxtPassword.getText().toString();
		 
		if(TextUtils.isEmpty(login)){
			Toast.makeText(getActivity(), getString(R.string.identification_login_empty), Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(password)){
			Toast.makeText(getActivity(), getString(R.string.identification_password_empty), Toast.LENGTH_LONG).show();
		}else{
			// mState is already set by onCreateDialog or onStart when any button can be clicked.
			JMMSyncServiceUtil.launchSyncServiceForIdentification(getActivity(), mState.mReceiver, login, password);
			//Show progress and disable cliks to prevent the user to connect more than one time
			this.setProgressRefreshState(true);
			mBtConnection.setEnabled(false);
		}
	}
	
	/**
	 * Opens the registration page through ACTION_VIEW, then records the click as an analytics
	 * event with value 0.
	 */
	protected void subscribeUser() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(URL_REGISTER);
		startActivity(i);
		
		//Track user's selection on subscribe button
		mTracker.send(new HitBuilders.EventBuilder()
        										.setCategory("/Identification/inscription")
        										.setAction("/Identification/inscription")
        										.setLabel("/Identification/inscription")
        										.setValue(0)
        										.build());
	}
	
	/**
	 * Clears every stored credential key, including the password, and resets the singleton.
	 * Embedded mode then reports request 0 with result -1, while a dialog stays open with its
	 * buttons back in sign-in mode.
	 */
	protected void disconnectUser() {
		mEditor = mSharedPreferences.edit();
		mEditor.remove(JMMPreferences.PREF_KEY_LOGIN);
		mEditor.remove(JMMPreferences.PREF_KEY_PASSWORD);
		mEditor.remove(JMMPreferences.PREF_KEY_TOKEN);
		mEditor.remove(JMMPreferences.PREF_KEY_REMEMBER_ME);
		mEditor.commit();
		
		mBtConnection.setText(R.string.identification_connection);
		mBtNotRegistered.setVisibility(View.VISIBLE);
		
		Identification.resetIdentification();
		
		if (!getShowsDialog()){
			mListener.setResultCode(0, -1);
		}
	}

	 /**
     * Returns the target fragment as contract when it is a FeedItemFragment
     * or a CommentListFragment, null otherwise.
     */
	protected IdentificationFragmentContract getListener(){
		// Only these two fragment types are accepted as listeners; any other target, or none,
		// gives null, so onAttach falls back to the activity.
		Fragment f = getTargetFragment();
		return ((f != null) && ((f instanceof FeedItemFragment) 
				|| (f instanceof CommentListFragment))) ? (IdentificationFragmentContract)f : null;
	}
}
