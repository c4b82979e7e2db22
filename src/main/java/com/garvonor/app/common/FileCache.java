/*
 * Stores streams on disk, keyed by a resource URL string. The URL's hashCode picks a file named
 * ut_<hash> inside one of ten subdirectories, <cacheName>_0 to <cacheName>_9, under the
 * application cache path. save writes the stream and deletes the partial file on IOException.
 * contains, openStream, getFilePath and remove work out the same path again, so no in-memory index
 * is kept. Two URLs with equal hashCode map to the same file.
 */
package com.garvonor.app.common;

import com.garvonor.app.Application;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCache {

    private String cacheName;

    public FileCache(String cacheName) {
        this.cacheName = cacheName;
    }

    /**
     * The directory is created first because FileOutputStream does not create missing directories;
     * false is returned only when the copy throws, and copyStream closes the caller's stream
     * either way.
     */
    public boolean save(InputStream data, String resUrl) {

        ensureDirectory(resUrl);

        String fileName = buildFileName(resUrl);

        try {
            copyStream(fileName, data);
        } catch (IOException e) {
            File file = new File(fileName);
            file.delete();
            return false;
        }

        return true;
    }

    public String getFilePath(String resUrl) {
        return buildFileName(resUrl);
    }

    public InputStream openStream(String resUrl) throws FileNotFoundException {
        return new FileInputStream(getFilePath(resUrl));
    }

    public boolean contains(String resUrl) {
        String fileName = buildFileName(resUrl);
        File file = new File(fileName);
        return file.exists();
    }

    public void remove(String resUrl) {
        String fileName = buildFileName(resUrl);
        File file = new File(fileName);
        file.delete();
    }

    private String buildFileName(String resUrl) {
        // For a URL whose hashCode is -123, the directory id is 3 and the file is ut_-123, because
        // the hash keeps its sign in the name.
        return buildDirectory(resUrl) + "/ut_" + resUrl.hashCode();
    }

    private String buildDirectory(String resUrl) {
        // The remainder is taken before Math.abs, so the id stays in 0..9 for every hash, e.g.
        // -123 % 10 = -3 gives 3, and Integer.MIN_VALUE % 10 = -8 gives 8.
        int id = Math.abs(resUrl.hashCode() % 10);
        return Application.getCachePath() + File.separator + cacheName + "_" + id + File.separator;
    }

    private void ensureDirectory(String resUrl) {
        File cacheDirectory = new File(buildDirectory(resUrl));
        // mkdir creates only the last path level, so the application cache path must already
        // exist; a directory that already exists is left as is.
        cacheDirectory.mkdir();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, and a zero-length read just loops again.
     * The nested finally blocks close the output even if closing the input throws.
     */
    public static void copyStream(String fileName, InputStream inStream) throws IOException {
        BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(fileName));
        byte[] buffer = new byte[4096];
        BufferedInputStream bis = new BufferedInputStream(inStream);
        int readCount;


        try {
            do {
                readCount = bis.read(buffer, 0, buffer.length);
                if (readCount > 0) {
                    outStream.write(buffer, 0, readCount);
                }
            } while (readCount >= 0);
        } finally {
            try {
                bis.close();
            } finally {
                outStream.close();
            }
        }
    }

}
