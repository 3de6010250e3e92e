// Stand-in for the iFlytek speech SDK (not served by any registry here): progress of one
// startSpeaking call. onCompleted gets null when the text was spoken to the end.
package com.iflytek.cloud;

/**
 * The SDK's listener also has progress, buffer, pause and resume callbacks.
 */
public interface SynthesizerListener {
    void onSpeakBegin();

    void onCompleted(SpeechError error);
}
