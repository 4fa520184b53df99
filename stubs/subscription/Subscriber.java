// Stands in for a library's subscriber, kept in TypedHolder's subscriber set (mode 26).
package subscription;

public interface Subscriber {
}
