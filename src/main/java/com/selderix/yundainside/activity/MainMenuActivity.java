/*
 * Main menu shown after login: it sets shared values in Common, starts background work on an IO
 * thread (database and photo pruning, copying speech model files), releases the team binding,
 * registers a location listener and starts the repeating GPS upload service. Buttons and number
 * keys 1 to 6 open the business, query, download, settings and scan screens, while upload and exit
 * ask for confirmation first. Each accepted location fix updates the shared coordinates and may
 * store a GPS row and push an upload event whose result can close every activity. Receivers for
 * screen state and Bluetooth power feed Common.isScreenOn and the electronic unlock flow, and
 * onDestroy undoes the listener, screen receiver and GPS service set up in onCreate.
 */
package com.selderix.yundainside.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.query.BusinessQueryMenuActivity;
import com.selderix.yundainside.activity.query.InfoQueryMenuActivity;
import com.selderix.yundainside.activity.scan.ElectronicUnlockScanActivity;
import com.selderix.yundainside.activity.scan.InterceptCheckScanActivity;
import com.selderix.yundainside.activity.scan.IsolationScanActivity;
import com.selderix.yundainside.activity.scan.RmPrintScanActivity;
import com.selderix.yundainside.activity.setting.DownloadInfoActivity;
import com.selderix.yundainside.activity.setting.SystemSettingActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.db.TmsGpsTable;
import com.selderix.yundainside.db.TmsLocationTable;
import com.selderix.yundainside.db.TmsMatterTable;
import com.selderix.yundainside.db.TmsScanDataSchedule;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.GpsDBModle;
import com.selderix.yundainside.model.db.LocationDbModle;
import com.selderix.yundainside.service.CoreService;
import com.selderix.yundainside.service.CoreServicePolling;
import com.selderix.yundainside.service.GpsService;
import com.selderix.yundainside.service.GpsServicePolling;
import com.selderix.yundainside.util.ActivityManager;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Files;
import com.selderix.yundainside.util.GpsUtil;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * The layout and the Button fields below come from xUtils annotations rather than findViewById;
 * onClick tells buttons apart by comparing the clicked view with these fields by reference.
 */
@ContentView(R.layout.activity_mainmenu)
public class MainMenuActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.btnBusiness)
    private Button btnBusiness;
    @ViewInject(R.id.btnQueryStatistics)
    private Button btnQueryStatistics;
    @ViewInject(R.id.btnInfoQuery)
    private Button btnInfoQuery;
    @ViewInject(R.id.btnDownload)
    private Button btnDownload;
    @ViewInject(R.id.btnSysSetting)
    private Button btnSysSetting;
    @ViewInject(R.id.btnUpload)
    private Button btnUpload;
    @ViewInject(R.id.btnCheckIntercept)
    private Button btnCheckIntercept;
    @ViewInject(R.id.btnLock)
    private Button btnLock;
    @ViewInject(R.id.btnIsolation)
    private Button btnIsolation;
    @ViewInject(R.id.btnRMPrint)
    private Button btnRMPrint;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    /**
     * Registered in onCreate and unregistered in onDestroy; it keeps Common.isScreenOn in step
     * with the lock state.
     */
    private ScreenStateReceiver mScreenReceiver;
    /**
     * Scan data access used by onCreate, the cleanup job and the pending-image check; the upload
     * branch of onClick makes its own instance instead.
     */
    private ScanDataBLL bll;
    /**
     * These four tables are created in onCreate before deleteScanData starts, because the IO job
     * and the location listener both use them.
     */
    private TmsTeamTable teamTable;
    private TmsGpsTable gpsTable; // gps表
    private TmsLocationTable locationTable;
    private TmsScanDataSchedule dataSchedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Common.loginUser must already be set; if it is null this line throws before any other
        // setup runs.
        setTitle(getString(R.string.MainMenu, Common.loginUser.getUserName()));
        // Falls back to 300 when no threshold has been saved yet.
        Common.WeightThresholdValue = Tool.readFromSharedPreferences("weightThresholdValueKey", 300);
        // Epoch milliseconds, offset per device by getTimingDownloadTime2.
        Common.TimingUpgradeTime = getTimingDownloadTime2();
        Common.isMarkVoice = true;
        bll = new ScanDataBLL(this);
        teamTable = new TmsTeamTable();
        dataSchedule = new TmsScanDataSchedule();
        locationTable = new TmsLocationTable();
        gpsTable = new TmsGpsTable();
        // Starts the cleanup on an IO thread, so it runs alongside the rest of onCreate and does
        // not block the screen.
        deleteScanData();
        initScreenReceiver();
        initTTS();
        onInitEventListenter();
        // Pushes the team release request each time the menu is created; the exit dialog pushes it
        // again before finishing.
        unbindTeam();
        // 注册定位监听
        YunDaApplication.application.locationService.registerListener(mListener);
        // 启动gps上传
        GpsServicePolling.startServiceAndRepeat(context, GpsService.class);
        bll.deleteOverTimeByscantype(186);
        pushEventWithoutRunner(YunDaEventCode.Http_ConfigControl);
    }

    @Override
    protected void onResume() {
        // The visibility rule for btnCheckIntercept is checked again on each resume, so a change
        // made on another screen shows up when the user comes back.
        super.onResume();
        //拦截核查
        hidenOrShowButton(4055, btnCheckIntercept);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // blueReceiver is only registered when the lock button found Bluetooth off, so
        // unregistering it otherwise throws IllegalArgumentException, which is swallowed here.
        // After this, a Bluetooth-on broadcast no longer opens the unlock scan.
        try {
            unregisterReceiver(blueReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Subscribes this activity to the end of the three HTTP events it pushes; their results reach
     * onEventRunEnd.
     */
    protected void onInitEventListenter() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_teamBindAll, this);// 释放绑定车组信息
        addAndManageOnEventEndListener(YunDaEventCode.Http_UploadGps, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_ConfigControl, this);
    }

    @Override
    protected void onDestroy() {
        // The listener is detached before the shared location service is stopped.
        YunDaApplication.application.locationService.unregisterListener(mListener);
        YunDaApplication.application.locationService.stop(); // 停止定位服务
        super.onDestroy();
        // 停止后台服务上传
        GpsServicePolling.stopService(context, GpsService.class);
        // This receiver is always registered in onCreate, so unlike blueReceiver it is
        // unregistered without a try.
        unregisterReceiver(mScreenReceiver);
        try {
            if (disposable != null) {
                disposable.dispose();
            }
        } catch (Exception e) {

        }
    }

    @Override
    @OnClick({R.id.btnBusiness, R.id.btnQueryStatistics, R.id.btnInfoQuery, R.id.btnDownload, R.id.btnCheckIntercept
            , R.id.btnSysSetting, R.id.btnUpload, R.id.btnLock, R.id.btnRMPrint, R.id.btnIsolation, R.id.btnBack})
    public void onClick(View view) {
        if (view == btnBusiness) {
            BusinessOperMenuActivity.launch(this);
        } else if (view == btnQueryStatistics) {
            BusinessQueryMenuActivity.launch(this);
        } else if (view == btnInfoQuery) {
            InfoQueryMenuActivity.launch(this);
        } else if (view == btnDownload) {
            DownloadInfoActivity.launch(this);
        } else if (view == btnSysSetting) {
            SystemSettingActivity.launch(this);
        } else if (view == btnUpload) {
            // 手动上传
            if (!DeviceHelper.isNetworkConnected()) {
                AndroidCommonUtil.showMessageVoice("无网络连接！", context, false);
                return;
            }
            //检测缓存中是否存在需要上传的信息
            int count = new ScanDataBLL(context).GetNotUploadCount();
            if (count > 0) {
                showCommonDialog("是否确认上传数据？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Common.isManualUpload = true; //手动上传
                            CoreServicePolling.startServiceAndRepeat(MainMenuActivity.this, CoreService.class);
                        }
                    }
                });
            } else {
                AndroidCommonUtil.showMessageVoice("无数据需要上传！", context, false);
            }

        } else if (view == btnCheckIntercept) {
            //拦截核查
            InterceptCheckScanActivity.launch(context);
        } else if (view == btnBack) {
            showCommonDialog(R.string.UserCOnfirm_Exit_Message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        //初始化车组信息
                        unbindTeam();
                        MainMenuActivity.this.finish();
                    }
                }
            });

        } else if (view == btnLock) {
            // Electronic unlock needs GPS on; when it is off, checkGpsStatus has already shown the
            // dialog that leads to settings.
            if (!checkGpsStatus()) {
                return;
            }
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device without a Bluetooth adapter gets no message and nothing opens.
            if (mBluetoothAdapter == null) {
                return;
            }
            // enable() does not wait for the radio, so the scan screen is opened later by
            // blueReceiver on STATE_ON. The receiver is registered before enabling so that the
            // state change is caught.
            if (!mBluetoothAdapter.isEnabled()) {
                initBlue();
                showCommProgressDialog("正在打开蓝牙");
                mBluetoothAdapter.enable();
            } else {
                ElectronicUnlockScanActivity.launch(context);
            }
        } else if (view == btnRMPrint) {
            RmPrintScanActivity.launch(context);
        } else if (view == btnIsolation) {
            IsolationScanActivity.launch(context);
        }
    }

    /**
     * Only STATE_ON is acted on; intermediate states such as STATE_TURNING_ON are ignored, so the
     * progress dialog stays up until the adapter is fully on.
     */
    BroadcastReceiver blueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        dismissCommonProgressDialog();
                        ElectronicUnlockScanActivity.launch(context);
                        break;
                }
            }
        }
    };

    /**
     * Registration errors are swallowed; in that case the scan screen does not open by itself
     * after Bluetooth comes on.
     */
    public void initBlue() {
        try {
            IntentFilter filterBluetooth = new IntentFilter();
            filterBluetooth.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(blueReceiver, filterBluetooth);
        } catch (Exception e) {

        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        // Only successful UploadGps events are checked here. A first return value other than 0
        // returns before the base handler runs; 0 shows a message, finishes every activity and
        // still reaches super. Every other event goes straight to super.
        if (event.isSuccess()) {
            if (event.getEventCode() == YunDaEventCode.Http_UploadGps) {
                int result = (Integer) event.getReturnParamAtIndex(0);
                if (result != 0) {
                    return;
                }
                AndroidCommonUtil.showMessage("巴枪离开使用范围，限制登录", context);
                exitToLogin();
            }
        }
        super.onEventRunEnd(event);
    }

    private Disposable disposable;

    /**
     * Runs on an IO thread and only logs errors. It has two independent stages: the first, run
     * only when bll.isUpload() is true, prunes the GPS, schedule, scan, team and matter tables and
     * old problem photos; the second, run only when no image is waiting to upload, prunes four
     * photo folders.
     */
    public void deleteScanData() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                if (bll.isUpload()) {
                    gpsTable.deleteByStatus();
                    dataSchedule.copyData(3);
                    dataSchedule.deleteByDatas(20);
                    bll.delete(3);
                    teamTable.delete(7);
                    new TmsMatterTable().delete(15);

                    // Runs at most once per window: the last run date is kept in
                    // SharedPreferences, and deletion only happens when DateUtil.diffDate between
                    // today and that date is above 3. The new date is stored before deleting, so a
                    // failure in the loop is not retried until the next window.
                    if (DateUtil.diffDate(DateUtil.getYMD(),
                            Tool.readFromSharedPreferences(
                                    "Key_deleteProblemPhotoTime",
                                    "2019-07-24")) > 3) {
                        Tool.writeToSharedPreferences(
                                "Key_deleteProblemPhotoTime",
                                DateUtil.getYMD());
                        File file = new File(Files.problemPhotoFile);
                        if (file.exists() && file.isDirectory()) {
                            File[] files = file.listFiles();
                            String nowFormat = DateUtil.formatDate(new Date());
                            // A file is removed when DateUtil.diffDate between now and its
                            // last-modified time, both formatted by DateUtil.formatDate, is above
                            // 3; a missing folder or a path that is not a directory is skipped.
                            for (int i = 0; i < files.length; i++) {
                                File image = files[i];
                                String name = DateUtil.formatDate(new Date(image.lastModified()));
                                if (DateUtil.diffDate(nowFormat, name) > 3) {
                                    image.delete();
                                }
                            }
                        }
                    }
                }
                // 删除过期的拍照图片
                if (bll.GetNotUploadImageCount() <= 0) {
                    if (DateUtil.diffDate(
                            DateUtil.getYMD(),
                            Tool.readFromSharedPreferences(
                                    "Key_deletePhotoTime", "2019-07-24")) > 3) {
                        Tool.writeToSharedPreferences(
                                "Key_deletePhotoTime",
                                DateUtil.getYMD());
                        // 卡钙路航的图片
                        File file = new File(Files.caclbubbPhotoFile);
                        // Same age rule and date gate as the problem photo folder above.
                        if (file.exists() && file.isDirectory()) {
                            File[] files = file.listFiles();
                            String nowFormat = DateUtil.formatDate(new Date());
                            for (int i = 0; i < files.length; i++) {
                                File image = files[i];
                                String name = DateUtil
                                        .formatDate(new Date(image.lastModified()));
                                if (DateUtil.diffDate(nowFormat, name) > 3) {
                                    image.delete();
                                }
                            }
                        }
                        // 特殊件的图片
                        file = new File(Files.specialPartPhotoFile);
                        if (file.exists() && file.isDirectory()) {
                            File[] files = file.listFiles();
                            String nowFormat = DateUtil.formatDate(new Date());
                            for (int i = 0; i < files.length; i++) {
                                File image = files[i];
                                String name = DateUtil
                                        .formatDate(new Date(image.lastModified()));
                                if (DateUtil.diffDate(nowFormat, name) > 3) {
                                    image.delete();
                                }
                            }
                        }

                        // 中转集拍照的图片
                        file = new File(Files.transferoutPhotoFile);
                        if (file.exists() && file.isDirectory()) {
                            File[] files = file.listFiles();
                            String nowFormat = DateUtil.formatDate(new Date());
                            for (int i = 0; i < files.length; i++) {
                                File image = files[i];
                                String name = DateUtil
                                        .formatDate(new Date(image.lastModified()));
                                if (DateUtil.diffDate(nowFormat, name) > 3) {
                                    image.delete();
                                }
                            }
                        }

                        // 检疫消杀拍照图片
                        file = new File(Files.isolationPhotoFile);
                        if (file.exists() && file.isDirectory()) {
                            File[] files = file.listFiles();
                            String nowFormat = DateUtil.formatDate(new Date());
                            for (int i = 0; i < files.length; i++) {
                                File image = files[i];
                                String name = DateUtil
                                        .formatDate(new Date(image.lastModified()));
                                if (DateUtil.diffDate(nowFormat, name) > 3) {
                                    image.delete();
                                }
                            }
                        }
                    }
                }
                // A single empty item only completes the stream; the subscriber does nothing with
                // it.
                e.onNext("");
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MyLog.log("[deleteScanData]", throwable.getMessage());
                    }
                });
    }

    /**
     * Copies two speech model assets to their Files paths on an IO thread; failures are only
     * logged.
     */
    private void initTTS() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                Files.copy(context, "backend_female", Files.BACKEND_FEMALE);
                Files.copy(context, "frontend_model", Files.FRONTENT_MODEL);
                e.onNext("");
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MyLog.log("[initTTS]", throwable.getMessage());
                    }
                });
    }

    /**
     * Finishes every activity tracked by ActivityManager, this menu included; the call is made
     * from the IO scheduler and errors are only logged.
     */
    private void exitToLogin() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                ActivityManager.getInstance().finishAllActivity();
                e.onNext("");
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MyLog.log("[exitToLogin]", throwable.getMessage());
                    }
                });
    }

    /**
     * Pushes the team release request; its end reaches onEventRunEnd through the listener added in
     * onInitEventListenter.
     */
    public void unbindTeam() {
        pushEvent(YunDaEventCode.Http_teamBindAll);
    }

    /**
     * Registered for screen on, screen off and user present; only the last two change the flag.
     */
    private void initScreenReceiver() {
        mScreenReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);// 开屏
        filter.addAction(Intent.ACTION_SCREEN_OFF);// 锁屏
        filter.addAction(Intent.ACTION_USER_PRESENT);// 解锁
        registerReceiver(mScreenReceiver, filter);
    }

    protected class ScreenStateReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // SCREEN_ON leaves Common.isScreenOn unchanged, so the screen counts as on only after
            // USER_PRESENT, that is, once it is unlocked.
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                Common.isScreenOn = false;
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                Common.isScreenOn = true;
            }
        }
    }

    /**
     * Returns whether the GPS provider is enabled; when it is not, it also shows the dialog that
     * leads to location settings, so callers only need to stop.
     */
    public boolean checkGpsStatus() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean flag = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); // 判断GPS模块是否开启
        if (!flag) {
            // 引导至GPS设置界面
            enterGPSSetting();
        }
        return flag;
    }

    public void enterGPSSetting() {
        CommonDialog.getDefault(context, "请打开GPS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // 转到手机设置界面，用户设置GPS
                    Intent intent = new Intent();
                    // The plain string matches Settings.ACTION_LOCATION_SOURCE_SETTINGS.
                    intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivity(intent); // 设置完成后返回到原来的界面
                }
            }
        });
    }

    /**
     * Called for each location fix. Failed offline fixes and any type other than GPS, offline or
     * network are dropped. Accepted fixes always update Common's coordinates, even when the id
     * 4057 check then stops the method. Any exception, for example a stored coordinate that is not
     * a number, is swallowed.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {

            try {
                MyLog.log("定位类型：", location == null ? "类型为空" : location.getLocType() + "==");
                if (location == null) {
                    return;
                }
                if (location.getLocType() == BDLocation.TypeOffLineLocationFail) {
                    return;
                }
                if (location.getLocType() != BDLocation.TypeGpsLocation
                        && location.getLocType() != BDLocation.TypeOffLineLocation
                        && location.getLocType() != BDLocation.TypeNetWorkLocation) {
                    return;
                }
                Common.gpsLattitude = location.getLatitude();
                Common.gpsLongtitude = location.getLongitude();
                if (!tmsBarcodeIsUsed.getJurisdictionById(4057)) {
                    return;
                }
                List<LocationDbModle> list = locationTable.getAll();
                // A row is saved only if the stored list is non-empty and no stored point is
                // within 1500. With points at 2000 and 800, the first sets isSave true and the
                // second resets it to false and breaks, so nothing is saved; an empty list also
                // saves nothing.
                boolean isSave = false;
                if (list != null && list.size() > 0) {
                    for (LocationDbModle item : list) {
                        double latitude = Double.parseDouble(item.getLatitude());
                        double longitude = Double.parseDouble(item.getLongitude());
                        // GpsUtil.getDistance gives the distance between the fix and each stored
                        // point; the first one under 1500 ends the loop.
                        if (GpsUtil.getDistance(Common.gpsLattitude, Common.gpsLongtitude, latitude, longitude) < 1500) {
                            isSave = false; // 两个地点1500米以内就不记录了。
                            break;
                        }
                        isSave = true;
                    }
                }
                if (isSave) {
                    GpsDBModle model = new GpsDBModle();
                    model.setLatitude(Common.gpsLattitude);
                    model.setLongitude(Common.gpsLongtitude);
                    model.setAltitude(0.0d);
                    model.setRecordTime(DateUtil.getDateTime(new Date()));
                    model.setSiteId(Common.loginUser.getSiteID());
                    model.setUserId(Common.loginUser.getUserID());
                    model.setScantype("0");
                    gpsTable.insert(model);
                    // The stored row is followed by an upload event, and the result comes back
                    // through onEventRunEnd, where 0 closes all activities.
                    pushEvent(YunDaEventCode.Http_UploadGps, 0);
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Number keys 1 to 6 click the matching button, so they pass through the same checks as a
        // tap; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_1) {
            btnBusiness.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_2) {
            btnQueryStatistics.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_3) {
            btnInfoQuery.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_4) {
            btnDownload.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_5) {
            btnSysSetting.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_6) {
            btnUpload.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 计算定时唤醒的时间，按设备号末两位把各手机的定时任务时间错开
     */
    private long getTimingDownloadTime2() {
        long CurrenMills = new Date().getTime();
        long TimingDownloadTime = 0;
        String number;
        try {
            number = DeviceHelper.getDeviceId();
            // The last two characters are used. For an id ending in 87: 87 % 60 = 27, so the time
            // is now plus 27 × 60 000 = 1 620 000 ms. A null id, one shorter than two characters
            // or one with a non-digit ending throws and goes to the catch.
            int beginIndex = number.length() - 2;
            int endIndex = number.length();
            number = number.substring(beginIndex, endIndex);
            long two = Long.parseLong(number);
            two = two % 60;
            TimingDownloadTime = CurrenMills + (two * 60 * 1000);
        } catch (Exception e) {
            // 出现错误则直接设置在半小时后开始执行升级
            TimingDownloadTime = CurrenMills + 1800000;
            MyLog.log("[getTimingDownloadTime2]", e.getMessage());
        }
        return TimingDownloadTime;
    }

    @Override
    public void onPressBackOrS1Key() {
        btnBack.performClick();
    }

    @Override
    public void onBackPressed() {
        btnBack.performClick();
    }

    /**
     * Starts the menu from any Context; a non-activity Context would need FLAG_ACTIVITY_NEW_TASK,
     * which is not set here.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainMenuActivity.class);
        context.startActivity(intent);
    }
}
