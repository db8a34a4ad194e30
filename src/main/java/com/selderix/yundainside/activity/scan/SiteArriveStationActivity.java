/*
 * Records send-card scans at a site for the scan type passed in the launching intent: 13 is titled
 * as an arrival and 23 as a departure. A card comes in through onScanned, from the scanner, the
 * Add button or the Enter key. It is checked by onCheckSendCard, then onSaveScanData stores it
 * through ScanDataBLL together with the chosen batch code and the logged-in user's site, group and
 * position. A stored scan is also shown as a card/time row, and scanCount goes up. Deletes always
 * run against the database first and touch the list and counter only after the delete succeeds.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@ContentView(R.layout.activity_sitearrivestation)
public class SiteArriveStationActivity extends BaseScanActivity implements View.OnClickListener {

    /**
     * Intent key for the scan type. launch writes it and onCreate reads it with a default of 0. A
     * value other than 13 or 23 leaves the title unset and gets two spinner options.
     */
    public static final String Extra_ScanType = "Extra_ScanType";

    @ViewInject(R.id.tvCount)
    private TextView tvCount;

    /**
     * Counts scans saved in this session. It starts at 0 and is not loaded from the database. It
     * rises on each successful insert and falls once for each list row removed by a delete.
     */
    private int scanCount = 0;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnDelete)
    private Button btnDelete;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.spinner)
    private Spinner spinner;
    @ViewInject(R.id.etSendExpCard)
    private EditText etSendExpCard;
    @ViewInject(R.id.tvOperator)
    private TextView tvOperator;
    @ViewInject(R.id.tvOperatorName)
    private TextView tvOperatorName;

    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);

    /**
     * Batch code stored with each record. The default "01" matches the spinner's first item, so
     * the value is right even before any selection event.
     */
    private String currGoodsType = "01";

    private List<String> infos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must be set before the init calls below, because both the title and the spinner
        // options branch on it.
        CurrentScanType = getIntent().getIntExtra(Extra_ScanType, 0);

        onInitTitle();
        onInitTitlesListView();
        onInitSpinner();
    }

    private void onInitTitle() {
        switch (CurrentScanType) {
            case 13: // 到站
                this.setTitle(getString(R.string.SiteArrStation, Common.loginUser.getUserName()));
                break;
            case 23: // 出站
                this.setTitle(getString(R.string.SiteOutStation, Common.loginUser.getUserName()));
                break;
        }

        tvOperator.setText(Common.loginUser.getUserID());
        tvOperatorName.setText(Common.loginUser.getUserName());
    }

    /**
     * 根据扫描类型动态创建频次选项
     */
    private void onInitSpinner() {
        if (infos == null) {
            infos = new ArrayList<>();
        } else {
            infos.clear();
        }

        // The arrival type gets a single batch option. Every other type gets two.
        if (CurrentScanType == ScanType.SiteArriveStation) {
            infos.add("频次1");
        } else {
            infos.add("频次1");
            infos.add("频次2");
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, infos);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The list position becomes the batch code: position 0 gives "01" and position 1
                // gives "02".
                currGoodsType = "0" + (position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void onInitTitlesListView() {
        List<TitlesListView.Title> title = new LinkedList<>();
        // The column order matches each CommonBindColumn row: the card number first, then the scan
        // time.
        title.add(new TitlesListView.Title(getString(R.string.SiteArrStation_Title4), 150, 0));
        title.add(new TitlesListView.Title(getString(R.string.SiteArrStation_Title7), 0, 1));
        tlv.setTitles(title);
    }

    /**
     * 检查扫描记录是否已存在
     *
     * @param sendExpCard 发件卡号
     */
    private void onCheckBillIsScanned(final String sendExpCard) {
        // BUTTON1 deletes every stored record of this card for the current scan type. BUTTON2 only
        // clears the input and refocuses it so the card can be scanned again.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON1) {
                    if (scanDataBLL.deleteBySendCard(CurrentScanType, sendExpCard)) { // 数据库删除成功后再删除ListView中数据
                        // Removes only the first row whose column 0 equals the card. The counter
                        // drops only if such a row was found, so it never goes down for a card
                        // that is not listed.
                        int index = tlv.remove(sendExpCard, 0);
                        if (index != -1) {
                            //  更新扫描数量
                            tvCount.setText("" + (--scanCount));
                        }
                        AndroidCommonUtil.showMessage("删除成功", context);
                    } else {
                        AndroidCommonUtil.showMessage("删除失败", context);
                    }
                } else if (which == DialogInterface.BUTTON2) {
                    etSendExpCard.setText("");
                    etSendExpCard.requestFocus();
                }
            }
        };
        CommonDialog.getDefault(context, R.string.Tips_Barcode_Is_Scanned, clickListener);
    }

    @Override
    public void onSaveScanData() {
        // The preference caps how many rows the list keeps, and it defaults to 30. With 30 rows at
        // the default, the row at index 29 is removed before the new one is added, so the list
        // stays at 30. scanCount is not reduced here, so the counter keeps counting saved scans.
        String autoUploadNumber = Tool.readFromSharedPreferences("autoUploadNumber", "30");
        int autoUpload = Integer.parseInt(autoUploadNumber);
        if (tlv.getCount() >= autoUpload) {
            tlv.remove(tlv.getCount() - 1);
        }
        String sendCard = etSendExpCard.getText().toString().trim();
        String currDateTime = DateUtil.getDateTime(new Date());
        ScanDataDbModel model = new ScanDataDbModel();
        model.setScanType(CurrentScanType);
        model.setScanSite(Common.loginUser.getSiteID());
        model.setScanUser(Common.loginUser.getUserID());
        model.setScanTime(currDateTime);
        model.setNextSiteID(sendCard);
        model.setScanBatch(currGoodsType);
        model.setWORKGRP(Common.loginUser.getGroupID());
        model.setWORKPOS(Common.loginUser.getJobPosition());
        // The UI changes only after the insert succeeds. On failure the card stays in the field,
        // so the same scan can be retried.
        if (scanDataBLL.insert(model)) {
            playScanSoundAndVibrage();

            tvCount.setText(String.valueOf(++scanCount));
            tlv.addRecord(new CommonBindColumn(sendCard, currDateTime));
            // Clears and refocuses the field so the next scan lands in it.
            onClearUI();
        } else {
            CommonDialog.getDefaultOneButtonDismissAndErrorVoice(context, R.string.insert_error);
        }
    }

    @Override
    public void onClearUI() {
        etSendExpCard.getEditableText().clear();
        etSendExpCard.requestFocus();
    }

    /**
     * Maps a spinner label to its batch code. Any label other than the two known ones gives "00".
     */
    public String getGoodsType(String str) {
        if (str.equals("频次1"))
            return "01";
        else if (str.equals("频次2"))
            return "02";
        else
            return "00";
    }

    /**
     * 删除数据
     */
    @Override
    public void onDeleteData() {
        // The selection index must be a real row. -1 means nothing is selected, and the upper
        // bound guards against a choice left over from rows that were already removed.
        int index = tlv.getChoicePostion(); // ListView当前选中的索引值
        if (index != -1 && index < tlv.getCount()) {
            CommonBindColumn model = (CommonBindColumn) tlv.getItemAtPosition(index);
            final String sendCard = model.getAtIndex(0);
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON1) {
                        if (scanDataBLL.deleteBySendCard(CurrentScanType, sendCard)) {     // 数据库删除成功后再删除ListView中数据
                            // Every listed row of this card goes, since all its stored records were deleted.
                            while (tlv.remove(sendCard, 0) != -1) {
                                --scanCount;
                            }
                            // Clears the selection, because the rows after the removed one have
                            // shifted and the old index would point at a different card.
                            tlv.lv.clearChoices();
                            //  更新扫描数量
                            tvCount.setText(String.valueOf(scanCount));
                        } else {
                            AndroidCommonUtil.showMessage(R.string.database_deleted_failed, context);
                        }
                    } else if (which == DialogInterface.BUTTON2) {
                        dialog.dismiss();
                    }
                }
            };
            CommonDialog.getDefault(context, R.string.is_delete_this_item, clickListener);
        } else {
            AndroidCommonUtil.showMessage(R.string.please_choice_deleted_bill, context);
        }
    }

    @Override
    @OnClick({R.id.btnAdd, R.id.btnDelete, R.id.btnBack})
    public void onClick(View v) {
        // Buttons are matched by instance identity against the injected views.
        if (v == btnAdd) {
            onScanned(etSendExpCard.getText().toString().trim());
        } else if (v == btnDelete) {
            onDeleteData();
        } else if (v == btnBack) {
            backPressDialog();
        }
    }

    @Override
    public void onScanned(String code) {
        // An invalid code leaves the field untouched. The user sees the message from
        // onCheckSendCard followed by the error sound.
        if(onCheckSendCard(code)){
            etSendExpCard.setText(code);
            ListenerTool.focusNoVoice(context, etSendExpCard);
            onSaveScanData();
        }else{
            errorSoundValid();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            int keyEvent = event.getKeyCode();
            // Enter only acts while the card field has focus. A valid entry goes through the Add
            // button, so it follows the same onClick/onScanned path as a tap. That path runs the
            // check again.
            if(keyEvent == KeyEvent.KEYCODE_ENTER && etSendExpCard.isFocused()){
                if(onCheckSendCard(etSendExpCard.getText().toString().trim())){
                    btnAdd.performClick();
                }else{
                    errorSoundValid();
                }
            }
        }
        // The key event is always passed on, whether or not it was handled above.
        return super.dispatchKeyEvent(event);
    }

    /**
     * 检查发件卡号
     * @param sendExpCard 发件卡号
     * @return boolean
     */
    private boolean onCheckSendCard(String sendExpCard){
        boolean flag  = true;
        // An empty or null card is rejected before the pattern check runs. In either failing case
        // a message is shown and false is returned.
        if(TextUtils.isEmpty(sendExpCard)){
            AndroidCommonUtil.showMessage("发件卡不能为空!", context);
            flag = false;
        }else if(!RegexTool.IsValidSendCard(sendExpCard)){
            AndroidCommonUtil.showMessage("请输入有效的发件卡!", context);
            flag = false;
        }
        return flag;
    }


    /**
     * 启动本Activity
     * @param context 上下文引用
     * @param scanType 扫描类型
     */
    public static void launch(final Context context, int scanType) {
        // The scan type travels as an int extra, and onCreate reads it before any setup.
        Intent intent = new Intent(context, SiteArriveStationActivity.class);
        intent.putExtra(SiteArriveStationActivity.Extra_ScanType, scanType);
        context.startActivity(intent);
    }
}
