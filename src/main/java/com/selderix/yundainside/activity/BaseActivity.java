/*
 * Shared base for the app's screens: it fixes screen orientation, installs a custom action-bar
 * strip, and keeps that strip's upload and download status text and not-uploaded counters current.
 * Those values come from three sources: the global Common status read at creation, event-manager
 * progress and end callbacks for the basedata-upgrade and scan-upload event codes, and two
 * broadcast receivers registered in onCreate and unregistered in onDestroy. Subclasses also get
 * helpers for scan and error sounds with vibration, dialogs, pushing events, goods-code lookups
 * and a confirmed manual upload that starts CoreService. Touch and key dispatch are intercepted to
 * hide the soft keyboard and to route device keys.
 */
package com.selderix.yundainside.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zennemex.library.core.BaseSelderixActivity;
import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.lidroid.xutils.ViewUtils;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.db.TmsBarcodeIsUsed;
import com.selderix.yundainside.db.TmsCloudchamberTable;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.dialog.CommonProgressDialog;
import com.selderix.yundainside.dialog.LoginDialog;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.UploadStatusEnum;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.service.CoreService;
import com.selderix.yundainside.service.CoreServicePolling;
import com.selderix.yundainside.util.Actions;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.DeviceModelUtils;
import com.selderix.yundainside.util.MySoundUtil;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;
import com.wp.tool.ClassUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class BaseActivity extends BaseSelderixActivity implements
        EventManager.OnEventEndListener, EventManager.OnEventProgressListener {
    /**
     * Key code intercepted in dispatchKeyEvent on ACTION_DOWN and routed to onPressBackOrS1Key
     * instead of reaching the focused view.
     */
    protected final int Key_S1 = 5;
    protected final int Key_Enter = 66;
    protected InputMethodManager imm;
    public Activity context;
    protected ActionBar actionBar;
    /**
     * Created lazily by the show helpers and set back to null by dismissCommonProgressDialog, so
     * each show after a dismiss builds a fresh dialog.
     */
    private CommonProgressDialog progressDialog;
    /**
     * Views inside which a tap keeps the soft keyboard open; while this is null or empty,
     * controlSoftInput never hides the keyboard, so the feature is opt-in per screen.
     */
    private List<View> clickOutsideHideSoftInput;
    protected TextView tvTitle;
    private TextView tvNotUpload;
    protected TextView tvUploadStatus;
    protected TextView tvDownloadStatus;
    protected TextView tvCloudNotupload;
    protected TextView tvImgNotupload;
    /**
     * Lazily cached copy of the Goods_Types_code array used by goodsCode; goodsName reads its own
     * local copy instead.
     */
    private String[] goodsTypesCode;
    /**
     * Instance-level data helpers; table supplies the cloud not-uploaded count for onResume and
     * the cloud broadcast, and tmsBarcodeIsUsed answers permission checks in hidenOrShowButton.
     */
    protected TmsCloudchamberTable table = new TmsCloudchamberTable();
    protected TmsBarcodeIsUsed tmsBarcodeIsUsed = new TmsBarcodeIsUsed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is requested before any layout work so the screen is not first built in the
        // wrong direction.
        setScreenDirection();
        // The action bar strip is built before ViewUtils.inject so the title and status TextViews
        // exist before subclasses start using them.
        initActionBar();
        ViewUtils.inject(this);
        int screenWidth = DeviceHelper.getScreenWidth();
        int screenHeight = DeviceHelper.getScreenHeight();
        // Only a screen measuring exactly 240 by 320 gets the soft input forbidden; any other
        // size, including 320 by 240, keeps the keyboard.
        if (240 == screenWidth && 320 == screenHeight) {
            Tool.forbidSoftInput(this);
        }
        // context is the same object as this once onCreate has run; the sound helpers and
        // handleUpData use it, so calling them earlier passes null.
        context = this;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Listener registration happens in onCreate through overridable hooks, so a subclass can
        // add codes by overriding and calling super.
        onInitEventProgressListener();
        onInitEventEndListenter();
        onInitReceiver();
    }

    /**
     * 设置屏幕方向
     */
    protected void setScreenDirection() {
        //判断设备类型  如果是U2，进行横屏显示（强制横屏），其他设备竖屏显示
        if (DeviceModelUtils.isU2()) {
            // 设置为横屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // 设置为竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 初始化注册Receiver
     */
    private void onInitReceiver() {
        // Each receiver registered here must stay paired with its unregisterReceiver call in
        // onDestroy; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selderix.yundainside.ShowNotUploadCountBroadCast");
        registerReceiver(dataShowReceiver, intentFilter);
        IntentFilter intentFilter_cloud = new IntentFilter();
        intentFilter_cloud.addAction(Actions.CLOUDCHAMBER_BASIC_ACTION);
        registerReceiver(cloudchamberReceiver, intentFilter_cloud);
    }

    /**
     * Populates the title and status TextViews only when the window has an action bar; without one
     * they stay null and every status and counter setter below silently skips its work.
     */
    private void initActionBar() {
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.view_titleactivity);
            tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.tvTitle);
            tvUploadStatus = (TextView) actionBar.getCustomView().findViewById(R.id.tvUploadStatus);
            tvDownloadStatus = (TextView) actionBar.getCustomView().findViewById(R.id.tvDownloadStatus);
            tvNotUpload = (TextView) actionBar.getCustomView().findViewById(R.id.tvNotUpload);
            // The title stays hidden until a setTitle overload supplies text.
            tvTitle.setVisibility(View.INVISIBLE);

            tvCloudNotupload = (TextView) actionBar.getCustomView().findViewById(R.id.tv_cloudNoupload);
            tvImgNotupload = (TextView) actionBar.getCustomView().findViewById(R.id.tv_imgNoupload);
            // The saved group id decides which counter is shown: when it equals
            // Common.cloudStoreChoice the cloud counter is visible and the image counter hidden,
            // otherwise the reverse.
            String string = Tool.readFromSharedPreferences("Key_GropId", "");
            if (!string.equals(Common.cloudStoreChoice)) {
                tvImgNotupload.setVisibility(View.VISIBLE);
                tvCloudNotupload.setVisibility(View.INVISIBLE);
            } else {
                tvImgNotupload.setVisibility(View.INVISIBLE);
                tvCloudNotupload.setVisibility(View.VISIBLE);
            }

            // Restores whatever upload status is held globally in Common, so a screen opened
            // mid-upload shows the same text; finished states use the WithHide setters, which
            // clear the text and reset the status after 30 seconds.
            if (Common.uploadStatus == UploadStatusEnum.NONE) {
                setUploadMsg("");
            } else if (Common.uploadStatus == UploadStatusEnum.UPLOADING) {
                setUploadMsg("数据上传中");
            } else if (Common.uploadStatus == UploadStatusEnum.UPLOADSUCCESS) {
                setUploadMsgWithHide("数据上传完");
            } else if (Common.uploadStatus == UploadStatusEnum.UPLOADFAILED) {
                setUploadMsgWithHide("数据上传错");
            }

            // Same restoration for the download status, mirroring the upload branch above.
            if (Common.downloadStatus == DownloadStatusEnum.NONE) {
                setDownloadMsg("");
            } else if (Common.downloadStatus == DownloadStatusEnum.DOWNLOADING) {
                setDownloadMsg("数据下载中");
            } else if (Common.downloadStatus == DownloadStatusEnum.DOWNLOADSUCCESS) {
                setDownloadMsgWithHide("数据下载完");
            } else if (Common.downloadStatus == DownloadStatusEnum.DOWNLOADFAILED) {
                setDownloadMsgWithHide("数据下载错");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counters are re-read from storage on every resume, so numbers changed while another
        // screen was in front are picked up.
        ScanDataBLL scanDataBLL = new ScanDataBLL(this);
        setNotUploadNum(scanDataBLL.GetNotUploadCount(), scanDataBLL.GetNotUploadImageCount());
        setCloudNotUploadNum(table.getNotuploadCount());

        String siteNumber = Tool.readFromSharedPreferences("Key_SiteNumber", "");
        String staffNum = Tool.readFromSharedPreferences("Key_LoginStaffNum", "");
        String password = Tool.readFromSharedPreferences("Key_LoginPassword", "");
        // 获取需要上传的登录实体类
        Common.loginUser.setSiteID(siteNumber);
        Common.loginUser.setUserID(staffNum);
        Common.loginUser.setPassword(password);
    }

    /**
     * 初始化进度时响应事件
     */
    protected void onInitEventProgressListener() {
        // 下载进度响应
        addAndManageOnEventProgressListener(YunDaEventCode.Http_Basedata_Upgrade, this);
        // 上传进度响应
        addAndManageOnEventProgressListener(YunDaEventCode.Http_Upload_ScanData, this);
        addAndManageOnEventProgressListener(YunDaEventCode.Http_Basedata_Upgrade_Timing, this);
        addAndManageOnEventProgressListener(YunDaEventCode.Http_Basedata_Upgrade_Timing2, this);
    }

    /**
     * 初始化完成时响应事件
     */
    protected void onInitEventEndListenter() {
        // 设置系统结束时的监听
        addAndManageOnEventEndListener(YunDaEventCode.SystemExit, this);
        // 下载完成响应
        addAndManageOnEventEndListener(YunDaEventCode.Http_Basedata_Upgrade, this);
        // 上传完成响应
        addAndManageOnEventEndListener(YunDaEventCode.Http_Upload_ScanData, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Basedata_Upgrade_Timing, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Basedata_Upgrade_Timing2, this);
        // 监听签退事件
        addAndManageOnEventEndListener(YunDaEventCode.Http_UserCheckOut, this);
    }

    @Override
    public void setTitle(int titleId) {
        // Relies on initActionBar having found tvTitle, meaning the activity must have an action
        // bar; the title is made visible only here.
        tvTitle.setText(titleId);
        tvTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setNotUploadNum(int number, int imgNumber) {
        // Both TextViews must be present or neither count is written; the image count is formatted
        // with the NotCloudUploadNum string, the same format used for the cloud counter.
        if (tvNotUpload != null && tvImgNotupload != null) {
            tvNotUpload.setText(getString(R.string.NotUploadNum, number));
            tvImgNotupload.setText(getString(R.string.NotCloudUploadNum, imgNumber));
        }
    }

    /**
     * 设置未上传的暂存数
     *
     * @param number
     */
    public void setCloudNotUploadNum(int number) {
        // Skipped when there is no action bar, because tvCloudNotupload is then null.
        if (tvCloudNotupload != null) {
            tvCloudNotupload.setText(getString(R.string.NotCloudUploadNum, number));
        }
    }

    /**
     * 增加一个点击区域外不隐藏软键盘的view
     *
     * @param view
     */
    public boolean addViewForClickOutsideHideSoftInput(View view) {
        // A null view is refused with false; otherwise the list is created on first use, and
        // adding the same view twice stores it twice.
        if (view == null) {
            return false;
        }
        if (clickOutsideHideSoftInput == null) {
            clickOutsideHideSoftInput = new LinkedList<View>();
        }
        return clickOutsideHideSoftInput.add(view);
    }

    /**
     * 移除一个点击区域外不隐藏软键盘的view
     *
     * @param view
     */
    public boolean removeViewForClickOutsideHideSoftInput(View view) {
        // Returns false when the view is null or nothing was ever added; remove takes out only one
        // occurrence of a view that was added more than once.
        if (view != null && clickOutsideHideSoftInput != null) {
            return clickOutsideHideSoftInput.remove(view);
        }
        return false;
    }

    public void hidenOrShowButton(int jurisdictionId, Button btn) {
        try {
            // When the permission lookup returns false, the button is disabled and loses its click
            // listener. A true result leaves the button unchanged, so a button disabled elsewhere
            // is never re-enabled here. Any exception from the lookup is swallowed and the button
            // keeps its current state.
            final boolean jurisdicById = this.tmsBarcodeIsUsed.getJurisdictionById(jurisdictionId);
            if (!jurisdicById) {
                btn.setEnabled(false);
                btn.setOnClickListener(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 错误声音播放
     */
    public void errorSoundValid() {
        // Plays the fault sound and vibrates; errorSoundNoVibrage below is the same without the
        // vibration.
        MySoundUtil.getMySound(this).playfault();
        Tool.setVibrate(this);
    }
    /**
     * 错误声音不震动
     */
    public void errorSoundNoVibrage() {
        MySoundUtil.getMySound(this).playfault();
    }

    /**
     * 播放扫描声音
     */
    public void playScanSound() {
        MySoundUtil.getMySound(context).playScan();
    }

    /**
     * 播放国际单号响声
     */
    public void playInternational() {
        MySoundUtil.getMySound(context).playInternational();
    }

    /**
     * 播放扫描声音
     *
     * @param waybillNumber 运单号码
     */
    public void playScanSound(String waybillNumber) {
        // waybillNumber must be non-null. A number beginning with "77" plays only the
        // international sound; any other number plays the normal scan sound.
        if (waybillNumber.startsWith("77")) {
            playInternational();
            return;
        }
        MySoundUtil.getMySound(context).playScan();
    }


    public void playScanSound(String waybillNumber, boolean muteScan) {
        // The "77" international sound plays even when muteScan is true; muteScan only suppresses
        // the normal scan sound, so a muted non-"77" number plays nothing.
        if (waybillNumber.startsWith("77")) {
            playInternational();
        } else if (!muteScan) {
            MySoundUtil.getMySound(context).playScan();
        }
    }

    /**
     * 播放扫描声音并震动
     */
    public void playScanSoundAndVibrage() {
        MySoundUtil.getMySound(context).playScan();
        Tool.setVibrate(context);
    }

    /**
     * 如果环扫介绍过来的单号是二维码的话 param2为true:播放震动不播放声音
     *  false：播放声音也震动
     */
    public void playScanSoundAndVibrage(String waybillNumber,boolean TwoDiRing){
        // Vibration always happens. TwoDiRing only silences the normal scan sound, so for example
        // "771234" still plays the international sound when TwoDiRing is true.
        if (waybillNumber.startsWith("77")) {
            MySoundUtil.getMySound(context).playInternational();
        }else if (!TwoDiRing){
            MySoundUtil.getMySound(context).playScan();
        }
        Tool.setVibrate(context);
    }


    /**
     * 播放扫描声音并震动
     *
     * @param waybillNumber 运单号码
     */
    public void playScanSoundAndVibrage(String waybillNumber) {
        // Like playScanSound(String) but always followed by a vibration, whichever sound was
        // played.
        if (waybillNumber.startsWith("77")) {
            MySoundUtil.getMySound(context).playInternational();
        } else {
            MySoundUtil.getMySound(context).playScan();
        }
        Tool.setVibrate(context);
    }

    public void successSound() {
        MySoundUtil.getMySound(context).playSuccess();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The hide check runs before normal dispatch, so the keyboard is hidden even when a child
        // view consumes the touch.
        controlSoftInput(ev);
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the press is intercepted and returns true, so neither views nor onKeyDown see the
        // S1 press; the matching key-up still goes through normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == Key_S1) {
            onPressBackOrS1Key();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 点击界面其他控件软键盘消失
     *
     * @param ev
     */
    private void controlSoftInput(MotionEvent ev) {
        // With no registered views the method returns at once, so screens that never call
        // addViewForClickOutsideHideSoftInput keep default keyboard behaviour.
        if (clickOutsideHideSoftInput == null || clickOutsideHideSoftInput.size() <= 0) {
            return;
        }
        // Raw coordinates are screen-absolute, so each view's rectangle is moved to its on-screen
        // position before the hit test.
        int touchX = (int) ev.getRawX();
        int touchY = (int) ev.getRawY();
        boolean outside = true;
        Rect rect = new Rect();
        int[] location = new int[2];
        for (int i = 0, cou = clickOutsideHideSoftInput.size(); i < cou; i++) {
            View view = clickOutsideHideSoftInput.get(i);
            view.getGlobalVisibleRect(rect);
            view.getLocationOnScreen(location);
            // getGlobalVisibleRect gives the visible size, and offsetTo keeps that size while
            // moving the rectangle's top-left corner to the screen location. For example, a 300 by
            // 80 view at (100, 200) keeps the keyboard for a tap at (150, 250) but lets a tap at
            // (50, 250) hide it, provided no other registered view contains that point.
            rect.offsetTo(location[0], location[1]);
            if (rect.contains(touchX, touchY)) {
                outside = false;
                break;
            }
        }
        if (outside) {
            // Hides the keyboard using the decor view's window token, which covers whichever field
            // in this window currently owns the input.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 显示通用对话框
     *
     * @param id         字符串id
     * @param onListener DialogInterface.OnClickListener
     */
    public void showCommonDialog(int id, DialogInterface.OnClickListener onListener) {
        // Content comes from the string resource id; the String overload below is identical apart
        // from the content source.
        CommonDialog.getDefault(BaseActivity.this, id, onListener).show();
    }

    /**
     * 显示通用对话框
     *
     * @param content    对话框内容
     * @param onListener DialogInterface.OnClickListener
     */
    public void showCommonDialog(String content, DialogInterface.OnClickListener onListener) {
        CommonDialog.getDefault(this, content, onListener).show();
    }

    /**
     * 显示通用一键对话框
     *
     * @param id         字符串id
     * @param onListener DialogInterface.OnClickListener
     */
    public void showCommonDialogOneButton(int id, DialogInterface.OnClickListener onListener) {
        CommonDialog.getDefaultOneButton(BaseActivity.this, id, onListener).show();
    }

    /**
     * 显示默认进度对话框
     *
     * @param msgId 消息id
     */
    public void showCommonProgressDialog(int msgId) {
        showCommProgressDialog(getString(msgId));
    }

    /**
     * 显示默认进度对话框
     *
     * @param msg 消息内容
     */
    public void showCommProgressDialog(String msg) {
        // An activity embedded in a parent activity attaches the dialog to the parent, otherwise
        // to itself; the dialog is then reused until dismissCommonProgressDialog clears it.
        if (progressDialog == null) {
            final Activity parent = getParent();
            progressDialog = CommonProgressDialog.getDefault(parent == null ? this : parent, null);
        }
        // Common.isScan stays true while this dialog is up and is reset only by
        // dismissCommonProgressDialog.
        Common.isScan = true;
        progressDialog.setContent(msg);
        // When the dialog is already showing it is dismissed and shown again with the new text,
        // rather than being left as it was.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
            progressDialog.show();
        }
    }

    /**
     * 加载进度可点消失dialog
     */
    public void showCommProgressMissDialog(String msg) {
        // Same lazy creation and re-show as showCommProgressDialog, but touches outside cancel the
        // dialog and Common.isScan is left untouched.
        if (progressDialog == null) {
            final Activity parent = getParent();
            progressDialog = CommonProgressDialog.getDefault(parent == null ? this : parent, null);
        }
        progressDialog.setContent(msg);
        progressDialog.setTouchCancel();
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
            progressDialog.show();
        }
    }

    public void checkBillmaintenance() {
        MySoundUtil.getMySound(this).playfault();
        // The listener does nothing; the dialog carries only the fault sound and its message.
        showCommonDialogOneButton(R.string.check_peersheet, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }


    /**
     * 隐藏默认进度对话框
     */
    public void dismissCommonProgressDialog() {
        // Resets the flag before the null check, so it is cleared even when no dialog exists.
        Common.isScan = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Dropping the reference forces the next show call to build a new dialog.
            progressDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 139 toggles the soft keyboard only when an EditText has focus, but the key is
        // consumed either way; onKeyDown only receives keys the focused view did not handle.
        if (keyCode == 139) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                imm.toggleSoftInput(0, 0);
            }
            return true;
        } else if (keyCode == 136) {
            // 提交数据
            handleUpData();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void handleUpData() {
        // The checks run in order: no network gives a spoken message, then zero pending scan and
        // image records gives another, and only when at least one count is above zero is the
        // confirmation shown.
        if (DeviceHelper.isNetworkConnected()) {
            ScanDataBLL scanDataBLL = new ScanDataBLL(context);
            if (scanDataBLL.GetNotUploadCount() > 0 || scanDataBLL.GetNotUploadImageCount() > 0) {
                showCommonDialog("是否确认上传数据？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button starts the upload; Common.isManualUpload is set
                        // first so it is already in place when CoreServicePolling starts
                        // CoreService.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Common.isManualUpload = true;
                            CoreServicePolling.startServiceAndRepeat(BaseActivity.this, CoreService.class);
                        }
                    }
                });
            } else {
                AndroidCommonUtil.showMessageVoice("无数据需要上传！", context, false);
            }
        } else {
            AndroidCommonUtil.showMessageVoice("无网络连接！", context, false);
        }
    }


    protected void setUploadMsg(final String msg) {
        if (tvUploadStatus != null) {
            tvUploadStatus.setVisibility(View.VISIBLE);
            tvUploadStatus.setText(msg);
        }
    }

    protected void setUploadMsgWithHide(final String msg) {
        if (tvUploadStatus != null) {
            tvUploadStatus.setVisibility(View.VISIBLE);
            tvUploadStatus.setText(msg);
            // After 30000 ms the text is hidden and the global status reset to NONE, so screens
            // opened later start with an empty upload status. Each call posts its own delayed
            // task.
            tvUploadStatus.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvUploadStatus.setVisibility(View.INVISIBLE);
                    Common.uploadStatus = UploadStatusEnum.NONE;
                }
            }, 30000);
        }
    }

    protected void setDownloadMsg(String msg) {
        if (tvDownloadStatus != null) {
            tvDownloadStatus.setVisibility(View.VISIBLE);
            tvDownloadStatus.setText(msg);
        }
    }

    protected void setDownloadMsgWithHide(final String msg) {
        if (tvDownloadStatus != null) {
            tvDownloadStatus.setVisibility(View.VISIBLE);
            tvDownloadStatus.setText(msg);
            // Download counterpart of setUploadMsgWithHide, with the same 30-second hide and reset
            // of Common.downloadStatus.
            tvDownloadStatus.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvDownloadStatus.setVisibility(View.INVISIBLE);
                    Common.downloadStatus = DownloadStatusEnum.NONE;
                }
            }, 30000);
        }
    }

    /**
     * 根据产品简码获取产品名称
     */
    protected String goodsName(String goodcode) {
        try {
            // The two resource arrays are read as parallel lists: a code found at index i maps to
            // the name at index i. An empty or null code returns ""; a code not found, or any
            // exception from resources or indexing, returns "未知".
            String[] goodsTypesCode = getResources().getStringArray(R.array.Goods_Types_code);
            String[] goodsTypes = getResources().getStringArray(R.array.Goods_Types);
            if (TextUtils.isEmpty(goodcode)) {
                return "";
            }
            for (int i = 0; i < goodsTypesCode.length; i++) {
                if (goodsTypesCode[i].equals(goodcode)) {
                    return goodsTypes[i];
                }
            }
        } catch (Exception e) {
        }
        return "未知";
    }


    protected String goodsCode(int index) {
        try {
            // The code array is loaded once and cached in the field; an index outside its range
            // throws inside the try and yields "".
            if (goodsTypesCode == null || goodsTypesCode.length == 0) {
                goodsTypesCode = getResources().getStringArray(R.array.Goods_Types_code);
            }
            return goodsTypesCode[index];
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 进度事件
     */
    @Override
    public void onEventProgress(Event event, int progress) {
        int eventCode = event.getEventCode();
        // The three basedata-upgrade codes share one download status. Only a progress of 0 changes
        // the text, so later progress values for the same event leave it alone.
        if (eventCode == YunDaEventCode.Http_Basedata_Upgrade
                || eventCode == YunDaEventCode.Http_Basedata_Upgrade_Timing
                || eventCode == YunDaEventCode.Http_Basedata_Upgrade_Timing2) {
            if (progress == 0 && tvDownloadStatus != null) {
                Log.d("[onEventProgress]", "数据下载中");
                setDownloadMsg("数据下载中");
            }
        } else if (eventCode == YunDaEventCode.Http_Upload_ScanData) {
            if (progress == 0 && tvUploadStatus != null) {
                Log.d("[onEventProgress]", "数据上传中");
                setUploadMsg("数据上传中");
            }
        }
    }

    /**
     * 完成事件
     */
    @Override
    public void onEventRunEnd(Event event) {
        // On success, SystemExit finishes this screen, a scan upload shows the finished text and
        // re-reads both not-uploaded counts, and the three basedata codes show the finished
        // download text. The progress dialog is left as it is on this path.
        if (event.isSuccess()) {
            int eventCode = event.getEventCode();
            if (eventCode == YunDaEventCode.SystemExit) {
                finish();
            } else if (eventCode == YunDaEventCode.Http_Upload_ScanData) {
                if (tvUploadStatus != null) {
                    Log.d("[onEventRunEnd]", "数据上传完");
                    setUploadMsgWithHide("数据上传完");
                    ScanDataBLL scanDataBLL = new ScanDataBLL(context);
                    // Counts are re-read from storage here instead of waiting for onResume, so the
                    // strip updates while the screen stays open.
                    setNotUploadNum(scanDataBLL.GetNotUploadCount(), scanDataBLL.GetNotUploadImageCount());
                }
            } else {
                if (eventCode == YunDaEventCode.Http_Basedata_Upgrade
                        || eventCode == YunDaEventCode.Http_Basedata_Upgrade_Timing
                        || eventCode == YunDaEventCode.Http_Basedata_Upgrade_Timing2) {
                    if (tvDownloadStatus != null) {
                        Log.d("[onEventRunEnd]", "数据下载完");
                        setDownloadMsgWithHide("数据下载完");
                    }
                }
            }

        } else {
            // On any failure the progress dialog is dismissed first, and Common.isScan cleared,
            // before the status text is set and the error reported.
            dismissCommonProgressDialog();
            int eventCode = event.getEventCode();
            if (eventCode == YunDaEventCode.Http_Basedata_Upgrade
                    || eventCode == YunDaEventCode.Http_Basedata_Upgrade_Timing
                    || eventCode == YunDaEventCode.Http_Basedata_Upgrade_Timing2) {
                if (tvDownloadStatus != null) {
                    Log.d("[onEventRunEnd]", "数据下载错");
                    setDownloadMsgWithHide("数据下载错");
                }
            } else if (eventCode == YunDaEventCode.Http_Upload_ScanData) {
                if (tvUploadStatus != null) {
                    Log.d("[onEventRunEnd]", "数据上传错");
                    setUploadMsgWithHide("数据上传错");
                }
            }
            Exception exception = event.getFailureException();
            if (exception != null) {
                // A DisplayException carries text meant for the user: its message is toasted and
                // logged, and the method returns without the generic mapping below.
                if (exception instanceof DisplayException) {
                    Toast.makeText(this, ((DisplayException) exception).getMessage(), Toast.LENGTH_SHORT).show();
                    MyLog.log(ClassUtil.getClassAndMethodName(this.getClass()), exception.getMessage() + "");
                    return;
                }
                String errMsg;
                // The first matching type wins, so subclasses must stay above their supertypes:
                // ConnectException before SocketException, and the socket and host cases before
                // the general IOException. For example, a ConnectException becomes "网络连接错误".
                if (exception instanceof SocketTimeoutException) {
                    errMsg = "连接超时";
                } else if (exception instanceof ConnectException) {
                    errMsg = "网络连接错误";
                } else if (exception instanceof SocketException) {
                    errMsg = "socket连接异常";
                } else if (exception instanceof NullPointerException) {
                    errMsg = "空指针异常";
                } else if (exception instanceof IllegalArgumentException) {
                    errMsg = "参数错误";
                } else if (exception instanceof MalformedURLException) {
                    errMsg = "URL格式不正确";
                } else if (exception instanceof ConnectException) {
                    errMsg = "无法连接到服务器";
                } else if (exception instanceof ConnectTimeoutException) {
                    errMsg = "连接超时";
                } else if (exception instanceof UnknownHostException) {
                    errMsg = "无法识别的服务主机";
                } else if (exception instanceof IOException) {
                    errMsg = "请求失败,请重新尝试!";
                } else if (exception instanceof JSONException) {
                    errMsg = "json处理异常";
                } else {
                    errMsg = "系统错误";
                }
                // Both the mapped text and the exception's own message are logged, but only the
                // mapped text is toasted.
                MyLog.log(ClassUtil.getClassAndMethodName(this.getClass()), errMsg + ":" + exception.getMessage());
                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    public Event pushEvent(int eventCode, Object... objects) {
        // Pushes through the inherited eventManager without showing any dialog.
        return eventManager.pushEvent(eventCode, objects);
    }

    public Event pushEventWithProgess(int eventCode, int resId, Object... objects) {
        // The progress dialog is shown before the event is pushed. On failure onEventRunEnd
        // dismisses it; on success the caller must dismiss it.
        showCommonProgressDialog(resId);
        return eventManager.pushEvent(eventCode, objects);
    }

    public Event pushEventWithoutRunner(int eventCode, Object... objects) {
        // The event is marked successful right after being pushed, so its result does not depend
        // on any work run for it.
        Event event = eventManager.pushEvent(eventCode, objects);
        event.setSuccess(true);
        return event;
    }

    @Deprecated
    public void disposeResult(BaseResponseModel responseModel, String funcName) {
    }

    @Deprecated
    public void disposeResult(String resultContent, boolean isSuccess) {
    }

    /**
     * Default action for the S1 key is to close the screen; overriding this changes what S1 does.
     */
    public void onPressBackOrS1Key() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Both receivers from onInitReceiver are unregistered here, matching their registration in
        // onCreate.
        super.onDestroy();
        unregisterReceiver(dataShowReceiver);
        unregisterReceiver(cloudchamberReceiver);
        // Dialogs held in static fields are dismissed so they do not outlive this window;
        // LoginDialog's reference is also cleared, while CommonDialog's is left set.
        if (CommonDialog.dialog != null) {
            CommonDialog.dialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (LoginDialog.dialog != null) {
            LoginDialog.dialog.dismiss();
            LoginDialog.dialog = null;
        }
    }

    public void listViewAdapter() {
    }

    /**
     * 接收数据
     */
    private BroadcastReceiver cloudchamberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The count is read from the table on every broadcast rather than from the intent's
            // extras.
            if (Actions.CLOUDCHAMBER_BASIC_ACTION.equals(intent.getAction())) {
                // 取出未上传的暂存数量
                int notuploadCount = table.getNotuploadCount();
                // 设置暂存中数据
                setCloudNotUploadNum(notuploadCount);
            }
        }

    };

    private BroadcastReceiver dataShowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.selderix.yundainside.ShowNotUploadCountBroadCast")) {
                // Both counts come from the intent's extras and default to 0 when missing, so a
                // broadcast without extras resets the display to zero.
                int number = intent.getIntExtra("number", 0);
                int imgNumber = intent.getIntExtra("imgNumber", 0);
                setNotUploadNum(number, imgNumber);
            }
        }
    };

    /**
     * 设置菜单样式
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_base, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 菜单点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The manual-upload menu item runs the same path as key code 136; the item is still passed
        // to super afterwards.
        if (item.getItemId() == R.id.menuManualUpload) {
            // 手动上传
            handleUpData();
        }
        return super.onOptionsItemSelected(item);
    }

}
