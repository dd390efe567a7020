package com.cyvivik.feedget.rssplayer.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * A {@link ResultReceiver} passed to {@link KTSyncService} whose results go to the
 * {@link Receiver} currently set on it, so a screen can attach and detach itself.
 */
public class KTDetachableResultReceiver extends ResultReceiver {

	private static final String TAG = "KTDetachableResultReceiver";

	private Receiver mReceiver;

	public KTDetachableResultReceiver(Handler handler) {
		// Results are delivered on this handler's thread; with null they run on the sending
		// thread.
		super(handler);
	}

	/**
	 * Null detaches; results then go to the log.
	 */
	public void setReceiver(Receiver receiver) {
		mReceiver = receiver;
	}

	public interface Receiver {
		void onReceiveResult(int resultCode, Bundle resultData);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// A result arriving while detached is lost, not kept for a later receiver.
		if (mReceiver != null) {
			mReceiver.onReceiveResult(resultCode, resultData);
		} else {
			Log.w(TAG, "Dropping result on floor for code " + resultCode + ": " + resultData);
		}
	}
}
