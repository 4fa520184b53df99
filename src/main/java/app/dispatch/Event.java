/*
 * Carries only an immutable id, which is also its key in Registry.pending.
 */
package app.dispatch;

// An event waiting in a Registry, known by its id.
public class Event {
    public final int id;

    public Event(int id) {
        this.id = id;
    }
}
