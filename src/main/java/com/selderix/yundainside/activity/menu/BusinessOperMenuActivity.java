/*
 * Builds a numbered menu of up to six business-scan functions for the logged-in user, then opens
 * the screen that the chosen function stands for. On creation the six buttons are first disabled
 * and hidden, then filled from the job rights of the user's group. Each filled button gets a label
 * with its slot number and a tag "scanType|cmtId|cmtName", and initButtonState may hide it further
 * depending on the group. A tap or a digit key 1–6 reaches onClick, which splits the tag and
 * switches on the scan type, in some cases also on the cmt id, to launch the next activity. One
 * route, scan type 29 when online and the cmt id is not 29, goes through an asynchronous arrears
 * check whose result comes back in onEventRunEnd.
 */
package com.selderix.yundainside.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.activity.query.SendGKQueryActivity;
import com.selderix.yundainside.activity.scan.AircraftWeightScanActivity;
import com.selderix.yundainside.activity.scan.ArrivalInAirPickupScanActivity;
import com.selderix.yundainside.activity.scan.ArrivalInScanActivity;
import com.selderix.yundainside.activity.scan.BranchLoadScanActivity;
import com.selderix.yundainside.activity.scan.CaclBubbleScanActivity;
import com.selderix.yundainside.activity.scan.CjtInterceptScanActivity;
import com.selderix.yundainside.activity.scan.CjtStartInterceptScanActivity;
import com.selderix.yundainside.activity.scan.DetainScanActivity;
import com.selderix.yundainside.activity.scan.MatrixSortingNoWeightActivity;
import com.selderix.yundainside.activity.scan.MatrixSortingWeightActivity;
import com.selderix.yundainside.activity.scan.MatterOutstorageActivity;
import com.selderix.yundainside.activity.scan.PresaleTemporaryScanActivity;
import com.selderix.yundainside.activity.scan.ProblemInstorageScanActivity;
import com.selderix.yundainside.activity.scan.ProblemScanActivity;
import com.selderix.yundainside.activity.scan.SignScanActivity;
import com.selderix.yundainside.activity.scan.SiteArriveStationActivity;
import com.selderix.yundainside.activity.scan.SpecialShapedPartsScanActivity;
import com.selderix.yundainside.activity.scan.TerminalSchedulScanActivity;
import com.selderix.yundainside.activity.scan.TruckInboundScanActivity;
import com.selderix.yundainside.activity.scan.TruckLockScanActivity;
import com.selderix.yundainside.activity.scan.TruckOutboundScanActivity;
import com.selderix.yundainside.activity.scan.TruckUnlockScanActivity;
import com.selderix.yundainside.activity.scan.TruckWeightScanActivity;
import com.selderix.yundainside.activity.scan.TypeCWorkbindScanActivity;
import com.selderix.yundainside.activity.scan.UnloadWeighScanActivity;
import com.selderix.yundainside.activity.scan.UnpackScanActivity;
import com.selderix.yundainside.activity.scan.cloudstore.CloudstoreAcceptScanActivity;
import com.selderix.yundainside.activity.scan.cloudstore.CloudstoreSendScanActivity;
import com.selderix.yundainside.bll.ErCompBLL;
import com.selderix.yundainside.bll.JobRightsBLL;
import com.selderix.yundainside.db.TmsErComp;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.JobRightsDBModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.wp.tool.AndroidCommonUtil;
import com.wp.tool.ClassUtil;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_busines_oper_menu)
public class BusinessOperMenuActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Target of the CALL and BACK keys in onKeyDown, and the button that gets focus in onResume
     * when slot 1 is disabled.
     */
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    /**
     * Slots btnOper01 to btnOper06 show the group's rights in list order. Slot n carries the label
     * suffix "[n]" and answers digit key n in onKeyDown.
     */
    @ViewInject(R.id.btnOper01)
    private Button btnOper01;

    @ViewInject(R.id.btnOper02)
    private Button btnOper02;

    @ViewInject(R.id.btnOper03)
    private Button btnOper03;

    @ViewInject(R.id.btnOper04)
    private Button btnOper04;

    @ViewInject(R.id.btnOper05)
    private Button btnOper05;

    @ViewInject(R.id.btnOper06)
    private Button btnOper06;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Common.loginUser is dereferenced here with no null check, so a user must be logged in
        // before launch. The user name fills the placeholder in the title string.
        setTitle(getString(R.string.BusinessOperMenu_Title, Common.loginUser.getUserName()));

        InitBusinessFuncation();

        // Registers for Http_ArrearsCheck results, so the request pushed from onClick's scan type
        // 29 branch is delivered to onEventRunEnd.
        onInitEventEndListener();
    }

    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_ArrearsCheck, this);
    }

    /**
     * Handles the end of the arrears check. It either blocks the truck-weight scan with an arrears
     * dialog or launches it.
     */
    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        // The progress dialog is closed before the success test, so it also goes away when the
        // event fails. A failed event launches nothing.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            if (event.getEventCode() == YunDaEventCode.Http_ArrearsCheck) {
                String tag = (String) event.getParamAtIndex(0);
                // onClick pushes the request with this class's name as parameter 0. A finished
                // event whose first parameter is missing or different is ignored here.
                if (tag == null || !tag.equals(this.getClass().getName())) {
                    return;
                }

                BaseResponseModel respModel = null;
                try {
                    respModel = (BaseResponseModel) event.getReturnParamAtIndex(0);
                    if (respModel != null && "ok".equals(respModel.getSt())) {
                        if (respModel.getvWclist() != null) {
                            // The flag is column 1 of row 0 of vWclist. The casts assume each row
                            // is an ArrayList whose second element is a String.
                            String flag = (String) ((ArrayList) respModel.getvWclist().get(0)).get(1);
                            // Only an exact "1" lets the scan open. For example, "0" or "" shows
                            // the arrears dialog, and a null flag throws into the catch below.
                            if (!flag.equals("1")) {
                                // 网点存在欠费，提示后不进入扫描
                                CommonDialog.getDefaultOneButtonDismiss(this, R.string.arrears);
                            } else {
                                TruckWeightScanActivity.launch(this);
                            }
                        } else {
                            TruckWeightScanActivity.launch(this);
                        }
                    } else {
                        TruckWeightScanActivity.launch(this);
                    }
                } catch (Exception e) {
                    // Any exception while reading the response, such as an empty list or a wrong
                    // element type, also opens the truck-weight scan.
                    TruckWeightScanActivity.launch(this);
                }
            }
        }
    }

    /** 初始化业务功能列表 */
    private void InitBusinessFuncation() {
        // The whole build runs inside one try block. An exception partway leaves the slots filled
        // so far as they are and the rest hidden, then logs the error and shows a message.
        try {
            // 首先默认都隐藏
            btnOper01.setEnabled(false);
            btnOper02.setEnabled(false);
            btnOper03.setEnabled(false);
            btnOper04.setEnabled(false);
            btnOper05.setEnabled(false);
            btnOper06.setEnabled(false);
            btnOper01.setVisibility(View.INVISIBLE);
            btnOper02.setVisibility(View.INVISIBLE);
            btnOper03.setVisibility(View.INVISIBLE);
            btnOper04.setVisibility(View.INVISIBLE);
            btnOper05.setVisibility(View.INVISIBLE);
            btnOper06.setVisibility(View.INVISIBLE);

            // 分配给当前用户组的业务功能
            JobRightsBLL bll = new JobRightsBLL();
            // The group id selects the rights. The order of the returned list decides which slot,
            // label number and digit key each function gets.
            List<JobRightsDBModel> joblist = bll.getJobRights(Common.loginUser.getGroupID());
            if (joblist != null && joblist.size() > 0) {
                // The switch has cases only for indices 0 to 5, so a seventh or later right gets
                // no button.
                for (int i = 0, len = joblist.size(); i < len; i++) {
                    JobRightsDBModel model = joblist.get(i);
                    // bubCompany stays 0 when CMT_ID is null or not numeric. For example, "29"
                    // gives 29, and "" or "abc" gives 0. It is passed to initButtonState as cmpId.
                    int bubCompany = 0;
                    try {
                        bubCompany = Integer.parseInt(model.getCMT_ID());
                    } catch (Exception e) {
                    }

                    // The same five steps repeat for each slot: enable, show, label, tag, then
                    // group-based adjustment.
                    switch (i) {
                        case 0:
                            btnOper01.setEnabled(true);
                            btnOper01.setVisibility(View.VISIBLE);
                            // Example: scan type name "签收扫描" in index 0 gives the label "签收扫描[1]".
                            btnOper01.setText(model.getScanTypeName() + "[" + (i + 1) + "]");
                            // 标签格式：业务类型|cmt_id|cmt_name
                            btnOper01.setTag(model.getScanType() + "|" + model.getCMT_ID() + "|"
                                    + model.getCMT_NAME());
                            // The scan type is parsed with no local try. A non-numeric value
                            // throws to the outer catch, and the remaining slots stay hidden.
                            initButtonState(Integer.parseInt(model.getScanType()), btnOper01, bubCompany);
                            break;
                        case 1:
                            btnOper02.setEnabled(true);
                            btnOper02.setVisibility(View.VISIBLE);
                            btnOper02.setText(model.getScanTypeName() + "[" + (i + 1) + "]");
                            btnOper02.setTag(model.getScanType() + "|" + model.getCMT_ID() + "|"
                                    + model.getCMT_NAME());
                            initButtonState(Integer.parseInt(model.getScanType()), btnOper02, bubCompany);
                            break;
                        case 2:
                            btnOper03.setEnabled(true);
                            btnOper03.setVisibility(View.VISIBLE);
                            btnOper03.setText(model.getScanTypeName() + "[" + (i + 1) + "]");
                            btnOper03.setTag(model.getScanType() + "|" + model.getCMT_ID() + "|"
                                    + model.getCMT_NAME());
                            initButtonState(Integer.parseInt(model.getScanType()), btnOper03, bubCompany);
                            break;
                        case 3:
                            btnOper04.setEnabled(true);
                            btnOper04.setVisibility(View.VISIBLE);
                            btnOper04.setText(model.getScanTypeName() + "[" + (i + 1) + "]");
                            btnOper04.setTag(model.getScanType() + "|" + model.getCMT_ID() + "|"
                                    + model.getCMT_NAME());
                            initButtonState(Integer.parseInt(model.getScanType()), btnOper04, bubCompany);
                            break;
                        case 4:
                            btnOper05.setEnabled(true);
                            btnOper05.setVisibility(View.VISIBLE);
                            btnOper05.setText(model.getScanTypeName() + "[" + (i + 1) + "]");
                            btnOper05.setTag(model.getScanType() + "|" + model.getCMT_ID() + "|"
                                    + model.getCMT_NAME());
                            initButtonState(Integer.parseInt(model.getScanType()), btnOper05, bubCompany);
                            break;
                        case 5:
                            btnOper06.setEnabled(true);
                            btnOper06.setVisibility(View.VISIBLE);
                            btnOper06.setText(model.getScanTypeName() + "[" + (i + 1) + "]");
                            btnOper06.setTag(model.getScanType() + "|" + model.getCMT_ID() + "|"
                                    + model.getCMT_NAME());
                            initButtonState(Integer.parseInt(model.getScanType()), btnOper06, bubCompany);
                            break;
                    }
                }
            } else {
                // 云仓、物资用户组自定义业务功能
                if (Common.loginUser.getGroupID().equals(Common.cloudStoreChoice)) {
                    // These fixed entries apply only when the group has no rights rows.
                    // initButtonState is not called for them, so no group-based hiding applies.
                    btnOper01.setEnabled(true);
                    btnOper01.setVisibility(View.VISIBLE);
                    btnOper01.setText("中转验收扫描[1]");
                    // "1998| | " splits into three parts, "1998", " " and " ". The blank cmt id
                    // fails to parse in onClick and stays 0.
                    btnOper01.setTag("1998| | ");
                    btnOper02.setEnabled(true);
                    btnOper02.setVisibility(View.VISIBLE);
                    btnOper02.setText("中转分发查询[2]");
                    btnOper02.setTag("1999| | ");
                    return;
                } else if (Common.loginUser.getGroupID().equals(Common.matterChoice)) {
                    btnOper01.setEnabled(true);
                    btnOper01.setVisibility(View.VISIBLE);
                    btnOper01.setText("入库扫描[1]");
                    btnOper01.setTag("9990| | ");
                    btnOper02.setEnabled(true);
                    btnOper02.setVisibility(View.VISIBLE);
                    btnOper02.setText("出库扫描[2]");
                    btnOper02.setTag("9991| | ");
                    return;
                } else {
                    // 如果营业部没有业务权限则提醒用户组无业务权限
                    AndroidCommonUtil.showMessage(R.string.BusinessOperMenu_Group_No_Rights, context);
                }
            }
        } catch (Exception exp) {
            // The log text is prefixed with the method name so the entry can be traced. The user
            // sees only the generic exception message.
            String text = "[InitBusinessFuncation]" + exp.getMessage();
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), text);
            AndroidCommonUtil.showMessage(R.string.BusinessOperMenu_Exception, context);
        }
    }

    /**
     * Focus is set on each resume so hardware keys start from the first function. If slot 1 is
     * disabled because the group has no rights, focus goes to the back button.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //手动对焦
        if (btnOper01.isEnabled()){
            btnOper01.requestFocus();
        } else {
            btnBack.requestFocus();
        }
    }

    /**
     * Handles all seven buttons. Digit keys and CALL/BACK in onKeyDown reach this method through
     * performClick.
     */
    @OnClick(value = { R.id.btnOper01, R.id.btnOper02, R.id.btnOper03, R.id.btnOper04, R.id.btnOper05, R.id.btnOper06,
            R.id.btnBack })
    @Override
    public void onClick(View v) {
        Button btn = (Button) v;
        if (btn != null) {
            // A button with no tag is treated as "", which yields a single part and finishes the
            // activity below.
            String tag = btn.getTag() == null ? "" : btn.getTag().toString();
            // The limit -1 keeps a trailing empty part, so a blank CMT_NAME (for example
            // "29|29|") still gives three parts.
            String[] tagArray = tag.split("\\|", -1);
            // Only a three-part tag is routed. btnBack carries no tag, so its "" gives one part
            // and the menu closes. So does any button whose CMT_NAME contains "|".
            if (tagArray.length == 3) {
                String scanTypeStr = tagArray[0];
                String cmtIdStr = tagArray[1];
                // Both values default to 0 when parsing fails. A non-numeric scan type therefore
                // routes to case 0, and a blank cmt id such as " " counts as 0.
                int scanType = 0;
                int cmtId = 0;
                try {
                    scanType = Integer.parseInt(scanTypeStr);
                    cmtId = Integer.parseInt(cmtIdStr);
                } catch (Exception exp) {

                }
                // The switch has no default, so a scan type not listed here does nothing and
                // leaves the menu open.
                switch (scanType) {
                    case 0:
                        // 问题件入库
                        ProblemInstorageScanActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 1:
                        // 问题件补录
                        ProblemScanActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 2:
                        // 滞留件补录
                        DetainScanActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 3:
                        // 野外取件采集
                        PkgCollectScanMenuActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 4:
                        // 拆包录单扫描
                        UnpackScanActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 10:
                        SignScanActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 13:
                        // The same screen serves scan types 13 and 23, and the type is passed to
                        // it so it can tell them apart.
                        SiteArriveStationActivity.launch(BusinessOperMenuActivity.this, 13);
                        break;
                    case 15:
                        // 查询送高开单号
                        SendGKQueryActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 17:
                        // 到件入库
                        ArrivalInScanActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 18:
                        // 中心发件菜单
                        CenterSendMenuActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 19:
                        // 截件出库
                        if (cmtId != 0) {
                            // A non-zero cmt id selects the start-intercept scan. For example,
                            // "19|0|x" opens the plain intercept scan and "19|5|x" opens the
                            // start-intercept scan.
                            CjtStartInterceptScanActivity.launch(BusinessOperMenuActivity.this);
                        } else {
                            CjtInterceptScanActivity.launch(BusinessOperMenuActivity.this);
                        }
                        break;
                    case 23:
                        // 派件出仓
                        SiteArriveStationActivity.launch(BusinessOperMenuActivity.this, 23);
                        break;
                    // A cmt id of 29 opens the special-shaped parts scan directly. Any other cmt
                    // id opens the truck-weight scan only after an arrears check, done locally
                    // when offline and by request when online.
                    case 29:
                        // 特板件
                        if (cmtId == 29) {
                            SpecialShapedPartsScanActivity.launch(BusinessOperMenuActivity.this);
                        }
                        else if (!DeviceHelper.isNetworkConnected()) {
                            // 无网络时按本地欠费记录判断
                            if (new ErCompBLL().exists(Common.loginUser.getSiteID())) {
                                // When offline, a local record for the login site blocks the scan
                                // with the arrears dialog. The return here ends onClick just as
                                // the break would.
                                CommonDialog.getDefaultOneButtonDismiss(this, R.string.arrears);
                                return;
                            } else {
                               TruckWeightScanActivity.launch(this);
                            }
                        } else {
                            // Sends this class's name as the event parameter. onEventRunEnd
                            // matches on that name, then decides whether to open the truck-weight
                            // scan.
                            pushEventWithProgess(YunDaEventCode.Http_ArrearsCheck, R.string.loading,
                                    this.getClass().getName());
                        }
                        break;
                    case 31:
                        // 到货暂存
                        PresaleTemporaryScanActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    // A cmt id of exactly 44 opens the airport pickup arrival scan. Every other
                    // value, including 0, opens the aircraft weight scan.
                    case 44:
                        // 机场入仓
                        if (cmtId != 44) {
                            AircraftWeightScanActivity.launch(BusinessOperMenuActivity.this);
                        } else {
                            ArrivalInAirPickupScanActivity.launch(BusinessOperMenuActivity.this);
                        }
                        break;
                    case 64:
                        EcobagMenuActivity.launch(BusinessOperMenuActivity.this);
                        break;

                    case 84:
                        TruckInboundScanActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 85:
                        // 回车称重发件
                        TruckOutboundScanActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 89:
                        // A cmt id of 89 opens the terminal scheduling scan. Any other value,
                        // including 0 from a blank or non-numeric id, opens the type C binding
                        // scan.
                        if (cmtId == 89) {
                            TerminalSchedulScanActivity.launch(BusinessOperMenuActivity.this);
                        } else {
                            // 外发类型C绑定扫描
                            TypeCWorkbindScanActivity.launch(BusinessOperMenuActivity.this);
                        }
                        break;
                    case 90:
                        RefluxPiecesMenuActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 1001:
                        MatrixSortingWeightActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 9990:
                        MatterInstorageMenuActivity.launch(BusinessOperMenuActivity.this);// 物资入库
                        break;
                    case 1002:
                        MatrixSortingNoWeightActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 9991:
                        MatterOutstorageActivity.launch(BusinessOperMenuActivity.this);// 物资出库
                        break;
                    case 95:
                        // 气泡测量扫描
                        CaclBubbleScanActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 96:
                        // 卸货称重扫描
                        UnloadWeighScanActivity.launch(this);
                        break;
                    // Only a cmt id of 120 opens the branch load scan. All other values open the
                    // load menu.
                    case 97:
                        // 装车摆渡
                        if (cmtId == 120) {
                            BranchLoadScanActivity.launch(BusinessOperMenuActivity.this);
                        } else {
                            LoadMenuActivity.launch(BusinessOperMenuActivity.this);
                        }
                        break;
                    case 98:
                        // 车辆解封扫描
                        TruckUnlockScanActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    case 99:
                        // 车辆封车扫描
                        TruckLockScanActivity.launch(BusinessOperMenuActivity.this);
                        break;
                    // The arrears test here uses a count from TmsErComp for the login site. Any
                    // count above 0 shows the voice message, and the accept scan does not open.
                    case 1998:
                        // 中转验收扫描
                        // 判断网点是否欠费
                        if (new TmsErComp().exists(Common.loginUser.getSiteID()) > 0) {
                            AndroidCommonUtil.showMessageVoice("登陆网点欠费", BusinessOperMenuActivity.this, false);
                        } else {
                            CloudstoreAcceptScanActivity.launch(BusinessOperMenuActivity.this);
                        }
                        break;
                    case 1999:
                        // 中转分发扫描
                        CloudstoreSendScanActivity.launch(BusinessOperMenuActivity.this);
                        break;
                }
            } else {
                // Any tag that does not split into exactly three parts closes the menu.
                finish();
            }
        }
    }

    /**
     * Adjusts one button that has already been made visible, based on the user's group id, the
     * button's scan type and its cmt id (cmpId, 0 when not numeric). For each listed pair it
     * either hides the button outright or hands it to hidenOrShowButton with a fixed code for that
     * function. A pair that is not listed leaves the button visible and enabled.
     */
    public void initButtonState(int scanType, Button button, int cmpId) {
        int groupID = 0;
        try {
            // A non-numeric group id stays 0, which matches no case, so no button is adjusted.
            groupID = Integer.parseInt(Common.loginUser.getGroupID());
        } catch (Exception exp) {

        }
        // Each group has its own small set of scan types. Example: group 102 with scan type 85
        // goes to hidenOrShowButton with 4008, while group 101 with scan type 85 is left
        // unchanged.
        switch (groupID) {
            case 101:
                switch (scanType) {
                    case 0:
                        // 问题件入库
                        hidenOrShowButton(4048, button);
                        break;
                    case 1:
                        // 问题件补录
                        hidenOrShowButton(4001, button);
                        break;
                    case 2:
                        // 滞留件录入
                        hidenOrShowButton(4002, button);
                        break;
                    case 10:
                        // 签收扫描
                        hidenOrShowButton(4003, button);
                        break;
                    case 19:
                        // 截件出库
                        if (cmpId != 0) {
                            // For group 101, an intercept entry with a non-zero cmt id is removed
                            // from the layout without consulting hidenOrShowButton. The button
                            // stays enabled, but onKeyDown skips it because it is no longer
                            // VISIBLE.
                            button.setVisibility(View.GONE);
                        } else {
                            hidenOrShowButton(4038, button);
                        }
                        break;
                    case 31:
                        // 到货暂存
                        hidenOrShowButton(4063, button);
                        break;
                    case 95:
                        // 气泡测量
                        hidenOrShowButton(4004, button);
                        break;
                }
                break;
            case 102:
                switch (scanType) {
                    case 85:
                        // 回车称重发件
                        hidenOrShowButton(4008, button);
                        break;
                    case 96:
                        // 卸货称重
                        hidenOrShowButton(4006, button);
                        break;
                }
                break;
            case 103:
                switch (scanType) {
                    case 17:
                        // 到件入库
                        hidenOrShowButton(4009, button);
                        break;

                    // For group 103, the cmt id picks the code: non-zero uses 4058 and 0 uses
                    // 4011. Scan type 44 below follows the same split.
                    case 29:
                        // 特板件
                        if (cmpId != 0) {
                            hidenOrShowButton(4058, button);
                        } else {
                            hidenOrShowButton(4011, button);
                        }
                        break;
                    case 44:
                        // 机场入仓
                        if (cmpId != 0) {
                            hidenOrShowButton(4056, button);
                        } else {
                            hidenOrShowButton(4012, button);
                        }
                        break;
                }
                break;
            case 104:
                switch (scanType) {
                    case 15:
                        // 送高开单
                        hidenOrShowButton(4018, button);
                        break;
                }
                break;
            case 107:
                switch (scanType) {
                    case 84:
                        hidenOrShowButton(4026, button);
                        break;
                }
                break;
            case 108:
                switch (scanType) {
                    case 90:
                        hidenOrShowButton(4027, button);
                        break;
                }
                break;
            case 109:
                switch (scanType) {
                    case 13:
                        // 到件扫描
                        hidenOrShowButton(4030, button);
                        break;
                    case 23:
                        // 派件出仓
                        hidenOrShowButton(4039, button);
                        break;
                    case 98:
                        // 车辆解封扫描
                        hidenOrShowButton(4028, button);
                        break;
                    case 99:
                        // 车辆封车扫描
                        hidenOrShowButton(4029, button);
                        break;
                }
                break;
            case 118:
                switch (scanType) {
                    case 89:
                        // 外发类型C绑定扫描
                        if (cmpId == 89) {
                            // For group 118, the terminal-scheduling variant (cmt id 89) is hidden
                            // directly. Other cmt ids go through hidenOrShowButton.
                            button.setVisibility(View.GONE);
                        } else {
                            hidenOrShowButton(4041, button);
                        }
                        break;
                }
                break;
            case 120:
                switch (scanType){
                    case 97:
                        hidenOrShowButton(4059,button);
                        break;
                }
                break;
        }
    }

    /**
     * Digit keys 1 to 6 act as shortcuts for the matching slot. They click it only when it is both
     * enabled and VISIBLE, so buttons hidden by initButtonState or hidenOrShowButton cannot be
     * triggered this way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_1) {
            if (btnOper01.isEnabled() && btnOper01.getVisibility() == View.VISIBLE) btnOper01.performClick();
            // The key is consumed even when the slot is unavailable, so digits 1 to 6 never reach
            // the base class.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_2) {
            if (btnOper02.isEnabled() && btnOper02.getVisibility() == View.VISIBLE) btnOper02.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_3) {
            if (btnOper03.isEnabled() && btnOper03.getVisibility() == View.VISIBLE) btnOper03.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_4) {
            if (btnOper04.isEnabled() && btnOper04.getVisibility() == View.VISIBLE) btnOper04.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_5) {
            if (btnOper05.isEnabled() && btnOper05.getVisibility() == View.VISIBLE) btnOper05.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_6) {
            if (btnOper06.isEnabled() && btnOper06.getVisibility() == View.VISIBLE) btnOper06.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_BACK) {
            // CALL and BACK both go through the back button's click, so onClick's tag check
            // decides the exit instead of the default back handling.
            btnBack.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Starts the menu with no extras. Its whole content comes from Common.loginUser and the job
     * rights stored for that user's group.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, BusinessOperMenuActivity.class);
        context.startActivity(intent);
    }

}
