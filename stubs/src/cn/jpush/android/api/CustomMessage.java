// Stand-in for the JPush SDK (not served by any registry here): a custom (pass-through) message,
// with the fields MyReceiver reads.
package cn.jpush.android.api;

public class CustomMessage {
    public String title = "";
    public String message = "";
    /** JSON text of the extras ("" when none). */
    public String extra = "";

    public CustomMessage() {}

    public CustomMessage(String title, String message, String extra) {
        this.title = title;
        this.message = message;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "CustomMessage{title='" + title + "', message='" + message + "', extra='" + extra + "'}";
    }
}
