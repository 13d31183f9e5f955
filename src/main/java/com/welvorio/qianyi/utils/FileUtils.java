/*
 * File helpers built on two folders: the app's external files folder for widget files and its
 * cache folder for temporary files. Both are reached through MyApplication.getInstance, so the
 * application must already be created. copyFolder and clearDownloadWidgetFile walk folders
 * recursively. createVideoThumbnail takes the first frame of a local or http video, scales it and
 * writes it to a temp file made by createTempFile.
 */
package com.welvorio.qianyi.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import com.welvorio.qianyi.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class FileUtils {

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /** The app's external files folder, ending in a separator. */
    public static String getWidgetPath() {
        return MyApplication.getInstance().getExternalFilesDir(null) + File.separator;
    }

    public static File makeRootDirectory(String path) {
        File dir = new File(path);
        // The result of mkdirs is ignored. The File is returned either way, including when the
        // folder already exists.
        dir.mkdirs();
        return dir;
    }

    /** Copies the folder's content, nested folders too, into the folder to. */
    public static void copyFolder(String from, String to) {
        File[] files = new File(from).listFiles();
        // listFiles gives null when from is not a folder or cannot be read. Then nothing is copied
        // and to is not created.
        if (files == null) {
            return;
        }
        makeRootDirectory(to);
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                // Each recursive call creates its own target first through makeRootDirectory, so
                // the nested shape is rebuilt without a separate mkdirs.
                copyFolder(file.getPath(), target.getPath());
                continue;
            }
            // Each file is copied on its own, overwriting any file of the same name in the target.
            // An IOException is printed and the loop goes on, so the other files are still copied.
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Deletes the downloaded widget folder and all it holds. */
    public static void clearDownloadWidgetFile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted first because File.delete removes only empty folders. A
                // plain file has a null listFiles and is deleted directly.
                clearDownloadWidgetFile(child.getPath());
            }
        }
        file.delete();
    }

    public static File createWidgetFile(String name) {
        return new File(makeRootDirectory(getWidgetPath()), name);
    }

    /** A new, empty file in the app's cache, or null when it cannot be made. */
    public static File createTempFile(String name) {
        File file = new File(MyApplication.getInstance().getCacheDir(), name);
        try {
            // When a file of that name already exists, createNewFile returns false and that same
            // File is returned as it is.
            file.createNewFile();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A frame of the video scaled to width x height, saved as a JPEG: its path, or null. */
    public static String createVideoThumbnail(String url, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            // Strings starting with "http", https included, go to the two-argument setDataSource
            // with empty headers. Every other string is treated as a local path.
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // The time is in microseconds, so 0 asks for a frame at or near the start.
            frame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        }
        // A null frame skips making the temp file, so both a missing frame and a file that cannot
        // be created return null at the next check.
        File file = frame == null ? null : createTempFile(System.currentTimeMillis() + "_thumb.jpg");
        if (file == null) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // extractThumbnail scales and centre-crops the frame to exactly width x height before
            // the JPEG is written at quality 90.
            ThumbnailUtils.extractThumbnail(frame, width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
