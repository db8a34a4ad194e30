/*
 * Plays short error, success and scan sounds through a single shared SoundPool. The sounds are
 * loaded once, when the first instance is built, and each play method replays one of them.
 */
package com.wp.tool;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.wp.R;

/**
 * @描述 声音类
 */
public class SoundUtil {
    private static SoundUtil	mySound ;
    // 声音池
    private SoundPool soundpool = null;
    private int errorsoundid;
    private int successsoundid;
    private int scanSound;
    private Context context;

    /**
     * Lazy singleton: only the context passed on the first call is used, and later calls get the
     * same instance whatever context they pass.
     */
    public static SoundUtil getMySound(Context context) {
        if (mySound == null) {
            mySound = new SoundUtil(context);
        }
        return mySound;
    }

    public SoundUtil(Context context) {
        this.context = context;


        // The pool allows one stream at a time on the notification audio stream, so a newly
        // started sound can stop one that is still playing.
        soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        errorsoundid = soundpool.load(context, R.raw.error, 1);
        successsoundid = soundpool.load(context, R.raw.success, 1);

        // Loads from an absolute path on the device filesystem rather than from app resources;
        // like the other loads, it returns an id that the matching play method uses.
        scanSound = soundpool.load("/etc/Scan_new.ogg", 1);
                
    }


    /**
     * 扫描声音
     */
    public void scanSound() {
        // Arguments: full left and right volume, priority 0, loop 0 (play once), rate 1 (normal
        // speed).
        soundpool.play(scanSound, 1, 1, 0, 0, 1);

    }

    /**
     * 错误声音
     */
    public void errorSound() {
        soundpool.play(errorsoundid, 1, 1, 0, 0, 1);
    }

    /**
     * 成功声音
     */
    public void successSound() {

        soundpool.play(successsoundid, 1, 1, 0, 0, 1);
    }

}
