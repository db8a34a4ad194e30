// Stand-in for the Unisound SDK com.unisound.client.SpeechSynthesizerListener: synthesizer events.
package com.unisound.client;

public interface SpeechSynthesizerListener {
    void onEvent(int type);

    void onError(int type, String errorMsg);
}
