package app.task;

// What TypedHolder mode 7 keeps.
public interface ItemSource {
}
