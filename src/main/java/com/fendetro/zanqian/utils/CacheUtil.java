package com.fendetro.zanqian.utils;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps Serializable objects in the app's private files, one file per key ("appUser", "BANK_LIST").
 */
public class CacheUtil {

    public static void saveObject(Context context, String key, Serializable obj) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
            out.writeObject(obj);
        } catch (Exception e) {
            ZQLog.e("saveObject " + key + "--" + e);
        }
    }

    /**
     * The object saved under key, or null when there is none.
     */
    public static Object readObject(Context context, String key) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(key))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static void deleteCache(Context context, String key) {
        context.deleteFile(key);
    }
}
