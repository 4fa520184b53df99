/*
 * A simple event value: the code is fixed when the event is made, and the payload is set
 * afterwards by whoever fills it in.
 */
package app.webhelper;

// An event posted on the EventBus: 33221 carries a scanned text, 332341 a page gone full screen.
public final class AnalyticsEvent {
    public final int code;
    public String payload;

    public AnalyticsEvent(int code) {
        this.code = code;
    }
}
