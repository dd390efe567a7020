/*
 * Callback contract that receives a status code, a typed result and an exception together.
 */
package com.pelrolor.service;

public interface CanReceiveResult<T> {
	void onPostExecute(int status,T result,Exception e);
}
