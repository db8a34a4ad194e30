/*
 * Edits three on/off reminder switches, held in shared preferences as 0 for open and 1 for close.
 * init checks one radio per group from the stored values and only then attaches the change
 * listener. Turning the package or repeat switch to close asks for confirmation, and a negative
 * answer re-checks its open radio. Nothing is saved until OK, when checkOk writes all three keys
 * and closes.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

/**
 * Title: 提示开关设置Activity<br>
 * 
 */
@ContentView(R.layout.activity_pkg_remindswitch_setting)
public class RemindswitchSettingActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.btn_Ok)
	private Button btnOk;

	@ViewInject(R.id.rg)
	private RadioGroup rgroup;

	@ViewInject(R.id.rb_pkgopen)
	private RadioButton rbPkgOpen;

	@ViewInject(R.id.rb_pkgclose)
	private RadioButton rbPkgClose;

	@ViewInject(R.id.rg_repeat)
	private RadioGroup rgRepeat;

	@ViewInject(R.id.rb_repeatOpen)
	private RadioButton rbRepeatOpen;

	@ViewInject(R.id.rb_repeatClose)
	private RadioButton rbRepeatClose;

	@ViewInject(R.id.rg_profiled)
	private RadioGroup rgProfiled;

	@ViewInject(R.id.rb_profiledOpen)
	private RadioButton rbProfiledOpen;

	@ViewInject(R.id.rb_profiledClose)
	private RadioButton rbProfiledClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.setting_remind, Common.loginUser
				.getUserName()));
		init();
	}

	@Override
	@OnClick({ R.id.btn_Ok })
	public void onClick(View v) {
		if (v == btnOk) {
			checkOk();
		}
	}

	private void init() {
		// 包裹选择
		int pkgremindStatus = AppHelper.getPkgremindStatus();

		// 重分选择
		int repeatStatus = AppHelper.getRepeatStatus();

		// 异形件选择
		int profiledStatus = AppHelper.getProfiledStatus();

		// A stored 0 shows as open; any other value shows as close.
		if (pkgremindStatus == 0) {
			rbPkgOpen.setChecked(true);
		} else {
			rbPkgClose.setChecked(true);
		}

		if (repeatStatus == 0) {
			rbRepeatOpen.setChecked(true);
		} else {
			rbRepeatClose.setChecked(true);
		}

		if (profiledStatus == 0) {
			rbProfiledOpen.setChecked(true);
		} else {
			rbProfiledClose.setChecked(true);
		}

		// Listeners are attached after the initial checks, so restoring the saved state does not
		// pop up the confirmation dialogs.
		rgroup.setOnCheckedChangeListener(this);
		rgRepeat.setOnCheckedChangeListener(this);
		rgProfiled.setOnCheckedChangeListener(this);
	}

	public void checkOk() {
		// Because init checks one radio in each group, each key is written on OK, even when it is
		// unchanged.
		if (rbPkgOpen.isChecked()) {
			Tool.writeToSharedPreferences(
					"Key_pkgRemindStatus", 0);
		} else if (rbPkgClose.isChecked()) {
			Tool.writeToSharedPreferences(
					"Key_pkgRemindStatus", 1);
		}

		if (rbRepeatOpen.isChecked()) {
			Tool.writeToSharedPreferences(
					"Key_RepeatCheck", 0);
		} else if (rbRepeatClose.isChecked()) {
			Tool.writeToSharedPreferences(
					"Key_RepeatCheck", 1);
		}

		if (rbProfiledOpen.isChecked()) {
			Tool.writeToSharedPreferences(
					"Key_Profiled", 0);
		} else if (rbProfiledClose.isChecked()) {
			Tool.writeToSharedPreferences(
					"Key_Profiled", 1);
		}

		AndroidCommonUtil.showMessage("保存成功", context);
		// Closing right after the writes returns the user to the previous screen with the new
		// values already stored.
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the close choices of the package and repeat groups are confirmed. Choosing open, or
		// either profiled radio, goes to default with no dialog.
		switch (checkedId) {
		case R.id.rb_pkgclose:
			CommonDialog.getDefault(context,
					R.string.setting_pkgcloserRemind, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// A negative answer re-checks the open radio, which fires this
							// listener again with the open id; that takes the default branch, so
							// no second dialog appears. Any other answer keeps close selected,
							// unsaved until OK.
							if (arg1 == DialogInterface.BUTTON_NEGATIVE) {
								rbPkgOpen.setChecked(true);
							}
						}
					});
			break;
		case R.id.rb_repeatClose:
			CommonDialog.getDefault(context,
					R.string.setting_repeatcloserRemind,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (arg1 == DialogInterface.BUTTON_NEGATIVE) {
								rbRepeatOpen.setChecked(true);
							}
						}
					});

			break;

		default:
			break;
		}

	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, RemindswitchSettingActivity.class);
		context.startActivity(intent);
	}
}
