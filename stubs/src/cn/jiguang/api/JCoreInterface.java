// Stand-in for the JCore part of the JPush SDK (not served by any registry here): keeps the
// wake-up setting the app gives it.
package cn.jiguang.api;

import android.content.Context;

public final class JCoreInterface {
    private static boolean wakeEnable = true;

    private JCoreInterface() {}

    public static void setWakeEnable(Context context, boolean enable) {
        wakeEnable = enable;
    }

    /** Host side: the last wake-up setting. */
    public static boolean isWakeEnable() {
        return wakeEnable;
    }
}
