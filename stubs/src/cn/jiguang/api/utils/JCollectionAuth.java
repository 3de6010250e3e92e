// Stand-in for the JCore part of the JPush SDK (not served by any registry here): keeps whether
// the app allowed data collection.
package cn.jiguang.api.utils;

import android.content.Context;

public final class JCollectionAuth {
    private static boolean auth;

    private JCollectionAuth() {}

    public static void setAuth(Context context, boolean enable) {
        auth = enable;
    }

    /** Host side: whether collection is allowed. */
    public static boolean getAuth() {
        return auth;
    }
}
