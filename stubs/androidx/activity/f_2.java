// Stands in for Kotlin's null check in AndroidX: fails on null.
package androidx.activity;

public final class f_2 {
    public static void f(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
