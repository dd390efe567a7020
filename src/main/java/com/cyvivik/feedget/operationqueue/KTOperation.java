package com.cyvivik.feedget.operationqueue;

import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

/**
 * This component is a custom implementation of an Async Task that can have different priorities for every operation added to it-s queue.<br>
 *
 * KTOperation implements the {@link Runnable} and {@link Comparable} interfaces.<br>
 *
 * The KTOperation class has a constructor that takes the <strong>priority value as parameter</strong>.
 * By default, the priority is set to 3 (LOW priority).<br>
 *
 * Queued operations are ordered by <strong>compareTo(KTOperation another)</strong>, higher priorities first.<br>
 *
 * <strong>The KTOperation (Runnable) methode run() is not called by the UI Thread !</strong><br>
 *
 **/
public abstract class KTOperation implements Runnable, Comparable<KTOperation>{

	// ---------------------------------------------------------------------------
	// CLASS MEMBER VARIABLES
	// ---------------------------------------------------------------------------
	private static final String TAG = KTOperation.class.getSimpleName();
	/**
	 * Read once at class load, so setDebugMode called later has no effect here.
	 */
	protected static final boolean DEBUG_MODE = KTOperationQueue.mDebugMode;

	/**
	 * Message codes for InternalHandler; each must stay distinct.
	 */
	protected static final int MESSAGE_POST_EXECUTE = 0x4;
	protected static final int MESSAGE_PUBLISH_PROGRESS = 0x3;
	protected static final int MESSAGE_PRE_EXECUTE = 0x2;
	protected static final int MESSAGE_ADDED_TO_QUEUE = 0x1;
	protected static final int MESSAGE_CANCEL = 0x5;

	protected static final long NO_TYPE = 0L;

	public static final int PRIORITY_VERY_LOW = 1;
	public static final int PRIORITY_LOW = 3;
	public static final int PRIORITY_NORMAL = 5;
	public static final int PRIORITY_HIGH = 7;
	public static final int PRIORITY_VERY_HIGH = 10;

	// ---------------------------------------------------------------------------
	// INSTANCE MEMBER VARIABLES - If more than a single object needs to be
	// instantiated.
	// ---------------------------------------------------------------------------
	/** ATTENTION : la priorité doit être égale à la priorité du thread ! **/
	public int mPriority = PRIORITY_LOW;
	public long mType = NO_TYPE;

	/**
	 * Created when the class loads, so the handler binds to that thread's looper, which must be
	 * the UI thread for callbacks to run there.
	 */
	protected static Handler sHandler = new InternalHandler();

	protected volatile Object mResult;
	protected volatile boolean mIsCancelled = false;

	// ---------------------------------------------------------------------------
	// CONSTRUCTORS
	// ---------------------------------------------------------------------------

	/**
	 * Constructor.
	 *
	 * @param priority
	 */
	public KTOperation(int priority) {

		mPriority = priority;
	}

	/**
	 * Constructor.
	 *
	 */
	public KTOperation() {

		this(PRIORITY_LOW);
	}

	/**
	 * Runs {@link #doInBackground()} with a background thread priority, unless the operation was cancelled.
	 */
	@Override
	public void run() {

		// A cancelled operation still occupies a pool slot but skips its work.
		if(!mIsCancelled){

			final Thread t = Thread.currentThread();
			// Lowers the OS thread priority for every operation, whatever mPriority is.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			if(DEBUG_MODE){
				Log.d(TAG, "Thread with priority : "+t.getPriority());
				Log.d(TAG, "KTOperation with priority : "+mPriority+" start executing");
			}

			// Do the task.
			mResult = doInBackground();

			if(DEBUG_MODE){
				Log.d(TAG, "KTOperation with priority : "+mPriority+" executed");
			}
		}
	}

	// ---------------------------------------------------------------------------
	// ABSTRACT METHODS - Abstract methods are declarations of code blocks
	// necessary for defining an interface but not implemented by dependents of
	// the interface. Forcing subclasses to provide implementation of code. 
	// ---------------------------------------------------------------------------
	/**
	 * Methode to override with the operation to execute
	 * @return an Object given to {@link #onPostExecute(Object)}
	 */
	protected abstract Object doInBackground();

	// ---------------------------------------------------------------------------
	// Comparable IMPLEMENTATION
	// ---------------------------------------------------------------------------

	/**
	 * Compares this object to another KTOperation object according to the value of their priority
	 */
	@Override
	public int compareTo(KTOperation another) {

		// Reversed order so higher priority sorts first in the PriorityBlockingQueue; 10 versus 3
		// gives -7 for the 10.
		return (another.mPriority-mPriority);
	}

	// ---------------------------------------------------------------------------
	// PUBLIC INSTANCE METHODS
	// ---------------------------------------------------------------------------
	/**
	 * This method has to be called in {@link #doInBackground()} method. If you provide an object in this method,<br>
	 * the method {@link #onProgressUpdate(Object)} will be executed on the UI thread.
	 *
	 * @param result Object given to {@link #onProgressUpdate(Object)}.
	 */
	public void publishProgress(Object result) {

		// Posted to the UI handler; it is dropped there if the operation is cancelled first.
		sHandler.obtainMessage(MESSAGE_PUBLISH_PROGRESS, new KTOperationResult(this, result))
		.sendToTarget();
	}

	void cancel() {

		// The flag is set on the UI thread, so run() can still start before the message is
		// handled.
		sHandler.obtainMessage(MESSAGE_CANCEL, new KTOperationResult(this, null))
		.sendToTarget();
	}

	// ---------------------------------------------------------------------------
	// PRIVATE INSTANCE METHODS
	// ---------------------------------------------------------------------------

	private void internalCancel() {

		mIsCancelled = true;
		onCancelled();
	}

	// ---------------------------------------------------------------------------
	// PROTECTED INSTANCE METHODS
	// ---------------------------------------------------------------------------

	protected void addedToQueue() {

		//Do nothing
	}

	/**
	 * Methode to override with the code execute on the UI thread BEFORE {@link #doInBackground()}
	 */
	protected void onPreExecute() {

		//Do nothing
	}

	/**
	 * This methodes is executed on the UI THREAD !<br>
	 *
	 * Method to override with the code execute on the UI thread during {@link #doInBackground()}<br>
	 * Use {@link #publishProgress(Object)} to send result to this method
	 *
	 * @param result Result given to {@link #publishProgress(Object)}
	 */
	protected void onProgressUpdate(Object result) {

		//Do nothing
	}

	/**
	 * Methode to override with the code executed on the UI thread AFTER {@link #doInBackground()}
	 *
	 * @param result Result return by {@link #doInBackground()}
	 */
	protected void onPostExecute(Object result) {

		//Do nothing
	}

	protected void onCancelled(){
		//Do Nothing
	}

	// ---------------------------------------------------------------------------
	// NONPUBLIC INNER CLASSES
	// ---------------------------------------------------------------------------
	static class InternalHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {

			final KTOperationResult result = (KTOperationResult) msg.obj;
			switch (msg.what) {
			case MESSAGE_ADDED_TO_QUEUE:

				result.mOperation.addedToQueue();

				break;

			case MESSAGE_PRE_EXECUTE:

				// Each callback checks the cancel flag when handled, not when posted.
				if(!result.mOperation.mIsCancelled)
					result.mOperation.onPreExecute();

				break;
			case MESSAGE_PUBLISH_PROGRESS:

				if(!result.mOperation.mIsCancelled)
					result.mOperation.onProgressUpdate(result.mResult);

				break;
			case MESSAGE_POST_EXECUTE:

				if(!result.mOperation.mIsCancelled)
					result.mOperation.onPostExecute(result.mResult);

				break;
			case MESSAGE_CANCEL:
				result.mOperation.internalCancel();
				break;
			}
		}
	}
}
