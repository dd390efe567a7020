package com.cyvivik.feedget.operationqueue;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * KTOperationQueue component will execute/queue a <br>
 * KTOperation object (KTOperation class implements Runnable interface) in priority order.<br>
 * <br>
 * The default number of paralell operations is set to 3.<br>
 * <br>
 * <br>
 * The principe of creating an operation from this class is identical to a custom async task.<br>
 *
 */
public class KTOperationQueue {
	
	// ---------------------------------------------------------------------------
	// CLASS MEMBER VARIABLES
	// ---------------------------------------------------------------------------
	protected static final String COMPONENT_VERSION = "KTOperationQueue 2.1.1";
	protected static final String DATE_LAST_BUILD = "22/02/2013";
	protected static final String DESCRIPTION = COMPONENT_VERSION + " @ "+ DATE_LAST_BUILD;
	protected static boolean mDebugMode = false;
	// ---------------------------------------------------------------------------
	// INSTANCE MEMBER VARIABLES - If more than a single object needs to be
	// instantiated.
	// ---------------------------------------------------------------------------
	protected KTOperationQueueThreadPoolExecutor mExecService = null;
	/**
	 * Kept so an executor recreated after shutdown uses the same limit.
	 */
	protected int mMaxParallelOperations = 3;

	// ---------------------------------------------------------------------------
	// CONSTRUCTORS
	// ---------------------------------------------------------------------------
	
	/**
	 * Constructor.
	 *
	 * @param nbMaxParallelOperations
	 */
	public KTOperationQueue(int nbMaxParallelOperations){

		mMaxParallelOperations = nbMaxParallelOperations;
		
		// Core size equals the maximum, since an unbounded queue never lets the pool grow past
		// its core size; idle core threads still end after the 60 s keep-alive.
		mExecService = new KTOperationQueueThreadPoolExecutor(mMaxParallelOperations, mMaxParallelOperations, 60L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
		mExecService.allowCoreThreadTimeOut(true);
	}

	/**
	 * Constructor.
	 */
	public KTOperationQueue(){

		this(3);
	}
	
	// ---------------------------------------------------------------------------
	// PUBLIC INSTANCE METHODS
	// ---------------------------------------------------------------------------
	/**
	 * Queues the given {@link com.cyvivik.feedget.operationqueue.KTOperation KTOperation}
	 * and executes it in priority order.<br>
	 * The executor is recreated if it was shut down.
	 *
	 * @param ope is the {@link com.cyvivik.feedget.operationqueue.KTOperation KTOperation} that will execute its doInBackground() methods.
	 */	
	public void addToQueue(KTOperation ope) {
		// After cancelAndFreeMemory a fresh executor is made, so the queue can be reused.
		if (mExecService == null || mExecService.isShutdown()) {
			mExecService = new KTOperationQueueThreadPoolExecutor(mMaxParallelOperations, mMaxParallelOperations, 60L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
			mExecService.allowCoreThreadTimeOut(true);
		} 
		mExecService.execute(ope);
	}
	
	public void pause() {
		if (mExecService == null || mExecService.isShutdown()) {
			mExecService = new KTOperationQueueThreadPoolExecutor(mMaxParallelOperations, mMaxParallelOperations, 60L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
			mExecService.allowCoreThreadTimeOut(true);
		} 
		mExecService.pause();
	}

	public void resume() {
		if (mExecService == null || mExecService.isShutdown()) {
			mExecService = new KTOperationQueueThreadPoolExecutor(mMaxParallelOperations, mMaxParallelOperations, 60L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
			mExecService.allowCoreThreadTimeOut(true);
		} 
		mExecService.resume();
	}
	
	/**
	 * return current number of task that KTOperationQueue is executing or queuing if already all threads are running
	 *
	 * @return number of task that KTOperationQueue is executing or queuing
	 */	
	public int getCurrentNbTask() {
		if (mExecService != null && !mExecService.isShutdown()) {
			return mExecService.getCurrentNbTask();
		}
		else {
			return 0;
		}
	}

	/**
	 * Set maximum operation number that will be executed in parallel
	 *
	 * @param maxParallelOpe
	 */	
	public void setMaxParallelOperationNumber(int maxParallelOpe) {

		mMaxParallelOperations = maxParallelOpe;
		if (mExecService != null && !mExecService.isShutdown()) {

			// Core and maximum sizes move together, in an order that keeps core <= maximum.
			if (maxParallelOpe > mExecService.getMaximumPoolSize()) {
				mExecService.setMaximumPoolSize(maxParallelOpe);
				mExecService.setCorePoolSize(maxParallelOpe);
			} else {
				mExecService.setCorePoolSize(maxParallelOpe);
				mExecService.setMaximumPoolSize(maxParallelOpe);
			}
		}
	}
	
	/**
	 * Stop currently executing operation and all queued
	 */	
	public void cancelAndFreeMemory() {
		if (mExecService != null && !mExecService.isShutdown()) {
			// Also interrupts running operations; the next addToQueue builds a new executor.
			mExecService.shutdownNow();
		}
	}

	/**
	 * Cancel all KTOperation still queued (not already running)
	 */
	public void cancelAllOperations() {
		if (mExecService != null && !mExecService.isShutdown()) {
			mExecService.shutdownAllOperations();
		}
	}
	
	/**
	 * Cancel KTOperation still queued (not already running) having given type
	 * @param type defining the operation to cancel
	 */
	public void cancelOperationWithType(int type){
		if (mExecService != null && !mExecService.isShutdown()) {
			mExecService.shutdownOperationWithType(type);
		}
	}
	
	/**
	 * Display some log informations when something happens
	 * @param debugMode
	 */
	public static void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}
	
	/**
	 * Get operation queue version
	 * @return String of operationQueue version
	 */
	public String componentVersion() {
	
		return DESCRIPTION;
	}
}
