/*
 * Runs a packing scan screen that puts waybills into a big package, together with an eco-bag
 * number and a destination site, and stores each scan in a local database. onScanned and
 * dispatchKeyEvent send each code to a field by its pattern. A waybill starts add(), which
 * validates the fields and checks for duplicates, then runs vary() (package size limit),
 * interceptBillNum() (intercept check) and onlineCheck() (optional server route check), and ends
 * in onSaveScanData(). Server results come back through onEventRunEnd, which continues that chain.
 * The flags islock, isLockPkgSite and lockStatid, set by the package and site handlers and reset
 * by the text watchers, decide whether a site change asks for confirmation. A separate list of
 * bound users, at most 20, is kept in step with the server through one event code whose mode
 * number selects add, remove one, remove all, or remove all and exit.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.CjtResponseModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.MySoundUtil;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.ListEdittext;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;
import com.yd.scan.api.proto.dto.ComResp;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 快递打包扫描
 */
@ContentView(R.layout.activity_ecobag_setpackage)
public class EcobagSetpackageScanActivity extends BaseScanActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.etBigPckg)
    private EditText etBigPckg;
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.etEcobagNumber)
    private EditText etEcobagNumber;
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.cb_isBind)
    private CheckBox cbisBind;
    @ViewInject(R.id.etUserbind)
    private ListEdittext etUserbind;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.cb_checkOnline)
    private CheckBox cbCheckOnline;
    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;
    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;
    @ViewInject(R.id.sp_goodsType)
    private Spinner spGoodsType;

    /**
     * Counts records inserted on this screen, shown in tvCount. It goes up in onSaveScanData and
     * down on each successful delete.
     */
    private int scanCount = 0;
    /**
     * The big package number last applied. checkBigPackageNo compares its start with the first 13
     * characters of a newly scanned number to decide whether to ask before switching.
     */
    private String currentBigPack = "";
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    /**
     * Holds "|" followed by characters 13–16 of an 18- or 24-character package number, and is
     * appended to scanBatchNew when saving. The etBigPckg watcher clears it on every text change,
     * so it must be set after the package text.
     */
    private String packBatch = "";//大包批次
    /**
     * The batch in force before a package change. It is restored when the user declines the change
     * dialog.
     */
    private String oldPackBatch = "";
    /**
     * The site ID last accepted by setStationId. checkStation compares new input with it to decide
     * whether the lock dialog is needed.
     */
    private String oldStationStr = "";
    private boolean isLockPkgSite = false;// 通过94或99开头的24位大包号锁定目的地
    private boolean islock = true;// 大包修改之后锁定站点输入框,复位
    /**
     * Destination site taken from a 24-character waybill. An empty string means add() skips the
     * destination comparison, and any edit of etBillNum clears it.
     */
    private String barStatid = "";
    private boolean lockStatid = false;// 站点校验通过后锁定站点
    /**
     * The company row found by the last stationIdIsExist call, or null. setStationId reads the
     * site name and ID from it.
     */
    private CompyDBModel entity = null;
    /**
     * The section number last accepted by selection(). Both section checkbox states reset it, so
     * the next entry always counts as a change.
     */
    private String oldSelectionNumber = "";
    private String CMT_ID1 = "";    // 联网校验结果
    /**
     * The bind record waiting for a server answer. onEventRunEnd adds it to dbModelList only when
     * a mode 1 request returns code 0.
     */
    private ScanDataDbModel data3;
    /**
     * The list of bound users. etUserbind holds the same instance, so its popup shows every add
     * and remove made here.
     */
    private List<ScanDataDbModel> dbModelList;
    /**
     * False at the start of add() and set true in onlineCheck(), so it tells onSaveScanData
     * whether the scan went through the intercept and online-check path before the save sound.
     */
    private boolean isCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.ecobagMenu_packageScan, Common.loginUser.getUserName()));
        // The scan type tags every stored record and scopes the duplicate, package-count, site and
        // delete lookups in scanDataBLL.
        CurrentScanType = ScanType.EcobagPkg;
        // Registers the three event codes whose results onEventRunEnd handles.
        onInitEventEndListener();
    }

    @Override
    public void init() {
        super.init();
        onInitTitlesListView();
        ListenerTool.focusNoVoice(context, etSectionNumber);
        dbModelList = new ArrayList<ScanDataDbModel>();
        // Passes the same list instance, not a copy, so the cast needs the ArrayList created on
        // the line above.
        etUserbind.setList((ArrayList<ScanDataDbModel>) dbModelList);
        etUserbind.setmContext(this);
        // A chosen popup entry is unbound through a mode 2 request, and its index is carried
        // through the event for removal on success.
        etUserbind.setListPosition(new ListEdittext.ClickPopuListPosition() {
            @Override
            public void clickposition(int position) {
                sendUserUnbindOnelistData(position);
            }
        });
        etSiteNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an exactly 6-character site is resolved. Any other length blanks the site
                // name, so add() and the eco-bag handlers treat the site as unset.
                String stationStr = etSiteNum.getText().toString().trim();
                if (stationStr.length() != 6) {
                    tvSiteName.setText("");
                    return;
                }
                // 大包改变大包之后锁定站点输入框
                if (islock) {
                    // When a 24-character 94/99 package has locked the site and islock is false,
                    // the site is applied at once. Every other case goes through checkStation,
                    // which may ask before changing a locked site.
                    checkStation(stationStr);
                } else if (isLockPkgSite) {
                    // 大包所锁定的站点
                    setStationId();
                } else {
                    // 自己修改的
                    checkStation(stationStr);
                }
            }
        });


        etBillNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the waybill discards the batch, product type and destination from the
                // previous code, so they cannot leak into the next add() or save.
                scanBatchNew = "";
                expYD = "";
                barStatid = "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etBigPckg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new package number invalidates its batch suffix, which checkBigPackageNo
                // recomputes after setting the text.
                packBatch = "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any package change unlocks and re-enables the site field and clears the eco-bag
                // number, so callers that lock the site must do it after setting the package text.
                etSiteNum.setEnabled(true);
                isLockPkgSite = false;
                lockStatid = false;
                etEcobagNumber.setText("");
            }
        });
        etSectionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String sel = etSectionNumber.getText().toString().trim();
                // A two-character section triggers the change check here. One-character values are
                // handled explicitly in onScanned and on Enter.
                if (sel.length() == 2) {
                    selection(sel);
                }
            }
        });
        cbCheckSection.setOnCheckedChangeListener(this);
        cbisBind.setOnCheckedChangeListener(this);
        // These assign fields inherited from BaseScanActivity, which the inherited intercept
        // helpers read.
        interceptBll = new InterceptBll();
        interceptNewBll = new InterceptNewBll();
        tipsBill = new TipsBill();
        fourPoneBll = new InterceptFourPoneBll();
    }

    /**
     * 初始化标题列表
     */
    private void onInitTitlesListView() {
        // Column order must match the CommonBindColumn(hawb, packageNo, subHawb) rows added in
        // onSaveScanData and the column 0 waybill lookups used for deletion.
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_OrderNum_), 120, 0));
        titles.add(new TitlesListView.Title(getString(R.string.UnpackScan_BagNum_), 120, 0));
        titles.add(new TitlesListView.Title(getString(R.string.ecobag_number1), 0, 1));
        tlv.setTitles(titles);
    }

    /**
     * 添加监听事件
     */
    private void onInitEventEndListener() {
        // Each code has its own branch in onEventRunEnd.
        addAndManageOnEventEndListener(YunDaEventCode.Http_Userbind_Updata, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Pkgcoll_Check, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2, this);
    }

    /**
     * 用户绑定
     */
    private void sendUserbindData() {
        // Checks run in this order and the first failure stops the bind: list full at 20, section
        // not valid, user field empty.
        if (dbModelList != null && dbModelList.size() >= 20) {
            AndroidCommonUtil.showMessageVoice(R.string.userBindLimit, this, false);
            return;
        }
        if (!RegexTool.isSectionNum(etSectionNumber.getText().toString().trim())) {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, this, false);
            return;
        }
        if (TextUtils.isEmpty(etUserbind.getText().toString().trim())) {
            AndroidCommonUtil.showMessageVoice(R.string.userBindEmpty, this, false);
            return;
        }
        // Built before the duplicate check but stored in data3, so onEventRunEnd can add exactly
        // this record once the server accepts it.
        data3 = new ScanDataDbModel();
        data3.setScanType(ScanType.Userbind);
        data3.setScanSite(Common.loginUser.getSiteID());
        data3.setScanUser(Common.loginUser.getUserID());
        data3.setBusinessMan(etUserbind.getText().toString().trim());
        data3.setScanTime(DateUtil.getDateTime(new Date()));
        data3.setWORKGRP(Common.loginUser.getGroupID());
        data3.setUdf_04(etSectionNumber.getText().toString().trim());
        data3.setCMTID(CurrentScanType);
        if (dbModelList.size() != 0) {
            // Sends only if the loop reaches the last index without a match. For list [A, B] and
            // input C, i=0 and i=1 both miss and i=1 is last, so one request goes out. Input A
            // breaks at i=0 with a message. An empty list never enters the loop, hence the else
            // branch.
            for (int i = 0; i < dbModelList.size(); i++) {
                if (dbModelList.get(i).getBusinessMan().equals(etUserbind.getText().toString().trim())) {
                    AndroidCommonUtil.showMessageVoice(R.string.userBinIsBinding, this, false);
                    break;
                }
                if (i == dbModelList.size() - 1) {
                    List<Object> list = new ArrayList<>();
                    list.add(data3);
                    pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, 1, -1);
                }
            }
        } else {
            List<Object> list = new ArrayList<>();
            list.add(data3);
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, 1, -1);
        }
    }

    /**
     * 退出判断绑定
     */
    public void onBackpresse() {
        // Mode 4 unbinds every user, and onEventRunEnd finishes the activity when that event
        // returns successfully. With no bindings the screen closes at once.
        if (dbModelList.size() != 0) {
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, dbModelList, 4, -1);
        } else {
            finish();
        }
    }

    /**
     * 判断是否相同片区号
     */
    public void selection(final String selectionNum) {
        // selectionNumChange compares the new value with the old one. A reported change records it
        // and unbinds all users (mode 3) because they belonged to the old section. Otherwise the
        // field is set back to the old value.
        selectionNumChange(selectionNum, oldSelectionNumber, new SelectinNumResult() {

            @Override
            public void noChangeNum() {
                etSectionNumber.setText(oldSelectionNumber);
            }

            @Override
            public void changeNum() {
                oldSelectionNumber = selectionNum;
                sendUserUnbindData();
            }
        });
    }

    /**
     * userbind所有解绑
     */
    private void sendUserUnbindData() {
        if (dbModelList.size() != 0) {
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, dbModelList, 3, -1);
        }
    }

    /**
     * 按照当前edittext长按下标解绑
     */
    private void sendUserUnbindOnelistData(int position) {
        // The position comes from the popup list, which shows dbModelList, so it indexes the same
        // element.
        ScanDataDbModel data2 = dbModelList.get(position);
        List<Object> list = new ArrayList<Object>();
        list.add(data2);
        pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, 2, position);

    }

    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    @Override
    public void onClick(View view) {
        // Buttons are compared by reference with the injected views.
        if (view == btnAdd) {
            add();
        } else if (view == btnDelete) {
            onDeleteData();
        } else if (view == btnBack) {
            onBackPressed();
        }
    }

    @Override
    public void onScanned(String scanResult) {
        // Checks run in order and the first match wins: section (only while section checking is
        // on), big package, eco-bag, site, then waybill. A code that matches several patterns goes
        // to the earliest one. Anything else plays the error sound.
        InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(scanResult)) {
            etSectionNumber.setText(scanResult);
            // The section watcher only reacts to two characters, so a one-character scan calls
            // selection directly.
            if (scanResult.length() == 1) {
                selection(scanResult);
            }
        } else if (RegexTool.IsValidBigPkgLabel2(scanResult)) {
            Tool.setVibrate(this.context);
            // Set before the package is applied, so the site text written by checkBigPackageNo
            // goes through the normal watcher path unless setBigPackageNumber later clears it.
            islock = true;
            checkBigPackageNo(scanResult);
            // The eco-bag number is the next expected input after a package.
            ListenerTool.focusVoice(this, etEcobagNumber, true);
        } else if (RegexTool.isEcobagNumber2(scanResult)) {
            etEcobagNumber.setText(scanResult);
            // An empty site name means no valid site yet, so focus goes to the site before the
            // waybill.
            if (tvSiteName.getText().toString().trim().equals("")) {
                ListenerTool.focusVoice(context, etSiteNum, true);
            } else {
                ListenerTool.focusVoice(context, etBillNum, true);
            }
        } else if (RegexTool.IsValidSiteID(scanResult) || RegexTool.IsValidSiteID2(scanResult)) {
            Tool.setVibrate(this.context);
            // 去掉站点条码的J前缀
            if (scanResult.length() > 6 && scanResult.startsWith("J")) {
                scanResult = scanResult.substring(1);
            }
            // A scanned site is then checked through checkStation, which asks before replacing a
            // locked site.
            islock = true;
            // A site that came from a 24-character 94/99 package cannot be replaced by a scanned
            // site.
            if (isLockPkgSite) {
                AndroidCommonUtil.showMessageVoice("该站点已锁定，不允许变更", this.context, false);
            } else {
                etSiteNum.setText(scanResult);
            }
        } else if (RegexTool.IsValidWaybill_Exclude_Nine(scanResult)) {
            Tool.setVibrate(this.context);
            // Cleared first so a waybill that is not 24 characters long does not inherit the
            // previous destination. It is set only after initExpYDandBatch because the etBillNum
            // watcher clears it on text change.
            barStatid = "";
            initExpYDandBatch(etBillNum, scanResult);
            // A waybill that is 24 characters long once "YD" is removed carries its destination
            // site at indexes 17–22 of that 24-character code. add() compares it with etSiteNum and
            // asks for confirmation on a mismatch.
            if (scanResult.replaceFirst("YD", "").trim().length() == 24) {
                // 获取快件交换二维码的目的站点编号
                barStatid = scanResult.replaceFirst("YD", "").trim().substring(17, 23);
            }
            add();
        } else {
            errorSoundValid();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning section checking off also unchecks and disables the bind checkbox. That fires
        // this listener again for cb_isBind, which unbinds all users.
        switch (buttonView.getId()) {
            case R.id.cb_checkSection:
                if (isChecked) {
                    etSectionNumber.setEnabled(true);
                    cbisBind.setEnabled(true);
                    ListenerTool.focusNoVoice(this, etSectionNumber);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    etSectionNumber.setEnabled(false);
                    cbisBind.setEnabled(false);
                    cbisBind.setChecked(false);
                    etSectionNumber.setFocusableInTouchMode(false);
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    ListenerTool.focusNoVoice(this, etBigPckg);
                }
                // The section text and its last accepted value are reset in both states, so the
                // next entry always counts as a change.
                etSectionNumber.setText("");
                oldSelectionNumber = "";
                break;
            case R.id.cb_isBind:
                if (isChecked) {
                    etUserbind.setEnabled(true);
                    ListenerTool.focusNoVoice(this, etUserbind);
                    etUserbind.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));
                } else {
                    etUserbind.setEnabled(false);
                    etUserbind.setFocusableInTouchMode(false);
                    etUserbind.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));
                    ListenerTool.focusNoVoice(this, etBigPckg);
                    // Turning binding off unbinds every bound user with one mode 3 request.
                    sendUserUnbindData();
                }
                etUserbind.setText("");
                break;
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog is closed before branching, for every event and whether or not it
        // succeeded.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            int eventCode = event.getEventCode();
            if (eventCode == YunDaEventCode.Http_Userbind_Updata) {
                // The user-bind result carries three values: the server response, the mode that
                // was sent (1 add, 2 remove one, 3 remove all, 4 exit) and the list position used
                // by mode 2.
                ComResp.Response response = (ComResp.Response) event.getReturnParamAtIndex(0);
                int usertype = (int) event.getReturnParamAtIndex(1);
                int position = (int) event.getReturnParamAtIndex(2);
                if (response != null) {
                    // The local list changes only when the server returns code 0. Any other code
                    // or a null response leaves it as it was.
                    if (response.getCode() == 0) {
                        if (usertype == 1) {
                            dbModelList.add(data3);
                            etUserbind.setText("");
                        } else if (usertype == 2) {
                            // Removes by index. The position is the popup index sent with the mode
                            // 2 request.
                            dbModelList.remove(position);
                        } else if (usertype == 3) {
                            dbModelList.clear();
                        }
                        AndroidCommonUtil.showMessageVoice(R.string.userBindSuccess, this, true);
                    } else {
                        AndroidCommonUtil.showMessageVoice(R.string.userBindFault, this, false);
                    }
                } else {
                    AndroidCommonUtil.showMessageVoice(R.string.userBindFault, this, false);
                }
                // Outside the response check, so mode 4 clears the list and closes the screen even
                // when unbinding failed.
                if (usertype == 4) {
                    dbModelList.clear();
                    finish();
                }
            } else if (eventCode == YunDaEventCode.Http_Pkgcoll_Check) {
                BaseResponseModel baseResponseModel = (BaseResponseModel) event
                        .getReturnParamAtIndex(0);
                if (baseResponseModel != null && "ok".equals(baseResponseModel.getSt()) && baseResponseModel.getvWclist() != null && baseResponseModel.getvWclist().size() > 0 && baseResponseModel.getvWclist().get(0).size() > 0) {
                    // The result code is the first value of the first row of vWclist. "2" asks the
                    // user before saving, and any other value saves directly. A missing, empty or
                    // not-"ok" response stores "4" as the reason code and still saves.
                    CMT_ID1 = (String) ((List) baseResponseModel.getvWclist().get(0)).get(0);
                    if (CMT_ID1.equals("2")) {
                        saveDataAfterCheck(R.string.check_route_is_correct);
                    } else {
                        onSaveScanData();
                    }
                } else {
                    CMT_ID1 = "4";
                    AndroidCommonUtil.showMessage("校验超时", context);
                    onSaveScanData();
                }
            } else if (eventCode == YunDaEventCode.Http_Ljjssjy2) {
                CjtResponseModle model = (CjtResponseModle) event.getReturnParamAtIndex(0);
                // The intercept result here moves the save chain forward on every path. Result "0"
                // lets getCJTresultSuccess decide: an intercepted waybill is saved with its
                // message type, otherwise onlineCheck runs. An error detail or a missing or
                // timed-out response shows a message and still continues with onlineCheck.
                if (model != null && model.getSt().equals("ok")) {
                    if (model.getResult().equals("0")) {
                        getCJTresultSuccess(model, new InterceptResult() {
                            @Override
                            public void isInterceptResult(String outMsg_Type) {
                                Msg_Type = outMsg_Type;
                                onSaveScanData();
                            }

                            @Override
                            public void noInterceptResult(String inMsg_Type) {
                                onlineCheck();
                            }
                        });
                    } else {
                        AndroidCommonUtil.showMessage(getErrDetial("" + model.getDetail()), context);
                        onlineCheck();
                    }
                } else {
                    AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
                    onlineCheck();
                }
            }
        }
        // The base handler runs after the screen's own handling, for every event.
        super.onEventRunEnd(event);
    }

    /**
     * 入库检验
     */
    public void add() {
        // Closes any intercept dialog still open from the previous waybill before validating a new
        // one.
        cjtDialogdismiss();
        isCheck = false;
        String siteID = etSiteNum.getText().toString().trim();
        String billNumStr = etBillNum.getText().toString().trim();
        String bigPkg = etBigPckg.getText().toString().trim();
        String ecobagNumber = etEcobagNumber.getText().toString().trim();
        String etSite_SectionNumber = etSectionNumber.getText().toString().trim();
        // Validation order: work group, section (only when enabled), package present and valid,
        // eco-bag valid, site present and known, then the waybill. Only the first failure is
        // reported.
        if (isGroupidNull()) {
            ListenerTool.focusVoice(this, etEcobagNumber, false);
        } else if (cbCheckSection.isChecked() && (!RegexTool
                .isSectionNum(etSite_SectionNumber))) {
            AndroidCommonUtil.showMessageVoice("请输入正确的片区编码", this.context, false);
        } else if (TextUtils.isEmpty(bigPkg)) {
            AndroidCommonUtil.showMessageVoice("大包号不能为空", context, false);
        } else if (!RegexTool.IsValidBigPkgLabel2(bigPkg)) {
            AndroidCommonUtil.showMessageVoice("非法大包号！大包号规则：900开头或93、94、99开头的纯数字", context, false);
        } else if (!RegexTool.isEcobagNumber2(ecobagNumber)) {
            AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, this.context, false);
        } else if (TextUtils.isEmpty(siteID)) {
            AndroidCommonUtil.showMessageVoice("站点不能为空", this.context, false);
        } else if (!stationIdIsExist()) {
            AndroidCommonUtil.showMessageVoice("站点不正确", this.context, false);
        } else if (onCheckBillNumNew(billNumStr)) {
            if (!RegexTool.IsValidWaybill_Exclude_Nine(billNumStr)) {
                AndroidCommonUtil.showMessageVoice("运单号格式不正确", this.context, false);
            } else if ("".equals(barStatid) || barStatid.equals(etSiteNum.getText().toString().trim())) {
                // An already stored waybill leads to the delete prompt instead of a second record.
                if (scanDataBLL.isScanned(CurrentScanType, billNumStr)) {
                    onCheckBillIsScanned(billNumStr);
                } else {
                    vary();
                }
            } else {
                errorSoundNoVibrage();
                CommonDialog.getDefault(this, "此快件集包目的地与实际目的地不一致，是否继续？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The follow-up runs through the handler after the click callback
                            // returns, and then takes the same scanned-or-new path as the direct
                            // branch.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (scanDataBLL.isScanned(CurrentScanType, billNumStr)) {
                                        onCheckBillIsScanned(billNumStr);
                                    } else {
                                        vary();
                                    }
                                }
                            }, 10);
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            // Declining clears the waybill and returns focus for a rescan.
                            etBillNum.setText("");
                            etBillNum.requestFocus();
                        }
                    }
                });
            }
        }
    }

    /**
     * 判断大包内运单数量是否超限
     */
    public void vary() {
        // Cleared so the reason code from the previous waybill is not stored with this one. Only
        // the online-check branch sets it again.
        CMT_ID1 = "";
        // A package that already holds 200 or more stored waybills needs confirmation. With 199
        // the chain continues without asking.
        if (scanDataBLL.selectCountByPackageNo(etBigPckg.getText()
                .toString().trim()) >= 200) {
            MySoundUtil.getMySound(this).playfault();
            CommonDialog.getDefault(this, R.string.PkgCollect_overNumber, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the waybill field when the delayed task runs, not when the
                                // dialog opened.
                                interceptBillNum(etBillNum.getText().toString().trim());
                            }
                        }, 5);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        etBillNum.setText("");
                    }
                }
            });
        } else {
            interceptBillNum(etBillNum.getText().toString().trim());
        }
    }

    /**
     * 拦截单号
     */
    public void interceptBillNum(String bilNum) {
        // Reset so a message type from the previous waybill is not saved. Only an intercepted
        // result sets it again.
        Msg_Type = "";
        ListenerTool.focusNoVoice1(tvCount);
        // An intercepted waybill is saved directly with its message type and skips the online
        // route check. Others go on to onlineCheck.
        interceptResult(bilNum, new InterceptResult() {
            @Override
            public void isInterceptResult(String outMsg_Type) {
                Msg_Type = outMsg_Type;
                onSaveScanData();
            }

            @Override
            public void noInterceptResult(String inMsg_Type) {
                onlineCheck();
            }
        });
    }

    /**
     * 联网校验
     */
    public void onlineCheck() {
        // Marks this scan as having reached the online-check stage, and onSaveScanData passes that
        // with the waybill to playScanSound.
        isCheck = true;
        playScanSound();
        // With online checking on, the waybill and site go to the server and saving continues in
        // the Http_Pkgcoll_Check branch. Otherwise the record is saved at once with CMT_ID1 still
        // empty.
        if (cbCheckOnline.isChecked()) {
            pushEventWithProgess(YunDaEventCode.Http_Pkgcoll_Check, R.string.Menu_PkgCollect_Checkonline_DownloadTips, etBillNum.getText().toString().trim(), etSiteNum.getText().toString().trim());
        } else {
            onSaveScanData();
        }
    }

    /**
     * 检查大包号是否变更
     *
     * @param bigPackageNo 当前扫描的大包号
     */
    private void checkBigPackageNo(final String bigPackageNo) {
        // A confirmation is asked only when getPkgremindStatus() is 0, a site is already locked,
        // and currentBigPack does not begin with the first 13 characters of the new number. Otherwise the
        // new package number is applied at once.
        if (AppHelper.getPkgremindStatus() == 0 && !currentBigPack.startsWith(bigPackageNo.substring(0, 13)) && lockStatid) {
            // The error sound warns that a locked package is about to change before the dialog
            // appears.
            errorSoundValid();
            CommonDialog.getDefault(this.context, "大包信息已锁定,是否更改", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Setting the text fires the package watcher, which unlocks the site and
                        // clears packBatch. The lock and batch lines below must therefore follow
                        // it.
                        etBigPckg.setText(bigPackageNo);
                        currentBigPack = etBigPckg.getText().toString();
                        String temp = bigPackageNo.substring(0, 2);
                        // Example: a 24-character number starting with "94" locks and disables the
                        // site field. Its batch is "|" plus characters 13–16, and its site is
                        // characters 17–22.
                        if (bigPackageNo.length() == 24 && (temp.equals("94") || temp.equals("99"))) {
                            isLockPkgSite = true;
                            etSiteNum.setEnabled(false);
                        } else {
                            isLockPkgSite = false;
                            // Other package numbers look up a site stored earlier for the same
                            // package, and the site field stays editable.
                            setBigPackageNumber();
                            etSiteNum.setEnabled(true);
                        }

                        // Numbers of other lengths leave packBatch empty, because the watcher
                        // cleared it when the text was set.
                        if (bigPackageNo.length() == 18 || bigPackageNo.length() == 24) {
                            packBatch = "|" + bigPackageNo.substring(13, 17);
                        }
                        oldPackBatch = packBatch;
                        if (bigPackageNo.length() == 24) {
                            // The lock is cleared before writing the site, so checkStation applies
                            // the site from the package without the site lock dialog.
                            lockStatid = false;
                            String siteId = bigPackageNo.substring(17, 23);
                            etSiteNum.setText(siteId);
                        }

                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // Restoring the previous package text fires the watcher again, so the site
                        // is looked up anew and the saved batch is put back after the watcher
                        // cleared it.
                        etBigPckg.setText(currentBigPack);
                        setBigPackageNumber();
                        packBatch = oldPackBatch;
                    }
                }
            });
        } else {
            // Same steps as the confirmed branch: text first so the watcher reset happens before
            // the lock, batch and site values are set.
            etBigPckg.setText(bigPackageNo);
            currentBigPack = etBigPckg.getText().toString();
            String temp = bigPackageNo.substring(0, 2);
            if (bigPackageNo.length() == 24 && (temp.equals("94") || temp.equals("99"))) {
                isLockPkgSite = true;
                etSiteNum.setEnabled(false);
            } else {
                isLockPkgSite = false;
                setBigPackageNumber();
                etSiteNum.setEnabled(true);
            }

            if (bigPackageNo.length() == 18 || bigPackageNo.length() == 24) {
                packBatch = "|" + bigPackageNo.substring(13, 17);
            }
            oldPackBatch = packBatch;
            if (bigPackageNo.length() == 24) {
                String siteId = bigPackageNo.substring(17, 23);
                etSiteNum.setText(siteId);
            }

        }
    }

    /**
     * 大包重复使用判定
     */
    private void setBigPackageNumber() {
        // Returns the site already recorded for this package under this scan type, or an empty
        // string when none exists.
        String temp = scanDataBLL.getSiteIDByPkgNo(CurrentScanType, etBigPckg
                .getText().toString());
        if (!"".equals(temp)) {
            // A known site sets islock false. For a package that does not lock the site, the site
            // watcher still ends in checkStation either way.
            islock = false;
        } else {
            islock = true;
        }
        ListenerTool.focusVoice(this, etEcobagNumber, true);
        // The lock is cleared before the site text is written, so a stored site is accepted
        // without the lock dialog.
        lockStatid = false;
        // An empty result clears the site field, which the watcher treats as a non-6-character
        // value and blanks the site name.
        etSiteNum.setText(temp);
    }

    /**
     * 判断站点是否改变
     */
    private void checkStation(final String nextPointId) {
        // Asks only when a site has already been accepted and the new value differs. Writing the
        // old value back on decline re-enters the watcher with an equal value, which applies it
        // without asking again.
        if (lockStatid && !oldStationStr.equals(nextPointId)) {
            ListenerTool.focusVoice(this, etBillNum, false);
            CommonDialog.getDefault(this.context, "站点信息已锁定,是否更改", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        setStationId();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        etSiteNum.setText(oldStationStr);
                    }
                }
            });
        } else {
            setStationId();
        }
    }


    /**
     * 关联大包,重置站点名称显示，校验站点是否存在
     */
    private boolean setStationId() {
        // A site can only be attached once a package number is present. Otherwise focus goes to
        // the package field.
        if ("".equals(etBigPckg.getText().toString())) {
            AndroidCommonUtil.showMessageVoice("请扫描或者输入大包号", this, false);
            ListenerTool.focusNoVoice(this, etBigPckg);
            return false;
        }
        // stationIdIsExist fills entity as a side effect, so entity is read only after that call.
        if (stationIdIsExist()) {
            if (entity != null) {
                tvSiteName.setText(entity.getSiteName());
                ListenerTool.focusVoice(this, etBillNum, true);
                oldStationStr = entity.getSiteID();
                // Once a site is accepted, any later different site needs confirmation through
                // checkStation.
                lockStatid = true;
                return true;
            }
        }
        // An unknown site, the user's own site or a missing row all blank the name and return
        // focus to the site field.
        tvSiteName.setText("");
        ListenerTool.focusVoice(this, etSiteNum, false);
        return false;
    }

    /**
     * Used when the online check returns "2". Confirming saves with that reason code kept, and
     * declining clears the waybill for a new scan.
     */
    public void saveDataAfterCheck(int textRes) {
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, textRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    playScanSound();
                    onSaveScanData();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    etBillNum.setText("");
                    ListenerTool.focusNoVoice(context, etBillNum);
                }
            }
        });
    }

    /**
     * 扫描数据入库
     */
    @Override
    public void onSaveScanData() {
        // The on-screen list is capped at the "autoUploadNumber" preference, default 30. With 30
        // rows shown, the row at index 29 is removed before the new one is added. A stored value
        // that is not a number makes parseInt throw NumberFormatException.
        int count = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        if (tlv.getCount() >= count) {
            tlv.remove(tlv.getCount() - 1);
        }
        String packageNo = etBigPckg.getText().toString().trim();        //大包号
        String nSiteId = etSiteNum.getText().toString().trim();          //站点
        String hawb = etBillNum.getText().toString().trim();             //运单号
        String subHawb = etEcobagNumber.getText().toString().trim();    //快包编号
        String udf04 = etSectionNumber.getText().toString().trim();     //片区编号
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(Common.loginUser.getUserID());
        model.setScanTime(DateUtil.getDateTime(new Date()));
        model.setProdType(expYD);
        model.setPackageNo(packageNo);
        model.setNextSiteID(nSiteId);
        model.setScanHawb(hawb);
        // The batch is the waybill batch followed by the package batch suffix. For example, an
        // empty suffix leaves scanBatchNew alone.
        model.setScanBatch(scanBatchNew + packBatch);
        model.setWORKGRP(Common.loginUser.getGroupID());
        model.setMessageType(Msg_Type);
        model.setSubScanHawb(subHawb);//快包编号
        // Empty when no online check ran, "4" when the check returned no usable data, otherwise
        // the server's first value.
        model.setReasonCode(CMT_ID1);
        model.setUdf_04(udf04);     //片区编号
        // The goods type comes from the spinner index through the inherited goodsCode mapping.
        model.setGoodsType(goodsCode(spGoodsType.getSelectedItemPosition()));
        // Only a successful insert updates the count and list and clears the waybill. On failure
        // every field stays filled so the scan can be retried.
        if (scanDataBLL.insert(model)) {
            playScanSound(hawb, isCheck);
            tvCount.setText(String.valueOf(++scanCount));
            tlv.addRecord(new CommonBindColumn(hawb, packageNo, subHawb));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(this.context, R.string.insert_error);
        }
    }

    /**
     * 清除当前UI
     */
    @Override
    public void onClearUI() {
        // Focus moves to the waybill field before clearing it, so the next scan lands there.
        etBillNum.requestFocus();
        etBillNum.setText("");
    }

    /**
     * 删除指定运单号
     */
    @Override
    public void onDeleteData() {
        // 判断要删除的数据信息
        final int position = tlv.getChoicePostion();
        // -1 means no row is selected. An index at or past the count is rejected too, because rows
        // may have been removed since the selection.
        if (position == -1 || position >= tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
            return;
        }
        // Column 0 holds the waybill, matching the title order set in onInitTitlesListView.
        final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
        CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Deletes the stored record by scan type and waybill. The row and count change
                    // only when the database delete succeeds.
                    if (scanDataBLL.delete(CurrentScanType, hawb)) {
                        if (position != -1) {
                            tlv.remove(position);
                        }
                        tvCount.setText(String.valueOf(--scanCount));
                    } else {
                        AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 运单已扫描时提示删除
     */
    private void onCheckBillIsScanned(final String hawb) {
        // Confirming deletes the existing record so the waybill can be scanned again. The current
        // scan itself is not saved here.
        errorSoundNoVibrage();
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (scanDataBLL.delete(CurrentScanType, hawb)) {
                                // Searches column 0 for the waybill. The count drops only when a
                                // row was found, since the row may already have been trimmed by
                                // the list cap.
                                if (tlv.remove(hawb, 0) != -1) {
                                    tvCount.setText("" + (--scanCount));
                                }
                                AndroidCommonUtil.showMessage("删除成功", context);
                            } else {
                                AndroidCommonUtil.showMessage("删除失败", context);
                            }
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            etBillNum.setText("");
                            etBillNum.requestFocus();
                        }
                    }
                });
    }

    /**
     * 检查大包号是否有效
     */
    private boolean onCheckBigPackage(String bigPackageNo) {
        // Validates typed package numbers with the same pattern used for scanned ones.
        if (TextUtils.isEmpty(bigPackageNo) || !RegexTool.IsValidBigPkgLabel2(bigPackageNo)) {
            AndroidCommonUtil.showMessageVoice("请输入有效的大包号！", this.context, false);
            return false;
        }
        return true;
    }

    /**
     * 判断站点是否存在
     */
    public boolean stationIdIsExist() {
        // Reset first so a failed check leaves entity null for setStationId.
        entity = null;
        String stationid = etSiteNum.getText().toString().trim();
        // The user's own site cannot be a destination. The field is selected for re-entry and a
        // dialog explains why.
        if (Common.loginUser.getSiteID().equals(stationid)) {
            etSiteNum.requestFocus();
            etSiteNum.selectAll();
            ListenerTool.focusNoVoice(context, etSiteNum);
            CommonDialog.getDefaultOneButtonDismiss(this.context, R.string.scan_message_same_siteid);

            return false;
        }
        // The lookup uses the local company table. A null result means the site is unknown.
        entity = new CompListBLL().findCompanyById(stationid);
        return entity != null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter on key down acts on whichever input has focus. Each branch mirrors the scan
        // handling for that field.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etSectionNumber.isFocused()) {
                String sel = etSectionNumber.getText().toString().trim();
                if (!RegexTool.isSectionNum(sel)) {
                    AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, this.context, false);
                } else {
                    // As with scans, one-character sections are checked here because the watcher
                    // only reacts to two characters.
                    if (sel.length() == 1) {
                        selection(sel);
                    }
                    if (cbisBind.isChecked()) {
                        ListenerTool.focusNoVoice(context, etUserbind);
                    } else {
                        ListenerTool.focusNoVoice(context, etBigPckg);
                    }
                }
            } else if (etBigPckg.isFocused()) {
                // Typed package numbers take the same lock path as scanned ones.
                islock = true;
                String bigPackageNo = etBigPckg.getText().toString();
                if (onCheckBigPackage(bigPackageNo)) {
                    checkBigPackageNo(bigPackageNo);
                } else {
                    AndroidCommonUtil.showMessageVoice("大包号为空或格式不正确", this, false);
                    ListenerTool.focusNoVoice(this, etBigPckg);
                }
            } else if (etBillNum.isFocused()) {
                String billNum = etBillNum.getText().toString().trim();
                if (RegexTool.IsValidWaybill_Exclude_Nine(billNum + "")) {
                    // A typed waybill has no destination or batch taken from the code, so add()
                    // skips the destination comparison.
                    barStatid = "";
                    scanBatchNew = "";
                    add();
                } else {
                    AndroidCommonUtil.showMessageVoice("运单号为空或格式不正确", this, false);
                    ListenerTool.focusNoVoice(this, etBillNum);
                }
            } else if (etSiteNum.isFocused()) {
                // Re-runs the site check on the current text even when it has not changed.
                String sitenum = etSiteNum.getText().toString().trim();
                checkStation(sitenum);
            } else if (etEcobagNumber.isFocused()) {
                String ecobagNum = etEcobagNumber.getText().toString().trim();
                if (!RegexTool.isEcobagNumber2(ecobagNum)) {
                    AndroidCommonUtil.showMessageVoice(R.string.toast_ecobagTrue, this.context, false);
                } else if (tvSiteName.getText().toString().trim().equals("")) {
                    ListenerTool.focusNoVoice(this, etSiteNum);
                } else {
                    ListenerTool.focusNoVoice(this, etBillNum);
                }
            } else if (etUserbind.isFocused()) {
                sendUserbindData();
            }
            // The keyboard is hidden after every Enter, and the event still reaches the default
            // handling.
            InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP && etUserbind.isFocused()) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * 退出事件
     */
    @Override
    public void onBackPressed() {
        // Only a positive answer leads to onBackpresse, which unbinds users before closing when
        // any are bound.
        backPressDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onBackpresse();
                }
            }
        });
    }

    /**
     * Starts this screen from any Context with no extras, because all state is built in onCreate
     * and init.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, EcobagSetpackageScanActivity.class);
        context.startActivity(intent);
    }
}
