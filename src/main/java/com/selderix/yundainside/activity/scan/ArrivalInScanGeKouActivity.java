/*
 * Lets the user enter or scan a six-character previous-station site ID and opens the arrival-in
 * detail screen for it. A scanned code is written into site_id only when that field has focus and
 * RegexTool accepts it. Every text change clears site_name and re-runs SiteIDLockTextWatcher. The
 * watcher rejects the logged-in user's own site with a dialog. Otherwise it looks the ID up with
 * CompListBLL and, on a match, shows the site name and starts ArrivalInGeKouDetailActivity with
 * preStation and goodsType extras. Pressing Enter in the field runs the same check again.
 */
package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.ListenerTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.util.SimpleTextWatcher;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

@ContentView(R.layout.activity_arrival_in_scan_ge_kou)
public class ArrivalInScanGeKouActivity extends BaseScanActivity {

    @ViewInject(R.id.spinner)
    private Spinner goodsType;
    @ViewInject(R.id.site_id)
    private EditText site_id;
    @ViewInject(R.id.site_name)
    private TextView site_name;
    /**
     * Kept as a field so that dispatchKeyEvent can call afterTextChanged on the same watcher that
     * site_id notifies.
     */
    private SiteIDLockTextWatcher siteIDWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CurrentScanType = ScanType.ArrivalInScanGeKou;
        this.setTitle(getString(R.string.IncomeGekou, Common.loginUser.getUserName()));
    }

    /**
     * @描述: 到件入库
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, ArrivalInScanGeKouActivity.class));
    }

    @Override
    public void init() {
        ListenerTool.focusNoVoice(context, site_id);
        siteIDWatcher = new SiteIDLockTextWatcher();
        // From here on, every setText on site_id, including the ones made by scanning and by
        // clearing, passes through the watcher.
        site_id.addTextChangedListener(siteIDWatcher);
    }


    @Override
    public boolean onValidtionScannedBarcode(String paramString) {
        super.onValidtionScannedBarcode(paramString);
        // A code is accepted only if it is a valid site ID and site_id has focus. setText then
        // fires the watcher, which does the six-character check and the lookup. Any other code
        // plays the error sound and is discarded.
        if ((RegexTool.IsValidSiteID(paramString)) && site_id.isFocused()) {
            site_id.setText(paramString);
            Tool.setVibrate(context);
            return true;
        } else {
            errorSoundValid();
            return false;
        }
    }

    @Override
    public void onScanned(String code) {
        // The boolean result is dropped; the user gets feedback only through the vibration or
        // error sound chosen above.
        onValidtionScannedBarcode(code);
    }

    private String getGoodsType() {
        // The spinner position is turned into a goods code by the inherited goodsCode, so the code
        // depends on the order of the spinner entries.
        return goodsCode(goodsType.getSelectedItemPosition());
    }

    /**
     * preStation is the site ID that checkSiteID has just confirmed, and goodsType is the spinner
     * choice at that moment.
     */
    private void startArrivaInDetailActivity(String preStation) {
        String goodsType = getGoodsType();
        Intent in = new Intent(context, ArrivalInGeKouDetailActivity.class);
        in.putExtra("preStation", preStation);
        in.putExtra("goodsType", goodsType);
        startActivity(in);
    }

    @OnClick(R.id.btnBack)
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                this.onBackPressed();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        // Only key-down events are examined here; key-up and all other keys go to the normal
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                result = super.dispatchKeyEvent(event);
            } else {
                // Enter is intercepted only while site_id has focus; with any other view focused
                // it is dispatched normally.
                if (site_id.isFocused()) {
                    String siteID = site_id.getText().toString().trim();
                    if (RegexTool.IsValidSiteID(siteID)) {
                        // The text has not changed, so the watcher would not fire by itself;
                        // calling afterTextChanged directly re-runs the same-site and lookup
                        // checks on the current text.
                        siteIDWatcher.afterTextChanged(site_id.getEditableText());
                    } else {
                        // An invalid ID is cleared, focus returns to the field with the error
                        // voice, and a message asks for a valid previous station.
                        site_id.setText("");
                        ListenerTool.focusVoice(context, site_id, false);
                        AndroidCommonUtil.showMessage("请输入有效的上一站！", context);
                    }
                    // Returning false without calling super means the Enter key-down is not passed
                    // on to the focused view or the base activity.
                    result = false;
                } else {
                    result = super.dispatchKeyEvent(event);
                }
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * 站点ID监听
     */
    class SiteIDLockTextWatcher extends SimpleTextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit drops the previously shown site name, so a name is only visible while it
            // matches the ID that produced it.
            site_name.setText("");
        }

        public void afterTextChanged(Editable s) {
            String siteid = site_id.getText().toString().trim();
            // Only exactly six characters after trimming are checked. For example, "12345" or
            // "1234567" returns with no feedback, so partial typing raises no error.
            if (siteid.length() == 6) { //确定是6位 再校验站点
                // Entering the user's own site shows a one-button dialog. Its positive button
                // clears the field, which re-enters this watcher with length 0 and returns at
                // once.
                if (siteid.equals(Common.loginUser.getSiteID())) {
                    errorSoundNoVibrage();
                    CommonDialog.getDefaultOneButton(context, R.string.scan_message_same_siteid, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                site_id.setText("");
                                ListenerTool.focusVoice(context, site_id, false);
                                dialog.dismiss();
                            }
                        }
                    });
                    return;
                }
                checkSiteID(siteid);
            } else {
                return;
            }
        }

        /**
         * 校验站点ID
         */
        private void checkSiteID(String siteID) {
            CompListBLL site = new CompListBLL();
            CompyDBModel companyModel = site.findCompanyById(siteID);
            // A found company shows its name and opens the detail screen. An unknown ID keeps
            // focus in the field with all text selected, so the next scan or typing replaces it.
            if (companyModel != null) {
                site_name.setText(companyModel.getSiteName());
                site_name.invalidate();
                startArrivaInDetailActivity(siteID);
            } else {
                site_id.requestFocus();
                site_id.selectAll();
                ListenerTool.focusVoice(context, site_id, false);
            }
        }
    }
}
