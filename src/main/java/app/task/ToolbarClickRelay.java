/*
 * Holds its Toolbar. The nested Toolbar and MenuHost are plain holders, and the providers list is
 * copy-on-write, so it can be iterated while entries are added or removed without
 * ConcurrentModificationException.
 */
package app.task;

import java.util.concurrent.CopyOnWriteArrayList;

// The toolbar's item-click listener: its owner (the toolbar) keeps the menu host helper, which lists the menu providers.
public class ToolbarClickRelay implements ItemClickListener {
    public final Toolbar owner;

    public ToolbarClickRelay(Toolbar owner) {
        this.owner = owner;
    }

    public static class Toolbar {
        public final MenuHost menuHostHelper = new MenuHost();
    }

    public static class MenuHost {
        public final CopyOnWriteArrayList<Object> menuProviders = new CopyOnWriteArrayList<>();
    }
}
