/*
 * Requests a license file from a remote licensing server. checkLicense stores the context and,
 * when the network is up and no request is in flight, starts a background thread. That thread
 * posts the contents of a request file from the license directory and writes the response body to
 * a second file in the same directory. The license directory depends on the API level, and the
 * thread clears its own field when it ends, so a later checkLicense can start another request.
 */
package com.zebra.adc.decoder.sdc;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.rscja.http.HttpHelper;
import com.rscja.utility.LogUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 用于向斑马认证服务器请求认证文件
 * 
 */
public class LicenseServer {

	/**
	 * Set by checkLicense before the thread is created, and read later on that thread to find the
	 * license directory.
	 */
	private Context context;

	/**
	 * 请求认证服务器地址
	 */
	private String serverUrl = "https://zebra-licensing.flexnetoperations.com/flexnet/deviceservices";

	private String tag = "LicenseServer";

	/**
	 * Non-null while a request thread exists, so repeated checkLicense calls don't start a second
	 * request.
	 */
	private LicenseThread licenseThread = null;

	private String requestFileName ="z97shdftf56eg8.asdc";

	private String responseFileName = "zdfudshcfyf.asdc";

	private HttpHelper httpHelper = new HttpHelper();

	/**
	 * 有网络连接时，启动线程到认证服务器上去请求一个认证文件
	 */
	public void checkLicense(Context context) {
		this.context = context;
		// With no connection, nothing is started and the stored context is simply replaced.
		if (!com.rscja.utility.NetworkUtil.isNetworkConnected(context)) {
			LogUtility.myLogDebug(tag, "没有连接网络!");
			return;
		}

		if (licenseThread == null) {
			licenseThread = new LicenseThread(serverUrl);
			licenseThread.start();

			try {
				// Blocks the calling thread for 2000 ms after starting the request; this happens
				// only when a new thread was started.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private class LicenseThread extends Thread {
		/**
		 * This initializer runs when the thread is constructed, on the caller's thread, so it uses
		 * the context that checkLicense has just stored.
		 */
		String requestFilePath = getLicenseDir(context) + File.separator + requestFileName;
		public LicenseThread(String url) {
		}

		@Override
		public void run() {
			LogUtility.myLogDebug(tag, "开始认证!");
			sendLicenseRequest(context);
			// Cleared whether or not the request succeeded, which lets the next checkLicense start
			// a new attempt.
			licenseThread = null;
		}

	}

	private String getLicenseDir(Context context) {
		String licFilePath = null;
		// From API level 29 the app-specific external files directory is used; older releases use
		// the root of shared external storage.
		if (Build.VERSION.SDK_INT >= 29) {
			licFilePath = context.getExternalFilesDir("").getAbsolutePath();
		} else {
			licFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return licFilePath;
	}

	private void saveLicenseResponse(InputStream content) {
		try {
			// Written next to the request file, replacing any earlier response.
			FileOutputStream outputStream = new FileOutputStream(new File(getLicenseDir(context), responseFileName));
			int len1 = 0;
			byte[] buf = new byte[1024];
			// read returns -1 at the end of the stream, which ends the loop; each chunk holds at
			// most 1024 bytes.
			while ((len1 = content.read(buf)) > 0) {
				outputStream.write(buf, 0, len1);
				LogUtility.myLogDebug(tag, "License response file was created len1=" + len1);
			}
			outputStream.flush();
			outputStream.close();
			content.close();
			LogUtility.myLogDebug(tag, "写入认证文件完成!");
		} catch (Exception ex) {
			LogUtility.myLogDebug(tag, "写入认证文件异常! ex=" + ex.toString());
		}
	}

	private boolean sendLicenseRequest(Context context) {
		BasicHttpParams httpParameters = new BasicHttpParams();
		// 10000 ms gives a 10-second limit both for connecting and for waiting on socket reads.
		int timeoutConnection = 10000;
		// 设置连接超时
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// 设置socket超时
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(serverUrl);

		try {
			String licDir = getLicenseDir(context);
			File request = new File(licDir, this.requestFileName);
			// A length of -1 marks the size as unknown, so the file body is streamed rather than
			// sent with a fixed content length.
			InputStreamEntity entity = new InputStreamEntity(new FileInputStream(request),-1);
			httpPost.setEntity(entity);

			HttpResponse response = httpClient.execute(httpPost);
			response.getStatusLine().getReasonPhrase();
			LogUtility.myLogDebug(tag, response.toString());

			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				// Reports true whenever a body is present, whatever the HTTP status code; the body
				// is saved to disk as it is.
				saveLicenseResponse(resEntity.getContent());
				return true;
			} else {
				Log.d(tag, "etity is null");
				return false;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on protocol or I/O failures, including a request file that does not exist.
		return false;
	}
}
