/*
 * Records a grid-slot and line-body pairing scanned or typed by the operator and uploads it as a
 * terminal transfer record. Input arrives through onScanned, the Enter key or the add button, and
 * all of them reach add(). add() validates both fields before uploadData fills the shared dbModel
 * and pushes an Http_Terminal event. When onEventRunEnd sees a successful reply, onSaveScanData
 * writes the same dbModel to the local store, bumps the counter, appends a list row and clears the
 * form. The fields must still hold the submitted values when the reply arrives, because the saved
 * row is rebuilt from them.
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

@ContentView(R.layout.activity_terminal_transfer_send_unbind_scan)
public class TerminalTransferSendUnbindScanActivity extends BaseScanActivity implements View.OnClickListener {

    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.etGeKou)
    private EditText etGeKou;
    @ViewInject(R.id.etLineNumber)
    private EditText etLineNumber;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;

    /**
     * A single dbModel instance is reused for every submission, so each upload overwrites its
     * fields rather than starting from a fresh record.
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    private int scanCount = 0;
    private ScanDataDbModel dbModel = new ScanDataDbModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_terminalTransferUnbind, Common.loginUser.getUserName()));
        // CurrentScanType is set here and read again in uploadData and onSaveScanData to tag each
        // record.
        CurrentScanType = ScanType.TerminalTransferSendUnbind;
    }

    @Override
    public void init() {
        super.init();
        initListTitle();
        initRegisterEventListener();
        // The delete button is hidden, so its click branch is never reached from the UI.
        btnDelete.setVisibility(View.GONE);
    }

    private void initListTitle() {
        List<TitlesListView.Title> datas = new LinkedList<TitlesListView.Title>();
        datas.add(new TitlesListView.Title(getString(R.string.ThreeCode_GKNo), 0, 1f));
        datas.add(new TitlesListView.Title(getString(R.string.linebodynumber), 0, 1f));
        tlv.setTitles(datas);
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
    public void onScanned(String scanData) {
        // Scanned text is routed by pattern: a geKou match fills that field and moves focus on, a
        // line-body match fills its field and submits at once, and anything else only plays the
        // error sound.
        if (RegexTool.isMostTwoNumber(scanData)) {
            // 扫描了格口条码
            etGeKou.setText(scanData);
            ListenerTool.focusVoice(context, etLineNumber, true);
        } else if (RegexTool.isLinebodyNum1(scanData)) {
            // 扫描了线体号
            etLineNumber.setText(scanData);
            // add() re-checks the geKou field too, so a line-body scan with an empty or invalid
            // geKou is rejected rather than uploaded.
            add();
        } else {
            errorSoundValid();
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        dismissCommonProgressDialog();
        // Only successful Http_Terminal events are handled here; failed events just close the
        // progress dialog before reaching super.
        if (event.isSuccess() && event.getEventCode() == YunDaEventCode.Http_Terminal) {
            TerminalResponseModle result = (TerminalResponseModle) event.getReturnParamAtIndex(0);
            // The server reply counts as accepted only when st is "ok" and res is "1"; any other
            // reply shows the update-failed message and keeps the fields for a retry.
            if (result != null && result.getSt().equals("ok") && result.getRes().equals("1")) {
                onSaveScanData();
            } else {
                AndroidCommonUtil.showMessageVoice(R.string.updateFailu, context, false);
            }
        }
        super.onEventRunEnd(event);
    }

    public void add() {
        String geKou = etGeKou.getText().toString().trim();
        String lineNum = etLineNumber.getText().toString().trim();
        if (!RegexTool.isMostTwoNumber(geKou)) {
            AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_gekouNumber, context, false);
            ListenerTool.focusNoVoice(context, etGeKou);
        } else if (!RegexTool.isLinebodyNum1(lineNum)) {
            AndroidCommonUtil.showMessageVoice(R.string.linebodynumberCorrect, context, false);
            ListenerTool.focusNoVoice(context, etLineNumber);
        } else {
            uploadData(geKou, lineNum);
        }
    }

    private void uploadData(String geKou, String lineNum) {
        dbModel.setWORKGK(geKou);
        // The upload sends the normalised line number, while onSaveScanData later replaces Udf_05
        // with the raw field text for the local row.
        dbModel.setUdf_05(getLine(lineNum));
        dbModel.setScanType(CurrentScanType);
        dbModel.setScanSite(Common.loginUser.getSiteID());
        dbModel.setScanUser(Common.loginUser.getUserID());
        dbModel.setWORKGRP(Common.loginUser.getGroupID());
        dbModel.setScanTime(DateUtil.getDateTime(new Date()));
        // The upload status is set to 1 before the request, so the locally inserted copy already
        // carries it.
        dbModel.setUploadStatus(1);

        pushEventWithProgess(YunDaEventCode.Http_Terminal, R.string.update, dbModel);
    }

    @Override
    public String getLine(String code) {
        // Upper-cases the text, strips every "XT", then trims, e.g. "xt05" becomes "XT05" and then
        // "05".
        return code.toUpperCase().replace("XT", "").trim();
    }

    @Override
    public void onSaveScanData() {
        // Reads the line field at reply time, so this must run before onClearUI empties it.
        dbModel.setUdf_05(etLineNumber.getText().toString().trim());
        dbModel.setScanType(CurrentScanType);
        if (scanDataBLL.insert(dbModel)) {
            playScanSound();
            // The pre-increment makes the first saved record display 1.
            tvCount.setText((++scanCount) + "");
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
        ListenerTool.focusNoVoice(context, etGeKou);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is handled only on key-down and only while one of the two fields has focus;
        // returning true consumes it so the default Enter handling does not also run.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etGeKou.isFocused()) {
                if (!RegexTool.isMostTwoNumber(etGeKou.getText().toString().trim())) {
                    AndroidCommonUtil.showMessageVoice(R.string.terminalLoad_toast_gekouNumber, context, false);
                } else {
                    ListenerTool.focusVoice(context, etLineNumber, true);
                }
                return true;
            } else if (etLineNumber.isFocused()) {
                if (!RegexTool.isLinebodyNum1(etLineNumber.getText().toString().trim())) {
                    AndroidCommonUtil.showMessageVoice(R.string.linebodynumberCorrect, context, false);
                } else {
                    // performClick goes through onClick to add(), which validates both fields
                    // again before uploading.
                    btnAdd.performClick();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Convenience starter that opens this screen from any Context without extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, TerminalTransferSendUnbindScanActivity.class);
        context.startActivity(intent);
    }
}
