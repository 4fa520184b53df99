/*
 * Holds shared state for one type code. Events wait in a first-in, first-out queue that poll
 * drains. A map links each key to the list of receivers that deliver hands a record to, in list
 * order.
 */
package app.webhelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.function.Consumer;

import model.KindHolder;

// Queued events for the EventBus poster (TaskRunner type 6), and the receivers waiting, by key, for a record (type 4).
public final class ClientWrapper {
    public final int type;
    public final LinkedList<AnalyticsEvent> queue = new LinkedList<>();
    /**
     * Several receivers can wait on the same key, and deliver gives each of them the same record.
     */
    public final HashMap<String, LinkedList<Consumer<KindHolder>>> pending = new HashMap<>();

    public ClientWrapper(int type) {
        this.type = type;
    }

    public AnalyticsEvent poll() {
        // Returns null once the queue is empty, following LinkedList.poll.
        return queue.poll();
    }

    /**
     * Every element must be a Consumer of KindHolder; any other element fails the cast partway
     * through delivery.
     */
    public static void deliver(LinkedList list, KindHolder record) {
        for (Object receiver : list) {
            ((Consumer<KindHolder>) receiver).accept(record);
        }
    }
}
