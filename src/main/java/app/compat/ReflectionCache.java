/*
 * Static Method slots that stay null until something assigns them.
 */
package app.compat;

import java.lang.reflect.Method;

// The reflective methods TaskRunner type 3 calls: setter takes three arguments, fallback two.
public final class ReflectionCache {
    public static Method setter;
    public static Method fallback;
}
