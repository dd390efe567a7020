package com.cyvivik.feedget.utility;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * @file KTAppUtils.java
 * @brief Class that checks the Application
 * 
 *        This class will allow you to check some values in the application
 * 
 */

public class KTAppUtils {

	// ****************************************************************************************
	//
	// / DECLARATIONS
	//
	// ----------------------------------------------------------------------------------------

	/**
	 * @var mAppVersion : the application version
	 */
	private static String mAppVersion;

	// ****************************************************************************************
	//
	// / FUNCTION
	//
	// ----------------------------------------------------------------------------------------

	/**
	 * Constructor : not instantiable, only static methods
	 */
	private KTAppUtils() {
		
	}

	/**
	 * getApplicationVersion : gets the Application version
	 * 
	 * @return The application version
	 */
	public static String getApplicationVersion(Context ctx) {
		// The version is cached after the first successful lookup, so later calls ignore ctx. A
		// failed lookup or null ctx returns the literal string "null", not a null reference, and
		// nothing is cached in that case.
		if (null != mAppVersion) {
			return mAppVersion;
		} else if (null != ctx) {
			try {
				mAppVersion = ctx.getPackageManager().getPackageInfo(
						ctx.getPackageName(), 0).versionName;
				return mAppVersion;
			} catch (PackageManager.NameNotFoundException e) {
				return "null";
			}
		}
		return "null";
	}

}
