package com.selderix.yundainside.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selderix.yundainside.R;
import com.selderix.yundainside.log.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App update for the version offered in Common.gunupdateModel: asks the user, downloads the APK
 * from its path with a progress dialog (layout update_progress), then starts the package installer.
 * Force flag "1" leaves the user no way to skip the update.
 */
public class UpdateNewManager {

	private final String serverVersion;
	private final Context mContext;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;
	private volatile boolean cancelUpdate;
	private File apkFile;

	public UpdateNewManager(String serverVersion, Context context) {
		this.serverVersion = serverVersion;
		this.mContext = context;
	}

	/**
	 * Compares the server version with the app's version name, dot-separated parts numerically
	 * where both are numbers. A newer server version shows the notice dialog and returns true; otherwise false.
	 */
	public boolean checkAppUpdate() {
		String localVersion = AppHelper.getVersion();
		if (serverVersion != null && localVersion != null && compareVersions(serverVersion, localVersion) > 0) {
			showNoticeDialog();
			return true;
		}
		return false;
	}

	/**
	 * Compares dot-separated versions part by part, numerically where both parts are numbers and
	 * as text otherwise; a missing part counts as 0.
	 */
	public static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			int c;
			try {
				c = Long.valueOf(x).compareTo(Long.valueOf(y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private boolean isForce() {
		return Common.gunupdateModel != null && "1".equals(Common.gunupdateModel.getForce());
	}

	/** Asks whether to update now; a forced update cannot be postponed. */
	public void showNoticeDialog() {
		String title = "发现新版本";
		String message = "服务器版本 " + serverVersion + "，本地版本 " + AppHelper.getVersion() + "，是否立即更新？";
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(!isForce())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		if (!isForce()) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	/**
	 * Shown when a forced update has not been installed yet: login is blocked until the new
	 * version is installed. Installs an already downloaded APK, or downloads it first.
	 */
	public void showUnInstallApk() {
		new AlertDialog.Builder(mContext)
				.setTitle("版本更新")
				.setMessage("新版本 " + serverVersion + " 尚未安装，请安装后再登录")
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (apkFile != null && apkFile.exists() && !cancelUpdate) {
							installApk();
						} else {
							showDownloadDialog();
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		mProgressText = (TextView) view.findViewById(R.id.update_progress_text);
		mProgress.setMax(100);
		mProgress.setProgress(0);
		mProgressText.setText("0%");
		cancelUpdate = false;
		downloadDialog = new AlertDialog.Builder(mContext)
				.setTitle("正在下载新版本")
				.setView(view)
				.setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				})
				.show();
		downloadApk();
	}

	private File downloadDir() {
		File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private void downloadApk() {
		final String path = Common.gunupdateModel == null ? null : Common.gunupdateModel.getPath();
		final File dir = downloadDir();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(path).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("HTTP " + conn.getResponseCode());
					}
					long total = conn.getContentLength();
					String name = new URL(path).getPath();
					name = name.substring(name.lastIndexOf('/') + 1);
					if (!name.toLowerCase().endsWith(".apk")) {
						name = "update.apk";
					}
					File file = new File(dir, name);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long done = 0;
						int lastPercent = -1;
						int n;
						while (!cancelUpdate && (n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							if (total > 0) {
								final int percent = (int) (done * 100 / total);
								if (percent != lastPercent) {
									lastPercent = percent;
									handler.post(new Runnable() {
										@Override
										public void run() {
											mProgress.setProgress(percent);
											mProgressText.setText(percent + "%");
										}
									});
								}
							}
						}
					} finally {
						out.close();
						in.close();
					}
					if (cancelUpdate) {
						file.delete();
						return;
					}
					apkFile = file;
					handler.post(new Runnable() {
						@Override
						public void run() {
							downloadDialog.dismiss();
							installApk();
						}
					});
				} catch (final Exception e) {
					MyLog.log("[UpdateNewManager]", "下载失败：" + e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							downloadDialog.dismiss();
							Toast.makeText(mContext, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/** Starts the system package installer on the downloaded APK. */
	private void installApk() {
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 24) {
			// The app has no FileProvider; this lets the installer intent carry a file:// URI.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
