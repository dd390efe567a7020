/*
 * Declares a component contract: report a version string and switch debug logging on or off.
 */
package com.cyvivik.feedget;

public interface KTIComponentInfos {

	public String componentVersion();
	
	public void setDebugMode(boolean debugMode);
}
