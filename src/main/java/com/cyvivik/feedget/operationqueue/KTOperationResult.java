/*
 * Pairs a KTOperation with the value its handler messages carry.
 */
package com.cyvivik.feedget.operationqueue;

public class KTOperationResult{
	final KTOperation mOperation;
	final Object mResult;

	KTOperationResult(KTOperation ope, Object res) {
		mOperation = ope;
		mResult = res;
	}
}
