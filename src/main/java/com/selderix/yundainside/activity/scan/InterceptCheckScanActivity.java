/*
 * Checks whether a waybill number belongs to an intercepted parcel and announces the answer on
 * screen and by speech. A number arrives from a scan or from the input field when Query or Enter
 * is pressed. check validates its format and hands it to interceptBillNum, which either answers
 * from the local intercept tables or, when online, posts an Http_Ljjssjy2 query whose reply is
 * handled in onEventRunEnd. Text-to-speech is started in onCreate and stopped in onDestroy, so
 * spoken results only work between the two.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.model.http.CjtResponseModle;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.TTSUtils;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

/**
 * 拦截件查询
 */
@ContentView(R.layout.activity_intercept_check_scan)
public class InterceptCheckScanActivity extends BaseScanActivity implements View.OnClickListener{

    @ViewInject(R.id.etNum)
    private EditText etNum;

    @ViewInject(R.id.tvResult)
    private TextView tvResult;

    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.btnQuery)
    private Button btnQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.intercept_check, Common.loginUser.getUserName()));
        // Registers this activity for completion of the online query event, so the server reply
        // reaches onEventRunEnd.
        onInitEventEndListener();
        TTSUtils.getInstance().initTts();
        // The three lookup helpers must exist before the first scan or query, because
        // interceptBillNum calls them on every lookup.
        interceptBll = new InterceptBll();
        interceptNewBll = new InterceptNewBll();
        fourPoneBll = new InterceptFourPoneBll();
    }

    @Override
    protected void onDestroy() {
        TTSUtils.getInstance().stopTTS();
        super.onDestroy();
    }

    private void onInitEventEndListener(){
        addAndManageOnEventEndListener(YunDaEventCode.Http_Ljjssjy2,this);
    }

    @OnClick({R.id.btnBack,R.id.btnQuery})
    @Override
    public void onClick(View v) {
        if(v == btnQuery){
            check();
        } else if(v == btnBack){
            backPressDialog();
        }
    }

    @Override
    public void onScanned(String code) {
        if (RegexTool.IsValidWaybill(code)) {
            // The code is written into etNum first because check reads the number back from the
            // field, not from the scanned string.
            initExpYDandBatch(etNum, code);
            check();
        } else {
            AndroidCommonUtil.showMessage(R.string.DBGK_Toast_NumError, context);
            errorSoundValid();
        }
    }

    public void check(){
        String number = etNum.getText().toString().trim();
        if(RegexTool.IsValidWaybill(number)){
            interceptBillNum(number);
        }else{
            AndroidCommonUtil.showMessage(R.string.DBGK_Toast_NumError, context);
            errorSoundValid();
        }
    }

    public void interceptBillNum(String billNum) {
        // Branch order decides the source: offline with intercept_8 set uses the new table,
        // offline without it uses the old table, online asks the server, and anything left falls
        // to the fourPone table. Example: offline, flag set, number missing from the new table:
        // branches one to three fail, so fourPoneBll is consulted. When nothing matches, no
        // message is shown.
        boolean intercept8 = Common.intercept_8;
        boolean isNewExit = interceptNewBll.isExit(billNum);//本地侧拦截新表数据
        boolean online = isInterceptOnline();
        // Cleared first so a previous "拦截件" does not stay visible for a number that turns out not
        // to be intercepted.
        tvResult.setText("");
        if (!online && intercept8 && isNewExit) {//本地
            tvResult.setText("拦截件");
            Tool.textToSpeech(context, "拦截件");
        } else if (!online && !intercept8 && interceptBll.isInterceptExist(billNum)) {//旧拦截表
            tvResult.setText("拦截件");
            Tool.textToSpeech(context, "拦截件");
        } else if (online) {//在线
            pushEventWithProgess(YunDaEventCode.Http_Ljjssjy2, R.string.checking, billNum);
        } else if (fourPoneBll.isInterceptExist(billNum)) {//本地
            tvResult.setText("拦截件");
            Tool.textToSpeech(context, "拦截件");
        }
    }

    //接收在线查询方法
    @Override
    public void onEventRunEnd(Event event) {
        // Dismisses the progress dialog opened by pushEventWithProgess, for successful and failed
        // events alike.
        dismissCommonProgressDialog();
        if(event.isSuccess()){
            if (event.getEventCode() == YunDaEventCode.Http_Ljjssjy2) {//在线
                CjtResponseModle response = (CjtResponseModle) event.getReturnParamAtIndex(0);
                // A reply counts only with status "ok" and result "0". The detail is split on "#"
                // into at most four parts, and a non-empty first part marks an intercept: "A#b#c"
                // shows the result, "#b" shows nothing.
                if (response != null && response.getSt().equals("ok")) {
                    if (response.getResult().equals("0")) {
                        String responseData = response.getDetail();
                        if (!TextUtils.isEmpty(responseData)) {
                            String[] responseArrays = responseData.split("#", 4);
                            if (null != responseArrays && !TextUtils.isEmpty(responseArrays[0])) {
                                tvResult.setText("拦截件");
                                Tool.textToSpeech(context, "拦截件");
                            }
                        }
                    } else {
                        // A result other than "0" shows the server's detail text through
                        // getErrDetial instead of a result.
                        AndroidCommonUtil.showMessage(getErrDetial(response.getDetail() + ""), context);
                    }
                } else {
                    // A missing reply or a status other than "ok" is reported with the timeout
                    // message.
                    AndroidCommonUtil.showMessage(R.string.checkCJTOuttime, context);
                }
            }
        }
        super.onEventRunEnd(event);
    }

    public static void launch(Context context){
        Intent intent = new Intent(context,InterceptCheckScanActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter key-down triggers the query only while etNum has focus, but every Enter key-down
        // is consumed here; key-up and other keys go to the default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
            if(etNum.isFocused()){
                btnQuery.performClick();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
