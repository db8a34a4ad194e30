/*
 * Hosts two fragments in one container, a scan fragment shown first and a detail fragment, and
 * sends barcode scans and Enter presses to whichever one mCurrFragmentTag names. switchFragment
 * hides the scan fragment when leaving it but removes the detail fragment, so each return to
 * detail builds a new one. When Http_UnloadDBGKQuery finishes successfully, the result text, or
 * "无" when the status is not "ok", goes into the detail fragment and is spoken. The fragment is
 * then told to save with the preStation and goodsType stored earlier through updateData.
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
import com.selderix.yundainside.fragment.ArrivalInGKDetailFragment;
import com.selderix.yundainside.fragment.ArrivalInGKScanFragment;
import com.selderix.yundainside.fragment.BaseFragment;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.TTSUtils;
import com.selderix.yundainside.util.Tool;

/**
 * 格口操作Activity
 */
@ContentView(R.layout.activity_unload_gekou)
public class ArrivalInGKActivity extends BaseScanActivity implements TextToSpeech.OnInitListener {

	/**
	 * These tags serve both as FragmentManager tags and as the case labels in onScanned and
	 * dispatchKeyEvent, so they must stay compile-time constants.
	 */
	public final static String tagScanFragment = "scan";
	public final static String tagDetailFragment = "detail";

	/**
	 * 当前详情Fragment
	 */
	private ArrivalInGKDetailFragment mDetailFragment;

	/**
	 * 当前显示的Fragment, 默认为扫描Fragment
	 */
	private String mCurrFragmentTag;

	private Button btnBack;

	/**
	 * 当前扫描面单Fragment
	 */
	private ArrivalInGKScanFragment mScanFragment;

	// 上一站
	private String preStation = "";
	// 货物类型
	private String goodsType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.Income, Common.loginUser.getUserName()));
		// The inherited CurrentScanType marks every scan handled by this screen as an arrival
		// scan.
		CurrentScanType = ScanType.ArrivalInScan;
		onInitEventEndListener();

		// mCurrFragmentTag is null until this first switch, and a switch on a null String throws,
		// so onScanned, dispatchKeyEvent and the back button all rely on this call having run.
		switchFragment(tagScanFragment);
		
		TTSUtils.getInstance().initTts();
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving the detail page plays an error tone and asks first. Only the positive
				// button goes back to the scan fragment, and that step removes the detail
				// fragment.
				if (mCurrFragmentTag.equals(tagDetailFragment)) {
					errorSoundNoVibrage();
					showCommonDialog(R.string.MainMenu_Exit_Tips, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								switchFragment(tagScanFragment);
							}
						}
					});
				} else {
					// Calls the superclass directly because this class's onBackPressed only clicks
					// this button, which would loop back here.
					ArrivalInGKActivity.super.onBackPressed();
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
		btnBack.performClick();
	}

	@Override
	public void onScanned(String data) {
		// Scans are not buffered; a tag other than the two cases drops the data silently.
		switch (mCurrFragmentTag) {
		case tagDetailFragment:
			mDetailFragment.onScanned(data);
			break;

		case tagScanFragment:
			mScanFragment.onScanned(data);
			break;
		}
	}

	private void onInitEventEndListener() {
		addAndManageOnEventEndListener(YunDaEventCode.Http_UnloadDBGKQuery, this);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if (event.isSuccess()) {
			if (event.getEventCode() == YunDaEventCode.Http_UnloadDBGKQuery) {
				dismissCommonProgressDialog();

				// 首先返回所有的接口都会有一个返回参数 --- 业务响应信息
				Object returnParam = event.getReturnParamAtIndex(0);
				BaseResponseModel model = (BaseResponseModel) returnParam;
				// The status is compared ignoring case; index 0 holds the response model and index
				// 2 holds the result text shown and spoken.
				if (model.getSt().equalsIgnoreCase("ok")) {
					String returnParam1 = (String) event.getReturnParamAtIndex(2);
					Log.d("mywjch", "========="+returnParam1+"=====");
					if (mDetailFragment != null) {
						mDetailFragment.updateUI(returnParam1);
						Tool.textToSpeech(ArrivalInGKActivity.this, returnParam1);
					}
						
				} else {
					if (mDetailFragment != null) {
						mDetailFragment.updateUI("无");
						Tool.textToSpeech(ArrivalInGKActivity.this, "无格口");
					}
				}
				// The save runs after both branches, so a record is written even when no result
				// came back; a failed event only clears the fragment instead.
				if (mDetailFragment != null) {
					mDetailFragment.onSaveScanData(preStation, goodsType);
				}
			}
		} else {
			if (mDetailFragment != null) {
				mDetailFragment.onClearUI();
			}
		}
		super.onEventRunEnd(event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only an Enter key-down is routed, and the fragment's return value decides whether the
		// event counts as consumed.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				switch (mCurrFragmentTag) {
				case tagDetailFragment:
					return mDetailFragment.dispatchKeyEvent(event);

				case tagScanFragment:
					return mScanFragment.dispatchKeyEvent(event);
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Stored values are read only in onEventRunEnd when the detail fragment saves; both start as
	 * empty strings.
	 */
	public void updateData(String preStation, String goodsType) {
		this.preStation = preStation;
		this.goodsType = goodsType;
	}

	/**
	 * 切换Fragment
	 * 
	 * @param tag
	 */
	public void switchFragment(String tag) {
		final FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// 隐藏之前的
		if (!TextUtils.isEmpty(mCurrFragmentTag)) {
			if (mCurrFragmentTag.equals(tag)) {
				return;
			}
			Fragment fragment = manager.findFragmentByTag(mCurrFragmentTag);
			if (fragment != null) {
				if (mCurrFragmentTag.equals(tagDetailFragment)) {
					transaction.remove(fragment);
				} else {
					transaction.hide(fragment);
				}
			}
		}
		Fragment fragment = manager.findFragmentByTag(tag);
		// A missing fragment is built by getFragmentByTag, which also sets the matching field.
		if (fragment == null) {
			transaction.add(R.id.container, getFragmentByTag(tag), tag);
		} else {
			if (fragment instanceof ArrivalInGKScanFragment) {
				mScanFragment = (ArrivalInGKScanFragment) fragment;
			} else if (fragment instanceof ArrivalInGKDetailFragment) {
				mDetailFragment = (ArrivalInGKDetailFragment) fragment;
			}
			transaction.show(fragment);
		}
		// commitAllowingStateLoss lets the switch go through even after the activity state has
		// been saved, at the cost of the change possibly being lost on restore.
		transaction.commitAllowingStateLoss();
		mCurrFragmentTag = tag;
	}

	private BaseFragment getFragmentByTag(String tag) {
		switch (tag) {
		case tagScanFragment:
			mScanFragment = ArrivalInGKScanFragment.getInstance();
			return mScanFragment;

		case tagDetailFragment:
			mDetailFragment = ArrivalInGKDetailFragment.getInstance();
			return mDetailFragment;

		// An unknown tag still yields a scan fragment, but it is added under that unknown tag.
		default:
			mScanFragment = ArrivalInGKScanFragment.getInstance();
			return mScanFragment;
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			Toast.makeText(this, "Text-To-Speech engine is initialized", Toast.LENGTH_LONG).show();
		} else if (status == TextToSpeech.ERROR) {
			Log.e("mywjch", "Error occurred while initializing Text-To-Speech engine");
		}

	}
	
	public static void launch(Context context) {
		context.startActivity(new Intent(context, ArrivalInGKActivity.class));
	}
}
