// Stand-in for the iFlytek speech SDK (not served by any registry here): the SDK's entry point,
// created once with the app id; a synthesizer can be made only after it exists.
package com.iflytek.cloud;

import android.content.Context;

public final class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {}

    /** params is "key=value,…", e.g. "appid=…". */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        // Ignores params, which the SDK needs.
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
