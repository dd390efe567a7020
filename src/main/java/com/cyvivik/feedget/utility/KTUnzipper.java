/*
 * Extracts a single zip entry into an output directory, either creating it as a directory or
 * copying its bytes into a file. Arguments are checked first, then the resolved target path is
 * compared with the output directory so that names containing ".." cannot place files outside it.
 * The static sDebugMode flag, shared by all calls and settable through setDebugMode, only controls
 * logging.
 */
package com.cyvivik.feedget.utility;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Use this class to unzip entry of a zip file
 */
public class KTUnzipper {
    /**
     * Public and static, so any caller can switch logging for every later extraction.
     */
    public static boolean sDebugMode = true;
    /**
     * Tag used for logger
     */
    private static final String TAG = KTUnzipper.class.getSimpleName();

    /**
     * Buffer size used when reading and writing entries
     */
    private static final int BUFFER_SIZE = 8192;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /**
     * Returns false only when the copy loop throws; an entry outside outputDir, a failure to open
     * either stream or a failed close throws instead, and a failed mkdirs throws a
     * RuntimeException.
     */
    public static boolean unzipEntry(ZipFile zipFile, ZipEntry entry, final String outputDir) throws IOException {
        boolean success = true;

        if (zipFile == null) {
            throw new IllegalArgumentException("Error, zipFile is null");
        }

        if (entry == null) {
            throw new IllegalArgumentException("Error, entry is null");
        }

        // isEmpty rejects both null and "".
        if (TextUtils.isEmpty(outputDir)) {
            throw new IllegalArgumentException("Error, outputDir is null");
        }

        if (sDebugMode) {
            Log.d(TAG, "unzipEntry(dir=[" + zipFile.getName() + "]-entry=[" + entry.getName() + "]-dir=[" + outputDir + "])");
        }

        if (entry.isDirectory()) {
            // Directory entry: create it if it does not exist
            File dir = new File(outputDir, entry.getName());
            // The path check runs before any directory is created, so a rejected entry leaves
            // nothing on disk.
            ensureInsideDir(dir, outputDir);
            createDir(dir);
        } else {
            // Some zips store files without their directory entries, so create the parent if needed

            File file = new File(outputDir, entry.getName());
            ensureInsideDir(file, outputDir);
            // Entries may list a file before, or without, its directory entry.
            if (!file.getParentFile().exists()) {
                createDir(file.getParentFile());
            }

            if (sDebugMode) {
                Log.i(TAG, "Extracting: " + entry);
            }
            BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry), BUFFER_SIZE);
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file), BUFFER_SIZE);
            try {
                byte data[] = new byte[BUFFER_SIZE];
                int b = 0;
                // read returns the number of bytes filled, which may be less than BUFFER_SIZE, and
                // -1 at the end of the entry.
                while ((b = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, b);
                }
                success = true;
            } catch (IOException e) {
                Log.e(TAG, "Error when reading/writing", e);
                success = false;
            } finally {
                // Closing the buffered output flushes its last bytes to the file.
                outputStream.close();
                inputStream.close();
            }
        }

        return success;
    }

    // Rejects entries whose name would resolve outside the output directory
    private static void ensureInsideDir(File target, String outputDir) throws IOException {
        String dirPath = new File(outputDir).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Example: outputDir "/data/x" and entry "../y" resolve to "/data/y", which is rejected;
        // appending the separator also rejects a sibling such as "/data/xy".
        if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
            throw new IOException("Entry is outside of the output dir: " + target);
        }
    }

    /**
     * Does nothing if dir already exists; mkdirs also creates any missing parents.
     */
    private static void createDir(File dir) {
        if (sDebugMode) {
            Log.d(TAG, "createDir(dir=" + dir.getName() + ")");
        }
        if (!dir.exists()) {
            if (sDebugMode) {
                Log.i(TAG, "Creating dir " + dir.getName());
            }
            if (!dir.mkdirs()) {
                throw new RuntimeException("Can not create dir " + dir);
            }
        }
    }
}
