/*
 * Keeps two small caches: boolean flags in the private SharedPreferences file "cache", and
 * Java-serialized objects in one file per key under the internal files dir. Reads and writes catch
 * every exception, so a missing, unreadable or incompatible file reads as null and a failed write
 * returns false instead of throwing.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Booleans in the SharedPreferences "cache"; objects serialized to files named by key in getFilesDir(). */
public class CacheHelper {

    public static boolean getBoolean(Context context, String key, boolean def) {
        return context.getSharedPreferences("cache", Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // getBoolean right after sees the new value.
        context.getSharedPreferences("cache", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /** The object saved under key, or null when there is none. */
    public static Object readObject(Context context, String key) {
        // The key is the file name itself; any failure, including a stored class that no longer
        // matches, ends in the catch and yields null, the same as no file.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), key)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean saveObject(Context context, String key, Serializable object) {
        // FileOutputStream replaces any earlier object for the key; callers learn of a failure
        // only through the false result.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)))) {
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
