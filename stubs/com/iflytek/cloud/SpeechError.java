// Stand-in for the iFlytek SDK com.iflytek.cloud.SpeechError: an error of a speech session.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String description) {
        super(description);
    }
}
