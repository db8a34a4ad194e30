// Stand-in for the Unisound SDK com.unisound.client.SpeechSynthesizer: silent; keeps the texts it was asked to
// play in SpeechSynthesizer.spoken so a test can read them.
package com.unisound.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeechSynthesizer {
    /** Every text passed to playText, in order. */
    public static final List<String> spoken = Collections.synchronizedList(new ArrayList<String>());

    public SpeechSynthesizer(Context context, String appKey, String secret) {
    }

    public void setOption(int key, Object value) {
    }

    public void setTTSListener(SpeechSynthesizerListener listener) {
    }

    /** 0 = success. */
    public int init(String jsonParams) {
        return 0;
    }

    public void playText(String text) {
        spoken.add(text);
    }

    public void stop() {
    }

    public void release(int type, String params) {
    }
}
