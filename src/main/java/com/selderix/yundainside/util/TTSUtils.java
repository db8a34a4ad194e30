/*
 * Wraps one com.unisound SpeechSynthesizer in a lazily created singleton that reads text aloud.
 * initTts must run first, and it builds the engine only when AppHelper.getSoundType() returns 0.
 * After that, playTTS rewrites digits and hyphens as Chinese characters before speaking, and
 * stopTTS stops and releases the engine. The mTTSPlayer field is the state shared by all three
 * calls.
 */
package com.selderix.yundainside.util;

import com.unisound.client.SpeechSynthesizer;
import com.unisound.client.SpeechSynthesizerListener;
import com.selderix.yundainside.YunDaApplication;

public class TTSUtils {

    private static TTSUtils ttsUtils;
    //利用云知声的TTS播音
    private SpeechSynthesizer mTTSPlayer;

    private TTSUtils() {
    }

    /**
     * The instance is created on the first call, and every later call returns the same object, so
     * the synthesizer set up by initTts is shared by all callers.
     */
    public static TTSUtils getInstance() {
        if (ttsUtils == null) {
            ttsUtils = new TTSUtils();
        }
        return ttsUtils;
    }

    /**
     * Only sound type 0 builds the engine. For any other type, mTTSPlayer keeps its previous
     * value, and Tool.textToSpeech routes speech to the com.iflytek synthesizer instead.
     */
    public void initTts() {
        //先判断   是否使用讯飞语音播报引擎  0:云知声  1:讯飞
        if (AppHelper.getSoundType() == 0) {
            // 初始化
            mTTSPlayer = new SpeechSynthesizer(YunDaApplication.getContext(),
                    "YOUR_APP_KEY", "YOUR_APP_SECRET");
            // 合成参数设置
            mTTSPlayer.setOption(2020, 1);
            mTTSPlayer.setOption(2001, 90);
            mTTSPlayer.setOption(2003, 100);
            mTTSPlayer.setOption(2023, 300);
            mTTSPlayer.setOption(2021, false);
            // 设置声音资源文件
            mTTSPlayer.setOption(2030,
                    Files.FRONTENT_MODEL);

            mTTSPlayer.setOption(2031,
                    Files.BACKEND_FEMALE);
            // 设置合成监听器
            mTTSPlayer.setTTSListener(new SpeechSynthesizerListener() {
                // Both listener callbacks are empty, so synthesis events and errors reach no one.
                @Override
                public void onEvent(int type) {
                }
                @Override
                public void onError(int code, String msg) {
                }
            });
            // 初始化合成引擎
            mTTSPlayer.init("");
        }

    }

    /**
     * 播放TTS
     *
     * @param startTTS
     */
    public void playTTS(String startTTS) {
        //数字转成汉字
        if (startTTS.contains("0")) {
            // Digits are replaced one by one with Chinese numerals. For example, "A-102" becomes
            // "A-1零2", then "A-一零二", and finally "A杠一零二" after the hyphen step.
            startTTS = startTTS.replaceAll("0", "零");
        }
        if (startTTS.contains("1")) {
            startTTS = startTTS.replaceAll("1", "一");
        }
        if (startTTS.contains("2")) {
            startTTS = startTTS.replaceAll("2", "二");
        }
        if (startTTS.contains("3")) {
            startTTS = startTTS.replaceAll("3", "三");
        }
        if (startTTS.contains("4")) {
            startTTS = startTTS.replaceAll("4", "四");
        }
        if (startTTS.contains("5")) {
            startTTS = startTTS.replaceAll("5", "五");
        }
        if (startTTS.contains("6")) {
            startTTS = startTTS.replaceAll("6", "六");
        }
        if (startTTS.contains("7")) {
            startTTS = startTTS.replaceAll("7", "七");
        }
        if (startTTS.contains("8")) {
            startTTS = startTTS.replaceAll("8", "八");
        }
        if (startTTS.contains("9")) {
            startTTS = startTTS.replaceAll("9", "九");
        }
        if (startTTS.contains("-")) {
            // replaceAll treats its first argument as a regular expression, and a lone hyphen
            // outside a character class matches itself literally.
            startTTS = startTTS.replaceAll("-", "杠");
        }
        try {
            // Any exception from playback is swallowed and nothing is spoken. This includes the
            // null player left when initTts did not build one.
            mTTSPlayer.playText(startTTS);
        } catch (Exception e) {
        }
    }

    /**
     * 停止TTS播报
     */
    public void stopTTS() {
        try {
            // The engine is stopped only under sound type 0, which is the same condition under
            // which initTts creates the player.
            if (AppHelper.getSoundType() == 0) {
                if (mTTSPlayer != null) {
                    mTTSPlayer.stop();
                }
                if (mTTSPlayer != null) {
                    // release frees the engine but leaves mTTSPlayer referring to it. Calling
                    // initTts again builds a fresh synthesizer and replaces this reference.
                    mTTSPlayer.release(2401, null);
                }
            }
        } catch (Exception e) {
        }
    }
}
