/*
 * Stand-in for SmartAdServer's SASAdElement (Smart Display SDK 6.x, not served here): the loaded ad
 * passed to AdResponseHandler.adLoadingCompleted, which this stand-in never calls.
 */
package com.smartadserver.android.library.model;

public class SASAdElement {
}
