/*
 * Runs a two-step outbound scan: a 13-digit bill is checked over HTTP, then a box code whose
 * result must carry the same yybh, and finally the pair is bound and saved locally. Scanner input
 * comes through onScanned and typed input through Enter in dispatchKeyEvent. Both push events
 * whose results are handled in onEventRunEnd, which fills the two name views. Those views act as
 * state: the box check and the bind refuse to run while they are empty, and the text watchers
 * clear them whenever the inputs change. billResponseModle keeps the last bill response for the
 * box and bind handlers.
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
import com.selderix.yundainside.db.TmsMatterTable;
import com.selderix.yundainside.model.OutStockBillResponseModle;
import com.selderix.yundainside.model.OutStockBoxResponseModle;
import com.selderix.yundainside.model.db.MatterDbModle;
import com.selderix.yundainside.model.http.BaseMatterResponseModle1;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.InputMethodManagerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_matter_outstorage)
public class MatterOutstorageActivity extends BaseScanActivity implements View.OnClickListener {
    @ViewInject(R.id.btnQuery)
    private Button btnQuery;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.et_box)
    private EditText etBox;
    @ViewInject(R.id.bill_number)
    private EditText billNumber;
    @ViewInject(R.id.tv_bill_matterName)
    private TextView tvBillMatterName;
    @ViewInject(R.id.tv_box_matterName)
    private TextView tvBoxMatterName;
    /**
     * true means the name view is single-line with an end ellipsis; each tap on the view flips the
     * flag and the mode.
     */
    private boolean billFlag=true;
    private boolean boxFlag=true;
    /**
     * Replaced on every bill result, even an invalid one; the box and bind handlers read its first
     * data item.
     */
    private OutStockBillResponseModle billResponseModle;
    private TmsMatterTable table;
    /**
     * Reused as a one-element list for each local insert.
     */
    private List<MatterDbModle> modleList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is formatted with the logged-in user's name.
        setTitle(getString(R.string.matter_scanOutstock, Common.loginUser.getUserName()));
    }

    @Override
    public void init() {
        // Registers this activity for the three HTTP event codes that onEventRunEnd handles.
        onInitEventEndListener();
        table=new TmsMatterTable();
        modleList=new ArrayList<>();
        billNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the bill voids what was derived from it; clearing etBox also fires
                // the box watcher, and the empty bill name blocks the box step until the bill is
                // checked again.
                tvBillMatterName.setText("");
                etBox.setText("");
                tvBoxMatterName.setText("");
            }
        });
        etBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box name on any edit keeps updataBind from sending a box that was
                // never checked.
                tvBoxMatterName.setText("");
            }
        });
    }
    private void onInitEventEndListener(){
        addAndManageOnEventEndListener(YunDaEventCode.Http_Outsrotage_UpdataBind,this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Outsrotage_Bill,this);
        addAndManageOnEventEndListener(YunDaEventCode.Http_Outsrotage_Box,this);
    }
    @OnClick({R.id.btnQuery,R.id.tv_bill_matterName,R.id.tv_box_matterName,R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v==btnQuery){//更新绑定
            updataBind();
        }else if (v==tvBillMatterName){
            // The first tap shows the full name on several lines; the next tap restores one line
            // truncated at the end.
            if (billFlag){
                billFlag=false;
                tvBillMatterName.setEllipsize(null);
                tvBillMatterName.setSingleLine(billFlag);
            }else{
                billFlag=true;
                tvBillMatterName.setEllipsize(TextUtils.TruncateAt.END);
                tvBillMatterName.setSingleLine(billFlag);
            }
        }else if (v==tvBoxMatterName){
            if (boxFlag){
                boxFlag=false;
                tvBoxMatterName.setEllipsize(null);
                tvBoxMatterName.setSingleLine(boxFlag);
            }else{
                boxFlag=true;
                tvBoxMatterName.setEllipsize(TextUtils.TruncateAt.END);
                tvBoxMatterName.setSingleLine(boxFlag);
            }
        }else if (v==btnBack){//返回
            backPressDialog();
        }
    }
    @Override
    public void onScanned(String barcode) {
        // The bill test runs first, so a 13-digit code is treated as a bill even if
        // RegexTool.isBox would also accept it.
        if (isBill(barcode)){
            // Setting the text fires the bill watcher, which clears the box and both names before
            // the request goes out.
            billNumber.setText(barcode);
            pushEventWithProgess(YunDaEventCode.Http_Outsrotage_Bill,R.string.checking,barcode);
        }else if (RegexTool.isBox(barcode)){
            // An empty bill name means no bill has passed its check since the last edit.
            if(tvBillMatterName.getText().toString().trim().equals("")){
                AndroidCommonUtil.showMessageVoice(R.string.checkBill_first,context,false);
            }else{
                etBox.setText(barcode);
                pushEventWithProgess(YunDaEventCode.Http_Outsrotage_Box,R.string.checking,barcode);
            }
        }else{
            errorSoundValid();
        }
    }

    /**
     * Starts the activity from any Context with a plain Intent.
     */
    public static void launch(Context context) {
        Intent it = new Intent(context, MatterOutstorageActivity.class);
        context.startActivity(it);
    }
    private boolean isBill(String string){
        // matches() tests the whole string, so exactly 13 digits pass; "1234567890123" passes,
        // while 12 or 14 digits fail.
        return string.matches("\\d{13}$");
    }
    private void updataBind(){
        String bill=billNumber.getText().toString().trim();
        String box=etBox.getText().toString().trim();
        String billMatterName=tvBillMatterName.getText().toString().trim();
        String boxMatterName=tvBoxMatterName.getText().toString().trim();
        // Both names are filled only when both checks passed after the last edit of either field;
        // the raw bill and box text are what gets sent.
        if(billMatterName.equals("")||boxMatterName.equals("")){
            AndroidCommonUtil.showMessageVoice(R.string.matter_null,context,false);
        }else{
            pushEventWithProgess(YunDaEventCode.Http_Outsrotage_UpdataBind,R.string.update,bill,box);
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        // The progress dialog is dismissed for every event; failed events skip all handling below
        // and go straight to super.
        dismissCommonProgressDialog();
        if (event.isSuccess()){
            int eventCode=event.getEventCode();
            if (eventCode==YunDaEventCode.Http_Outsrotage_Box){
                OutStockBoxResponseModle boxResponseModle= (OutStockBoxResponseModle) event.getReturnParamAtIndex(0);
                // Taken from the stored bill response; the box request is only sent once a bill
                // name is shown, which requires a valid bill response.
                String bill_yybh=billResponseModle.getData().get(0).getYybh();
                // Rejects the box when the response is empty or its yybh differs from the bill's;
                // a bill yybh "A1" and box yybh "A2" show billInconformity and clear the box.
                if (boxResponseModle==null||boxResponseModle.getData()==null||boxResponseModle.getData().size()<=0||
                        !bill_yybh.equals(boxResponseModle.getData().get(0).getYybh())){
                    AndroidCommonUtil.showMessageVoice(R.string.billInconformity,context,false);
                    etBox.setText("");
                }else{
                    // Shown as name followed by yybh in brackets; this non-empty text is what
                    // unlocks updataBind.
                    tvBoxMatterName.setText(boxResponseModle.getData().get(0).getMc()+"("+boxResponseModle.getData().get(0).getYybh()+")");
                }
            }else if (eventCode==YunDaEventCode.Http_Outsrotage_Bill){
                billResponseModle= (OutStockBillResponseModle) event.getReturnParamAtIndex(0);
                if (billResponseModle==null||billResponseModle.getData()==null||billResponseModle.getData().size()<=0
                        ||!billResponseModle.getData().get(0).getValid().equals("1")){
                    AndroidCommonUtil.showMessageVoice(R.string.billInvalid,context,false);
                    // Clearing the bill fires its watcher, which empties the box and both names.
                    billNumber.setText("");
                }else{
                    tvBillMatterName.setText(billResponseModle.getData().get(0).getMc()+"("+billResponseModle.getData().get(0).getYybh()+")");
                }
            }else if (eventCode==YunDaEventCode.Http_Outsrotage_UpdataBind){
                BaseMatterResponseModle1 responseModle1= (BaseMatterResponseModle1) event.getReturnParamAtIndex(0);
                // Only code "Y" counts as a successful bind.
                if (responseModle1!=null&&responseModle1.getCode().equals("Y")){
                    // The local record combines the current field text with the bill's first item;
                    // order number and warehouse are left blank and state is 1.
                    MatterDbModle modle=new MatterDbModle();
                    modle.setScanType(ScanType.matterOutstore);
                    modle.setOrder_no("");
                    modle.setBoxCode(etBox.getText().toString().trim());
                    modle.setMaterial_title(billResponseModle.getData().get(0).getMc());
                    modle.setMaterial_code(billResponseModle.getData().get(0).getYybh());
                    modle.setWareHouse("");
                    modle.setState(1);
                    modle.setBill(billNumber.getText().toString().trim());
                    modle.setScanTime(DateUtil.getDateTime(new Date()));
                    // Cleared first so the insert writes only this record.
                    modleList.clear();
                    modleList.add(modle);
                    table.insert(modleList);
                    AndroidCommonUtil.showMessageVoice(R.string.bindSuccess,context,true);
                    // Only the box is cleared, so further boxes can be bound to the same bill
                    // without rescanning it.
                    etBox.setText("");
                }else{
                    AndroidCommonUtil.showMessageVoice(R.string.updateFailu,context,false);
                }
            }
        }
        super.onEventRunEnd(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on key down, so one Enter press sends one request.
        if (event.getAction()==KeyEvent.ACTION_DOWN){
            if (event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
                // Mirrors onScanned for typed input: the focused field decides which check runs.
                if(billNumber.isFocused()){
                    boolean isBill=isBill(billNumber.getText().toString().trim());
                    if (isBill){
                        pushEventWithProgess(YunDaEventCode.Http_Outsrotage_Bill,R.string.checking,billNumber.getText().toString().trim());
                    }else{
                        AndroidCommonUtil.showMessageVoice(R.string.attention_input,context,false);
                    }
                }else if (etBox.isFocused()){
                    // Unlike onScanned, the bill is required before the box format is even tested.
                    if (tvBillMatterName.getText().toString().trim().equals("")){
                        AndroidCommonUtil.showMessageVoice(R.string.checkBill_first,context,false);
                    }else{
                        boolean isbox=RegexTool.isBox(etBox.getText().toString().trim());
                        if (isbox){
                            pushEventWithProgess(YunDaEventCode.Http_Outsrotage_Box,R.string.checking,etBox.getText().toString().trim());
                        }else {
                            AndroidCommonUtil.showMessageVoice(R.string.attention_input,context,false);
                        }
                    }
                }
                // The keyboard is hidden after any Enter, whichever field had focus.
                InputMethodManagerTool.getInstance(this).hideInputMethod(billNumber);
            }
        }
        // The event always goes on to super, including an Enter that was handled above.
        return super.dispatchKeyEvent(event);
    }
}
