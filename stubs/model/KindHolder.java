// Stands in for an AndroidX value holding one int: the kind of font a match looks at, or a delivered record.
package model;

public class KindHolder {
    public final int kind;

    public KindHolder(int kind) {
        this.kind = kind;
    }
}
