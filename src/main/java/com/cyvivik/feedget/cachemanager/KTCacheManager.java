/*
 * Keeps values by key in an optional in-memory LruCache and an optional directory holding one
 * serialized file per key. put updates memory at once and queues the value in mPendingDiskWrites.
 * Nothing reaches disk until flush writes the queue and then deletes the oldest files until the
 * directory fits diskCacheSize. get looks in memory, then the queue, then disk, and copies any hit
 * back into memory. Each file starts with appVersion and the full key, so a file from another
 * version, or from another key with the same hash, counts as a miss and is deleted.
 */
package com.cyvivik.feedget.cachemanager;

import android.util.Log;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of values by key, in memory (LRU, memCacheSize kilobytes) and on disk (one file per key in
 * diskCacheDir, at most diskCacheSize bytes, written by {@link #flush()}), as set by a
 * {@link KTCacheManagerConfig}. Values stored on disk must be {@link Serializable}; a disk entry
 * written under another appVersion is dropped.
 */
public class KTCacheManager<T> {

	private static final String TAG = KTCacheManager.class.getSimpleName();

	private final KTCacheManagerConfig mConfig;
	private LruCache<String, T> mMemoryCache;
	/** Values put since the last flush, written to disk by flush */
	private final Map<String, T> mPendingDiskWrites = new HashMap<String, T>();

	public KTCacheManager(final KTCacheManagerConfig config) {
		mConfig = config;
		// Runs before any flag or size below is read, so they see whatever values it fills in.
		mConfig.initDefaultValues();

		if (mConfig.isMemCacheEnabled) {
			// Capacity is memCacheSize in the units sizeOf returns. A 5000-byte serialized value
			// counts 4 (5000 / 1024, rounded down), and anything under 1024 bytes counts 1.
			// LruCache measures on each insert and removal, so every one of those serializes the
			// value once just to size it.
			mMemoryCache = new LruCache<String, T>(mConfig.memCacheSize) {
				@Override
				protected int sizeOf(String key, T value) {
					// size in kilobytes, at least 1
					return Math.max(1, serialize(value).length / 1024);
				}
			};
		}

		// A directory that cannot be created is only logged, and only in debug mode; later writes
		// then fail inside writeToDisk and are logged there.
		if (mConfig.isDiskCacheEnabled && mConfig.diskCacheDir != null && !mConfig.diskCacheDir.exists()
				&& !mConfig.diskCacheDir.mkdirs() && mConfig.debugMode) {
			Log.w(TAG, "Impossible to create the disk cache directory " + mConfig.diskCacheDir);
		}
	}

	public synchronized T get(final String key) {
		// mMemoryCache is null when the memory cache is disabled, so lookups go straight to the
		// disk layer.
		T value = mMemoryCache != null ? mMemoryCache.get(key) : null;
		if (value == null && mConfig.isDiskCacheEnabled) {
			// The queue is checked before disk because unflushed values are newer than the file. A
			// queued null, which marks a removal, returns null without reading the stale file.
			value = mPendingDiskWrites.containsKey(key) ? mPendingDiskWrites.get(key) : readFromDisk(key);
			// A hit from the queue or from disk is promoted into memory, so the next get for that
			// key skips file I/O.
			if (value != null && mMemoryCache != null) {
				mMemoryCache.put(key, value);
			}
		}
		return value;
	}

	public synchronized void put(final String key, final T value) {
		// A null value removes the memory entry, since LruCache rejects null values. On disk it is
		// queued as null, so flush deletes the file.
		if (mMemoryCache != null && value == null) {
			mMemoryCache.remove(key);
		} else if (mMemoryCache != null) {
			mMemoryCache.put(key, value);
		}
		if (mConfig.isDiskCacheEnabled) {
			// A later put for the same key replaces the queued value, so flush writes only the
			// last one.
			mPendingDiskWrites.put(key, value);
		}
	}

	/** Writes the values put since the last flush to disk, then trims the disk cache to its size. */
	public synchronized void flush() {
		if (!mConfig.isDiskCacheEnabled || mConfig.diskCacheDir == null) {
			return;
		}
		for (Map.Entry<String, T> entry : mPendingDiskWrites.entrySet()) {
			writeToDisk(entry.getKey(), entry.getValue());
		}
		// Cleared after the loop, so a failed write is not retried; writeToDisk has already
		// deleted its partial file.
		mPendingDiskWrites.clear();
		// Trimming runs after the writes, so the files just written count toward the size limit.
		trimDiskCache();
	}

	private File fileFor(final String key) {
		// The file name is the hex form of key.hashCode(), so distinct keys can share a file;
		// readFromDisk tells them apart by the key stored inside.
		return new File(mConfig.diskCacheDir, Integer.toHexString(key.hashCode()) + ".cache");
	}

	@SuppressWarnings("unchecked")
	private T readFromDisk(final String key) {
		if (mConfig.diskCacheDir == null) {
			return null;
		}
		final File file = fileFor(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			final int version = in.readInt();
			final String storedKey = in.readUTF();
			// Example: a file written under appVersion 3 and read under appVersion 4 is deleted
			// and reads as a miss. So is a file holding another key with the same hash.
			if (version != mConfig.appVersion || !storedKey.equals(key)) {
				file.delete();
				return null;
			}
			// The read order must match writeToDisk: the int version, then the UTF key, then the
			// object.
			return (T) in.readObject();
		} catch (IOException e) {
			logError("read", key, e);
		} catch (ClassNotFoundException e) {
			logError("read", key, e);
		} finally {
			close(in);
		}
		return null;
	}

	private void writeToDisk(final String key, final T value) {
		final File file = fileFor(key);
		if (value == null) {
			file.delete();
			return;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeInt(mConfig.appVersion);
			out.writeUTF(key);
			out.writeObject(value);
		} catch (IOException e) {
			logError("write", key, e);
			// Removes a partly written file, so a later read does not hit a truncated stream.
			file.delete();
		} finally {
			close(out);
		}
	}

	/** Deletes the least recently written entries while the cache is larger than diskCacheSize */
	private void trimDiskCache() {
		final File[] files = mConfig.diskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		// Sorts by modification time, oldest first, so the loop below deletes the least recently
		// written files.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Example: files of 40, 30 and 50 bytes, oldest first, give a total of 120. With a limit
		// of 100, the 40-byte file is deleted, the total drops to 80, and the loop stops.
		for (int i = 0; i < files.length && total > mConfig.diskCacheSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private static byte[] serialize(final Object value) {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			final ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
		} catch (IOException e) {
			// not serializable: counted as the smallest size
		}
		return bytes.toByteArray();
	}

	private void logError(final String operation, final String key, final Exception e) {
		if (mConfig.debugMode) {
			Log.e(TAG, "Error during " + operation + " of key " + key, e);
		}
	}

	/**
	 * Close errors are ignored, so a failing close never hides the result already returned or the
	 * error already logged.
	 */
	private static void close(final java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}
}
