package app.task;

// The item-click listener of an ActionMenuView.
public interface ItemClickListener {
}
