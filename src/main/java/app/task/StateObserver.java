/*
 * Three callbacks take an int id, and finished takes none.
 */
package app.task;

// Told of a download's state.
public interface StateObserver {
    void statusChange(int id);

    void onEvent(int id);

    void log(int id);

    void finished();
}
