// Stand-in for the JPush SDK (not served by any registry here): a plain push client that keeps
// what the app tells it (initialised, debug mode, alias) and delivers a pushed message by calling
// the receiver's callback, as the push host would. Only the calls the app makes, plus the host side.
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.service.JPushMessageReceiver;

public final class JPushInterface {
    private static boolean initialized;
    private static boolean debugMode;
    private static String alias;

    private JPushInterface() {}

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    /** Registers the alias this device receives pushes under; sequence is the caller's tag. */
    public static void setAlias(Context context, int sequence, String newAlias) {
        // Takes effect at once with no result callback, unlike JPush, which sets the alias
        // asynchronously and reports to onAliasOperatorResult.
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    // ---- host side (what the push server and the system do; for tests and the launcher) ----

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /** The alias currently registered, or null. */
    public static String getAlias() {
        return alias;
    }

    /**
     * Delivers a custom message to the receiver the way the host does: only once init has run.
     * Returns whether it was delivered.
     */
    public static boolean deliverCustomMessage(Context context, JPushMessageReceiver receiver, CustomMessage message) {
        if (!initialized) {
            return false;
        }
        receiver.onMessage(context, message);
        return true;
    }

    /** Delivers a message pushed to an alias: only when it is the alias this device holds. */
    public static boolean pushToAlias(Context context, JPushMessageReceiver receiver, String targetAlias, CustomMessage message) {
        if (alias == null || !alias.equals(targetAlias)) {
            return false;
        }
        return deliverCustomMessage(context, receiver, message);
    }

    /** Forgets everything (a fresh install), e.g. between tests. */
    public static void reset() {
        initialized = false;
        debugMode = false;
        alias = null;
    }
}
