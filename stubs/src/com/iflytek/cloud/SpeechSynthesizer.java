// Stand-in for the iFlytek speech SDK (not served by any registry here): a text-to-speech engine
// with no sound. It keeps its parameters and what it was asked to say; speaking begins and
// completes on the main looper, reported through the SynthesizerListener (when one is given).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    /** Error codes returned by startSpeaking. */
    public static final int SUCCESS = 0;
    public static final int ERROR_EMPTY_TEXT = 20009;
    public static final int ERROR_INTERRUPTED = 20017;

    private static SpeechSynthesizer synthesizer;

    private final Map<String, String> parameters = new HashMap<>();
    private final List<String> spokenTexts = new ArrayList<>();
    private Runnable pending;
    private SynthesizerListener pendingListener;

    private SpeechSynthesizer() {}

    /** Null until SpeechUtility.createUtility has run; the listener hears the outcome on the main looper. */
    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        if (listener != null) {
            mainHandler().post(() -> listener.onInit(SUCCESS));
        }
        return synthesizer;
    }

    /** The synthesizer createSynthesizer made, or null. */
    public static synchronized SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    private static Handler handler;

    private static synchronized Handler mainHandler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /** Starts speaking text, cutting off whatever is being spoken. Returns SUCCESS or an error code. */
    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (text == null || text.isEmpty()) {
            return ERROR_EMPTY_TEXT;
        }
        stopSpeaking();
        pendingListener = listener;
        // No audio plays here: onSpeakBegin and onCompleted(null) come back to back in one
        // main-looper task, so isSpeaking is true only until that task runs.
        pending = () -> {
            pending = null;
            pendingListener = null;
            spokenTexts.add(text);
            if (listener != null) {
                listener.onSpeakBegin();
                listener.onCompleted(null);
            }
        };
        mainHandler().post(pending);
        return SUCCESS;
    }

    /** Cuts off the current text; its listener hears it did not complete. */
    public void stopSpeaking() {
        if (pending != null) {
            mainHandler().removeCallbacks(pending);
            pending = null;
            SynthesizerListener listener = pendingListener;
            pendingListener = null;
            if (listener != null) {
                listener.onCompleted(new SpeechError(ERROR_INTERRUPTED, "speaking stopped"));
            }
        }
    }

    public boolean isSpeaking() {
        return pending != null;
    }

    /** Host side: every text spoken to the end, oldest first. */
    public List<String> getSpokenTexts() {
        return new ArrayList<>(spokenTexts);
    }
}
