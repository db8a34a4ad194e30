/*
 * Shows the shift choices and per-category people counts for a section number, and opens the team
 * screen for the chosen section and shift. At start it asks for the shift list over the
 * Http_CheckParam event, fills the spinner from the reply and keeps the same list in dataList.
 * Entering a section number, by typing, scanning or pressing Enter, goes through selection(),
 * which refreshes the count table from the local team table. Picking a spinner item sets shltCode
 * and refreshes the counts again. The list must have arrived before addTeam can launch the team
 * screen.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.activity.team.TeamManagerTerminalScanActivity;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.ParamModle;
import com.selderix.yundainside.model.ShiftResponse;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_terminal_schedul_scan)
public class TerminalSchedulScanActivity extends BaseScanActivity implements View.OnClickListener{


    /**
     * Last section number accepted by selection(); used to tell whether a new entry is a change,
     * and restored into the field when the change is refused.
     */
    private String oldSelectionNumber = "";
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;

    @ViewInject(R.id.etSectionNumber)
    private EditText etSectionNumber;

    @ViewInject(R.id.spinner)
    private Spinner spnType;

    @ViewInject(R.id.btnTeam)
    private Button btnTeam;
    private ArrayAdapter<String> adapter;
    /**
     * Spinner labels, one "start-end" string per dataList entry, added in the same order so
     * spinner positions index dataList directly.
     */
    private List<String> spinDate = new ArrayList<>();
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    private List<ShiftResponse.ResponseData> dataList;
    /**
     * Shift code of the spinner item last picked; stays empty until the shift list has loaded and
     * an item is selected, and is passed to the count query.
     */
    private String shltCode = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_terminalSchedul, Common.loginUser.getUserName()));
        CurrentScanType = ScanType.TerminalSchedul;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are reloaded on every resume, so numbers changed on the team screen show up on
        // return.
        getTeamList();
    }

    @Override
    public void init() {
        super.init();
        onInitTitlesListView();
        onInitEventEndListener();
        ListenerTool.focusNoVoice(context, etSectionNumber);
        teamTable = new TmsTeamTable();

        etSectionNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing only triggers selection() at exactly two characters; one-character
                // numbers go through a scan or the Enter key instead.
                String selectionNum = etSectionNumber.getText().toString().trim();
                if (selectionNum.length() == 2) {//判断完成
                    selection(selectionNum);
                }
            }
        });

        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Guarded because the adapter can be empty before the shift list arrives; spinDate
                // and dataList share the same order, so position selects the matching shift.
                if (dataList != null && dataList.size() > 0) {
                    shltCode = dataList.get(position).getShtlCode();
                    getTeamList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinDate);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnType.setAdapter(adapter);

        // Asks for the shift list after the adapter is attached, so the reply can fill spinDate
        // and refresh it.
        checkSchedul();
    }

    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(YunDaEventCode.Http_CheckParam, this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_TeamBind, this);
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> list = new LinkedList<>();
        list.add(new TitlesListView.Title(getString(R.string.bindSuccess), 0, 1));
        list.add(new TitlesListView.Title("B类", 0, 1));
        list.add(new TitlesListView.Title("C类", 0, 1));
        tlv.setTitles(list);
    }

    /**
     * With no section number the table shows zeros and no query is made.
     */
    public void getTeamList() {//刷新列表 重新获取各类数量
        tlv.clear();

        String selectionNum = etSectionNumber.getText().toString().trim();
        if (TextUtils.isEmpty(selectionNum)) {
            tlv.addRecord(new CommonBindColumn("0人", "0人", "0人"));
            return;
        }

        // The map is read by key: "total", "B" and "C" fill the three columns, and any other key
        // is ignored.
        Map<String, Integer> teamCount = teamTable.getCount(CurrentScanType, selectionNum,shltCode);
        if (teamCount != null && teamCount.size() > 0) {
            int total = 0, bCount = 0, cCount = 0;
            for (Map.Entry<String, Integer> entry : teamCount.entrySet()) {
                String key = entry.getKey();
                int value = entry.getValue();
                // A missing key leaves its count at 0; for example {total=5, B=2} gives the row
                // "5人", "2人", "0人".
                switch (key) {
                    case "total":
                        total = value;
                        break;
                    case "B":
                        bCount = value;
                        break;
                    case "C":
                        cCount = value;
                        break;
                }
            }


            tlv.addRecord(new CommonBindColumn(total + "人", bCount + "人", cCount + "人"));
        } else {
            tlv.addRecord(new CommonBindColumn("0人", "0人", "0人"));
        }
    }


    /**
     * 班次时间校验
     */
    public void checkSchedul() {
        ParamModle paramModle = new ParamModle("", "", "", 1);
        // The reply arrives in onEventRunEnd under Http_CheckParam, and the progress dialog is
        // dismissed there.
        pushEventWithProgess(YunDaEventCode.Http_CheckParam, R.string.checking, paramModle);
    }


    @Override
    public void onScanned(String scanData) {
        // The keyboard is hidden first so the scanned value lands in the field without the soft
        // keyboard showing over the screen.
        InputMethodManagerTool.getInstance(TerminalSchedulScanActivity.this).hideInputMethod(etSectionNumber);

        if (RegexTool.isSectionNum(scanData)) {
            successSound();
            // A two-character value written here also fires the text watcher, which calls
            // selection(); only the one-character case needs the explicit call below.
            etSectionNumber.setText(scanData);
            if (scanData.length() == 1) {
                selection(scanData);
            }
        } else {
            errorSoundValid();
        }
    }

    @OnClick({R.id.btnTeam, R.id.btnBack})
    public void onClick(View view) {
        if (view == btnTeam) {
            addTeam();
        } else if (view == btnBack) {
            backPressDialog();
        }

    }

    public void addTeam() {
        String selectionNum = etSectionNumber.getText().toString().trim();
        // The same section-number rule as for scans; an invalid entry stops here with a spoken
        // message.
        if (!RegexTool.isSectionNum(selectionNum)) {
            AndroidCommonUtil.showMessageVoice(R.string.inputSectionNumber, context, false);
            return;
        }
        if (dataList == null || dataList.size() == 0) {
            AndroidCommonUtil.showMessageVoice("班次时间不能为空", context, false);
            return;
        }
        int pos = spnType.getSelectedItemPosition();
        // The shift comes from the spinner's current position rather than shltCode, so it matches
        // what is shown even if no item-selected callback has run.
        ShiftResponse.ResponseData shiftData = dataList.get(pos);
        String startTime = shiftData.getStartTime();
        String endTime = shiftData.getEndTime();
        TeamManagerTerminalScanActivity.launch(context, CurrentScanType, selectionNum,shiftData.getShtlCode(),startTime,endTime);

    }

    @Override
    public void onEventRunEnd(Event event) {
        // Every finished event closes the progress dialog, whatever its code or result.
        dismissCommonProgressDialog();
        if (event.isSuccess()) {
            int eventCode = event.getEventCode();
            if (eventCode == YunDaEventCode.Http_TeamBind) {
                // Index 1 carries a flag and index 2 a code, both cast straight to int.
                int flag = (int) event.getReturnParamAtIndex(1);
                int code = (int) event.getReturnParamAtIndex(2);

                // Code 2 returns at once, so no message is shown, the screen stays open and the
                // base handler is not called for this event.
                if (code == 2) {
                    return;
                }else  if (flag == 1) {
                    AndroidCommonUtil.showMessageVoice("解绑成功", context, true);
                }
                // Code 1 closes the screen, after the message if flag was also 1.
                if (code == 1) {
                    finish();
                }

            } else if (eventCode == YunDaEventCode.Http_CheckParam) {
                // Index 1 is a result flag and index 0 the response; the response is read only
                // when the flag is 1.
                int result = (int) event.getReturnParamAtIndex(1);
                if (result == 1) {
                    ShiftResponse returnParam = (ShiftResponse) event.getReturnParamAtIndex(0);
                    if (returnParam != null) {
                        // Code 0 means the shift list is valid; any other code shows the server
                        // message instead.
                        if (returnParam.getCode() == 0) {
                            List<ShiftResponse.ResponseData> list = returnParam.getData();
                            this.dataList = list;
                            if (dataList != null && dataList.size() > 0) {
                                for (ShiftResponse.ResponseData data : dataList) {
                                    // Labels are appended, and the adapter is told to redraw only
                                    // when at least one shift came back.
                                    spinDate.add(data.getStartTime() + "-" + data.getEndTime());
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            AndroidCommonUtil.showMessageVoice("" + returnParam.getMsg(), context, false);
                        }
                    } else {
                        AndroidCommonUtil.showMessageVoice("校验超时", context, false);
                    }
                }

            }
        }
        super.onEventRunEnd(event);
    }

    public void selection(final String selectionNum) {
        // selectionNumChange compares the new value with oldSelectionNumber and calls back with
        // either changeNum or noChangeNum.
        selectionNumChange(selectionNum, oldSelectionNumber, new SelectinNumResult() {
            @Override
            public void changeNum() {
                // The old number is updated before the refreshes, so they and any later comparison
                // use the new value.
                oldSelectionNumber = selectionNum;
                getFirstTeamList(selectionNum);
                getTeamList();
                sendTeamUnbindData();
            }

            @Override
            public void noChangeNum() {
                // A refused change puts the previous number back into the field.
                etSectionNumber.setText(oldSelectionNumber);
            }
        });

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Enter with the section field focused is handled; every key event
        // still goes on to the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (etSectionNumber.isFocused()) {
                    String selectionNum = etSectionNumber.getText().toString().trim();
                    if (RegexTool.isSectionNum(selectionNum)) {
                        // Two-character values were already handled by the text watcher, so Enter
                        // only triggers selection() for one-character numbers.
                        if (selectionNum.length() == 1) {
                            selection(selectionNum);
                        }
                    } else {
                        errorSoundValid();
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, TerminalSchedulScanActivity.class);
        context.startActivity(intent);
    }
}
