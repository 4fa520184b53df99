// Stands in for a library's default registry (the target of TypedHolder mode 21).
package registry;

public final class Registry {
    public static final Registry DEFAULT = new Registry();
}
