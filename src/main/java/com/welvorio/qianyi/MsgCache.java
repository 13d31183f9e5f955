/*
 * Stores each value as a Java-serialized file, named by its key, inside a "MsgCache" folder of the
 * app cache, and reads a value back by deserializing that file. get makes the folder on every call
 * and returns a new instance over it. put overwrites an earlier value of the same key.
 */
package com.welvorio.qianyi;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small file cache under the app's cache folder: one serialized object a key, kept across
 * restarts.
 */
public class MsgCache {

    private final File dir;

    private MsgCache(File dir) {
        this.dir = dir;
    }

    public static MsgCache get(Context context) {
        File dir = new File(context.getCacheDir(), "MsgCache");
        dir.mkdirs();
        return new MsgCache(dir);
    }

    public void put(String key, Serializable value) {
        // The key is used directly as the file name, so it must be a valid single file name. A
        // write error is only printed.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The object put under key, or null when there is none. */
    public Object getAsObject(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // readObject needs the stored class to still be on the classpath and compatible with
            // it; any failure gives null, like a missing key.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
