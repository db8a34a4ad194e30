/*
 * Looks up a single waybill number, typed or scanned, and shows four result texts from a server
 * query. Both input paths run onValidtionScannedBarcode and then, when there is a network, send
 * the Http_ThreeCodeQuery event with a progress dialog. onEventRunEnd, registered for that event
 * in onCreate, fills the four result views and reads the first one aloud. After each result the
 * entry field is selected and focused, so the next scan or entry replaces it.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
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
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.TTSUtils;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

/**
 * 单号查询
 */
@ContentView(R.layout.activity_three_code_dbgkquery)
public class ThreeCodeDBQueryActivity extends BaseScanActivity implements
        View.OnClickListener {

    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.btnQuery)
    private Button btnQuery;

    @ViewInject(R.id.etNum)
    private EditText etNum;

    @ViewInject(R.id.tvResult1)
    private TextView tvResult1;
    @ViewInject(R.id.tvResult2)
    private TextView tvResult2;
    @ViewInject(R.id.tvResult3)
    private TextView tvResult3;
    @ViewInject(R.id.tvResult4)
    private TextView tvResult4;


    /**
     * Used only for the duplicate check, which rejects a number already scanned under
     * CurrentScanType.
     */
    private ScanDataBLL scanDataBLL = new ScanDataBLL(this);
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.ThreeCodeDBGK, Common.loginUser
                .getUserName()));
        // Registering here routes the end of every Http_ThreeCodeQuery request to onEventRunEnd.
        onInitEventEndListener();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Text-to-speech is set up here and stopped in onDestroy.
        TTSUtils.getInstance().initTts();
    }

    private void onInitEventEndListener() {
        addAndManageOnEventEndListener(
                YunDaEventCode.Http_ThreeCodeQuery, this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // An Enter press runs the query only while etNum has focus, but every Enter key-down is
        // consumed either way; key-ups and other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (etNum.isFocused()) {
                btnQuery.performClick();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    long[] pattern = new long[]{100, 400, 100, 400}; // 停止 开启 停止 开启

    @Override
    @OnClick({R.id.btnQuery, R.id.btnBack})
    public void onClick(View v) {
        if (v == btnQuery) {
            String num = etNum.getText().toString().trim();
            // Validation may rewrite etNum, so this path sends the field as it stands afterwards,
            // as onScanned does. Without a network connection, nothing is sent.
            if (onValidtionScannedBarcode(num)) {
                if (DeviceHelper.isNetworkConnected()) {
                    pushEventWithProgess(YunDaEventCode.Http_ThreeCodeQuery,
                            R.string.loading, etNum.getText().toString().trim());
                    successSound();
                }
            }
        } else if (v == btnBack) {
            finish();
        }

    }

    @Override
    public boolean onValidtionScannedBarcode(String barcode) {
        // The base check runs first, but its result is ignored; the outcome depends only on the
        // checks below.
        super.onValidtionScannedBarcode(barcode);
        if (RegexTool.IsValidWaybill(barcode)) {

            etNum.requestFocus();
            // From here on the value being checked is read back from etNum after this call, not
            // taken from barcode.
            initExpYDandBatch(etNum, barcode);
            String site = etNum.getText().toString().trim();

            // A number already scanned is cleared from the field and announced by voice, so a
            // repeat is refused before any request is sent.
            if (scanDataBLL.isScanned(CurrentScanType, site)) {
                etNum.requestFocus();
                etNum.setText("");
                AndroidCommonUtil.showMessageVoice(R.string.hawb_scanned,
                        context, false);
                return false;
            }

            // An empty field at this point is refused, and focus and a voice cue are returned to
            // etNum.
            if (site.length() <= 0) {
                AndroidCommonUtil.showMessage(R.string.site_is_null, context);
                ListenerTool.focusVoice(context, etNum, false);
                return false;
            }

            return true;

        } else {
            // Anything that does not match the waybill pattern is refused with an error message
            // and sound.
            AndroidCommonUtil.showMessage(R.string.DBGK_Toast_NumError, context);
            errorSoundValid();
            return false;
        }
    }

    @Override
    public void onScanned(String barcode) {
        // Unlike the button path, a scan made without a network shows a message and plays the
        // error sound.
        if (onValidtionScannedBarcode(barcode)) {
            if (DeviceHelper.isNetworkConnected()) {
                pushEventWithProgess(YunDaEventCode.Http_ThreeCodeQuery,
                        R.string.loading, etNum.getText().toString().trim());
                successSound();
            } else {
                AndroidCommonUtil.showMessage("无网络连接！", context);
                errorSoundValid();
            }
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        // Only successful Http_ThreeCodeQuery events are handled here, and this is the only path
        // that dismisses the progress dialog.
        if (event.isSuccess()
                && event.getEventCode() == YunDaEventCode.Http_ThreeCodeQuery) {
            dismissCommonProgressDialog();

            // Return parameter 0 holds the response; when its status is "ok", parameters 1 to 4
            // are the four texts to show.
            BaseResponseModel response = (BaseResponseModel) event
                    .getReturnParamAtIndex(0);
            if ("ok".equals(response.getSt())) {
                String r1 = (String) event.getReturnParamAtIndex(1);
                String r2 = (String) event.getReturnParamAtIndex(2);
                String r3 = (String) event.getReturnParamAtIndex(3);
                String r4 = (String) event.getReturnParamAtIndex(4);
                viewShowData(tvResult1, r1);
                viewShowData(tvResult2, r2);
                viewShowData(tvResult3, r3);
                viewShowData(tvResult4, r4);
                etNum.selectAll();
                etNum.requestFocus();
                // Only a non-empty first result is spoken.
                if (!TextUtils.isEmpty(r1)) {
                    Tool.textToSpeech(this, r1);
                }


            } else {
                // Any status other than "ok" resets all four views to "无" and speaks a no-record
                // message.
                viewShowData(tvResult1, null);
                viewShowData(tvResult2, null);
                viewShowData(tvResult3, null);
                viewShowData(tvResult4, null);
                etNum.selectAll();
                etNum.requestFocus();
                Tool.textToSpeech(this, "无录单信息");

            }
        }
        // Every event, handled or not, is passed on to the base class.
        super.onEventRunEnd(event);
    }

    /**
     * A null or empty result shows "无", so each result view gets some text.
     */
    private void viewShowData(TextView tv, String result) {
        if (TextUtils.isEmpty(result)) {
            tv.setText("无");
        } else {
            tv.setText(result);
        }

    }


    @Override
    protected void onDestroy() {
        // Speech is stopped before the base teardown, and the vibrator obtained in onCreate is
        // cancelled after it.
        TTSUtils.getInstance().stopTTS();
        super.onDestroy();
        vibrator.cancel();
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, ThreeCodeDBQueryActivity.class);
        context.startActivity(intent);
    }

}
