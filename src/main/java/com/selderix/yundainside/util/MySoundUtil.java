/*
 * Plays short alert sounds through one shared SoundPool. The first getMySound call builds the
 * instance, and its constructor loads every raw sound resource and keeps the sample ID that each
 * load returns. playSound maps a type constant to one of those sample IDs and plays it once at
 * full volume. The named play methods are shortcuts that each pass one fixed constant. SoundPool
 * decodes in the background, so a play issued right after the first getMySound call can stay
 * silent until loading has finished.
 */
package com.selderix.yundainside.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.selderix.yundainside.R;

public class MySoundUtil {
    /**
     * These constants are the only selectors playSound understands; SOUND_TYPE_SUCCESS has no case
     * of its own and plays the success sample through the default.
     */
    public static final int SOUND_TYPE_SUCCESS = 0;
     public static final int SOUND_TYPE_ERR = 1;
     public static final int SOUND_PEI_VOICE = 2;
     public static final int QUERY_OUT_TIME = 3;
     public static final int SOUND_TYPE_SCAN = 4;
     public static final int EXP_INTERCEPT = 5;
     public static final  int CJT_INTERCEPT = 6;
     public static final  int SOUND_TYPE_NEWSCAN = 7;
     public  static final int SOUND_QUICK_INTERCEPT = 8; //快速拦截
     public static final int SOUND_INTERNATIONAL = 9;
     public static final int SOUND_CPKG = 10;
     public static final int SOUND_MARK = 11;//标记播报
     public static final int SOUND_ECODAMAGE = 12;//ECO包毁损
     public static final int SOUND_TRANSFERBAG = 13;//中转


    /**
     * Holds the single instance once the first getMySound call has created it; every later call
     * returns this object.
     */
    private static MySoundUtil mySound;
    private SoundPool soundpool = null;

    private int peisongyuan;
    /**
     * Each int field holds the sample ID returned by SoundPool.load, not the R.raw resource ID,
     * and playSound passes it straight to play.
     */
    private int successsoundid;//声音代号
    private  int errorsoundid;
    private int scanSound;
    private int queryOutTime;
    private int intercept;
    private int cjtIntercetp;
    private int scannewSound;
    private int quickIntercept;
    private int international;
    private int cpkg;
    private int billMark;
    private int ecoDamage;
    private int transferbag;



    private MySoundUtil(Context context) {
        // Two streams at most: a third play while two are still sounding makes SoundPool stop the
        // lowest-priority stream, and because every play here uses priority 1, that is the oldest
        // one.
        soundpool = new SoundPool(2, AudioManager.STREAM_NOTIFICATION, 100);//构建一个SoundPool对象
        /**
         * 最多播放声音个数
         * 声音资源类型
         * srcQuality品质默认为0*/


        errorsoundid = soundpool.load(context, R.raw.error, 1);
        // load returns immediately with a usable ID while decoding continues in the background.
        successsoundid = soundpool.load(context, R.raw.success, 1);
        peisongyuan = soundpool.load(context, R.raw.peisongyuan, 1);
        scanSound = soundpool.load(context, R.raw.scan, 1);
        queryOutTime = soundpool.load(context, R.raw.query_out_time, 1);
        intercept = soundpool.load(context, R.raw.scan_intercept, 1);
        cjtIntercetp = soundpool.load(context, R.raw.ycjtintercept, 1);
        scannewSound = soundpool.load(context, R.raw.success_scan, 1);
        quickIntercept =soundpool.load(context,R.raw.yquickintercept,1);
        international = soundpool.load(context,R.raw.yinternational,1);
        cpkg = soundpool.load(context,R.raw.ycpkg,1);
        billMark = soundpool.load(context,R.raw.ymark,1);
        ecoDamage = soundpool.load(context,R.raw.yecobagdamage,1);
        transferbag =  soundpool.load(context,R.raw.ytransferbag,1);
    }

    /**
     * Lazy singleton: only the context passed on the first call is used for loading, and any later
     * context argument is ignored.
     */
    public static MySoundUtil getMySound(Context context){
        if( mySound == null ){
            mySound = new MySoundUtil(context);
        }
        return mySound;
    }

    public void playSound(int type){
        // Starts from the success sample, so SOUND_TYPE_SUCCESS and any value without a case, such
        // as 99, play the success sound.
        int styleid = successsoundid;
        switch (type){
            case SOUND_TYPE_ERR:
                styleid = errorsoundid;
                break ;
            case SOUND_PEI_VOICE:
                styleid = peisongyuan;
                break;
            case QUERY_OUT_TIME:
                styleid = queryOutTime ;
                break;
            case SOUND_TYPE_SCAN:
                styleid = scanSound;
                break;
            case EXP_INTERCEPT:
                styleid = intercept;
                break;
            case CJT_INTERCEPT:
                styleid = cjtIntercetp;
                break ;
            case SOUND_TYPE_NEWSCAN:
                styleid = scannewSound;
                break ;
            case SOUND_QUICK_INTERCEPT:
                styleid = quickIntercept ;
                break ;
            case SOUND_INTERNATIONAL :
                styleid = international;
                break;

            case SOUND_CPKG :
                styleid = cpkg;
                break;
            case SOUND_MARK :
                styleid = billMark;
                break;
            case SOUND_ECODAMAGE :
                styleid = ecoDamage;
                break;

            case SOUND_TRANSFERBAG :
                styleid = transferbag;
                break;
            default:
               break;
        }
        /**
         * 左右声道声音大小
         * 优先级
         * 循环次数0不循环，-1循环
         * */
        soundpool.play(styleid, 1f, 1f, 1, 0, 1f);//播放声音

    }




    /**
     * Maps a scan result to one of two samples: true plays success, false plays error.
     */
    public void scansoundTrueOrFalse(boolean success){
        if(success){
            playSound(SOUND_TYPE_SUCCESS);
        }else{
            playSound(SOUND_TYPE_ERR);
        }

    }

    public void playIntercept(){
        playSound(EXP_INTERCEPT);
    }


    public void playSuccess(){
        playSound(SOUND_TYPE_SUCCESS);
    }

    public void playfault(){
        playSound(SOUND_TYPE_ERR);
    }


    public void playcjtIntercept(){
        playSound(CJT_INTERCEPT);
    }

    /**
     * Plays SOUND_TYPE_NEWSCAN (success_scan), not SOUND_TYPE_SCAN; SOUND_TYPE_SCAN,
     * SOUND_PEI_VOICE and QUERY_OUT_TIME have no shortcut here and are reachable only through
     * playSound.
     */
    public void playScan(){
        playSound(SOUND_TYPE_NEWSCAN);
    }

    public void playQuickIntercept(){
        playSound(SOUND_QUICK_INTERCEPT);
    }

    public  void playInternational(){
        playSound(SOUND_INTERNATIONAL);
    }

    public  void playCpkg(){
        playSound(SOUND_CPKG);
    }

    /**
     * Plays the SOUND_MARK sample; despite sharing its name with the billMark field, this method
     * only triggers playback.
     */
    public  void billMark(){
        playSound(SOUND_MARK);
    }


    public  void  playEcodamage(){
        playSound(SOUND_ECODAMAGE);
    }


    public  void playTransferbag(){
        playSound(SOUND_TRANSFERBAG);
    }
}
