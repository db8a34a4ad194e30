/*
 * Unload chute-scan screen hosting two fragments in R.id.container, a scan page and a detail page.
 * Scans, Enter keys and the back button go to whichever page mCurrFragmentTag names. The activity
 * keeps the unload place, car receipt, previous station and goods type that callers set through
 * updateData. On each Http_UnloadDBGKQuery reply it shows and speaks the returned chute, or "无",
 * then hands those four values to the detail page to save. Leaving the scan page hides it, but
 * leaving the detail page removes it, so the detail page is created fresh each time it opens.
 */
package com.selderix.yundainside.activity.scan;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.fragment.BaseFragment;
import com.selderix.yundainside.fragment.UnloadGKDetailFragment;
import com.selderix.yundainside.fragment.UnloadGKScanFragment;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.TTSUtils;
import com.selderix.yundainside.util.Tool;

/**
 * 格口扫描
 */
@ContentView(R.layout.activity_unload_gekou)
public class UnloadGKActivity extends BaseScanActivity implements TextToSpeech.OnInitListener {

    private Button btnBack;
    private UnloadGKScanFragment mScanFragment;
    private UnloadGKDetailFragment mDetailFragment;
    /**
     * Set only by switchFragment; onCreate makes the first switch, so the routing methods rely on
     * that call having run.
     */
    private String mCurrFragmentTag;

    /**
     * These four values are set through updateData and passed to the detail page after each chute
     * query reply.
     */
    private String unloadPlace = "";// 卸车点

    private String carVoucher = "";// 车回单

    private String preStation = "";// 前工位号

    private String goodsType = "";// 货品种类

    public static final String tagScanFragment = "scan";
    public static final String tagDetailFragment = "detail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CurrentScanType = ScanType.UnloadScanGeKou;
        setTitle(getString(R.string.Disboard_Scan_Car3, Common.loginUser.getUserName()));
        onInitEventEndListener();
        // The scan page is shown first, which also gives mCurrFragmentTag its first value.
        switchFragment(tagScanFragment);
        TTSUtils.getInstance().initTts();

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From the detail page, back asks for confirmation and returns to the scan page on
                // the positive button. From the scan page it calls super.onBackPressed directly,
                // because this class's onBackPressed clicks this button and would call itself
                // again.
                if (mCurrFragmentTag.equals(tagDetailFragment)) {
                    // 确认是否退出明细页
                    errorSoundNoVibrage();
                    showCommonDialog(R.string.MainMenu_Exit_Tips, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                switchFragment(tagScanFragment);
                            }
                        }
                    });
                } else {
                    UnloadGKActivity.super.onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {

        TTSUtils.getInstance().stopTTS();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the button, so both behave the same.
        btnBack.performClick();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, UnloadGKActivity.class));
    }

    @Override
    public void onScanned(String barcode) {
        // A scan goes to the page now shown; a tag matching neither case drops the scan.
        switch (mCurrFragmentTag) {
            case tagScanFragment:
                mScanFragment.onScanned(barcode);
                break;
            case tagDetailFragment:
                mDetailFragment.onScanned(barcode);
                break;
        }

    }

    /**
     * 注册服务器相应监听
     */
    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_UnloadDBGKQuery, this);
    }

    @Override
    public void onEventRunEnd(Event event) {
        if (event.isSuccess()) {
            int eventCode = event.getEventCode();
            if (eventCode == YunDaEventCode.Http_UnloadDBGKQuery) {
                // Only the chute query reply dismisses the progress dialog here.
                dismissCommonProgressDialog();
                BaseResponseModel baseResponseModel = (BaseResponseModel) event.getReturnParamAtIndex(0);
                // On "ok" in any letter case, the chute from return index 2 is shown and spoken;
                // otherwise "无" is shown and "无格口" spoken. Each step is skipped when no detail
                // page exists.
                if (baseResponseModel.getSt().equalsIgnoreCase("ok")) {
                    String geKou = (String) event.getReturnParamAtIndex(2);
                    if (mDetailFragment != null) {
                        mDetailFragment.updateUI(geKou);
                        Tool.textToSpeech(this, geKou);
                    }
                } else {
                    if (mDetailFragment != null) {
                        mDetailFragment.updateUI("无");
                        Tool.textToSpeech(this, "无格口");
                    }
                }

                if (mDetailFragment != null) {
                    // Saving runs after either branch, with the values from the latest updateData
                    // call.
                    mDetailFragment.onSaveScanData(preStation, goodsType, unloadPlace, carVoucher);
                }

            }
        } else {
            // A failed event clears the detail page instead of saving.
            if (mDetailFragment != null) {
                mDetailFragment.onClearUI();
            }
        }
        super.onEventRunEnd(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            switch (mCurrFragmentTag) {
                case tagDetailFragment:
                    // The page's result is returned directly, so Enter skips the default handling
                    // on both pages.
                    return mDetailFragment.dispatchKeyEvent(event);
                case tagScanFragment:
                    return mScanFragment.dispatchKeyEvent(event);

            }

        }
        return super.dispatchKeyEvent(event);
    }

    public void updateData(String unloadPlace, String carVoucher, String preStation, String goodsType) {
        this.unloadPlace = unloadPlace;
        this.carVoucher = carVoucher;
        this.preStation = preStation;
        this.goodsType = goodsType;
    }

    /**
     * 切换fragment
     */
    public void switchFragment(String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // On the first call the tag is empty, so nothing is hidden or removed.
        if (!TextUtils.isEmpty(mCurrFragmentTag)) {
            if (mCurrFragmentTag.equals(tag)) {
                return;
            }
            Fragment fragment = fragmentManager.findFragmentByTag(mCurrFragmentTag);
            if (fragment != null) {
                // The detail page is removed and rebuilt on the next visit, while the scan page is
                // only hidden and keeps its state.
                if (mCurrFragmentTag.equals(tagDetailFragment)) {
                    transaction.remove(fragment);
                } else {
                    transaction.hide(fragment);
                }
            }
        }

        // A missing page is created through getFragmentByTag, which also sets its field; an
        // existing one is re-read into its field and shown.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            transaction.add(R.id.container, getFragmentByTag(tag), tag);
        } else {
            if (fragment instanceof UnloadGKScanFragment) {
                mScanFragment = (UnloadGKScanFragment) fragment;
            } else if (fragment instanceof UnloadGKDetailFragment) {
                mDetailFragment = (UnloadGKDetailFragment) fragment;
            }
            transaction.show(fragment);
        }
        // commitAllowingStateLoss lets the switch go ahead even after the activity state is saved,
        // at the cost of that change being lost on restore.
        transaction.commitAllowingStateLoss();
        mCurrFragmentTag = tag;

    }

    private BaseFragment getFragmentByTag(String tag) {
        BaseFragment fragment;
        // Any tag other than the detail tag falls to the default case and creates a scan page.
        switch (tag) {
            case tagDetailFragment:
                mDetailFragment = UnloadGKDetailFragment.getInstance();
                fragment = mDetailFragment;
                break;
            case tagScanFragment:
            default:
                mScanFragment = UnloadGKScanFragment.getInstance();
                fragment = mScanFragment;
                break;
        }
        return fragment;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Toast.makeText(this, "Text-To-Speech engine is initialized", Toast.LENGTH_LONG).show();
        }
        else if (status == TextToSpeech.ERROR) {
            Log.e("mywjch", "Error occurred while initializing Text-To-Speech engine");
        }
    }

}
