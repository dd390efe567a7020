package com.cyvivik.feedget.operationqueue;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This component is needed to handle inner Operation method<br>
 * <br>
 * this is were {@link com.cyvivik.feedget.operationqueue.KTOperation KTOperation} can be pause or resume called from KTOperationQueue.
 * 
 *
 */
public class KTOperationQueueThreadPoolExecutor extends ThreadPoolExecutor{
	
	// ---------------------------------------------------------------------------
	// CLASS MEMBER VARIABLES
	// ---------------------------------------------------------------------------
	private static final String TAG = KTOperationQueueThreadPoolExecutor.class.getSimpleName();
	/**
	 * Read once at class load, so later setDebugMode calls are not seen here.
	 */
	protected static final boolean DEBUG_MODE = KTOperationQueue.mDebugMode;
	
	protected boolean mIsPaused;
	protected ReentrantLock mPauseLock = new ReentrantLock();
	protected Condition mUnpaused = mPauseLock.newCondition();
	/**
	 * Integer is immutable, so ++ assigns a new object; the count is guarded by mNbTasksLock.
	 */
	protected Integer mCurrentNbTasks = 0;
	private final Object mNbTasksLock = new Object();
	
	// ---------------------------------------------------------------------------
	// CONSTRUCTORS
	// ---------------------------------------------------------------------------
	
	/**
	 * Constructor.
	 */
	public KTOperationQueueThreadPoolExecutor(
			int corePoolSize,
			int maximumPoolSize,
			long keepAliveTime,
			TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}	

	
	/**
	 * Constructor.
	 */
	public KTOperationQueueThreadPoolExecutor(
			int corePoolSize,
			int maximumPoolSize,
			long keepAliveTime,
			TimeUnit unit,
			BlockingQueue<Runnable> workQueue,
			RejectedExecutionHandler handler) {
		
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
	}

	
	/**
	 * Constructor.
	 */
	public KTOperationQueueThreadPoolExecutor(
			int corePoolSize,
			int maximumPoolSize,
			long keepAliveTime,
			TimeUnit unit,
			BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory) {
		
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	
	/**
	 * Constructor.
	 */
	public KTOperationQueueThreadPoolExecutor(
			int corePoolSize,
			int maximumPoolSize,
			long keepAliveTime,
			TimeUnit unit,
			BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory,
			RejectedExecutionHandler handler) {
		
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
	}
	
	
	// ---------------------------------------------------------------------------
	// PUBLIC METHODS
	// ---------------------------------------------------------------------------
	
	/**
	 * Call this method to execute a KTOperation
	 * @param ope KTOperation to execute on his own priority
	 */
	public void execute(KTOperation ope){
		
		synchronized (mNbTasksLock) {
			mCurrentNbTasks++;
		}
		
		// Posted before queueing, so addedToQueue() is expected before onPreExecute().
		KTOperation.sHandler.obtainMessage(KTOperation.MESSAGE_ADDED_TO_QUEUE, new KTOperationResult(ope, null)).sendToTarget();
		
		super.execute(ope);
	}
	
	
	// ---------------------------------------------------------------------------
	// PUBLIC INHERITED METHODS
	// ---------------------------------------------------------------------------
	/**
	 * Called before an operation runs: waits while the executor is paused, then posts its onPreExecute().
	 */
	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		
		super.beforeExecute(t, r);
		
		mPauseLock.lock();
		
		// Blocks the worker before the task runs; tasks already running are not paused.
		try {
			while (mIsPaused) mUnpaused.await();
		} 
		catch (InterruptedException e) {
			// Restores the interrupt flag; the task still runs after the wait ends.
			t.interrupt();
		} 
		finally {
			mPauseLock.unlock();
		}
		
		try{
			final KTOperation operation = (KTOperation) r;

			if(!operation.mIsCancelled){
				// Needs mPriority in 1..10, or setPriority throws.
				t.setPriority(operation.mPriority);
				KTOperation.sHandler.obtainMessage(KTOperation.MESSAGE_PRE_EXECUTE, new KTOperationResult(operation, null)).sendToTarget();
			}
		}
		catch (ClassCastException e) {
			if(DEBUG_MODE){
				Log.e(TAG, "Error in beforeExecute(Thread t, Runnable r)", e);
			}
		}
		
	}
	
	
	/**
	 * Called after an operation ran: posts its onPostExecute() with the operation result.
	 */
	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		
		super.afterExecute(r, t);
		
		synchronized (mNbTasksLock) {
			// Decremented even for cancelled operations, matching the increment in execute.
			mCurrentNbTasks--;
		}
		try{
			
			final KTOperation operation = (KTOperation) r;
			
			if(!operation.mIsCancelled){

				// mResult is volatile, so the worker's result is seen when posted; null if the
				// task was cancelled before run.
				KTOperation.sHandler.obtainMessage(KTOperation.MESSAGE_POST_EXECUTE, new KTOperationResult(operation,operation.mResult)).sendToTarget();
			}
		}
		catch (ClassCastException e) {
			if(DEBUG_MODE){
				Log.e(TAG, "Error in afterExecute(Runnable r, Throwable t)", e);
			}
		}
	}
	
	
	// ---------------------------------------------------------------------------
	// PRIVATE METHODS
	// ---------------------------------------------------------------------------
	
	int getCurrentNbTask(){		
		synchronized (mNbTasksLock) {
			return mCurrentNbTasks;
		}
	}
	
	void pause() {
		mPauseLock.lock();
		try {
			mIsPaused = true;
		} finally {
			mPauseLock.unlock();
		}
	}

	void resume() {
		mPauseLock.lock();
		try {
			mIsPaused = false;
			mUnpaused.signalAll();
		} finally {
			mPauseLock.unlock();
		}
	}
	
	/**
	 * This methowd will cancel all operation still waiting to be execute (non already running)
	 */
	void shutdownAllOperations() {
		final BlockingQueue<Runnable> runnablesBQ = getQueue();
		// Copies the queue before removing, so removal does not disturb the iteration.
		Runnable[] snapshot = new Runnable[runnablesBQ.size()];
		snapshot = runnablesBQ.toArray(snapshot);

		for (int i = 0; i < snapshot.length; i++) {

			// No ClassCastException handling here, unlike shutdownOperationWithType.
			final KTOperation ope = (KTOperation) snapshot[i];

			if (ope != null) {
				// Cancel is posted first so onCancelled runs even if remove loses to a worker
				// taking the task.
				ope.cancel();
				if (remove(ope)) {
					synchronized (mNbTasksLock) {
						mCurrentNbTasks--;
					}
				}
			}
		}		
	}
	
	
	/**
	 * This methowd will cancel all operation still waiting to be execute (non already running) having this type
	 */
	void shutdownOperationWithType(int type){
		final BlockingQueue<Runnable> runnablesBQ = getQueue();
		Runnable[] snapshot = new Runnable[runnablesBQ.size()];
		snapshot = runnablesBQ.toArray(snapshot);

		for (int i = 0; i < snapshot.length; i++) {

			try{
				final KTOperation ope = (KTOperation) snapshot[i];

				// The int type is widened to compare with the long mType.
				if (ope != null && ope.mType == type) {
					ope.cancel();
					if (remove(ope)) {
						synchronized (mNbTasksLock) {
							mCurrentNbTasks--;
						}
					}
				}
			}
			catch(ClassCastException e){

				Log.e(TAG, "shutdownOperationWithType() - Runnable not a KTOperation object...",e);
			}
		}		
	}
}
