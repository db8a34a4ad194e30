/*
 * Holds the app's fixed storage paths as static strings and prepares them on the device.
 * createFile makes the app, error, photo, database and sp directories and opens their permissions.
 * getpohoFiles lists the photo directory once and caches the result. copy extracts an asset file
 * to an absolute path only when that file does not exist yet.
 */
package com.selderix.yundainside.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Files {
	// 各种文件路径
	public static String databaseFile = "/data/data/com.selderix.yundainside/database/";//数据库路径
	 public static String photoPath = "/data/data/com.selderix.yundainside/photo";//图片路径
	 /**
	  * The SD-card based paths are computed once, when the class is first loaded, from
	  * AppHelper.getSDPath(); a later change of storage is not reflected.
	  */
	 public static String file = AppHelper.getSDPath() + "/yundainside/" ;//应用文件保存路径
	 public static String errfile = AppHelper.getSDPath() +  "/yundainside/";//错误日志记录路径
	 public static String xzqh = "/data/data/com.selderix.yundainside/xzqh/";//行政区划文件路径
	 /**
	  * Cache filled by getpohoFiles; it stays null until the first call.
	  */
	 public static File[] pohofiles=null;
	 /**
	  * No leading slash, so File resolves this path against the process working directory.
	  */
	 public static String spfileString="mnt/sdcard/sp/";//sp 存放路径
	 public static String ExpInterpt = "/data/data/com.selderix.yundainside/interpt/";
	 public static String ExpInterptFourPone = "/data/data/com.selderix.yundainside/interptFourPone/";
	 public static String caclbubbPhotoFile = AppHelper.getSDPath() + File.separator + "caclbubbPhoto";
	 public static String BACKEND_FEMALE = AppHelper.getSDPath() +  "/unisound/backend_female";//语音后台模型
	 public static String FRONTENT_MODEL = AppHelper.getSDPath() +  "/unisound/frontend_model";//语音前端模型
	 public static String problemPhotoFile = AppHelper.getSDPath() + File.separator + "problemPhoto";//问题件相片存放路径
	 public static String specialPartPhotoFile = AppHelper.getSDPath() + File.separator + "sepcialPartPhoto";//特殊件相片存放路径
	 public static String transferoutPhotoFile = AppHelper.getSDPath() + File.separator + "transferoutPhoto";//转运件相片存放路径
	 public static String isolationPhotoFile = AppHelper.getSDPath() + File.separator + "isolationPhoto";//隔离件相片存放路径
	 
	/**
	 * 创建相关文件
	 */
	public void createFile() {
		// Only these five paths are created here; the other static paths such as xzqh or the
		// photo-category folders are left to their users.
		File biags=new File(file);
		File errmsg=new File(errfile);
		File jpeg=new File(photoPath);
		File sp=new File(spfileString);
		File databaseFile2=new File(databaseFile);
		if (!biags.exists()) {
			biags.mkdirs();
		}
		if (!errmsg.exists()) {
			errmsg.mkdirs();
		}
		if (!jpeg.exists()) {
			jpeg.mkdirs();
		}
		if (!databaseFile2.exists()) {
			databaseFile2.mkdirs();
		}
		if (!sp.exists()) {
			sp.mkdirs();
		}
		// Each chmod runs as a separate shell process; a failure to start any of them lands in the
		// empty catch, and the directories made above remain.
		String cmd = "chmod 777 "+biags.getAbsolutePath();
		String cmd1="chmod 777 "+errmsg.getAbsolutePath();
		String cmd2="chmod 777 " + photoPath;
		String cmd3="chmod 777 "+spfileString;
		String cmd4="chmod 777 " + databaseFile;
		try {
			Runtime.getRuntime().exec(cmd);
			Runtime.getRuntime().exec(cmd1);
			Runtime.getRuntime().exec(cmd2);
			Runtime.getRuntime().exec(cmd3);
			Runtime.getRuntime().exec(cmd4);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 获取图片Files
	 * @return 图片目录下的文件
	 */
	public static  File[] getpohoFiles()
	{
		// The listing is taken only on the first call, so files added to or removed from the photo
		// directory afterwards do not show up; listFiles also returns null if the directory is
		// missing, and that null is cached and returned too.
		if (pohofiles==null) {
			pohofiles=new File(photoPath).listFiles();
		}
		return pohofiles;
	}
	/**
	 * 把文件从assets目录下复制到指定目录
	 * 
	 * @param inAssetsPath
	 *            在assets文件夹下的文件路径.如"config/IOCP.db"
	 * @param outFilePath
	 *            输出文件的绝对路径.如"/sdcard/config/IOCP.db"
	 * @throws IOException
	 */
	public static void copy(Context mContext, String inAssetsPath,
			String outFilePath) throws IOException {
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			AssetManager assetManager = mContext.getAssets();
			File file = new File(outFilePath);
			// 如果文件所在的文件夹不存在，就创建该文件夹
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// 如果文件不存在就创建该文件
			if (!file.exists()) {
				file.createNewFile();
				try {
					inputStream = assetManager.open(inAssetsPath);
					fileOutputStream = new FileOutputStream(file, false);
					copy(inputStream, fileOutputStream);
				} catch (IOException e) {
					// The empty or partial file is removed before rethrowing, so the next call
					// sees no file and retries the copy.
					file.delete();
					throw e;
				}
			}
		} finally {
			// Runs even when the copy fails or was skipped; both streams stay null when the file
			// already existed.
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * 流的复制
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		// Copies in 1024-byte blocks until read returns -1; only the bytes actually read are
		// written, so a final partial block is not padded.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
