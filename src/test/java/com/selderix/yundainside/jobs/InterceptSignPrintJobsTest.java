package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.menu.RefluxPiecesMenuActivity;
import com.selderix.yundainside.activity.scan.CjtInterceptScanActivity;
import com.selderix.yundainside.activity.scan.CjtStartInterceptScanActivity;
import com.selderix.yundainside.activity.scan.InterceptCheckScanActivity;
import com.selderix.yundainside.activity.scan.RefluxPiecesScanActivity;
import com.selderix.yundainside.db.DBTool;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.util.Common;
import com.unisound.client.SpeechSynthesizer;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Intercept, problem, signing and print jobs (J67–J78), run from the app's start through its menus. */
@RunWith(RobolectricTestRunner.class)
public class InterceptSignPrintJobsTest {

    @After
    public void tearDown() {
        App.tearDown();
    }

    // ---- the jobs

    @Test
    public void j67RefluxPiecesStoresTheLineWithEachWaybillAndCountsTheTeam() {
        BusinessOperMenuActivity business = openBusinessButton("108", 90);
        // the marked-waybill check, granted to the site
        grant(4064);
        RefluxPiecesMenuActivity menu = App.next(business, RefluxPiecesMenuActivity.class);
        App.click(menu, R.id.btnReflux01);
        RefluxPiecesScanActivity screen = App.next(menu, RefluxPiecesScanActivity.class);
        tick(screen, R.id.cb_check);
        scan("XT07");
        assertEquals("XT07", App.text(screen, R.id.etLineNumber));
        ((Spinner) screen.findViewById(R.id.sp_wortype)).setSelection(1);
        App.idle();
        // no team member bound yet
        scan("3100000000901");
        assertEquals("请绑定排班人员", ShadowToast.getTextOfLatestToast());
        scan("1002");
        App.waitUntil("team member bound", () -> !App.rows("SELECT * FROM tmsTeamMembersTable WHERE scanType=90 AND UDF_05='XT07'").isEmpty());
        for (String bill : new String[]{"3100000000901", "3100000000902"}) {
            scan(bill);
            App.waitUntil("stored " + bill, () -> !scans(90, bill).isEmpty());
            assertEquals("XT07", scans(90, bill).get(0).get("UDF_05"));
        }
        assertEquals("Z3", scans(90, "3100000000902").get(0).get("MessageType"));
        assertEquals("2", App.text(screen, R.id.tvCount));
        assertEquals("2.0", App.rows("SELECT scanNum FROM tmsTeamMembersTable WHERE scanType=90 AND UDF_05='XT07'").get(0).get("scanNum"));
    }

    @Test
    public void j68InterceptCheckShowsAndSpeaksAnInterceptedWaybill() {
        MainMenuActivity main = login(null);
        App.click(main, R.id.btnCheckIntercept);
        InterceptCheckScanActivity screen = App.next(main, InterceptCheckScanActivity.class);
        enter(screen, R.id.etNum, "12345");
        assertEquals(screen.getString(R.string.DBGK_Toast_NumError), ShadowToast.getTextOfLatestToast());
        int spoken = SpeechSynthesizer.spoken.size();
        scan("3100000000888");
        App.waitUntil("intercept shown", () -> "拦截件".equals(App.text(screen, R.id.tvResult)));
        assertEquals("拦截件", SpeechSynthesizer.spoken.get(SpeechSynthesizer.spoken.size() - 1));
        scan("3100000000903");
        App.waitUntil("check answered", () -> !Common.isScan && "".equals(App.text(screen, R.id.tvResult)));
        assertEquals(spoken + 1, SpeechSynthesizer.spoken.size());
    }

    @Test
    public void j69CtjInterceptAtDestinationStoresOnlyWaybillsTheCheckPasses() {
        CjtInterceptScanActivity screen = App.next(openBusinessButton("105", 19, "0"), CjtInterceptScanActivity.class);
        tick(screen, R.id.cb_checkSection);
        scan("3100000000911");
        assertEquals(screen.getString(R.string.toast_areaNum), ShadowToast.getTextOfLatestToast());
        scan("5");
        for (String bill : new String[]{"3100000000911", "3100000000912"}) {
            scan(bill);
            App.waitUntil("stored " + bill, () -> !scans(19, bill).isEmpty());
            assertEquals("5", scans(19, bill).get(0).get("UDF_04"));
        }
        // the check says intercepted: shown, not stored
        scan("3100000000777");
        App.waitUntil("intercept shown", () -> alertText() != null);
        assertEquals(screen.getString(R.string.NoCJT_intercept), alertText());
        assertTrue(scans(19, "3100000000777").isEmpty());
        assertEquals("2", App.text(screen, R.id.scan_number));
    }

    @Test
    public void j70CtjInterceptAtOriginStoresEachWaybillWithItsInterceptType() {
        CjtStartInterceptScanActivity screen = App.next(openBusinessButton("105", 19, "1"), CjtStartInterceptScanActivity.class);
        scan("3110000000931");
        assertEquals(screen.getString(R.string.speciallljParts), alertText());
        answer(true);
        scan("3100000000921");
        App.waitUntil("stored", () -> !scans(1900, "3100000000921").isEmpty());
        scan("3100000000888");
        App.waitUntil("intercept shown", () -> alertText() != null);
        assertEquals("保障国家会议", alertText());
        answer(true);
        Map<String, String> passed = scans(1900, "3100000000921").get(0), intercepted = scans(1900, "3100000000888").get(0);
        assertEquals("", passed.get("MessageType"));
        assertEquals("L7", intercepted.get("MessageType"));
        assertEquals("1", intercepted.get("ReasonCode"));
        assertTrue(scans(1900, "3110000000931").isEmpty());
        assertEquals("2", App.text(screen, R.id.scan_number));
    }

    // ---- helpers

    /** As a new user: logs in choosing this work group (null: the first listed) and waits for the base data. */
    private static MainMenuActivity login(String group) {
        if (CommonDialog.dialog != null) {
            CommonDialog.dialog.dismiss(); // an alert of an earlier test's process
        }
        MainMenuActivity main = App.loginToMainMenu(group);
        if (CommonDialog.dialog != null && CommonDialog.dialog.isShowing()) {
            answer(true); // the new site typed at login asked "change the site?": yes
        }
        return main;
    }

    /** The site's permission (a downloaded barcode-usage state) granted. */
    private static void grant(int code) {
        DBTool.getDatabase().execSQL("INSERT INTO tmsBarcodeIsUsedTable (code,state,udf) VALUES (?,1,'')", new Object[]{String.valueOf(code)});
    }

    private static BusinessOperMenuActivity businessMenu(MainMenuActivity main) {
        App.click(main, R.id.btnBusiness);
        return App.next(main, BusinessOperMenuActivity.class);
    }

    /** The business menu's button of this scan type (and CMT id, when given). */
    private static Button button(BusinessOperMenuActivity menu, int scanType, String cmtId) {
        String tags = "";
        for (int id : new int[]{R.id.btnOper01, R.id.btnOper02, R.id.btnOper03, R.id.btnOper04, R.id.btnOper05, R.id.btnOper06}) {
            Button button = menu.findViewById(id);
            if (button.getTag() != null && button.getTag().toString().startsWith(scanType + "|" + (cmtId == null ? "" : cmtId + "|"))) {
                return button;
            }
            tags += " " + button.getTag();
        }
        throw new AssertionError("no business button for scan type " + scanType + " in group " + Common.loginUser.getGroupID() + ":" + tags);
    }

    /** Logs in with this work group, opens the business menu and presses the button of this scan type. */
    private static BusinessOperMenuActivity openBusinessButton(String group, int scanType) {
        return openBusinessButton(group, scanType, null);
    }

    private static BusinessOperMenuActivity openBusinessButton(String group, int scanType, String cmtId) {
        BusinessOperMenuActivity menu = businessMenu(login(group));
        Button button = button(menu, scanType, cmtId);
        assertTrue(button.isEnabled());
        App.click(menu, button.getId());
        return menu;
    }

    /** Ticks the check box. */
    private static void tick(Activity screen, int id) {
        CheckBox box = screen.findViewById(id);
        box.performClick();
        App.idle();
        assertTrue(box.isChecked());
    }

    private static String alertText() {
        CommonDialog dialog = CommonDialog.dialog;
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString();
    }

    /** Presses yes (or no) on the app's own alert on screen. */
    private static void answer(boolean yes) {
        CommonDialog dialog = CommonDialog.dialog;
        assertTrue("no alert on screen", dialog != null && dialog.isShowing());
        assertTrue(dialog.findViewById(yes ? R.id.btnYes : R.id.btnNo).performClick());
        App.idle();
    }

    /** A barcode from the device scanner, once the screen shows no progress (as the user waits for it). */
    private static void scan(String barcode) {
        App.waitUntil("no progress on screen", () -> !Common.isScan);
        App.scan(barcode);
    }

    /** Types the text into the field, then presses Enter there. */
    private static void enter(Activity screen, int id, String text) {
        App.type(screen, id, text);
        screen.findViewById(id).requestFocus();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        App.idle();
    }

    /** Presses the photo button; the camera writes a picture to the file asked for and hands back OK. */
    private static void takePhoto(Activity screen, int button) throws Exception {
        App.click(screen, button);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        App.idle();
    }

    private static List<Map<String, String>> scans(int scanType, String bill) {
        return App.rows("SELECT * FROM tmsScanData WHERE ScanType=? AND (ScanHawb=? OR SubScanHawb=?)",
                String.valueOf(scanType), bill, bill);
    }
}
