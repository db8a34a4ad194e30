/*
 * Records one scan entry per person ID, tagged with the work-type code the screen was launched
 * with. launch puts the code into the intent, and onCreate reads it into CMT_ID (default 0), then
 * sets the title, the person-name watcher and the list columns. A person ID can arrive by
 * onScanned, the Add button or Enter in the ID field. Each of these paths runs onCheckPerson and
 * then onSaveScanData, which inserts a ScanDataDbModel through ScanDataBLL and adds a row to the
 * list. The scan type 0 and CMT_ID together scope every duplicate, upload and delete query, so
 * entries for different work types never collide.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.UsersProfileBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.UserProfileDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 调度工作扫描
 */
@ContentView(R.layout.activity_dispatch)
public class SchedulingWorkScanActivity extends BaseScanActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the work-type code; onCreate reads it with a default of 0 when it is
	 * absent.
	 */
	public static final String Extra_CMTID = "extra_cmtid";


	@ViewInject(R.id.tlv)
	private TitlesListView tlv;


	// 按钮布局
	@ViewInject(R.id.btnAdd)
	private Button btnAdd;


	@ViewInject(R.id.btnDelete)
	private Button btnDelete;


	@ViewInject(R.id.btnBack)
	private Button btnBack;


	@ViewInject(R.id.etPersonID)
	private EditText etPersonID;// 人员ID


	@ViewInject(R.id.tvPersonName)
	private TextView tvPersonName;// 人员名称
	@ViewInject(R.id.tvCount)
	private TextView tvCount; // 扫描量

	/**
	 * Counts rows saved since this screen opened. It is not loaded from the database, so it starts
	 * at 0 every time. It goes up on a successful insert and down on a confirmed delete.
	 */
	private int scanCount = 0;

	/**
	 * Sets the title, is stored both as the CMT id and as the reason code, and scopes the
	 * isPersonScanned, isPersonUpload and deleteByPersonId queries.
	 */
	private int CMT_ID;// 工作类型

	private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CurrentScanType = 0;

		CMT_ID = getIntent().getIntExtra(Extra_CMTID, 0);

		onInitTitle();
		onInitPerson();

		onInitTitlesListView();
	}

	private void onInitTitle() {
		// Only 71, 72, 74, 75 and 76 set a title; any other code, including the default 0, leaves
		// the title unchanged.
		switch (CMT_ID) {
			case 71:
				this.setTitle(getString(R.string.WorkType1, Common.loginUser.getUserName()));
				break;
			case 72:
				this.setTitle(getString(R.string.WorkType4, Common.loginUser.getUserName()));
				break;
			case 74:
				this.setTitle(getString(R.string.WorkType7, Common.loginUser.getUserName()));// 登陆人！！！
				break;
			case 75:
				this.setTitle(getString(R.string.WorkType5, Common.loginUser.getUserName()));// 登陆人！！！
				break;
			case 76:
				this.setTitle(getString(R.string.WorkType6, Common.loginUser.getUserName()));// 登陆人！！！
				break;
		}
	}

	private void onInitPerson() {
		etPersonID.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Fires on every edit, including setText in onScanned and the clear in onClearUI.
				// This keeps tvPersonName in step with the ID before onSaveScanData reads it.
				String personID = s.toString().trim();
				UserProfileDbModel userInfo = new UsersProfileBLL().selectByUserId(personID);
				if (userInfo == null) {
					tvPersonName.setText("");
				} else {
					tvPersonName.setText(userInfo.getUserName());
				}
			}
		});
	}


	/**
	 * 初始化显示列表
	 */
	private void onInitTitlesListView() {
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		titles.add(new TitlesListView.Title(getString(R.string.Renyuanbianhao), 100, 0));// 人员编号
		titles.add(new TitlesListView.Title(getString(R.string.Renyuanmingcheng), 0, 1f));// 人员名称

		tlv.setTitles(titles);
	}

	@Override
	public void onScanned(String result) {
		if (onCheckPerson(result)) {
			Tool.setVibrate(context);
			etPersonID.setText(result);
			onSaveScanData();
		} else {
			this.errorSoundValid();
		}
	}

	/**
	 * Rejects an ID when it is empty, when it has no profile row, or when it is already stored for
	 * this scan type and CMT_ID. For example, scanning the same badge twice fails the third check
	 * on the second scan.
	 */
	private boolean onCheckPerson(String personID) {
		if (TextUtils.isEmpty(personID)) {
			return false;
		}

		// 判断人员ID是否在人员表里
		UserProfileDbModel userInfo = new UsersProfileBLL().selectByUserId(personID);
		if (userInfo == null) {
			return false;
		}

		if (scanDataBLL.isPersonScanned(CurrentScanType, CMT_ID, personID)) {//本地库存在
			return false;
		}

		return true;
	}

	@Override
	public void onSaveScanData() {
		// 保存对象
		// 当界面数值超过上限，移除界面一条记录，但不会删除本地库
		int number = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
		if (tlv.getCount() >= number) {
			tlv.remove(tlv.getCount() - 1);
		}

		// 相关材料
		String personID = etPersonID.getText().toString().trim();
		// The name comes from the label the watcher filled, not from a second lookup.
		String personName = tvPersonName.getText().toString().trim();

		ScanDataDbModel scanDataModel = new ScanDataDbModel();
		scanDataModel.setScanType(CurrentScanType);
		scanDataModel.setScanSite(Common.loginUser.getSiteID());
		scanDataModel.setScanUser(Common.loginUser.getUserID());
		String dateTime = DateUtil.getDateTime(new Date());
		scanDataModel.setScanTime(dateTime);
		scanDataModel.setReasonCode(CMT_ID + "");//原因代码
		scanDataModel.setCMTID(CMT_ID);
		scanDataModel.setBusinessMan(personID);
		scanDataModel.setWORKGRP(Common.loginUser.getGroupID());
		scanDataModel.setWORKPOS(Common.loginUser.getJobPosition());//岗位
		// The UI is updated only when the insert succeeds. On failure the ID stays in the field so
		// the user can retry.
		if (scanDataBLL.insert(scanDataModel)) {
			playScanSound();// 播放声音
			scanCount++;
			tvCount.setText(String.valueOf(scanCount));
			tlv.addRecord(new CommonBindColumn(personID, personName));
			onClearUI();
		} else {
			CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
		}
	}

	@Override
	public void onClearUI() {
		etPersonID.getEditableText().clear();
		etPersonID.requestFocus();
	}

	/**
	 * 按人员编号删除数据
	 */
	@Override
	public void onDeleteData() {

		// A position of -1 means nothing is selected. The count check rejects an index left over
		// from rows the cap removed.
		final int position = tlv.getChoicePostion();
		if (position == -1 || position >= tlv.getCount()) {
			AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
			return;
		}

		CommonBindColumn view = (CommonBindColumn) tlv.getItemAtPosition(position);
		final String personID = view.getAtIndex(0);
		// Records already uploaded cannot be deleted, so this is checked before the confirmation
		// dialog is shown.
		if (scanDataBLL.isPersonUpload(CurrentScanType, CMT_ID, personID)) {
			AndroidCommonUtil.showMessageVoice(R.string.bill_uploaded_not_limit_delete, context, false);
			return;
		}

		CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// personID and position were captured when the dialog opened. The list row is
					// removed only after the database delete succeeds.
					if (scanDataBLL.deleteByPersonId(CurrentScanType, CMT_ID, personID)) {
						if (position != -1) {
							tlv.remove(position);
						}
						scanCount--;
						tvCount.setText(String.valueOf(scanCount));
					} else {
						AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
					}
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	@OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
	public void onClick(View v) {
		// The Add button uses the same check-then-save sequence as onScanned and the Enter key.
		if (v == btnAdd) {// 增加
			if (onCheckPerson(etPersonID.getText().toString().trim())) {
				onSaveScanData();
			} else {
				this.errorSoundValid();
			}
		} else if (v == btnDelete) {// 删除
			onDeleteData();
		} else if (v == btnBack) {
			finish();
		}
	}

	/**
	 * The caller's code becomes CMT_ID in the new screen.
	 */
	public static void launch(Context context, int CMT_ID) {
		Intent intent = new Intent(context, SchedulingWorkScanActivity.class);
		intent.putExtra(SchedulingWorkScanActivity.Extra_CMTID, CMT_ID);
		context.startActivity(intent);
	}

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//只处理按下，不处理弹起
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// Enter saves only while the ID field has focus. Acting only on ACTION_DOWN keeps the
			// key release from saving a second time. The event still goes to super.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
			{
				if (etPersonID.isFocused()) {
					if (onCheckPerson(etPersonID.getText().toString().trim())) {
						onSaveScanData();
					} else {
						this.errorSoundValid();
					}
				}

			}
		}
		return super.dispatchKeyEvent(event);
	}
}
