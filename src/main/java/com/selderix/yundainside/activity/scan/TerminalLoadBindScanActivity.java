/*
 * Runs a loading-bind scan screen that collects five values in a fixed order: departure
 * certificate, gateway number (etGeKou), next site ID, load place and line body number. Each value
 * can come from the scanner or from keyboard Enter. add() checks every field and copies them into
 * the shared dbModel. uploadData() then sends dbModel as an Http_Terminal event. When the server
 * answers with st "ok" and res "1", onEventRunEnd() calls onSaveScanData(), which stores the
 * record locally, adds a list row and clears the form. The inner watcher resolves the next site's
 * name and locks the first valid site. Switching to a different site later needs confirmation, and
 * add() accepts a site only when a resolved name is shown.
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

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.TerminalResponseModle;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 总包终端装车扫描Activtiy
 * 
 * 
 */
@ContentView(R.layout.activity_terminal_load_bind_scan)
public class TerminalLoadBindScanActivity extends BaseScanActivity implements View.OnClickListener {
  @ViewInject(R.id.tvCount)
  private TextView tvCount;
  @ViewInject(R.id.btnAdd)
  private Button btnAdd;
  @ViewInject(R.id.btnDelete)
  private Button btnDelete;
  @ViewInject(R.id.btnBack)
  private Button btnBack;
  @ViewInject(R.id.tlv)
  private TitlesListView tlv;
  @ViewInject(R.id.etDepartCertifit)
  private EditText etDepartCertifit;
  /**
   * 集货关口
   */
  @ViewInject(R.id.etGeKou)
  private EditText etGeKou;
  /**
   * 下一站
   */
  @ViewInject(R.id.etSiteNum)
  private EditText etSiteNum;
  /**
   * 下一站名称
   */
  @ViewInject(R.id.tvSiteName)
  private TextView tvSiteName;
  /**
   * 装车位置
   */
  @ViewInject(R.id.etLoadSpace)
  private EditText etLoadSpace;
  /**
   * 机身牌号码
   */
  @ViewInject(R.id.etLineNumber)
  private EditText etLineNumber;

  /**
   * Kept as a field so dispatchKeyEvent can call afterTextChanged directly when Enter is pressed
   * in etSiteNum.
   */
  private SiteIDLockTextWatcher siteIDWatcher;

  /**
   * Becomes true once a next site has been resolved, and nothing in this class resets it. After
   * that, entering a different site ID opens a confirmation dialog instead of switching silently.
   */
  private boolean IsLockedMsg = false;

  private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
  /**
   * Mirrors the number shown in tvCount. It goes up on each successful local insert and down on
   * each successful delete.
   */
  private int scanCount = 0;

  /**
   * A single model reused for every upload. uploadData overwrites its fields before each push, and
   * onSaveScanData inserts this same instance after the server accepts it.
   */
  private ScanDataDbModel dbModel = new ScanDataDbModel();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.title_terminalBind, Common.loginUser.getUserName()));
    // The scan type is written into each uploaded record and used as the key for deletion, so it
    // must be set before any scan is handled.
    CurrentScanType = ScanType.TerminalLoadBind;
  }

  @Override
  public void init() {
    super.init();
    initListTitle();
    // Without this registration, Http_Terminal results would not reach onEventRunEnd and nothing
    // would ever be saved locally.
    initRegisterEventListener();
    siteIDWatcher = new SiteIDLockTextWatcher();
    etSiteNum.addTextChangedListener(siteIDWatcher);
  }

  private void initListTitle() {
    List<TitlesListView.Title> list=new LinkedList<TitlesListView.Title>();
    // Two columns, certificate and next-site name, in the same order that onSaveScanData builds
    // each CommonBindColumn. Delete reads column 0 back as the certificate.
    list.add(new TitlesListView.Title(getString(R.string.Fachepingzheng1),0,1));
    list.add(new TitlesListView.Title(getString(R.string.Xiayizhan2),0,1));
    tlv.setTitles(list);
  }

  private void initRegisterEventListener() {
    addAndManageOnEventEndListener(YunDaEventCode.Http_Terminal, this);
  }

  @Override
  @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
  public void onClick(View v) {
    if (v == btnAdd) {
      add();
    } else if (v == btnDelete) {
      onDeleteData();
    } else if (v == btnBack) {
      backPressDialog();
    }
  }

  @Override
  public void onScanned(String result) {
    InputMethodManagerTool.getInstance(this).hideInputMethod(etLineNumber);
    // Patterns are tried in this order and the first match wins. A value that fits more than one
    // pattern fills the earliest of those fields.
    if (RegexTool.IsValidDeptCertNew2(result)) {
      etDepartCertifit.setText(result);
      ListenerTool.focusVoice(context, etGeKou, true);
      return;
    }
    if (RegexTool.isMostTwoNumber(result)) {
      etGeKou.setText(result);
      ListenerTool.focusVoice(context, etSiteNum, true);
      return;
    }
    // Setting the text fires SiteIDLockTextWatcher, which looks up the name and moves focus
    // itself. The check below only advances when a name is already shown.
    if (RegexTool.IsValidSiteID(result)) {
      etSiteNum.setText(result);
      if (!TextUtils.isEmpty(tvSiteName.getText().toString().trim())) {
        ListenerTool.focusVoice(context, etLoadSpace, true);
      }
      return;
    }
    if (RegexTool.IsLoadCarPlaceNum(result)) {
      etLoadSpace.setText(result);
      ListenerTool.focusVoice(context, etLineNumber, true);
      return;
    }
    // Scanning the line body number is the last step, so it submits the record straight away.
    if (RegexTool.isLinebodyNum1(result)) {
      etLineNumber.setText(result);
      add();
      return;
    }
    errorSoundValid();
  }

  @Override
  public void onEventRunEnd(Event event) {
    dismissCommonProgressDialog();
    if (event.isSuccess() && event.getEventCode() == YunDaEventCode.Http_Terminal) {
      TerminalResponseModle model = (TerminalResponseModle) event.getReturnParamAtIndex(0);
      // Only st "ok" together with res "1" counts as accepted. Any other reply, or a null model,
      // plays the failure message and nothing is stored. A failed event only dismisses the
      // progress dialog.
      if (model != null && model.getSt().equals("ok")&&model.getRes().equals("1")) {
        onSaveScanData();
      } else {
        AndroidCommonUtil.showMessageVoice(R.string.updateFailu, context, false);
      }
    }
    super.onEventRunEnd(event);
  }

  /**
   * Re-checks every field even though scans and Enter already validated them, because the user can
   * edit fields by hand. On the first failure it shows that field's message, focuses it and stops.
   */
  public void add() {
    String dept = etDepartCertifit.getText().toString().trim();
    String gkNum = etGeKou.getText().toString().trim();
    String loadSpace = etLoadSpace.getText().toString().trim();
    String lineNum = etLineNumber.getText().toString().trim();
    if (!RegexTool.IsValidDeptCertNew2(dept)) {
      AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_depaturevochar, context, false);
      ListenerTool.focusNoVoice(context, etDepartCertifit);
      return;
    }
    if (!RegexTool.isMostTwoNumber(gkNum)) {
      AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_gekouNumber, context, false);
      ListenerTool.focusNoVoice(context, etGeKou);
      return;
    }
    // The site is judged by its resolved name, not the ID text. Any edit to etSiteNum clears
    // tvSiteName, so a site that is typed but not yet resolved is rejected here.
    if (TextUtils.isEmpty(tvSiteName.getText().toString().trim())) {
      AndroidCommonUtil.showMessageVoice(R.string.site_invalidate, context, false);
      ListenerTool.focusNoVoice(context, etSiteNum);
      return;
    }
    if (!RegexTool.IsLoadCarPlaceNum(loadSpace)) {
      AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_loadPlace, context, false);
      ListenerTool.focusNoVoice(context, etLoadSpace);;
      return;
    }
    if (!RegexTool.isLinebodyNum1(lineNum)) {
      AndroidCommonUtil.showMessageVoice(R.string.linebodynumberCorrect, context, false);
      ListenerTool.focusNoVoice(context, etLineNumber);
      return;
    }
    uploadData(dept, gkNum, loadSpace, lineNum);

  }

  private void uploadData(String dept, String gkNum, String loadSpace, String lineNum) {
    dbModel.setSignComments(loadSpace);
    dbModel.setWORKGK(gkNum);
    dbModel.setReasonMemo(dept);
    dbModel.setNextSiteID(etSiteNum.getText().toString().trim());
    // The line body value is normalised through getLine before upload.
    dbModel.setUdf_05(getLine(lineNum));
    dbModel.setScanType(CurrentScanType);
    dbModel.setScanSite(Common.loginUser.getSiteID());
    dbModel.setScanUser(Common.loginUser.getUserID());
    dbModel.setWORKGRP(Common.loginUser.getGroupID());
    dbModel.setScanTime(DateUtil.getDateTime(new Date()));
    // The record is marked with upload status 1 before it is sent.
    dbModel.setUploadStatus(1);
    // Runs asynchronously with a progress dialog. The result arrives in onEventRunEnd.
    pushEventWithProgess(YunDaEventCode.Http_Terminal, R.string.update, dbModel);
  }
  
  @Override
  public String getLine(String num) {
    // Uppercases the value, removes every "XT" and trims. For example, "xt123 " becomes "XT123 ",
    // then "123 ", then "123".
    return num.toUpperCase().replace("XT", "").trim();
  }

  @Override
  public void onDeleteData() {
    final int position = tlv.getChoicePostion();
    // The value -1 means no row is selected. The upper bound guards against a stale selection
    // after rows were removed.
    if (position == -1 || position >= tlv.getCount()) {
      AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
    } else {
      // Column 0 holds the departure certificate, which is the key passed to deleteByCarVoucher
      // together with the scan type.
      final String hawb = ((CommonBindColumn) tlv.getItemAtPosition(position)).getAtIndex(0);
      CommonDialog.getDefault(context, R.string.is_delete_this_item, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (which == DialogInterface.BUTTON_POSITIVE) {
            // The list row and the counter change only after the database delete succeeds, so the
            // screen stays in step with storage.
            if (scanDataBLL.deleteByCarVoucher(CurrentScanType, hawb)) {
              if (position != -1) {
                tlv.remove(position);
              }
              tvCount.setText(--scanCount + "");
            } else {
              AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
            }
          } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
          }
        }
      });
    }
  }

  @Override
  public void onSaveScanData() {
    // Runs only after the server accepted the upload. It stores the same dbModel that was sent.
    dbModel.setUdf_05(etLineNumber.getText().toString().trim());
    dbModel.setScanType(CurrentScanType);
    if (scanDataBLL.insert(dbModel)) {
      playScanSound();
      tvCount.setText(++scanCount + "");;
      // The row is built from the form fields, so it must be added before onClearUI empties them.
      tlv.addRecord(new CommonBindColumn(etDepartCertifit.getText().toString().trim(), tvSiteName.getText().toString().trim()));
      onClearUI();
    } else {
      CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
    }
  }

  @Override
  public void onClearUI() {
    etDepartCertifit.setText("");
    etLineNumber.setText("");
    etLoadSpace.setText("");
    // Clearing etSiteNum fires the watcher. A zero length fails the six-character check and
    // returns at once, while the site lock and its remembered name stay in place.
    etSiteNum.setText("");
    etGeKou.setText("");
    ListenerTool.focusNoVoice(context, etDepartCertifit);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Only Enter key-down is intercepted. In each field it validates that field and either moves
    // focus on or reports the error. It returns true so the key does not also reach the focused
    // view.
    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
      if (etDepartCertifit.isFocused()) {
        if(!RegexTool.IsValidDeptCertNew2(etDepartCertifit.getText().toString().trim())){
          AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_depaturevochar, context, false);
        }else{
          ListenerTool.focusVoice(context, etGeKou, true);
        }
        return true;
      } else if (etGeKou.isFocused()) {
        if(!RegexTool.isMostTwoNumber(etGeKou.getText().toString().trim())){
          AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_gekouNumber, context, false);
        }else{
          ListenerTool.focusVoice(context, etSiteNum, true);
        }
        return true;
      } else if (etSiteNum.isFocused()) {
        // Enter re-runs the watcher by hand, so an ID that was typed or is unchanged is resolved
        // again and focus moves on.
        if (RegexTool.IsValidSiteID(etSiteNum.getText().toString().trim()))
          siteIDWatcher.afterTextChanged(etSiteNum.getEditableText());
        else {
          errorSoundValid();
        }
        return true;
      } else if (etLoadSpace.isFocused()) {
        if(!RegexTool.IsLoadCarPlaceNum(etLoadSpace.getText().toString().trim())){
          AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_loadPlace, context, false);
        }else{
          ListenerTool.focusVoice(context, etLineNumber, true);
        }
        return true;
      } else if (etLineNumber.isFocused()) {
        if (!RegexTool.isLinebodyNum1(etLineNumber.getText().toString().trim())) {
          AndroidCommonUtil.showMessageVoice(R.string.linebodynumberCorrect, context, false);
        }else{
          // performClick goes through onClick, which calls add() and re-validates the whole form.
          btnAdd.performClick();
        }
        return true;
      }
    }

    return super.dispatchKeyEvent(event);
  }

  /**
   * 简单方法启动活动
   * 
   * @param context 上下文
   */
  public static void launch(Context context) {
    context.startActivity(new Intent(context, TerminalLoadBindScanActivity.class));
  }

  /**
   * Keeps the last resolved site ID and name so it can restore them when a change is refused or
   * the same ID is entered again.
   */
  class SiteIDLockTextWatcher extends SimpleTextWatcher {

    private String old_SiteID = "";
    private String old_SiteName = "";

    private CompListBLL compListBLL = new CompListBLL();

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Any edit wipes the displayed name, which marks the site unresolved until afterTextChanged
      // fills it in again.
      tvSiteName.setText("");
    }

    @Override
    public void afterTextChanged(Editable arg0) {
      final String siteID = etSiteNum.getText().toString().trim();

      // Nothing is looked up until exactly six characters are present. This also makes clearing
      // the field a no-op.
      if (siteID.length() != 6) {
        return;
      }

      // A next site equal to the user's own site is refused. The text is selected so the next scan
      // or keystroke replaces it.
      if (siteID.equals(Common.loginUser.getSiteID())) {
        etSiteNum.requestFocus();
        etSiteNum.selectAll();
        errorSoundNoVibrage();
        CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_same_siteid);
        return;
      }

      if (!IsLockedMsg) {
        // The site name comes from the local company list. An unknown ID leaves the name empty,
        // which keeps add() blocked.
        final CompyDBModel model = compListBLL.findCompanyById(siteID);
        if (model != null) {
          old_SiteID = siteID;
          old_SiteName = model.getSiteName();
          tvSiteName.setText(model.getSiteName());
          ListenerTool.focusVoice(context, etLoadSpace, true);
          IsLockedMsg = true;
          CommonDialog.getDefaultOneButtonDismiss(context, R.string.scan_message_locked);
        } else {
          etSiteNum.requestFocus();
          etSiteNum.selectAll();
          ListenerTool.focusVoice(context, etSiteNum, false);
        }

      } else {
        // With a site already locked, the same ID simply restores the remembered name, while a
        // different one needs confirmation.
        if (!old_SiteID.equals(siteID)) {
          onSiteIDChanged(siteID);
        } else {
          tvSiteName.setText(old_SiteName);
          ListenerTool.focusVoice(context, etLoadSpace, true);
        }
      }

    }

    /**
     * Plays an error sound and asks whether to switch sites. On confirm it looks up the new ID and
     * locks it if found.
     */
    private void onSiteIDChanged(final String siteID) {
      errorSoundNoVibrage();
      CommonDialog.getDefault(context, R.string.scan_message_changed, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

          if (which == DialogInterface.BUTTON_POSITIVE) {
            CompyDBModel c = compListBLL.findCompanyById(siteID);
            if (c != null) {

              old_SiteID = siteID;
              old_SiteName = c.getSiteName();

              tvSiteName.setText(c.getSiteName());
              tvSiteName.invalidate();
              ListenerTool.focusNoVoice(context, etLoadSpace);
              IsLockedMsg = true;

            } else {
              etSiteNum.requestFocus();
              etSiteNum.selectAll();
              ListenerTool.focusVoice(context, etSiteNum, false);
            }
          } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // On refusal, restoring the old ID fires the watcher again. That ID equals old_SiteID,
            // so the name is restored and focus moves to etLoadSpace.
            etSiteNum.setText(old_SiteID);
            tvSiteName.setText(old_SiteName);
            dialog.dismiss();
          }
        }
      });
    }

  }
}
