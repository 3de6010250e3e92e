// Stand-in for the JPush SDK (not served by any registry here): a notification message, as handed
// to JPushMessageReceiver.onNotifyMessageOpened (MyReceiver only logs it).
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle = "";
    public String notificationContent = "";
    public String notificationExtras = "";

    @Override
    public String toString() {
        return "NotificationMessage{title='" + notificationTitle + "', content='" + notificationContent
                + "', extras='" + notificationExtras + "'}";
    }
}
