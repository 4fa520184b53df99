// Stands in for an AndroidX value holding one int: the kind of font a match looks at, or a delivered record.
package androidx.fragment.app;

public class u_2 {
    public final int a;

    public u_2(int a) {
        this.a = a;
    }
}
