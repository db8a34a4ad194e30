// Stand-in for the iFlytek SDK com.iflytek.cloud.SpeechSynthesizer: silent; keeps the texts it was asked to
// speak in SpeechSynthesizer.spoken so a test can read them.
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeechSynthesizer {
    /** Every text passed to startSpeaking, in order. */
    public static final List<String> spoken = Collections.synchronizedList(new ArrayList<String>());

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    /** Records the text and completes at once without sound; 0 = success. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        spoken.add(text);
        if (listener != null) {
            listener.onSpeakBegin();
            listener.onCompleted(null);
        }
        return 0;
    }
}
