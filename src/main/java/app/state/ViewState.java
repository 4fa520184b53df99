/*
 * Holds only the listener, which starts null, so check it before notifying.
 */
package app.state;

// A menu's state and who is told of its changes.
public class ViewState {
    public StateListener listener;
}
