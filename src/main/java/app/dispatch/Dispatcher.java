/*
 * A one-method callback; Registry keeps one as its dispatcher.
 */
package app.dispatch;

// Hands an event to whoever handles it.
public interface Dispatcher {
    void dispatch(Event event);
}
