/*
 * One static Hashtable of strings, shared across the process; its methods are synchronized, so
 * threads can use it without extra locking.
 */
package app.webhelper;

import java.util.Hashtable;

public final class SharedCache {
    public static Hashtable<String, String> cache = new Hashtable<>();
}
