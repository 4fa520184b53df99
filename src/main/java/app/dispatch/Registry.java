/*
 * owner starts as this registry itself, and pending holds at most one waiting Event per id, keyed
 * by that id.
 */
package app.dispatch;

import java.util.HashMap;

// The events waiting for dispatch, by id; its owner's dispatcher hands them out (TaskRunner type 5).
public class Registry {
    public Registry owner = this;
    public Dispatcher dispatcher;
    public final HashMap<Integer, Event> pending = new HashMap<>();
}
