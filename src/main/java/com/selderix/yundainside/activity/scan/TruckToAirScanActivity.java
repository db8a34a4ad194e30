/*
 * Drives a scan screen that records waybill numbers moving from the login site to a configured air
 * station, storing each as a local ScanDataDbModel row and listing it in the table. On every
 * resume it loads the station pair from configuration; if the record is missing, not in state "1",
 * or names sites absent from the local company table, it shows a dialog whose positive button
 * finishes the activity. An optional section number and a list of up to 20 bound users sit beside
 * the scans, and bind and unbind requests go out as Http_Userbind_Updata events tagged with a type
 * code. onEventRunEnd changes dbModelList only when the response code is 0, except the leave
 * request, which clears the list on any successful event. Bill numbers arrive by scanner, Enter
 * key or the Add button, and all meet in checkAllAndSave, which validates them before
 * onSaveScanData inserts.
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
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.bll.TruckToAirBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.model.db.TruckToAirDBModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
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
 * 车转空扫描_新
 *
 */
@ContentView(R.layout.activity_truck_to_air_scan)
public class TruckToAirScanActivity extends BaseScanActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Table of saved scans; column 0 holds the bill number, which both delete paths read back and
     * match against.
     */
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;

    @ViewInject(R.id.btnAdd)
    private Button btnAdd;

    @ViewInject(R.id.btnDelete)
    private Button btnDelete;

    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.spinner)
    private Spinner spnType;

    @ViewInject(R.id.tvCount)
    private TextView tvCount;

    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;

    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;

    @ViewInject(R.id.etUserbind)
    private ListEdittext etUserbind;

    @ViewInject(R.id.cb_isBind)
    private CheckBox cbisBind;//绑定复选框

    @ViewInject(R.id.cb_checkSection)
    private CheckBox cbCheckSection;//区号复选框

    @ViewInject(R.id.tvPreSiteNum)
    private TextView tvPreSiteNum;//始站站号

    @ViewInject(R.id.tvPreSiteName)
    private TextView tvPreSiteName;//始站站名

    @ViewInject(R.id.tvNextSiteNum)
    private TextView tvNextSiteNum;//航站站号

    @ViewInject(R.id.tvNextSiteName)
    private TextView tvNextSiteName;//航站站名

    /**
     * Rows saved by this activity instance, shown in tvCount; it starts at 0, rises on each insert
     * and falls on each delete.
     */
    private int scanCount = 0;
    /**
     * Bind request in flight: built by sendUserbindData and appended to dbModelList by
     * onEventRunEnd when the type 1 response succeeds, so replacing it before then would append
     * the newer model instead.
     */
    private ScanDataDbModel data3;
    /**
     * Users bound under the current section number; capped at 20 by sendUserbindData and also
     * given to etUserbind as its popup list.
     */
    private List<ScanDataDbModel> dbModelList;

    private String preSiteNum = ""; //当前站ID
    private String nextSiteNum = "";//下一认航站Id,存在承包配置文件

    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);//增删改查本地数据库
    private CompListBLL compListBLL = new CompListBLL();//站名查询

    /**
     * Reset to empty whenever the section checkbox toggles, so the next entry is weighed against
     * an empty value.
     */
    private String oldSelectionNumber = "";//记忆区号上次的值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.TruckToAir, Common.loginUser.getUserName()));
        // Scan type used for every insert, duplicate check and delete on this screen, and as CMTID
        // on bind requests.
        CurrentScanType = ScanType.TruckToAir;
        // Registers this activity for Http_Userbind_Updata results, which onEventRunEnd handles.
        onInitEventEndListener();
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> list = new LinkedList<TitlesListView.Title>();
        // The two titles match the two values of each CommonBindColumn added in onSaveScanData:
        // bill number first, goods type name second.
        list.add(new TitlesListView.Title(getString(R.string.TransferScan_Order_), 150, 0));
        list.add(new TitlesListView.Title(getString(R.string.TruckToAir_GoodsType), 0, 1));
        tlv.setTitles(list);
    }

    //读取航站信息
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so the station fields and nextSiteNum
        // reflect the configuration current at that moment.
        onInitAirCode();
    }

    /**
     * 获取承包航站信息：
     * 在此判断航站配置信息、航站状态的有效性
     * 航站站号、获取本地数据库航站ID和站名
     */
    private void onInitAirCode() {
        preSiteNum = Common.loginUser.getSiteID();//本当前始站为当前登录人所属网点
        // Looks up the air station configuration keyed by the login site.
        TruckToAirDBModel model = new TruckToAirBLL().getModelByCenter(preSiteNum);
        // A missing record and an empty air code both count as absent configuration.
        if (model == null || model.getAirCode().isEmpty()) {
            //配置文件不正确，弹窗提示：配置文件不存在，请进入登陆页面重新同步文件！
            errorSoundNoVibrage();
            showCommonDialogOneButton(R.string.TruckToAir_Tips1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        TruckToAirScanActivity.this.finish();
                    }
                }
            });
        } else {
            //配置文件状态不为1,：弹窗提示：非常规状态，请进入登陆页面【同步资料】！并且关闭本活动
            if (!model.getState().equals("1")) {
                errorSoundNoVibrage();
                showCommonDialogOneButton(R.string.TruckToAir_Tips2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            TruckToAirScanActivity.this.finish();
                        }
                    }
                });
            } else {

                nextSiteNum = model.getAirCode();//获取配置文件的航站信息并且赋值
                CompyDBModel preCompyDBModel = compListBLL.findCompanyById(preSiteNum);//通过始站ID获取始站信息
                CompyDBModel nextCompyDBModel = compListBLL.findCompanyById(nextSiteNum);//通过航站ID获取航站信息

                //判断始站和航站ID，本地数据库是否存在
                if (preCompyDBModel == null || nextCompyDBModel == null) {
                    //弹窗提示：始站ID或者航站ID本地数据库未获取到站名！并根据用户意愿关闭该页面
                    errorSoundNoVibrage();
                    // Both the start site and the air station must exist in the local company
                    // table before their names are shown.
                    showCommonDialogOneButton(R.string.TruckToAir_Tips3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                TruckToAirScanActivity.this.finish();
                            }
                        }
                    });

                } else {
                    //取出始站航站ID和站名，赋值显示
                    tvPreSiteNum.setText(preSiteNum);
                    tvPreSiteName.setText(preCompyDBModel.getSiteName());
                    tvNextSiteNum.setText(nextSiteNum);
                    tvNextSiteName.setText(nextCompyDBModel.getSiteName());
                }
            }
        }
    }

    @Override
    public void init() {
        // Overrides the base init to build the table headers, wire the bind popup and attach the
        // text and checkbox listeners.
        super.init();
        onInitTitlesListView();
        ListenerTool.focusNoVoice(context, etSectionNumber);//默认等待输入区号

        //绑定列表初始化
        dbModelList = new ArrayList<>();
        // Passes this same list object, so later add, remove and clear calls on dbModelList act on
        // the list the widget was given.
        etUserbind.setList((ArrayList) dbModelList);
        etUserbind.setmContext(this);
        // Choosing an entry from the popup sends an unbind request for that one user at the chosen
        // position.
        etUserbind.setListPosition(new ListEdittext.ClickPopuListPosition() {
            @Override
            public void clickposition(int position) {
                sendUserUnbindOnelistData(position);
            }
        });
        etBillNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the bill number drops the batch and product type set for an
                // earlier code, since onSaveScanData writes both into the saved row.
                scanBatchNew = "";
                expYD = "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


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
                String sangNum = etSectionNumber.getText().toString().trim();
                // Runs the section rule once the trimmed text is exactly two characters;
                // one-character numbers reach it through Enter or a scan instead, and longer text
                // is ignored here.
                if (sangNum.length() == 2) {
                    selection(sangNum);
                }
            }
        });
        //绑定复选框和区号复选框listener
        cbCheckSection.setOnCheckedChangeListener(this);
        cbisBind.setOnCheckedChangeListener(this);
    }

    /**
     * 初始化事件监听
     */
    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_Userbind_Updata, this);
    }

    /**
     * 用户绑定---监听
     */
    private void sendUserbindData() {
        // Bind rules in order: a list of 20 or more is refused, then the section field must pass
        // RegexTool.isSectionNum, then the user field must not be empty.
        if (dbModelList != null) {
            if (dbModelList.size() >= 20) {
                AndroidCommonUtil.showMessageVoice(R.string.userBindLimit, this, false);
                return;
            }
        }
        if (!RegexTool.isSectionNum(etSectionNumber.getText().toString().trim())) {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, this, false);
            return;
        }
        if (TextUtils.isEmpty(etUserbind.getText().toString().trim())) {
            AndroidCommonUtil.showMessageVoice(R.string.userBindEmpty, this, false);
            return;
        }
        // The request carries the bound user in BusinessMan and the section number in Udf_04; it
        // stays in data3 until onEventRunEnd.
        data3 = new ScanDataDbModel();
        data3.setScanType(ScanType.Userbind);
        data3.setScanSite(Common.loginUser.getSiteID());
        data3.setScanUser(Common.loginUser.getUserID());
        data3.setBusinessMan(etUserbind.getText().toString().trim());
        data3.setScanTime(DateUtil.getDateTime(new Date()));
        data3.setWORKGRP(Common.loginUser.getGroupID());
        data3.setUdf_04(etSectionNumber.getText().toString().trim());
        data3.setCMTID(CurrentScanType);
        //如果list集合数量有值时
        if (dbModelList.size() != 0) {
            // Walks the whole list rejecting a user already bound; the request is sent only from
            // the last iteration, so it goes out once, after every entry was compared. Example:
            // with 3 bound users, i runs 0 to 2 and the push happens at i == 2 if no name matched.
            for (int i = 0; i < dbModelList.size(); i++) {
                if (dbModelList.get(i).getBusinessMan().equals(etUserbind.getText().toString().trim())) {
                    AndroidCommonUtil.showMessageVoice(R.string.userBinIsBinding, this, false);
                    return;
                }
                if (i == dbModelList.size() - 1) {
                    List<ScanDataDbModel> list = new ArrayList<ScanDataDbModel>();
                    list.add(data3);
                    // Type 1 marks a single bind; position is -1 because no list slot is involved.
                    pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, 1, -1);
                }
            }
        } else {//没有数据时，第一次输入
            List<ScanDataDbModel> list = new ArrayList<ScanDataDbModel>();
            list.add(data3);
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, 1, -1);
        }
    }

    /**
     * 获取承包List集合，决定是否退出当前页面
     */
    public void onBackpresse() {
        // With users still bound, sends a type 4 unbind for the whole list and leaves finishing to
        // onEventRunEnd; an empty list finishes at once.
        if (dbModelList.size() != 0) {
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, dbModelList, 4, -1);
            return;
        }
        finish();
    }

    /**
     * 区号规则
     */
    public void selection(String selectionNum) {
        // Hands the new and remembered numbers to selectionNumChange, which answers through
        // changeNum or noChangeNum.
        selectionNumChange(selectionNum, oldSelectionNumber, new SelectinNumResult() {
            @Override
            public void changeNum() {
                //区号变化，发起用户解绑申请
                oldSelectionNumber = selectionNum;
                sendUserUnbindData();
            }

            @Override
            public void noChangeNum() {
                // Puts the remembered number back in the field, undoing the new entry.
                etSectionNumber.setText(oldSelectionNumber);
            }
        });
    }

    /**
     * 区号发生变化---用户解绑
     */
    private void sendUserUnbindData() {
        //传进去list集合 ，传3 删除所有 传2：删除指定
        if (dbModelList.size() != 0) {
            // Type 3 asks to unbind every listed user; nothing is sent when the list is empty.
            pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, dbModelList, 3, -1);
        }
    }

    /**
     * 解绑某一条
     */
    private void sendUserUnbindOnelistData(int position) {
        // Takes the model at the popup position; the same position travels with the event so
        // onEventRunEnd removes that slot on success.
        ScanDataDbModel dataDbModel = this.dbModelList.get(position);
        List<ScanDataDbModel> list = new ArrayList<ScanDataDbModel>();
        list.add(dataDbModel);
        pushEventWithProgess(YunDaEventCode.Http_Userbind_Updata, R.string.update, list, 2, position);
    }

    /**
     * 复选框点击事件 绑定用户
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_checkSection:
                //如果区号勾选
                if (isChecked) {
                    //1：允许编辑等待输入区号和绑定勾选动作
                    etSectionNumber.setEnabled(true);
                    // Binding can only be switched on while a section number can be entered.
                    cbisBind.setEnabled(true);
                    ListenerTool.focusNoVoice(TruckToAirScanActivity.this, etSectionNumber);//等待输入区号
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));//本区号背景编辑框
                } else {
                    //2：不允许编辑区号和绑定勾选动作，等待输入单号
                    etSectionNumber.setEnabled(false);
                    cbisBind.setEnabled(false);
                    // If the bind box was checked, this call runs this listener again for
                    // cb_isBind with false, which unbinds all listed users.
                    cbisBind.setChecked(false);//强制取消绑定勾选
                    etSectionNumber.setFocusableInTouchMode(false);//关闭区号编辑狂焦点获取
                    etSectionNumber.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));//区号禁用背景
                    ListenerTool.focusNoVoice(this, etBillNum);//等待输入单号

                }
                // Either way the section field restarts empty and the remembered number is reset.
                etSectionNumber.setText("");
                oldSelectionNumber = "";

                break;
            case R.id.cb_isBind:
                //如果绑定勾选
                if (isChecked) {
                    etUserbind.setEnabled(true);
                    ListenerTool.focusNoVoice(this, etUserbind);//等待输入绑员
                    etUserbind.setBackground(getResources().getDrawable(R.drawable.shape_et_bg));//绑定编辑框高亮


                } else {
                    etUserbind.setEnabled(false);//绑定编辑框禁用编辑状态
                    etUserbind.setFocusableInTouchMode(false);//关闭绑定编辑框焦点获取状态
                    etUserbind.setBackground(getResources().getDrawable(R.drawable.shape_disable_edittext_bg));//绑定边框置灰来代替无法编辑
                    ListenerTool.focusNoVoice(this, etBillNum);//等待输入单号
                    // Turning binding off releases every bound user through a type 3 request.
                    sendUserUnbindData();
                }
                etUserbind.setText("");
                break;
        }
    }

    /**
     * 事件处理监听
     */
    @Override
    public void onEventRunEnd(Event event) {
        // Runs for every finished event, before the event code check, so the progress dialog
        // opened by pushEventWithProgess is closed in each case.
        dismissCommonProgressDialog();
        if (event.isSuccess() && event.getEventCode() == YunDaEventCode.Http_Userbind_Updata) {
            // Return parameters: 0 is the server response, 1 the request type, 2 the list
            // position, which every request except the single unbind pushes as -1.
            ComResp.Response resp = (ComResp.Response) event.getReturnParamAtIndex(0);
            int type = (int) event.getReturnParamAtIndex(1);
            int position = (int) event.getReturnParamAtIndex(2);
            if (resp != null) {
                // Code 0 is the only success case; any other code or a null response leaves
                // dbModelList untouched for types 1 to 3.
                if (resp.getCode() == 0) {
                    if (type == 1) {//绑定某一条
                        dbModelList.add(data3);
                        etUserbind.setText("");

                    } else if (type == 2) {//解绑某一条
                        dbModelList.remove(position);
                    } else if (type == 3) {//区号发生变化--删除所有的绑定账户
                        dbModelList.clear();
                    }
                    AndroidCommonUtil.showMessageVoice(R.string.userBindSuccess, this, true);
                } else {
                    AndroidCommonUtil.showMessageVoice(R.string.userBindFault, this, false);
                }
            } else {
                AndroidCommonUtil.showMessageVoice(R.string.userBindFault, this, false);
            }
            // Type 4 clears the list and finishes whether or not the server accepted the unbind,
            // so leaving does not hang on a failed response.
            if (type == 4) {//返回按钮（绑定用户界面）--清空集合,退出页面
                dbModelList.clear();
                finish();
            }
        }
        // Every event goes on to the base class after the local handling.
        super.onEventRunEnd(event);
    }

    /**
     * The annotation binds the three buttons to this method; they are told apart by object
     * reference.
     */
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == btnAdd) {
            checkAllAndSave();
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnBack) {
            // Goes through the confirmation in onBackPressed rather than finishing directly.
            onBackPressed();
        }
    }

    /**
     * 扫描监听
     */
    @Override
    public void onScanned(String codeStr) {
        InputMethodManagerTool.getInstance(this).hideInputMethod(etBillNum);
        //如果区号已勾选且扫到的是区号，填入区号
        if (cbCheckSection.isChecked() && RegexTool.isSectionNum(codeStr)) {
            etSectionNumber.setText(codeStr);
            // A one-character code runs the section rule here; a two-character code reaches it
            // through the section field's text watcher after setText.
            if (codeStr.length() == 1) {
                selection(codeStr);
            }
        } else if (onCheckBillNumNew(codeStr)) {
            // Fills the bill field and sets expYD and scanBatchNew for the code, then runs the
            // same checks as the Add button.
            initExpYDandBatch(this.etBillNum, codeStr);
            Tool.setVibrate(this.context);
            checkAllAndSave();
        }
    }

    private void checkAllAndSave() {
        // areaNum holds the bill field text and bill holds the section field text.
        String areaNum = etBillNum.getText().toString().trim();//输入单号
        String bill = etSectionNumber.getText().toString().trim();//输入区号
        //组别工号检查
        if (isGroupidNull()) {
            ListenerTool.focusVoice(TruckToAirScanActivity.this, etBillNum, false);
            return;
        }
        //区号是否正确的校验
        if (cbCheckSection.isChecked() && !RegexTool.isSectionNum(bill)) {
            ListenerTool.focusVoice(TruckToAirScanActivity.this, etSectionNumber, false);
            AndroidCommonUtil.showMessageVoice(R.string.toast_areaNum, context, false);
            return;
        }
        //验证输入及扫描单据单号
        if (onCheckBillNumNew(areaNum)) {
            // A bill already stored for this scan type is not inserted twice; the dialog instead
            // offers to delete the stored one.
            if (this.scanDataBLL.isScanned(CurrentScanType, areaNum)) {
                onCheckBillIsScanned(areaNum);
            } else {
                onSaveScanData();
            }
        }
    }

    private void onCheckBillIsScanned(final String hawb) {
        errorSoundNoVibrage();
        // Positive deletes the stored record and its table row; negative clears the bill field.
        // Neither branch saves the new scan.
        CommonDialog.getDefault(this.context, R.string.Tips_Barcode_Is_Scanned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    boolean isOk = TruckToAirScanActivity.this.scanDataBLL.deleteByCarVoucher(TruckToAirScanActivity.this.CurrentScanType, hawb);
                    if (isOk) {
                        // remove returns -1 when no row matches in column 0, so the count falls
                        // only when a visible row was removed.
                        if (TruckToAirScanActivity.this.tlv.remove(hawb, 0) != -1) {
                            tvCount.setText(((--TruckToAirScanActivity.this.scanCount) + ""));
                        }
                        AndroidCommonUtil.showMessage("删除成功", TruckToAirScanActivity.this.context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", TruckToAirScanActivity.this.context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    TruckToAirScanActivity.this.etBillNum.setText("");
                    TruckToAirScanActivity.this.etBillNum.requestFocus();
                }
            }
        });
    }

    @Override
    public void onSaveScanData() {
        // Table size limit from shared preferences, default 30; a non-numeric stored value makes
        // parseInt throw NumberFormatException.
        int maxCount = Integer.parseInt(Tool.readFromSharedPreferences("autoUploadNumber", "30"));
        // At the limit one row goes before the new one is added: with 30 rows and limit 30, row 29
        // is removed and the new scan brings the table back to 30. Only the table is trimmed; no
        // database row is deleted here.
        if (this.tlv.getCount() >= maxCount) {
            tlv.remove(this.tlv.getCount() - 1);
        }
        String billNum = etBillNum.getText().toString().trim();
        String sangNum = etSectionNumber.getText().toString().trim();
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(this.CurrentScanType);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(Common.loginUser.getUserID());
        model.setProdType(expYD);
        model.setWORKGRP(Common.loginUser.getGroupID());
        model.setWORKPOS(Common.loginUser.getJobPosition());
        model.setScanTime(DateUtil.getDateTime(new Date()));
        // goodsCode turns the spinner position into the stored code, while the table shows the
        // spinner's text.
        model.setGoodsType(goodsCode(spnType.getSelectedItemPosition()));//商品类型

        //获取扫描点（当前网点）
        model.setPriorSiteID(preSiteNum);//始站ID---取当前网点
        model.setNextSiteID(nextSiteNum);//航站ID--取承包中的上传

        model.setScanHawb(billNum);
        model.setScanBatch(scanBatchNew);
        model.setUdf_04(sangNum);
        // Sound, count, table row and field clearing happen only after a successful insert; a
        // failed insert leaves the bill text in place for another try.
        boolean isOk = this.scanDataBLL.insert(model);
        if (isOk) {
            playScanSound(billNum);
            tvCount.setText((++scanCount) + "");

            this.tlv.addRecord(new CommonBindColumn(billNum, spnType.getSelectedItem().toString()));
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }

    }

    @Override
    public void onClearUI() {
        // Clears only the bill number; the section number, bound users and goods type stay for the
        // next scan.
        etBillNum.getEditableText().clear();
        etBillNum.requestFocus();
    }

    @Override
    public void onDeleteData() {
        // -1 means no row is chosen, and a position at or past the row count is refused the same
        // way.
        final int position = this.tlv.getChoicePostion();
        if (position == -1 || position >= this.tlv.getCount()) {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, this.context);
            return;
        }
        // Column 0 of the chosen row holds the bill number used as the database key.
        final String hawb = ((CommonBindColumn) this.tlv.getItemAtPosition(position)).getAtIndex(0);
        CommonDialog.getDefault(this.context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    boolean isOk = TruckToAirScanActivity.this.scanDataBLL.delete(TruckToAirScanActivity.this.CurrentScanType, hawb);
                    if (isOk) {
                        if (position != -1) {
                            TruckToAirScanActivity.this.tlv.remove(position);
                        }
                        // The count falls only after the database delete succeeded.
                        tvCount.setText(((--scanCount) + ""));
                    } else {
                        AndroidCommonUtil.showMessage(R.string.database_deleted_failed, TruckToAirScanActivity.this.context);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 回车键监听
     * 1、如果当前编辑框是区号，则输入不为区号则提示输入正确区号
     * 2、如果点击回车则判断是否勾选交绑定，如果没有勾选则弹出输入单号，如果已选就聚焦转到绑员输入绑员工号
     * 3、如果为输入单号，则触发提交事件
     * 4、如果为输入绑员，则触发绑员事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the Enter key-down triggers actions, and the field holding focus decides which one.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etSectionNumber.isFocused()) {
                String areaNum = etSectionNumber.getText().toString().trim();//区号规则
                if (!RegexTool.isSectionNum(areaNum)) {
                    AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
                } else {
                    // As in onScanned, a one-character number runs the section rule here, while a
                    // two-character one has already run it from the text watcher.
                    if (areaNum.length() == 1) {
                        selection(areaNum);
                    }
                    if (cbisBind.isChecked()) {
                        ListenerTool.focusNoVoice(context, etUserbind);//如果已勾选绑定，则焦点转到绑定编辑框
                    } else {
                        ListenerTool.focusNoVoice(context, etBillNum);//否则焦点转到输入单号编辑框
                    }
                }
            } else if (etBillNum.isFocused()) {
                // Enter in the bill field behaves exactly like pressing Add.
                btnAdd.performClick();
            } else if (etUserbind.isFocused()) {
                // Enter in the bind field sends the bind request.
                sendUserbindData();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            // The matching key-up is consumed while the bind field has focus, so it never reaches
            // the base dispatch.
            if (etUserbind.isFocused()) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 返回键事件监听
     * 调用返回层方法
     */
    @Override
    public void onBackPressed() {
        // The system back key and the Back button both pass through this confirmation; only the
        // positive answer goes on to unbind or finish.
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
     * 车转空页面跳转
     */
    public static void launch(Context context) {
        // Static entry point; callers need only a Context to open this screen.
        Intent intent = new Intent(context, TruckToAirScanActivity.class);//跳转到扫描页面
        context.startActivity(intent);
    }
}
