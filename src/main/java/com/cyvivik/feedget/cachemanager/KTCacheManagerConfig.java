/*
 * Collects cache settings through chained setters that each return the same instance, then fills
 * any unset values in initDefaultValues. The Context is held only through a weak reference. So
 * steps that need it, such as resolving a directory by name or reading the package versionCode,
 * are skipped or fall back once it has been collected, with logging only in debug mode. A disk
 * directory is resolved under the external cache dir when that dir can be used, otherwise under
 * the internal files dir.
 */
package com.cyvivik.feedget.cachemanager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class KTCacheManagerConfig {

	private final static String TAG = KTCacheManagerConfig.class.getSimpleName();
	private final static int DEFAULT_MEM_CACHE_SIZE = 5120, DEFAULT_DISK_CACHE_SIZE = 10 * 1024 * 1024;
	private final static boolean DEFAULT_MEM_CACHE_ENABLED = true, DEFAULT_DISK_CACHE_ENABLED = true;
	private final static String DEFAULT_UNIQUE_NAME = "KTCacheManager";

	WeakReference<Context> refContext;
	/**
	 * setMemCacheSizePercent replaces the memory default with a size in kilobytes of max heap; the
	 * disk default is 10 * 1024 * 1024 = 10485760.
	 */
	int memCacheSize = DEFAULT_MEM_CACHE_SIZE, diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
	boolean isMemCacheEnabled = DEFAULT_MEM_CACHE_ENABLED, isDiskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;
	File diskCacheDir;
	/**
	 * Zero means unset: initDefaultValues replaces it with the package versionCode, or with 1.
	 */
	int appVersion = 0;
	boolean debugMode = false;

	public KTCacheManagerConfig(final Context ctx) {
		refContext = new WeakReference<Context>(ctx);
	}

	public KTCacheManagerConfig enableDebugMode() {
		debugMode = true;
		return this;
	}

	public KTCacheManagerConfig disableMemoryCache() {
		isMemCacheEnabled = false;
		return this;
	}

	public KTCacheManagerConfig disableDiskCache() {
		isDiskCacheEnabled = false;
		return this;
	}

	public KTCacheManagerConfig setMemCacheSizePercent(final float percent) {

		// Both bounds are inclusive, so 0.05 and 0.8 are accepted.
		if (percent < 0.05f || percent > 0.8f) {
			throw new IllegalArgumentException(
					"setMemCacheSizePercent - percent must be between 0.05 and 0.8 (inclusive)");
		} else {
			// With a max heap of 67108864 bytes and percent 0.25, this is round(0.25 * 67108864 /
			// 1024) = 16384.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}

		return this;
	}

	public KTCacheManagerConfig setDiskCacheSize(final int size) {
		diskCacheSize = size;
		return this;
	}

	public KTCacheManagerConfig setDiskCacheDir(final File dir) {
		diskCacheDir = dir;
		return this;
	}

	public KTCacheManagerConfig setDiskCacheDir(final String dir) {
		final Context ctx = refContext.get();
		if (ctx != null) {
			// If the Context is gone, diskCacheDir keeps its previous value, which may be null and
			// then defaulted later.
			diskCacheDir = getDiskCacheDir(ctx, dir);

		} else if (debugMode) {
			Log.w(TAG, "Impossible to get the directory : " + dir
					+ " because Context from Builder constructor is no longer available");
		}
		return this;
	}

	public KTCacheManagerConfig setAppVersion(final int anAppVersion) {
		appVersion = anAppVersion;
		return this;
	}

	/**
	 * Fills only values still unset, so it must run after the setters for explicit choices to win.
	 */
	void initDefaultValues() {
		final Context ctx = refContext.get();

		if (diskCacheDir == null) {
			if (ctx != null) {
				diskCacheDir = getDiskCacheDir(ctx, DEFAULT_UNIQUE_NAME);
			} else if (debugMode) {
				Log.w(TAG, "Impossible to intialize the directory for disk cache because Context is no longer available");
			}
		}

		if (appVersion == 0) {
			try {
				if (ctx != null) {
					appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
				} else {
					if (debugMode) {
						Log.w(TAG,
								"Impossible to get the versionCode because Context is no longer available, so it will be setted to 1");
					}
					appVersion = 1;
				}
			} catch (final PackageManager.NameNotFoundException e) {
				if (debugMode) {
					Log.w(TAG, "Impossible to get the versionCode because the package was not found", e);
				}
				appVersion = 1;
			}
		}
	}

	private static File getDiskCacheDir(final Context context, final String uniqueName) {
		// Check if media is mounted or storage is built-in, if so, try and use
		// external cache dir
		// otherwise use internal files dir
		final String cachePath;
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable()) {
			dir = getExternalCacheDir(context);
			// An external dir without both read and write access is dropped, so the internal files
			// dir is used instead.
			if (dir != null && !(dir.canWrite() && dir.canRead())) {
				Log.w(TAG,
						"media mounted or external storage not removable, but not read and write access to external dir memory, did you set the permission to read/write external storage ?");
				dir = null;
			}
		}
		if (dir == null) {
			dir = context.getFilesDir();
		}

		// dir may still be null
		if (dir != null) {
			cachePath = dir.getPath();
		} else {
			cachePath = null;
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	@TargetApi(9)
	private static boolean isExternalStorageRemovable() {
		// Before API 9, storage is treated as removable, so the external dir is used only when
		// media is mounted.
		return Build.VERSION.SDK_INT >= 9 ? Environment.isExternalStorageRemovable() : true;
	}

	@TargetApi(8)
	private static File getExternalCacheDir(final Context context) {
		if (Build.VERSION.SDK_INT >= 8) {
			return context.getExternalCacheDir();
		} else {
			// Before Froyo we need to construct the external cache dir ourselves
			final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
			return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
		}
	}
}
