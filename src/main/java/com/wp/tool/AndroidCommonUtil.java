package com.wp.tool;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.widget.EditText;
import android.widget.Toast;

/** 
 * @描述 Android 一般使用工具类
 */
public class AndroidCommonUtil {
	
	/**
	 * 得到当前应用的版本号 - 数字
	 * @param context
	 */
	public static int getCurrentVersionCode(Context context) {
		// A missing package entry yields 0, so callers cannot tell that apart from a real version
		// code of 0.
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// 出现异常，返回0
			return 0;
		}
	}

	/**
	 * 得到当前应用的版本名称
	 * @param context
	 */
	public static String getCurrentVersionName(Context context) {
		// Returns an empty string rather than null when the package entry cannot be found.
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return ""; // 出现异常，返回空
		}
	}
	
	  
	    /**
	     * @描述 消息内容展示
	     * @param mess
	     * @param mcontext
	     */
		public static void showMessage(String mess,Context mcontext){
			// A null message shows nothing; the resource-id overloads have no such guard.
			if(mess==null){
				return ;
			}
			Toast.makeText(mcontext, mess, Toast.LENGTH_SHORT).show();
		}
		
		
	    /**
	     * @描述 字符串id内容展示
	     * @param mess_id
	     * @param mcontext
	     */
		public static void showMessage(int mess_id,Context mcontext){	
			Toast.makeText(mcontext, mess_id, Toast.LENGTH_SHORT).show();
		}
		
		/**
	     * @描述 消息内容展示 错误语音提示版本
	     * @param mess
	     * @param mcontext
	     */
		public static void showMessageVoice(String mess,Context mcontext){		
			 // The null check comes first, so a null message also suppresses the error sound.
			 if(mess==null){
					return ;
				}
			 // The sound is started before the toast, so both appear together.
			 SoundUtil.getMySound(mcontext).errorSound();
			 Toast.makeText(mcontext, mess, Toast.LENGTH_SHORT).show();
		}
		
		/**
	     * @描述 字符串id内容展示 错误语音提示版本
	     * @param mess_id
	     * @param mcontext
	     */
		public static void showMessageVoice(int mess_id,Context mcontext){	
			 SoundUtil.getMySound(mcontext).errorSound();
			 Toast.makeText(mcontext, mess_id, Toast.LENGTH_SHORT).show();
		}
		
		/**
	     * @描述 分成传递表示成功和错误两个状态
	     * @param mess
	     * @param mcontext
	     * @param isTrueOrFalse  true 表示成 功   false 表示失败
	     */
		public static void showMessageVoice(String mess,Context mcontext,boolean isTrueOrFalse){
			if(mess==null){
				return ;
			}
			if(!isTrueOrFalse){
				SoundUtil.getMySound(mcontext).errorSound();
			}else{
				SoundUtil.getMySound(mcontext).successSound();
			}			 
			Toast.makeText(mcontext, mess, Toast.LENGTH_SHORT).show();
		}
		
		/**
	     * @描述 分成传递表示成功和错误两个状态
	     * @param mess_id
	     * @param mcontext
	     * @param isTrueOrFalse  true 表示成 功   false 表示失败
	     */
		public static void showMessageVoice(int mess_id,Context mcontext,boolean isTrueOrFalse){
			
			if(!isTrueOrFalse){
				SoundUtil.getMySound(mcontext).errorSound();
			}else{
				SoundUtil.getMySound(mcontext).successSound();
			}	
			
			Toast.makeText(mcontext, mess_id, Toast.LENGTH_SHORT).show();
		}
	    
	    /**
	     * @描述 消息内容展示
	     * @param mess
	     * @param mcontext
	     * @param viewLong
	     */
		public static void showMessage(String mess,Context mcontext,int viewLong){
			// viewLong goes straight to Toast as its duration, so pass Toast.LENGTH_SHORT or
			// Toast.LENGTH_LONG.
			if(mess==null){
				return ;
			}
			Toast.makeText(mcontext, mess, viewLong).show();
		}
		
		
	    /**
	     * @描述 字符串id内容展示
	     * @param mess_id
	     * @param mcontext
	     * @param viewLong
	     */
		public static void showMessage(int mess_id,Context mcontext,int viewLong){
			
			
			
			Toast.makeText(mcontext, mess_id, viewLong).show();
			
		}
		
		/**
	     * @描述 输入框不为空时返回true
	     */
	    public static boolean editTextIsNull(EditText editText){
	    	
	    	// Returns true only when the text is non-empty. Spaces count as content here, unlike
	    	// the trimmed checks below.
	    	if (editText != null) {
				if (!editText.getText().toString().equals("")) {
					return true;
				}
			}		
	    	return false;
	    }
	    
	    /**
	     * @描述 判断编辑框内容（去空格后）的长度是否等于num
	     * @param editText
	     * @param num 
	     */
	    public static boolean editTextLength(EditText editText,int num){
	    	
	    	if (editText != null) {
				// Compares the trimmed length, so "  ab " with num 2 returns true.
				if (editText.getText().toString().trim().length() == num) {
					return true;
				}
			}		
	    	return false;
	    }
	    
	    /**
	     * @描述 编辑的长度必须要在从from-——to之间
	     * @param editText
	     * @param from
	     * @param to
	     */
	    public static boolean editTextSpace(EditText editText,int from,int to){
	    	
	    	if (editText == null) {
	    		return false;
	    	}
	    	// Both bounds are inclusive: from 2 and to 4 accept trimmed lengths 2, 3 and 4. If
	    	// from is greater than to, this is always false.
	    	int length = editText.getText().toString().trim().length();
			if (length>= from && length <= to) {
				return true;
			}		
	    	return false;
	    }

}
