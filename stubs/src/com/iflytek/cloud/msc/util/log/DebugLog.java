// Stand-in for the iFlytek speech SDK (not served by any registry here): the SDK's log switch.
package com.iflytek.cloud.msc.util.log;

public final class DebugLog {
    private static boolean showLog;

    private DebugLog() {}

    public static void setShowLog(boolean show) {
        // Only stored here; the SDK's switch turns its logging on.
        showLog = show;
    }

    public static boolean isShowLog() {
        return showLog;
    }
}
