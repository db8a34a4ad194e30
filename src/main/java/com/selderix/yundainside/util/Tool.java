/*
 * Collects static helpers that the app calls from many places. They cover keyboard toggling by
 * reflection, a shared preferences file, screen measurement, MD5 hashing, speech output,
 * vibration, decimal arithmetic on numeric strings, and rewriting a licence plate's Chinese prefix
 * as a code. Most of them reach resources through the static YunDaApplication.application, so that
 * object must already exist. Speech routing and vibration length are read from settings on each
 * call.
 */
package com.selderix.yundainside.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.log.MyLog;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tool {
    /**
     * 禁止系统键盘弹出软键盘
     *
     * @param activity
     */
    public static void forbidSoftInput(Activity activity) {
        // Only fields declared by the activity's own class are scanned, not inherited ones. Each
        // field whose type is EditText or a subclass of it is read and set not to show the soft
        // keyboard on focus.
        Class<?> cls = activity.getClass();
        Field[] field = cls.getDeclaredFields();
        if (field != null) {
            for (int i = 0; i < field.length; i++) {
                Class<?> fieldType = EditText.class;
                if (fieldType.isAssignableFrom(field[i].getType())) {
                    field[i].setAccessible(true);
                    try {
                        // A field that is still null throws NullPointerException on the next line,
                        // and the catch skips it so the remaining fields are still processed.
                        EditText ed = (EditText) field[i].get(activity);
                        ed.setShowSoftInputOnFocus(false);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * 开启系统键盘
     *
     * @param activity
     */
    public static void activateSoftInput(Activity activity) {
        // Uses the same declared-field scan as forbidSoftInput, but turns keyboard display on
        // focus back on.
        Class<?> cls = activity.getClass();
        Field[] field = cls.getDeclaredFields();
        if (field != null) {
            for (int i = 0; i < field.length; i++) {
                Class<?> fieldType = EditText.class;
                if (fieldType.isAssignableFrom(field[i].getType())) {
                    field[i].setAccessible(true);
                    try {
                        EditText ed = (EditText) field[i].get(activity);
                        ed.setShowSoftInputOnFocus(true);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * 将ascii码转化为string
     *
     * @param ascii 以逗号分隔的ascii码
     * @return String
     */
    public static String asciiToString(String ascii) {
        StringBuffer sbu = new StringBuffer();
        // Each comma-separated item must be a plain decimal integer. For example, "72,105" gives
        // "Hi". An item with spaces or non-digits makes parseInt throw NumberFormatException, and
        // the (char) cast keeps only the low 16 bits of each value.
        String[] chars = ascii.split(",");
        for (int i = 0; i < chars.length; i++) {
            sbu.append((char) Integer.parseInt(chars[i]));
        }
        return sbu.toString();
    }

    public static void writeToSharedPreferences(String key, String value) {
        // An empty key or value is silently skipped, so this overload can never store an empty
        // string or clear an existing entry.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        edit.putString(key, value);
        // apply writes to disk in the background, but the in-memory preferences show the new value
        // at once.
        edit.apply();
    }

    public static String readFromSharedPreferences(String key, String defValue) {
        if (TextUtils.isEmpty(key)) {
            // An empty key returns null rather than defValue.
            return null;
        } else {
            return getSharedPreferences().getString(key, defValue);
        }
    }

    /**
     * Unlike the String overload, this one performs no empty-key check.
     */
    public static void writeToSharedPreferences(String key, int value) {
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static int readFromSharedPreferences(String key, int defValue) {
        // getInt throws ClassCastException if the key holds a non-int value, for example one
        // stored by the String overload.
        return getSharedPreferences().getInt(key, defValue);
    }

    /**
     * Every read and write helper goes through this one private file, so a key written anywhere in
     * the app is visible everywhere.
     */
    public static SharedPreferences getSharedPreferences() {
        //Context.MODE_PRIVATE    私有模式
        return YunDaApplication.application.getSharedPreferences("YunDa.conf", Context.MODE_PRIVATE);
    }

    /**
     * 对某个view 强制measure一次，以得到其宽度
     *
     * @param v view
     * @return int
     */
    public static int getWidthWithForceMeasure(View v) {
        // Each 0 here is an UNSPECIFIED MeasureSpec, so the result is the view's preferred width,
        // not a width limited by a parent.
        v.measure(0, 0);
        return v.getMeasuredWidth();
    }


    /**
     * 32位 md5
     *
     * @param plainText  明文
     * @return 密文
     */
    public static final String get32MD5(String plainText) {
        // 用来将字节转换成 16 进制表示的字符                  0 1 2 3 4 5 6 7 8 9 a b c d e f
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            byte[] data = plainText.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            // 获得密文
            byte[] digestBytes = messageDigest.digest();
            // 把密文转换成十六进制的字符串形式
            int len = digestBytes.length;
            // MD5 produces 16 bytes, which gives 32 lowercase hex characters.
            char[] str = new char[len * 2];
            int k = 0;
            for (byte digestByte : digestBytes) {
                // Shift binds tighter than &, and the mask removes sign extension. For the byte
                // 0xA7 (-89), -89 >> 4 is -6, and -6 & 0xf is 10, which gives 'a'. The low nibble
                // is 7, so the pair is "a7".
                str[k++] = hexDigits[digestByte >> 4 & 0xf];     //右移4位,取高4位
                str[k++] = hexDigits[digestByte & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            // Any failure returns null. This includes a null plainText, because getBytes throws
            // inside the try.
            return null;
        }
    }

    /**
     * 取屏幕宽度
     */
    public static int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) YunDaApplication.application.getSystemService(Context.WINDOW_SERVICE);
        // getMetrics reports the area available to apps, which can exclude system bars.
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * 取屏幕高度
     */
    public static int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) YunDaApplication.application.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * dp转px
     */
    public static int dip2px(float dpValue) {
        final float scale = YunDaApplication.application.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 9dp at density
        // 1.5 is 13.5, plus 0.5 gives 14.0, which becomes 14.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * tts
     *
     * @param context context
     * @param content string
     */
    public static void textToSpeechByValue(Context context, String content) {
        //语音合成
        textToSpeech(context, content);
    }

    /**
     * Sound type 0 goes through TTSUtils, which needs initTts to have run already. Any other value
     * requests a com.iflytek synthesizer on each call and speaks through the cloud engine.
     */
    public static void textToSpeech(Context context, String content) {
        //先判断   是否使用讯飞语音播报引擎  0:云知声  1:讯飞
        if (AppHelper.getSoundType() == 0) {
            TTSUtils.getInstance().playTTS(content);
        } else {
            // Every callback is empty, so completion and playback errors are not observed, and
            // only the start code below is checked.
            SynthesizerListener mSynListener = new SynthesizerListener() {
                //会话开始回调接口
                @Override
                public void onSpeakBegin() {

                }

                //暂停回调接口
                @Override
                public void onSpeakPaused() {

                }

                //恢复播放回调接口
                @Override
                public void onSpeakResumed() {

                }

                //播放进度回调
                @Override
                public void onSpeakProgress(int arg0, int arg1, int arg2) {

                }

                //缓冲进度回调
                @Override
                public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
                }

                @Override
                public void onCompleted(SpeechError arg0) {
                    // 合成完毕
                }

                //扩展接口
                @Override
                public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
                }
            };

            //合成器
            SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(context, null);
            //设置发音人
            mTts.setParameter("voice_name", "aisxmeng");
            // 设置语速
            mTts.setParameter("speed", "80");
            //rdn:合成音频数字发音方式  0：　　根据文本自动判断数字发音模式，默认为0 1：　　完全数值，合成为具体的数值发音方式 2：　　完全字符串，合成为逐个字符的发音方式
            mTts.setParameter("rdn", "2");
            //合成音量设置
            mTts.setParameter("volume", "100");
            mTts.setParameter("tts_spell_info", "true");
            // 设置合成方式 local:本地合成;cloud:在线合成;auto:先尝试在线合成,在线合成失败时再切换至本地合成;
            mTts.setParameter("engine_type", "cloud");
            //合成后音频保存路径
            mTts.setParameter("tts_audio_path", "./sdcard/iflytek.pcm");
            // A non-zero code is only logged, and the caller is not told that speech failed.
            int state = mTts.startSpeaking(content, mSynListener);
            //返回非0即为错误码
            if (state != 0) {
                MyLog.log("[textToSpeech]", "讯飞语音合成失败:" + state);
            }
        }
    }

    /**
     * 启动震动
     *
     * @param context
     */
    public static void setVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Activity.VIBRATOR_SERVICE);
        //如果设备有振动器，先取消上一次震动
        if (vibrator.hasVibrator())
            vibrator.cancel();
        // The device vibrates for the milliseconds stored under SetVibrateTime, or 1000 when none
        // is stored. The call runs even when hasVibrator is false.
        vibrator.vibrate(Tool.readFromSharedPreferences("SetVibrateTime", 1000));
    }

    /**
     * 计算体积
     *
     * @param length
     * @param width
     * @param hight
     * @return
     */
    public static String getVolum(String length, String width, String hight) {
        // Only the exact string "0" short-circuits here. For ("0.0", "2", "3"), the multiplication
        // still runs and returns "0.0". A null argument throws NullPointerException, and an empty
        // or non-numeric one throws NumberFormatException.
        if (length.equalsIgnoreCase("0") || width.equalsIgnoreCase("0") || hight.equalsIgnoreCase("0")) {
            return "0";
        } else {
            BigDecimal lengthDecimal = new BigDecimal(length);
            BigDecimal widthDecimal = new BigDecimal(width);
            BigDecimal hightDecimal = new BigDecimal(hight);
            // BigDecimal multiplication is exact and adds the scales. For example, "1.5" × "2" ×
            // "0.25" gives "0.750". toPlainString avoids exponent notation.
            BigDecimal volumeDecimal = lengthDecimal.multiply(widthDecimal).multiply(hightDecimal);
            return volumeDecimal.toPlainString();
        }
    }

    /**
     * 相加
     *
     * @param length
     * @param width
     * @param hight
     * @return
     */
    public static int add(String length, String width, String hight) {
        BigDecimal lengthDecimal = new BigDecimal(length);
        BigDecimal widthDecimal = new BigDecimal(width);
        BigDecimal hightDecimal = new BigDecimal(hight);
        BigDecimal volumeDecimal = lengthDecimal.add(widthDecimal).add(hightDecimal);
        // intValue drops the fraction, and past the int range it keeps only the low 32 bits. For
        // example, "1.5", "2.6" and "3" sum to 7.1, which returns 7.
        return volumeDecimal.intValue();
    }


    /**
     * 保留小数位数为2（多余位数舍去），返回字符串。若string为空或转换异常返回0.00
     */
    public static String format2Scale(String string) {
        if (TextUtils.isEmpty(string)) {
            return "0.00";
        }
        try {
            BigDecimal bigDecimal = new BigDecimal(string);
            // ROUND_DOWN truncates toward zero. For example, "3.999" gives "3.99", "-1.239" gives
            // "-1.23", and "5" is padded to "5.00".
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_DOWN);
            return bigDecimal.toPlainString();
        } catch (Exception e) {
            return "0.00";
        }
    }

    /**
     * 将车牌号中的省份简称转换成对应编码
     *
     * @param carNumber 车牌
     * @return
     */
    public static String carLicenseToCode(String carNumber) {
        String[] provinceNames = YunDaApplication.application.getResources().getStringArray(R.array.province);
        // The two arrays are matched by index, so provinceCode must list its codes in the same
        // order as province.
        String[] provinceCodes = YunDaApplication.application.getResources().getStringArray(R.array.provinceCode);
        // Finds every run of characters in the range U+4E00 to U+9FA5. The runs are joined, and
        // the joined text must equal one provinceNames entry exactly.
        Pattern p = Pattern.compile("([\u4e00-\u9fa5]+)");
        String result = "";
        StringBuffer sb = new StringBuffer();
        try {
            Matcher m = p.matcher(carNumber);
            while (m.find()) {
                sb.append(m.group(0));
            }
        } catch (Exception e) {
        }
        result = sb.toString();
        String carCode = "";
        for (int i = 0; i < provinceNames.length; i++) {
            if (provinceNames[i].equals(result)) { //此处比较应注意，上面的汉字提取可能去掉了字符串中间的空格
                carCode = provinceCodes[i];
                break;
            }
        }
        // replace removes every literal occurrence of the joined text, and carCode stays empty
        // when no province matches. If the Chinese characters were separated by other characters,
        // the joined text does not occur in carNumber, so nothing is removed.
        return carCode + carNumber.replace(result, "");
    }


}
