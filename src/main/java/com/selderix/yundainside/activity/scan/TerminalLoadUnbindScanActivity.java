/*
 * Runs an unbinding scan screen with two fields: gateway number (etGeKou) and line body number.
 * They are filled by scan or by keyboard Enter in that order, and the line body number submits.
 * add() checks both values, writes them into the shared dbModel with the user's site, user, group
 * and time, and pushes an Http_Terminal event. When the server answers st "ok" and res "1",
 * onSaveScanData() inserts the record locally, bumps the counter, adds a list row and clears the
 * form.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.TerminalResponseModle;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 总包终端解装车扫描Activtiy
 * 
 * 
 */
@ContentView(R.layout.activity_terminal_load_unbind_scan)
public class TerminalLoadUnbindScanActivity extends BaseScanActivity implements View.OnClickListener {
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

  /**
   * 集货关口
   */
  @ViewInject(R.id.etGeKou)
  private EditText etGeKou;

  /**
   * 机身牌号码
   */
  @ViewInject(R.id.etLineNumber)
  private EditText etLineNumber;

  private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
  private int scanCount = 0;

  /**
   * One model instance is reused for each upload. uploadData overwrites only the fields it sets
   * before each push.
   */
  private ScanDataDbModel dbModel = new ScanDataDbModel();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.title_terminalUnbind, Common.loginUser.getUserName()));
    CurrentScanType = ScanType.TerminalLoadUnbind;
  }

  @Override
  public void init() {
    super.init();
    initListTitle();
    initRegisterEventListener();
  }

  private void initListTitle() {
    List<TitlesListView.Title> list = new LinkedList<TitlesListView.Title>();
    // The columns are gateway number and line body number, the same order onSaveScanData uses when
    // it builds each row.
    list.add(new TitlesListView.Title(getString(R.string.ThreeCode_GKNo), 0, 1));
    list.add(new TitlesListView.Title(getString(R.string.linebodynumber), 0, 1));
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
    } else if (v == btnBack) {
      backPressDialog();
    }
  }

  @Override
  public void onScanned(String result) {
    // The gateway pattern is tried first, so a value matching both patterns is taken as the
    // gateway number.
    if (RegexTool.isMostTwoNumber(result)) {
      etGeKou.setText(result);
      ListenerTool.focusVoice(context, etLineNumber, true);
      return;
    }
    // The line body number is the last field, so scanning it submits the record at once.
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
    // A record is stored locally only when the event succeeded and the reply has st "ok" and res
    // "1". Any other reply plays the failure message.
    if (event.isSuccess() && event.getEventCode() == YunDaEventCode.Http_Terminal) {
      TerminalResponseModle model = (TerminalResponseModle) event.getReturnParamAtIndex(0);
      if (model != null && model.getSt().equals("ok")&&model.getRes().equals("1")) {
        onSaveScanData();
      } else {
        AndroidCommonUtil.showMessageVoice(R.string.updateFailu, context, false);
      }
    }
    super.onEventRunEnd(event);
  }

  /**
   * Re-validates both fields because they can be edited by hand. It focuses the first invalid one
   * and stops without uploading.
   */
  public void add() {
    String gkNum = etGeKou.getText().toString().trim();
    String lineNum = etLineNumber.getText().toString().trim();
    if (!RegexTool.isMostTwoNumber(gkNum)) {
      AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_gekouNumber, context, false);
      ListenerTool.focusNoVoice(context, etGeKou);
      return;
    }

    if (!RegexTool.isLinebodyNum1(lineNum)) {
      AndroidCommonUtil.showMessageVoice(R.string.linebodynumberCorrect, context, false);
      ListenerTool.focusNoVoice(context, etLineNumber);
      return;
    }
    uploadData(gkNum, lineNum);

  }

  private void uploadData(String gkNum, String lineNum) {
    dbModel.setWORKGK(gkNum);
    // Uploads the line body number normalised by getLine, which uppercases it, removes "XT" and
    // trims. For example, "xt45" becomes "45".
    dbModel.setUdf_05(getLine(lineNum));
    dbModel.setScanType(CurrentScanType);
    dbModel.setScanSite(Common.loginUser.getSiteID());
    dbModel.setScanUser(Common.loginUser.getUserID());
    dbModel.setWORKGRP(Common.loginUser.getGroupID());
    dbModel.setScanTime(DateUtil.getDateTime(new Date()));
    dbModel.setUploadStatus(1);
    pushEventWithProgess(YunDaEventCode.Http_Terminal, R.string.update, dbModel);
  }
  
  @Override
  public String getLine(String num) {
    return num.toUpperCase().replace("XT", "").trim();
  }

  @Override
  public void onSaveScanData() {
    // Runs only after the server accepted the upload, and inserts the same dbModel instance that
    // was sent.
    dbModel.setUdf_05(etLineNumber.getText().toString().trim());
    dbModel.setScanType(CurrentScanType);
    if (scanDataBLL.insert(dbModel)) {
      playScanSound();
      tvCount.setText(++scanCount + "");;
      // The row is read from the form fields, so it has to be added before onClearUI empties them.
      tlv.addRecord(new CommonBindColumn(etGeKou.getText().toString().trim(), etLineNumber.getText().toString().trim()));
      onClearUI();
    } else {
      CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
    }
  }

  @Override
  public void onClearUI() {
    etLineNumber.setText("");
    etGeKou.setText("");
    // Focus returns to the gateway field, ready for the next pair.
    ListenerTool.focusNoVoice(context, etGeKou);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Enter key-down validates the focused field and either moves on or submits through btnAdd. It
    // returns true so the key is consumed here.
    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
      if (etGeKou.isFocused()) {
        if(!RegexTool.isMostTwoNumber(etGeKou.getText().toString().trim())){
          AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_gekouNumber, context, false);
        }else{
          ListenerTool.focusVoice(context, etLineNumber, true);
        }
        return true;
      } else if (etLineNumber.isFocused()) {
        if (!RegexTool.isLinebodyNum1(etLineNumber.getText().toString().trim())) {
          AndroidCommonUtil.showMessageVoice(R.string.linebodynumberCorrect, context, false);
        }else{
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
    context.startActivity(new Intent(context, TerminalLoadUnbindScanActivity.class));
  }

}
