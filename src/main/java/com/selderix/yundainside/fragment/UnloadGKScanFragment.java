/*
 * Collects an unload session header in order: unload position (etCarNum), departure voucher
 * (car_number) and previous station (site_id), taken from scans, key events or the editor action.
 * Once all three pass RegexTool and a company lookup has filled site_name, it passes them with the
 * goods-type code to UnloadGKActivity.updateData and switches to the detail fragment.
 * old_carNumber locks the first accepted voucher, and a different one needs confirmation through
 * changeLockCarNoMessage. SiteIDLockTextWatcher clears site_name on each edit and looks the
 * station up once six characters are present, refusing the login user's own site.
 */
package com.selderix.yundainside.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.scan.UnloadGKActivity;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

/**
 * 卸车扫描(货物异常记录)界面
 */
public class UnloadGKScanFragment extends BaseFragment implements TextView.OnEditorActionListener {
    private EditText site_id, car_number, etCarNum;
    private TextView site_name;
    /**
     * Cached copies of the three field values, re-read from the widgets just before each
     * onCheckAll call.
     */
    private String unloadPlace = "";
    private String carVoucher = "";
    private String preStation = "";
    private Context context;
    private SiteIDLockTextWatcher siteIDWatcher;
    private Spinner goodsType;
    /**
     * Locked departure voucher; an empty string means none is locked yet, so the first valid
     * voucher is accepted without a prompt.
     */
    private String old_carNumber = "";

    @Override
    protected void init() {
        goodsType = (Spinner) mRootView.findViewById(R.id.spinner);
        etCarNum = (EditText) mRootView.findViewById(R.id.etCarNum);
        car_number = (EditText) mRootView.findViewById(R.id.car_number);
        site_id = (EditText) mRootView.findViewById(R.id.site_id);
        site_name = (TextView) mRootView.findViewById(R.id.site_name);
        context = getActivity();
        // Focus starts on the unload position field, the first of the three inputs.
        ListenerTool.focusNoVoice(context, etCarNum);
        siteIDWatcher = new SiteIDLockTextWatcher();
        // The watcher and the editor listener are both attached to site_id: the watcher reacts to
        // each text change and the editor listener to the keyboard action.
        site_id.addTextChangedListener(siteIDWatcher);
        site_id.setOnEditorActionListener(this);
    }


    @Override
    public void onScanned(String result) {
        InputMethodManagerTool.getInstance(context).hideInputMethod(etCarNum);
        // Scans are classified in this order, so a string matching several patterns takes the
        // first matching branch.
        if (RegexTool.IsUnloadCarPlaceNum(result)) {
            Tool.setVibrate(context);
            etCarNum.setText(result);
            ListenerTool.focusVoice(context, car_number, true);
        } else if (RegexTool.IsValidDeptCert1(result)) {
            if (old_carNumber.equals("") || old_carNumber.equals(result)) {
                carNoEnter(result);
            } else {
                changeLockCarNoMessage(result);
            }
            Tool.setVibrate(context);
        } else if (RegexTool.IsValidSiteID(result)) {
            // setText runs SiteIDLockTextWatcher at once, so for a six-character id the lookup or
            // the same-site dialog has already happened when the next line runs.
            site_id.setText(result);
            if (result.equals(Common.loginUser.getSiteID())) {
                return;
            }
            // Returning for the login site skips the switch; otherwise the lookup runs again so
            // site_name is filled before onCheckAll tests it.
            checkSiteID(result);
            Tool.setVibrate(context);
            unloadPlace = etCarNum.getText().toString().trim();
            carVoucher = car_number.getText().toString().trim();
            preStation = site_id.getText().toString().trim();
            if (onCheckAll(unloadPlace, carVoucher, preStation)) {
                ((UnloadGKActivity) getActivity()).updateData(unloadPlace, carVoucher, preStation, getGoodsType());
                ((UnloadGKActivity) getActivity()).switchFragment("detail");
            } else {
                errorSoundValid();
            }
        } else {
            errorSoundValid();
        }

    }
    /**
     * Shows the station name when the company exists. Otherwise it selects the id for re-entry and
     * leaves site_name as the watcher cleared it, which makes onCheckAll fail.
     */
    private void checkSiteID(String siteId) {
        CompListBLL compListBLL = new CompListBLL();
        CompyDBModel compyDBModel = compListBLL.findCompanyById(siteId);
        if (compyDBModel != null) {
            site_name.setText(compyDBModel.getSiteName());
            site_name.invalidate();
        } else {
            site_id.requestFocus();
            site_id.selectAll();
            ListenerTool.focusVoice(context, site_id, false);
        }
    }

    private boolean onCheckAll(String unloadPlace, String carNumber, String preStationId) {
        // An empty site_name means the lookup failed or has not run, so this returns false before
        // any pattern is tested.
        if (TextUtils.isEmpty(site_name.getText().toString().trim())) {
            return false;
        } else {
            return RegexTool.IsUnloadCarPlaceNum(unloadPlace) && RegexTool.IsValidDeptCert1(carNumber) && RegexTool.IsValidSiteID(preStationId);
        }
    }

    private String getGoodsType() {
        // The goods code comes from the spinner's selected index, not from its displayed text.
        return goodsCode(goodsType.getSelectedItemPosition());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (site_id.isFocused()) {
            // An invalid station empties the field and shows a message, while a valid one may
            // still fail onCheckAll without any feedback here.
            String siteId = site_id.getText().toString().trim();
            if (RegexTool.IsValidSiteID(siteId)) {
                checkSiteID(siteId);
                unloadPlace = etCarNum.getText().toString().trim();
                carVoucher = car_number.getText().toString().trim();
                preStation = site_id.getText().toString().trim();
                if(onCheckAll(unloadPlace, carVoucher, preStation)) {
                    ((UnloadGKActivity) getActivity()).updateData(unloadPlace, carVoucher, preStation, getGoodsType());
                    ((UnloadGKActivity) getActivity()).switchFragment("detail");
                }
                return false;
            } else {
                site_id.setText("");
                ListenerTool.focusVoice(context, site_id, false);
                AndroidCommonUtil.showMessage("请输入有效的上一站！", context);
            }
            return false;
        } else if (car_number.isFocused()) {
            // Same voucher handling as in onScanned: the voucher is accepted when nothing is
            // locked or it repeats the lock, and otherwise needs confirmation.
            String trim = car_number.getText().toString().trim();
            if (RegexTool.IsValidDeptCert1(trim)) {
                if (old_carNumber.equals("") || old_carNumber.equals(trim)) {
                    carNoEnter(trim);
                } else {
                    changeLockCarNoMessage(trim);
                }
            } else {
                car_number.setText("");
                ListenerTool.focusVoice(context, car_number, false);
                AndroidCommonUtil.showMessage("请输入有效的发车凭证！", context);
            }
            return false;
        } else if (etCarNum.isFocused()) {
            String carPlaceNum = etCarNum.getText().toString().trim();
            // A valid unload position only moves focus on to the voucher field; the switch can
            // happen only from the station field.
            if (RegexTool.IsUnloadCarPlaceNum(carPlaceNum)) {
                ListenerTool.focusVoice(context, car_number, true);
            } else {
                etCarNum.setText("");
                ListenerTool.focusVoice(context, etCarNum, false);
                AndroidCommonUtil.showMessage("请输入有效的卸车位！", context);
            }
            return false;
        }
        // Events arriving with none of the three fields focused return true.
        return true;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // The arguments are ignored, and the station field is handled as in dispatchKeyEvent; it
        // returns false in every case.
        String siteId = site_id.getText().toString().trim();
        if (RegexTool.IsValidSiteID(siteId)) {
            checkSiteID(siteId);
            unloadPlace = etCarNum.getText().toString().trim();
            carVoucher = car_number.getText().toString().trim();
            preStation = site_id.getText().toString().trim();
            if (onCheckAll(unloadPlace, carVoucher, preStation)) {
                ((UnloadGKActivity) getActivity()).updateData(unloadPlace, carVoucher, preStation, getGoodsType());
                ((UnloadGKActivity) getActivity()).switchFragment("detail");
            }
        } else {
            site_id.setText("");
            ListenerTool.focusVoice(context, site_id, false);
            AndroidCommonUtil.showMessage("请输入有效的上一站！", context);
        }
        return false;
    }

    /**
     * Plays the error sound, then asks whether the newly read voucher should replace the locked
     * one.
     */
    public void changeLockCarNoMessage(final String barCode) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.scan_message_changed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button replaces the locked voucher; the negative button puts
                // the locked voucher back in the field and closes the dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    carNoEnter(barCode);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    car_number.setText(old_carNumber);
                    dialog.dismiss();
                }
            }
        });
    }

    //扫描或输入了发车凭证
    public void carNoEnter(String carNum) {
        // The lock is updated before the field is set, so later scans of the same voucher pass the
        // old_carNumber check without a prompt.
        old_carNumber = carNum;
        car_number.setText(carNum);
        // Clearing the station makes it be entered again under the new voucher; this setText also
        // runs the watcher, which ignores an empty id.
        site_id.setText("");
        site_name.setText("");
        // site_id was just emptied, so focus moves to the station field.
        if (site_id.getText().toString().equals("")) {
            ListenerTool.focusVoice(context, site_id, true);
        } else {
            ListenerTool.focusVoice(context, car_number, true);
        }
    }

    /**
     * Keeps site_name in step with site_id, so a stale station name never survives an edit.
     */
    class SiteIDLockTextWatcher extends SimpleTextWatcher {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            site_name.setText("");
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String siteId = site_id.getText().toString().trim();
            // Only exactly six trimmed characters start a check. Example: an id equal to the login
            // user's site opens a one-button dialog, while any other six-character id is looked
            // up.
            if (siteId.length() == 6) {
                if (siteId.equals(Common.loginUser.getSiteID())) {
                    CommonDialog.getDefaultOneButton(context, R.string.scan_message_same_siteid, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Emptying the field runs this watcher again with length 0, which
                                // does nothing.
                                site_id.setText("");
                                ListenerTool.focusVoice(context, site_id, false);
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    checkSiteID(siteId);
                }
            }
        }


    }

    public static UnloadGKScanFragment getInstance() {
        return new UnloadGKScanFragment();
    }

    @Override
    protected int inflateView() {
        return R.layout.fragment_unload_gkscan;
    }
}
