/*
 * Shows the admin menu, where each button, and a matching number or F1 key, opens a settings
 * screen or starts a maintenance job. `onCreate` reads the advanced flag that `launch` puts in the
 * intent, and the flag decides whether site settings can be reached. Two jobs run on an RxJava IO
 * thread and report back on the main thread with a progress dialog and a message: clearing the
 * device's stored data, and copying the app database to external storage. `copyFile` does the byte
 * copy for the database job.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.bll.AbnormalSignBLL;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.ErCompBLL;
import com.selderix.yundainside.bll.GroupTableBLL;
import com.selderix.yundainside.bll.JobRightsBLL;
import com.selderix.yundainside.bll.LoginUserBll;
import com.selderix.yundainside.bll.ProblemBLL;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.UsersProfileBLL;
import com.selderix.yundainside.db.TmsCloudchamberTable;
import com.selderix.yundainside.db.TmsMatterTable;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@ContentView(R.layout.activity_admin)
public class AdminActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key written by `launch` and read in `onCreate`; if the extra is missing, the
     * activity runs in the basic mode.
     */
    private static final String Key_IsAdvanced = "IsAdvanced";
    @ViewInject(R.id.btnServerSetting)
    private Button btnServerSetting;
    @ViewInject(R.id.btnSiteSetting)
    private Button btnSiteSetting;
    @ViewInject(R.id.btnSIM)
    private Button btnSIM;
    @ViewInject(R.id.btnAutoUploadSetting)
    private Button btnAutoUploadSetting;
    @ViewInject(R.id.btnClearGun)
    private Button btnClearGun;
    @ViewInject(R.id.btnQueryRecord)
    private Button btnQueryRecord;
    @ViewInject(R.id.btnSysSetting)
    private Button btnSysSetting;
    @ViewInject(R.id.btnExit)
    private Button btnExit;
    @ViewInject(R.id.btnDownloadInfo)
    private Button btnDownloadInfo;
    @ViewInject(R.id.btnMatterServiceSetting)
    private Button btnMatterServiceSetting;

    @ViewInject(R.id.btnInterceptModle)
    private Button btnInterceptModle;

    @ViewInject(R.id.btnCopydb)
    private Button btnCopydb;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    /**
     * Set once in `onCreate`; when false, site settings are blocked both on the button and on key
     * 2.
     */
    private boolean isAdvanced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.admin);

        // A caller that starts this activity without going through `launch` gets false here, so
        // site settings stay locked.
        isAdvanced = getIntent().getBooleanExtra(Key_IsAdvanced, false);

        initViews();
    }

    private void initViews() {
        // Disabling the button does not stop key shortcuts, so `onKeyDown` checks the same flag
        // again for key 2.
        if (!isAdvanced)
            btnSiteSetting.setEnabled(false);
    }

    /**
     * Each id here must match one of the field comparisons below; an id listed but not compared
     * would be clicked to no effect.
     */
    @OnClick({R.id.btnBack, R.id.btnServerSetting, R.id.btnSiteSetting, R.id.btnSIM, R.id.btnAutoUploadSetting,
            R.id.btnClearGun, R.id.btnQueryRecord, R.id.btnSysSetting, R.id.btnExit, R.id.btnDownloadInfo, R.id.btnMatterServiceSetting, R.id.btnInterceptModle,R.id.btnCopydb})
    @Override
    public void onClick(View v) {
        if (v == btnServerSetting) {
            ServerSettingActivity.launch(this);
        } else if (v == btnSiteSetting) {
            SiteSettingActivity.launch(this);
        } else if (v == btnSIM) {
            SIMSettingActivity.launch(this);
        } else if (v == btnAutoUploadSetting) {
            AutoUploadSettingActivity.launch(AdminActivity.this);
        } else if (v == btnClearGun) {
            clearGunData();
        } else if (v == btnQueryRecord) {
            RecordQueryActivity.launch(this);
        } else if (v == btnSysSetting) {
            SystemSettingActivity.launch(this);
        } else if (v == btnDownloadInfo) {
            DownloadInfoActivity.launch(this);
        } else if (v == btnMatterServiceSetting) {
            MatterServiceSettingActivity.launch(this);
        } else if (v == btnBack) {
            this.finish();
        } else if (v == btnExit) {
            // Only the positive button exits the whole application; any other button just closes
            // the dialog.
            showCommonDialog(R.string.admin_dialog_exittips, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            YunDaApplication.application.exit();
                            break;
                    }
                }
            });
        } else if (v == btnInterceptModle) {
            // Uses the `context` inherited from `BaseActivity` rather than `this`.
            ReturnPartsCheckSettingActivity.launch(context);
        } else if (v == btnCopydb) {
            copyDb();
        }
    }


    /**
     * Asks for confirmation, then wipes local tables and preferences, but only when
     * `ScanDataBLL.isUpload()` reports true. Otherwise it shows a voice message and deletes
     * nothing, so scans that have not been uploaded are never lost.
     */
    private void clearGunData() {
        showCommonDialog(R.string.admin_dialog_ClearGun, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (new ScanDataBLL(AdminActivity.this).isUpload()) {
                            Observable.create(new ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(ObservableEmitter<String> e) throws Exception {

                                    // The deletes run one after another in this order; if one
                                    // throws, the tables after it keep their rows.
                                    new AbnormalSignBLL().deleteAll();
                                    new CompListBLL().deleteAll();
                                    new ErCompBLL().deleteAll();
                                    new GroupTableBLL().deleteAll();
                                    new JobRightsBLL().deleteAll();
                                    new ProblemBLL().deleteAll();
                                    new ScanDataBLL(AdminActivity.this).delete();
                                    new UsersProfileBLL().deleteAll();
                                    new TmsCloudchamberTable().deleteAll();
                                    new LoginUserBll().deleteAll();
                                    new TmsMatterTable().deleteAll();

                                    // Clears every key in the returned preferences. `commit`
                                    // writes synchronously, which is fine because this code runs
                                    // on the IO thread.
                                    Tool.getSharedPreferences().edit().clear().commit();

                                    // onNext comes before onComplete so the done message shows
                                    // before the progress dialog closes; if any delete throws, the
                                    // rest are skipped and onError closes the dialog and shows a
                                    // failure message.
                                    e.onNext("");
                                    e.onComplete();
                                }
                            }).subscribeOn(Schedulers.io()) //子线程里面运行
                                    .observeOn(AndroidSchedulers.mainThread())//主线程中运行
                                    .subscribe(new Observer<String>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                            // `onSubscribe` runs on the thread that calls
                                            // `subscribe`, here the UI click thread, so the dialog
                                            // is shown before any delete starts.
                                            showCommProgressDialog("数据清除中");
                                        }

                                        @Override
                                        public void onNext(String s) {
                                            AndroidCommonUtil.showMessage("数据已清空", context);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            dismissCommonProgressDialog();
                                            AndroidCommonUtil.showMessage("数据清除失败", context);
                                        }

                                        @Override
                                        public void onComplete() {
                                            dismissCommonProgressDialog();
                                        }
                                    });

                        } else {
                            AndroidCommonUtil.showMessageVoice("尚有数据未上传,请先上传后重试!", AdminActivity.this, false);
                        }

                        break;

                    default:
                        break;
                }

            }
        });
    }

    /**
     * Copies the app's database to the root of external storage under the same file name. The copy
     * runs on the IO thread with the same dialog pattern as `clearGunData`.
     */
    private void copyDb() {
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        File srcDb = getDatabasePath("yundainside.db");
                        // An existing file at this path is overwritten.
                        File dstDb = new File(Environment.getExternalStorageDirectory() + File.separator + "yundainside.db");
                        copyFile(srcDb.getPath(), dstDb.getPath());
                        // copyFile never throws, so the copy is checked by comparing file sizes
                        // before the completion message is sent.
                        if (!srcDb.exists() || dstDb.length() != srcDb.length()) {
                            throw new IOException("copy incomplete");
                        }
                        emitter.onNext("");
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io()) //子线程里面运行
                .observeOn(AndroidSchedulers.mainThread())//主线程中运行
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showCommProgressDialog("复制中...");
                    }

                    @Override
                    public void onNext(String s) {
                        AndroidCommonUtil.showMessage("完成", context);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissCommonProgressDialog();
                        AndroidCommonUtil.showMessage("复制失败", context);
                    }

                    @Override
                    public void onComplete() {
                        dismissCommonProgressDialog();
                    }
                });
    }

    /**
     * Copies `oldPath` into `newPath`, truncating the target first. If the source does not exist,
     * the target is still created, but it is left empty or unchanged.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            File newfile = new File(newPath);
            // Creating the file first means an empty target exists even when the source is
            // missing, and `copyDb` detects that case by comparing sizes.
            if (!newfile.exists()) {//如果不存在  就新建
                newfile.createNewFile();
            }
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = null;
                try {
                    // If opening the output fails, `fs` stays null and the `finally` block still
                    // closes the input stream.
                    fs = new FileOutputStream(newPath);
                    // The buffer size affects only how many reads happen, not the result. For
                    // example, a 3000-byte file takes reads of 1444, 1444 and 112 bytes.
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                } finally {
                    inStream.close();
                    if (fs != null) {
                        fs.close();
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys 1 to 9 and F1 mirror the menu buttons. CALL acts as back, and every other key goes
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_1) {
            ServerSettingActivity.launch(this);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_2) {
            // The key is consumed even when the flag is false, so pressing 2 in basic mode does
            // nothing.
            if (isAdvanced)
                SiteSettingActivity.launch(this);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_3) {
            SIMSettingActivity.launch(this);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_4) {
            AutoUploadSettingActivity.launch(AdminActivity.this);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_5) {
            clearGunData();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_6) {
            RecordQueryActivity.launch(this);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_7) {
            SystemSettingActivity.launch(this);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_8) {
            DownloadInfoActivity.launch(AdminActivity.this);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_9) {
            // `performClick` goes through the injected click listener into `onClick`, so this key
            // and F1 behave exactly like a tap.
            btnMatterServiceSetting.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_F1) {
            btnInterceptModle.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_CALL) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The only place the advanced flag is set. `AdminLoginActivity` passes false or true depending
     * on which password matched.
     */
    public static void launch(Context context, boolean isAdvanced) {
        Intent intent = new Intent(context, AdminActivity.class);
        intent.putExtra(Key_IsAdvanced, isAdvanced);
        context.startActivity(intent);
    }

}
