/*
 * A single-method callback; ViewState keeps one in its listener field.
 */
package app.state;

// Told when a menu state changes (its mode).
public interface StateListener {
    void onChanged(ViewState state);
}
