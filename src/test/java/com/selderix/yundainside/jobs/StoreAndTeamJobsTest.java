/*
 * Drives the app under Robolectric through cloud-store acceptance and dispatch, material in- and
 * out-storage, and team and employee binding, each test starting at the login screen. Tests reach
 * the business menu through loginByPopup (the work-group popup choice) or openMenu (login with a
 * group id). They then act through App's click, scan and enter helpers, wait with App.waitUntil,
 * and assert on toasts, view text, rows of the app's SQLite tables read by App.rows, and the
 * records the server kept, read by last and uploaded. CommonDialog.dialog and
 * Common.downloadStatus are static and outlive a test, so setUp clears both before each test.
 */
package com.selderix.yundainside.jobs;

import static com.selderix.yundainside.App.answer;
import static com.selderix.yundainside.App.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.activity.LoginActivity;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.UserConfirmActivity;
import com.selderix.yundainside.activity.WorkTypeChoiceActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.menu.CenterSendMenuActivity;
import com.selderix.yundainside.activity.menu.MatterInstorageMenuActivity;
import com.selderix.yundainside.activity.scan.BoxListActivity;
import com.selderix.yundainside.activity.scan.InstorageBoxScanActivity;
import com.selderix.yundainside.activity.scan.InstorageDispatchScanActivity;
import com.selderix.yundainside.activity.scan.MatterOutstorageActivity;
import com.selderix.yundainside.activity.scan.TerminalSchedulScanActivity;
import com.selderix.yundainside.activity.scan.TransferOutScanValueActivity;
import com.selderix.yundainside.activity.scan.TypeCWorkbindScanActivity;
import com.selderix.yundainside.activity.scan.UnpackScanActivity;
import com.selderix.yundainside.activity.scan.cloudstore.CloudstoreAcceptScanActivity;
import com.selderix.yundainside.activity.scan.cloudstore.CloudstoreSendScanActivity;
import com.selderix.yundainside.activity.team.TeamManagerTerminalScanActivity;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.util.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Cloud store and material jobs, team and employee binding, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndTeamJobsTest {

    @Before
    public void setUp() {
        // A dialog still showing from an earlier test would otherwise be the one that answer() and
        // the dialog checks act on.
        if (CommonDialog.dialog != null) {
            CommonDialog.dialog.dismiss(); // an alert left by an earlier test of this process
        }
        // Resetting to NONE means the DOWNLOADSUCCESS waits in loginByPopup and openMenu pass only
        // once this test's own download has finished, not on a success left by the previous test.
        Common.downloadStatus = DownloadStatusEnum.NONE;
    }

    @After
    public void tearDown() {
        App.tearDown();
    }

    // ---- the jobs

    @Test
    public void cloudStoreAcceptanceKeepsAndUploadsTheBoxesOfABill() {
        BusinessOperMenuActivity bom = loginByPopup(R.id.btn_cloudStore);
        App.click(bom, R.id.btnOper01);
        CloudstoreAcceptScanActivity screen = App.next(bom, CloudstoreAcceptScanActivity.class);
        App.scan(CLOUD_BILL);
        // The total of 3 is the box count the server gives for CLOUD_BILL. Waiting for it makes
        // sure the bill's answer has arrived before any box is scanned.
        App.waitUntil("boxes of the bill", () -> "3".equals(App.text(screen, R.id.tv_totalNumber)));
        // Ticking cb_ischoose switches to box-by-box acceptance, so each box scan raises
        // tv_scanNumber by one, which is what acceptBox waits for.
        tick(screen, R.id.cb_ischoose); // box by box
        acceptBox(screen, CLOUD_BOX + "1", "1");
        acceptBox(screen, CLOUD_BOX + "2", "2");
        // Rescanning a box that is already counted must be refused with a toast rather than
        // counted a second time.
        App.scan(CLOUD_BOX + "1");
        assertEquals("箱号已扫描", ShadowToast.getTextOfLatestToast());
        App.click(screen, R.id.btn_temporary);
        assertEquals("数据暂存成功", ShadowToast.getTextOfLatestToast());
        // btn_temporary keeps the two boxes on the device with upload 0. cloudRows orders them by
        // boxCode, which gives "[0, 0]".
        assertEquals("[0, 0]", cloudRows("upload").toString());
        // the bill again: the kept boxes come back, one more, accepted
        App.scan(CLOUD_BILL);
        // Rescanning the bill reloads the two kept boxes, so tv_scanNumber already shows 2 before
        // box 3 is scanned as the third.
        App.waitUntil("kept boxes back", () -> "2".equals(App.text(screen, R.id.tv_scanNumber)));
        acceptBox(screen, CLOUD_BOX + "3", "3");
        App.click(screen, R.id.btn_checkOk);
        // Confirms the dialog that btn_checkOk raises. The acceptance then runs in the background,
        // so the test waits for its toast.
        answer(true);
        App.waitUntil("accepted", () -> "验收完成".equals(ShadowToast.getTextOfLatestToast()));
        // Acceptance flips all three kept rows to upload 1. The server's last cloudscan record
        // lists the boxes comma-joined, with has_box 1; whole-bill acceptance sends 0 instead.
        assertEquals("[1, 1, 1]", cloudRows("upload").toString());
        assertEquals("[" + CLOUD_BOX + "1, " + CLOUD_BOX + "2, " + CLOUD_BOX + "3]", cloudRows("boxCode").toString());
        Map<String, String> accepted = last("cloudscan");
        assertEquals(CLOUD_BILL, accepted.get("bill_code"));
        assertEquals(CLOUD_BOX + "1," + CLOUD_BOX + "2," + CLOUD_BOX + "3", accepted.get("box_number"));
        assertEquals("1", accepted.get("has_box"));
    }

    @Test
    public void cloudStoreDispatchShowsCountStationAndChuteOfEachBox() {
        BusinessOperMenuActivity bom = loginByPopup(R.id.btn_cloudStore);
        App.click(bom, R.id.btnOper02);
        CloudstoreSendScanActivity send = App.next(bom, CloudstoreSendScanActivity.class);
        enter(send, R.id.et_boxBill, "25020200000");
        // Eleven typed digits followed by Enter are refused as a box number. The scanned boxes
        // below have eighteen digits.
        assertEquals("请输入有效的箱号", ShadowToast.getTextOfLatestToast());
        App.scan("250202000000000001");
        // The station, total and gk fields show the server's answer for each box. The total runs 1
        // then 2, and each box has its own station and chute.
        App.waitUntil("first box", () -> "东城网点".equals(App.text(send, R.id.tv_acceptStation)));
        assertEquals("1", App.text(send, R.id.tv_totalNumber));
        assertEquals("1", App.text(send, R.id.tv_gkNumber));
        App.scan("250202000000000002");
        App.waitUntil("second box", () -> "西城网点".equals(App.text(send, R.id.tv_acceptStation)));
        assertEquals("2", App.text(send, R.id.tv_totalNumber));
        assertEquals("A7", App.text(send, R.id.tv_gkNumber));
        // Dispatch only displays data, so it leaves no row in tmsCloudchamberTable.
        assertTrue(App.rows("SELECT * FROM tmsCloudchamberTable").isEmpty());
    }

    @Test
    public void matterInStorageByDispatchNoteStoresThePickedBoxes() {
        BusinessOperMenuActivity bom = loginByPopup(R.id.btn_matter);
        App.click(bom, R.id.btnOper01);
        MatterInstorageMenuActivity menu = App.next(bom, MatterInstorageMenuActivity.class);
        App.click(menu, R.id.btnDispatch);
        InstorageDispatchScanActivity screen = App.next(menu, InstorageDispatchScanActivity.class);
        Spinner warehouses = screen.findViewById(R.id.sp_parent);
        // The warehouse spinner fills asynchronously. Its one entry is the warehouse later stored
        // as wareHouse 1 and sent as ck.
        App.waitUntil("warehouses", () -> warehouses.getAdapter().getCount() == 1);
        App.click(screen, R.id.btnQuery);
        // btnQuery pressed before any dispatch note is scanned gives the matter_null toast.
        assertEquals(screen.getString(R.string.matter_null), ShadowToast.getTextOfLatestToast());
        App.scan("Z000000000001");
        // the box list opens with the note and hands the picked boxes back, marshalled as between any two screens
        final Intent[] started = new Intent[1];
        // The box list is started for a result. The wait polls the started-for-result intents
        // until one targets BoxListActivity, and keeps it in a one-element array because the
        // lambda cannot assign a local variable.
        App.waitUntil("box list", () -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = Shadows.shadowOf(screen).getNextStartedActivityForResult();
            if (next != null && BoxListActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                started[0] = next.intent;
            }
            return started[0] != null;
        });
        Intent pick = started[0];
        // The intent goes through parcelled, so its extras travel through a Parcel round trip as
        // they would between two real screens.
        BoxListActivity boxes = App.start(BoxListActivity.class, parcelled(pick));
        // Ticking R.id.check picks every box of the note not yet stored: 2 of its 3, which matches
        // tv_billTotal 3 and tv_instorageTotal 2 below.
        tick(boxes, R.id.check); // all boxes not yet stored
        App.click(boxes, R.id.btnQuery);
        // The box list's result is handed back to the dispatch screen by hand, under the original
        // request intent, after its own Parcel round trip.
        Shadows.shadowOf(screen).receiveResult(pick, Shadows.shadowOf(boxes).getResultCode(), parcelled(Shadows.shadowOf(boxes).getResultIntent()));
        // Lets the screen process the result before its text is read.
        App.idle();
        assertEquals("胶带(M02)", App.text(screen, R.id.tv_matterName));
        assertEquals("3", App.text(screen, R.id.tv_billTotal));
        assertEquals("2", App.text(screen, R.id.tv_instorageTotal));
        App.click(screen, R.id.btnQuery);
        answer(true);
        App.waitUntil("stored", () -> screen.getString(R.string.updataSuccess).equals(ShadowToast.getTextOfLatestToast()));
        // Both picked boxes are stored with state 1 under ScanType 9992. The server's last
        // matterin record carries the note as fhdh, the boxes as a JSON array in xhs, and
        // warehouse 1 as ck.
        assertEquals("[{orderNo=Z000000000001, boxCode=20000000000001, materialCode=M02, wareHouse=1, state=1},"
                + " {orderNo=Z000000000001, boxCode=20000000000002, materialCode=M02, wareHouse=1, state=1}]",
                App.rows("SELECT orderNo, boxCode, materialCode, wareHouse, state FROM tmsMatterTable WHERE ScanType=9992 ORDER BY boxCode").toString());
        Map<String, String> sent = last("matterin");
        assertEquals("Z000000000001", sent.get("fhdh"));
        assertEquals("[\"20000000000001\",\"20000000000002\"]", sent.get("xhs"));
        assertEquals("1", sent.get("ck"));
    }

    @Test
    public void matterInStorageByBoxKeepsThenStoresTheBoxes() {
        BusinessOperMenuActivity bom = loginByPopup(R.id.btn_matter);
        App.click(bom, R.id.btnOper01);
        MatterInstorageMenuActivity menu = App.next(bom, MatterInstorageMenuActivity.class);
        App.click(menu, R.id.btnBox);
        InstorageBoxScanActivity screen = App.next(menu, InstorageBoxScanActivity.class);
        App.waitUntil("warehouses", () -> ((Spinner) screen.findViewById(R.id.sp_parent)).getAdapter().getCount() == 1);
        inBox(screen, "20000000000011", "1");
        inBox(screen, "20000000000012", "2");
        App.scan("20000000000011");
        // A box already counted on this screen is refused with boxHaScan.
        assertEquals(screen.getString(R.string.boxHaScan), ShadowToast.getTextOfLatestToast());
        App.click(screen, R.id.btnTstore); // kept on the device
        // btnTstore keeps both boxes as ScanType 9993 rows with state 0.
        assertEquals("[0, 0]", matterStates(9993).toString());
        // The waits expect 1 and then 2 again. This passes only if keeping left the screen's count
        // at zero while the kept rows stayed in the table.
        inBox(screen, "20000000000011", "1"); // now from the kept rows
        inBox(screen, "20000000000012", "2");
        App.click(screen, R.id.btnQuery);
        answer(true);
        App.waitUntil("stored", () -> screen.getString(R.string.updataSuccess).equals(ShadowToast.getTextOfLatestToast()));
        // Storing turns the same two kept rows to state 1 instead of adding rows, since
        // matterStates still returns two values. The note number fhdh was never scanned; it comes
        // with the boxes.
        assertEquals("[1, 1]", matterStates(9993).toString());
        Map<String, String> sent = last("matterin");
        assertEquals("Z000000000002", sent.get("fhdh"));
        assertEquals("[\"20000000000011\",\"20000000000012\"]", sent.get("xhs"));
    }

    @Test
    public void matterOutStorageBindsBoxesToTheBill() {
        BusinessOperMenuActivity bom = loginByPopup(R.id.btn_matter);
        App.click(bom, R.id.btnOper02);
        MatterOutstorageActivity screen = App.next(bom, MatterOutstorageActivity.class);
        App.scan("20000000000021");
        // A box scanned before any bill is refused with checkBill_first.
        assertEquals(screen.getString(R.string.checkBill_first), ShadowToast.getTextOfLatestToast());
        App.scan("3100000000001");
        // Checking the bill fills tv_bill_matterName. Each box must show the same item in
        // tv_box_matterName before btnQuery binds it.
        App.waitUntil("bill checked", () -> "包装袋(1001)".equals(App.text(screen, R.id.tv_bill_matterName)));
        for (String box : new String[]{"20000000000021", "20000000000022"}) {
            App.scan(box);
            App.waitUntil("box checked", () -> "包装袋(1001)".equals(App.text(screen, R.id.tv_box_matterName)));
            App.click(screen, R.id.btnQuery);
            // An emptied et_box marks the bind as done. The server's last matterout record then
            // names this box as xh.
            App.waitUntil("bound", () -> App.text(screen, R.id.et_box).isEmpty());
            assertEquals(box, last("matterout").get("xh"));
        }
        App.scan("20000000000023"); // a box of another item
        // A box of a different item is refused with billInconformity, so only the first two boxes
        // are stored.
        App.waitUntil("refused", () -> screen.getString(R.string.billInconformity).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[{bill=3100000000001, boxCode=20000000000021, materialCode=1001, state=1},"
                + " {bill=3100000000001, boxCode=20000000000022, materialCode=1001, state=1}]",
                App.rows("SELECT bill, boxCode, materialCode, state FROM tmsMatterTable WHERE ScanType=9991 ORDER BY boxCode").toString());
        assertEquals("3100000000001", last("matterout").get("ydh"));
        // Out-storage writes only tmsMatterTable, never tmsScanData.
        assertTrue(App.rows("SELECT * FROM tmsScanData").isEmpty());
    }

    @Test
    public void teamBindingPanelBindsAndUnbindsStaffOfTheSection() {
        // the panel as the unpack screen has it
        BusinessOperMenuActivity bom = openMenu("118");
        // press finds the business button whose tag starts with "4|0|", that is scan type 4 and
        // CMT id 0.
        UnpackScanActivity screen = App.next(press(bom, "4|0|"), UnpackScanActivity.class);
        // With cb_checkSection ticked and the second work type chosen, the scan of "3" becomes the
        // section number. etUser is then given focus so that the next scans go to the staff field.
        tick(screen, R.id.cb_checkSection);
        ((Spinner) screen.findViewById(R.id.sp_wortype)).setSelection(1);
        App.scan("3");
        ListView team = screen.findViewById(R.id.lvTeam);
        for (String staff : new String[]{"1001", "1002"}) {
            // Counting the list before each scan lets the wait check for exactly one new row.
            int bound = team.getAdapter().getCount();
            screen.findViewById(R.id.etUser).requestFocus();
            App.scan(staff);
            App.waitUntil(staff + " bound", () -> team.getAdapter().getCount() == bound + 1);
        }
        screen.findViewById(R.id.etUser).requestFocus();
        App.scan("1002");
        // Binding 1002 a second time to the same section is refused with a toast.
        assertEquals("该数据已录入", ShadowToast.getTextOfLatestToast());
        // unbind 1001 from its row
        for (int i = 0; i < team.getAdapter().getCount(); i++) {
            // Each row's view is built through the adapter, and its tvUnbind is clicked only for
            // 1001's item.
            if ("1001".equals(((TeamDBModle) team.getAdapter().getItem(i)).getUserNumber())) {
                assertTrue(team.getAdapter().getView(i, null, team).findViewById(R.id.tvUnbind).performClick());
            }
        }
        App.waitUntil("1001 unbound", () -> team.getAdapter().getCount() == 1);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // 1001's row stays in the table with status 1 while 1002 stays at 0. The uploads hold both
        // binds plus -1001, where the minus sign marks the release, all with udf4 3.
        assertEquals("[{userNumber=1001, status=1}, {userNumber=1002, status=0}]", App.rows("SELECT userNumber, status"
                + " FROM tmsTeamMembersTable WHERE scanType=4 AND selectionNum='3' ORDER BY userNumber").toString());
        assertEquals("[-1001/3, 1001/3, 1002/3]", sorted(uploaded("wrkGrpCd", "118", "udf4", "3", "wrkEmp", "udf4")));
    }

    @Test
    public void employeeBindingStoresBindAndReleaseRows() {
        // the panel as the insured-value transfer screen has it
        BusinessOperMenuActivity bom = openMenu("118");
        // "18|0|" opens the center-send menu, and btnLoad04 opens the insured-value transfer
        // screen with the same binding panel.
        CenterSendMenuActivity send = App.next(press(bom, "18|0|"), CenterSendMenuActivity.class);
        App.click(send, R.id.btnLoad04);
        TransferOutScanValueActivity screen = App.next(send, TransferOutScanValueActivity.class);
        tick(screen, R.id.cb_checkSection);
        enter(screen, R.id.etSectionNumber, "12");
        tick(screen, R.id.cb_isBind);
        enter(screen, R.id.etUserbind, "");
        // Entering an empty staff number is refused with userBindEmpty.
        assertEquals(screen.getString(R.string.userBindEmpty), ShadowToast.getTextOfLatestToast());
        for (String staff : new String[]{"1001", "1002"}) {
            enter(screen, R.id.etUserbind, staff);
            // An emptied etUserbind marks each bind as done.
            App.waitUntil(staff + " bound", () -> App.text(screen, R.id.etUserbind).isEmpty());
        }
        enter(screen, R.id.etUserbind, "1001");
        // Binding 1001 again while it is still bound is refused with userBinIsBinding.
        assertEquals(screen.getString(R.string.userBinIsBinding), ShadowToast.getTextOfLatestToast());
        // taking the tick away releases everyone bound
        ((CheckBox) screen.findViewById(R.id.cb_isBind)).performClick();
        // Releasing writes one ScanType 889 row per bound person, so with the two binds there are
        // four rows. The wait checks the count because the rows are written in the background.
        App.waitUntil("released", () -> App.rows("SELECT * FROM tmsScanData WHERE ScanType=889").size() == 4);
        // In rowid order the two binds come first, then the releases with negated staff numbers.
        // All four carry CMT_ID 182 and section 12, and are marked uploaded.
        assertEquals("[{BusinessMan=1001, CMT_ID=182, UDF_04=12, UploadStatus=1}, {BusinessMan=1002, CMT_ID=182, UDF_04=12, UploadStatus=1},"
                + " {BusinessMan=-1001, CMT_ID=182, UDF_04=12, UploadStatus=1}, {BusinessMan=-1002, CMT_ID=182, UDF_04=12, UploadStatus=1}]",
                App.rows("SELECT BusinessMan, CMT_ID, UDF_04, UploadStatus FROM tmsScanData WHERE ScanType=889 ORDER BY rowid").toString());
        assertEquals("[-1001/12, -1002/12, 1001/12, 1002/12]", sorted(uploaded("wrkGrpCd", "118", "udf4", "12", "wrkEmp", "udf4")));
    }

    @Test
    public void terminalShiftSchedulingBindsTheCrewOfTheShift() {
        BusinessOperMenuActivity bom = openMenu("117");
        TerminalSchedulScanActivity schedule = App.next(press(bom, "89|89|"), TerminalSchedulScanActivity.class);
        Spinner shifts = schedule.findViewById(R.id.spinner);
        // The shift list fills from the server with three entries. Selection 2 is the whole-day
        // shift, which is uploaded below as transPerdCd S3.
        App.waitUntil("shifts", () -> shifts.getAdapter().getCount() == 3);
        shifts.setSelection(2); // 00:00-00:00, the whole day
        App.click(schedule, R.id.btnTeam);
        // btnTeam pressed before a section is given is refused. The following scan of "7" fills
        // the section.
        assertEquals(schedule.getString(R.string.inputSectionNumber), ShadowToast.getTextOfLatestToast());
        App.scan("7");
        App.click(schedule, R.id.btnTeam);
        TeamManagerTerminalScanActivity team = App.next(schedule, TeamManagerTerminalScanActivity.class);
        Spinner kinds = team.findViewById(R.id.sp_workType);
        ListView crew = team.findViewById(R.id.lvData);
        // There are four work kinds, and the crew list already holds one person, the server's
        // scheduled 1002.
        App.waitUntil("work kinds and the crew of the shift", () -> kinds.getAdapter().getCount() == 4 && crew.getAdapter().getCount() == 1);
        kinds.setSelection(2); // B-装车
        // Lets the selection listener run before scanning.
        App.idle();
        team.findViewById(R.id.etUserNumber).requestFocus();
        // The first scan fills the staff number and the second the next station, so 1001 joins
        // with station 12345 and the list grows to 2.
        App.scan("1001");
        App.scan("12345");
        assertEquals(2, crew.getAdapter().getCount());
        team.findViewById(R.id.etUserNumber).requestFocus();
        App.scan("1001");
        App.scan("12345");
        // The same staff and station pair a second time is refused.
        assertEquals("该数据已存在", ShadowToast.getTextOfLatestToast());
        // cbTotal ticks every crew row, so btnOk binds both people once the dialog is confirmed.
        tick(team, R.id.cbTotal);
        App.click(team, R.id.btnOk);
        answer(true);
        App.waitUntil("bound", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // the crew scheduled by the server (1002) and the one added here, bound for the shift: team table only
        assertEquals("[{userNumber=1001, nextStation=12345, status=0}, {userNumber=1002, nextStation=D01, status=0}]",
                App.rows("SELECT userNumber, nextStation, status FROM tmsTeamMembersTable WHERE scanType=8989 AND selectionNum='7'"
                        + " AND shltCode='S3' ORDER BY userNumber").toString());
        // Each bind is uploaded as a scan record with the shift code S3. tmsScanData stays empty
        // for both scan types 89 and 8989.
        assertEquals("[1001/S3, 1002/S3]", sorted(uploaded("wrkGrpCd", "117", "udf4", "7", "wrkEmp", "transPerdCd")));
        assertTrue(App.rows("SELECT * FROM tmsScanData WHERE ScanType IN (89, 8989)").isEmpty());
    }

    @Test
    public void typeCWorkBindingBindsStaffToTheSection() {
        BusinessOperMenuActivity bom = openMenu("118");
        // in group 118 the terminal scheduling button (89 / 89) is hidden, the C-type binding needs permission 4041
        assertEquals(View.GONE, button(bom, "89|89|").getVisibility());
        TypeCWorkbindScanActivity screen = App.next(press(bom, "89|0|"), TypeCWorkbindScanActivity.class);
        Spinner workTypes = screen.findViewById(R.id.sp_wortype);
        // The adapter is null until the work types arrive, so the wait checks for null before
        // counting.
        App.waitUntil("work types", () -> workTypes.getAdapter() != null && workTypes.getAdapter().getCount() == 2);
        // The first scan is the section number 5. Then 1001 is bound under the first work type
        // (job_dtl 01), and after setSelection(1), 1002 under the second (02).
        App.scan("5");
        App.scan("1001");
        App.waitUntil("1001 bound", () -> "1".equals(App.text(screen, R.id.tvCount)));
        workTypes.setSelection(1);
        App.scan("1002");
        App.waitUntil("1002 bound", () -> "2".equals(App.text(screen, R.id.tvCount)));
        App.scan("1001");
        assertEquals("该数据已录入", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> team = App.rows("SELECT userNumber, job_dtl, teamType, status FROM tmsTeamMembersTable"
                + " WHERE scanType=89 AND selectionNum='5' ORDER BY userNumber");
        assertEquals("[{userNumber=1001, job_dtl=01, teamType=118, status=0}, {userNumber=1002, job_dtl=02, teamType=118, status=0}]",
                team.toString());
        // The uploads carry the work type as rmkId; after sorting they read "1001/01" and
        // "1002/02".
        assertEquals("[1001/01, 1002/02]", sorted(uploaded("wrkGrpCd", "118", "udf4", "5", "wrkEmp", "rmkId")));
    }

    // ---- rules and error paths the jobs rest on

    @Test
    public void cloudStoreAcceptanceIsRefusedWhileTheSiteIsInArrears() {
        // Logs in as staff 3001 of site 100200. This site is in arrears, so btnOper01 shows a
        // toast and starts no screen.
        BusinessOperMenuActivity bom = loginByPopup(R.id.btn_cloudStore, "100200", "3001");
        App.click(bom, R.id.btnOper01);
        assertEquals("登陆网点欠费", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Shadows.shadowOf(bom).getNextStartedActivity());
    }

    @Test
    public void cloudStoreBillAcceptedWholeIsUploadedAsOneRowAndAsksBeforeAcceptingAgain() {
        BusinessOperMenuActivity bom = loginByPopup(R.id.btn_cloudStore);
        App.click(bom, R.id.btnOper01);
        CloudstoreAcceptScanActivity screen = App.next(bom, CloudstoreAcceptScanActivity.class);
        App.click(screen, R.id.btn_checkOk);
        // btn_checkOk pressed before any bill is scanned is refused.
        assertEquals("请扫描需求单号或需求单号不正确", ShadowToast.getTextOfLatestToast());
        App.scan(CLOUD_BILL);
        App.waitUntil("boxes of the bill", () -> "3".equals(App.text(screen, R.id.tv_totalNumber)));
        App.click(screen, R.id.btn_checkOk);
        // Without cb_ischoose the confirmation accepts the whole bill. That gives one row with
        // checkBox 0, scanNumber equal to totalNumber 3, and has_box 0 on the server.
        answer(true); // accept the whole bill
        App.waitUntil("accepted", () -> "验收完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[{checkBox=0, totalNumber=3, scanNumber=3, upload=1}]", App.rows("SELECT checkBox, totalNumber,"
                + " scanNumber, upload FROM tmsCloudchamberTable WHERE billCode=?", CLOUD_BILL).toString());
        assertEquals(CLOUD_BILL, last("cloudscan").get("bill_code"));
        assertEquals("0", last("cloudscan").get("has_box"));
        // the same bill again: the app asks first; no keeps the bill out
        App.scan(CLOUD_BILL);
        // The bill is already accepted, so scanning it again asks first. Answering no empties
        // et_bill.
        answer(false);
        assertEquals("", App.text(screen, R.id.et_bill));
    }

    @Test
    public void matterBoxesOfAnotherOrderOrAlreadyStoredAndInvalidBillsAreRefused() {
        BusinessOperMenuActivity bom = loginByPopup(R.id.btn_matter);
        App.click(bom, R.id.btnOper01);
        MatterInstorageMenuActivity menu = App.next(bom, MatterInstorageMenuActivity.class);
        App.click(menu, R.id.btnBox);
        InstorageBoxScanActivity in = App.next(menu, InstorageBoxScanActivity.class);
        App.waitUntil("warehouses", () -> ((Spinner) in.findViewById(R.id.sp_parent)).getAdapter().getCount() == 1);
        inBox(in, "20000000000011", "1");
        App.scan("20000000000013");
        // Box 13 belongs to another order and is refused with the orderNo toast. Box 14 was stored
        // before and is refused with hasInstorage. Both refusals come after a server answer, hence
        // the waits.
        App.waitUntil("box of another order", () -> in.getString(R.string.orderNo).equals(ShadowToast.getTextOfLatestToast()));
        App.scan("20000000000014");
        App.waitUntil("box stored before", () -> in.getString(R.string.hasInstorage).equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused box is counted, so tv_count stays at 1.
        assertEquals("1", App.text(in, R.id.tv_count));
        // out-storage of a bill the server marks invalid (typed, Enter)
        App.click(bom, R.id.btnOper02);
        MatterOutstorageActivity out = App.next(bom, MatterOutstorageActivity.class);
        enter(out, R.id.bill_number, "3100000000002");
        // The server marks this bill invalid, so the screen shows billInvalid, clears the field
        // and stores nothing.
        App.waitUntil("invalid bill", () -> out.getString(R.string.billInvalid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", App.text(out, R.id.bill_number));
        assertTrue(App.rows("SELECT * FROM tmsMatterTable").isEmpty());
    }

    @Test
    public void teamPanelTakesAnAreaBoundElsewhereOnlyAfterAskingAndReleasesTheTeamWhenTheSectionChanges() {
        BusinessOperMenuActivity bom = openMenu("118");
        UnpackScanActivity screen = App.next(press(bom, "4|0|"), UnpackScanActivity.class);
        tick(screen, R.id.cb_checkSection);
        ((Spinner) screen.findViewById(R.id.sp_wortype)).setSelection(1);
        App.scan("9"); // the server has 2001 bound to area 9
        screen.findViewById(R.id.etUser).requestFocus();
        App.scan("1001");
        // On the server, 2001 is bound to area 9, so binding 1001 there raises the tips_userBind
        // question instead of binding at once.
        App.waitUntil("asked", () -> CommonDialog.dialog != null && CommonDialog.dialog.isShowing());
        assertEquals(screen.getString(R.string.tips_userBind), ((TextView) CommonDialog.dialog.findViewById(R.id.tvContent)).getText().toString());
        answer(true);
        ListView team = screen.findViewById(R.id.lvTeam);
        App.waitUntil("1001 bound", () -> team.getAdapter().getCount() == 1);
        // Answering yes sends an areaunbind record naming 2001, and only then binds 1001.
        assertEquals("[\"2001\"]", last("areaunbind").get("data"));
        // another section: no keeps the section and its team
        App.scan("8");
        answer(false);
        // Answering no to the change of section keeps section 9 and its one-person team.
        assertEquals("9", App.text(screen, R.id.etSectionNumber));
        assertEquals(1, team.getAdapter().getCount());
        // yes releases the team of the old section
        App.scan("8");
        answer(true);
        App.waitUntil("released", () -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, team.getAdapter().getCount());
        // Answering yes releases the old team: the list empties, 1001's row gets status 1, and
        // -1001/9 is uploaded after 1001/9.
        assertEquals("[{userNumber=1001, status=1}]", App.rows("SELECT userNumber, status FROM tmsTeamMembersTable"
                + " WHERE scanType=4 AND selectionNum='9'").toString());
        assertEquals("[-1001/9, 1001/9]", sorted(uploaded("wrkGrpCd", "118", "udf4", "9", "wrkEmp", "udf4")));
    }

    // ---- helpers

    private static final String CLOUD_BILL = "P240101000001", CLOUD_BOX = "24010100000000000";

    /** Scans a box of the bill and waits until the screen counts it. */
    private static void acceptBox(Activity screen, String box, String count) {
        App.scan(box);
        // count is the expected tv_scanNumber text after this box, so callers pass the boxes in
        // scan order.
        App.waitUntil("box " + box + " mapped", () -> count.equals(App.text(screen, R.id.tv_scanNumber)));
    }

    /** Scans a material box and waits until the screen counts it. */
    private static void inBox(InstorageBoxScanActivity screen, String box, String count) {
        App.scan(box);
        // count is tv_count's expected text after this box is taken.
        App.waitUntil("box " + box, () -> count.equals(App.text(screen, R.id.tv_count)));
    }

    private static List<String> matterStates(int scanType) {
        List<String> states = new ArrayList<>();
        // Returns the state column, as strings, of the rows of one scan type in boxCode order; the
        // scan type is bound as a text parameter.
        for (Map<String, String> row : App.rows("SELECT state FROM tmsMatterTable WHERE ScanType=? ORDER BY boxCode", String.valueOf(scanType))) {
            states.add(row.get("state"));
        }
        return states;
    }

    private static Intent parcelled(Intent intent) {
        // Writes the intent to a Parcel and reads a copy back. The position must be rewound to 0
        // first, or the read would start at the end of the data.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // The copy's extras are read with the loader of BoxListActivity's classes, so
            // Parcelable extras can be rebuilt when they are accessed.
            copy.setExtrasClassLoader(BoxListActivity.class.getClassLoader());
            return copy;
        } finally {
            // Runs whether or not the copy succeeds, returning the Parcel to the pool.
            parcel.recycle();
        }
    }

    /** The last record of this kind the stand-in server kept. */
    private static Map<String, String> last(String kind) {
        List<Map<String, String>> records = App.server().store().records(kind);
        // Fails with the kind named when the server kept no record of it; otherwise returns the
        // newest record in list order.
        assertTrue("nothing sent as " + kind, !records.isEmpty());
        return records.get(records.size() - 1);
    }

    /** A column of the kept rows of the cloud store bill, by box. */
    private static List<String> cloudRows(String column) {
        List<String> values = new ArrayList<>();
        // Only scanType '1998' rows of CLOUD_BILL are read, in boxCode order, so position i
        // matches box i+1.
        for (Map<String, String> row : App.rows("SELECT * FROM tmsCloudchamberTable WHERE scanType='1998' AND billCode=? ORDER BY boxCode", CLOUD_BILL)) {
            values.add(row.get(column));
        }
        return values;
    }

    /** FIELD1/FIELD2 of the uploaded scan records whose KEY fields have these values, in upload order. */
    private static List<String> uploaded(String key1, String value1, String key2, String value2, String field1, String field2) {
        List<String> found = new ArrayList<>();
        for (Map<String, String> r : App.server().store().records("scan")) {
            // For example, uploaded("wrkGrpCd", "118", "udf4", "3", "wrkEmp", "udf4") keeps the
            // scan records of group 118 and section 3 as "1001/3", "-1001/3" and so on. A missing
            // field prints as null.
            if (value1.equals(r.get(key1)) && value2.equals(r.get(key2))) {
                found.add(r.get(field1) + "/" + r.get(field2));
            }
        }
        return found;
    }

    private static String sorted(List<String> list) {
        // Sorts the caller's list in place. The assertions then ignore upload order, and string
        // order puts "-1001" before "1001".
        java.util.Collections.sort(list);
        return list.toString();
    }

    /** As a new user: logs in choosing this work group, waits for the base data and opens the business menu. */
    private static BusinessOperMenuActivity openMenu(String group) {
        MainMenuActivity main = App.loginToMainMenu(group);
        // Waits for the base-data download that the login starts before the business menu is
        // opened.
        App.waitUntil("base data downloaded", () -> Common.downloadStatus == DownloadStatusEnum.DOWNLOADSUCCESS);
        App.click(main, R.id.btnBusiness);
        return App.next(main, BusinessOperMenuActivity.class);
    }

    /** Logs in and takes the work-group screen's popup choice (cloud store or matter); returns the business menu. */
    private static BusinessOperMenuActivity loginByPopup(int choice) {
        return loginByPopup(choice, App.SITE, App.STAFF);
    }

    /** As {@link #loginByPopup(int)}, as this user (password 123456). */
    private static BusinessOperMenuActivity loginByPopup(int choice, String site, String staff) {
        // Points the app at the test server before the login screen starts.
        App.pointAtServer();
        LoginActivity login = App.start(LoginActivity.class, App.launcherIntent());
        App.type(login, R.id.etSiteNum, site);
        if (CommonDialog.dialog != null && CommonDialog.dialog.isShowing()) {
            // The dialog appears only after the site number is typed, and only when it is shown at
            // all.
            answer(true); // a new device confirms its site
        }
        App.type(login, R.id.etStaffNum, staff);
        App.type(login, R.id.etPassword, App.PASSWORD);
        App.click(login, R.id.btnLogin);
        // The login goes through the server, so the next screen is waited for instead of taken at
        // once.
        WorkTypeChoiceActivity groups = App.waitForNext(login, WorkTypeChoiceActivity.class);
        PopupWindow popup = Shadows.shadowOf(YunDaApplication.application).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // choice is a view id inside the popup's content, such as btn_cloudStore or btn_matter.
        assertTrue(popup.getContentView().findViewById(choice).performClick());
        App.idle();
        UserConfirmActivity confirm = App.next(groups, UserConfirmActivity.class);
        App.click(confirm, R.id.btnYes);
        MainMenuActivity main = App.next(confirm, MainMenuActivity.class);
        // Returns only after the download started by the confirm screen has finished, as openMenu
        // does.
        App.waitUntil("base data downloaded", () -> Common.downloadStatus == DownloadStatusEnum.DOWNLOADSUCCESS);
        App.click(main, R.id.btnBusiness);
        return App.next(main, BusinessOperMenuActivity.class);
    }

    /** The business button whose tag (scan type|CMT id|CMT name) starts with this text. */
    private static Button button(BusinessOperMenuActivity bom, String tag) {
        // Looks through all six operation buttons and returns the first whose tag starts with the
        // given text.
        for (int id : new int[]{R.id.btnOper01, R.id.btnOper02, R.id.btnOper03, R.id.btnOper04, R.id.btnOper05, R.id.btnOper06}) {
            Button b = bom.findViewById(id);
            if (b.getTag() != null && b.getTag().toString().startsWith(tag)) {
                return b;
            }
        }
        // The failure message lists the group, every button's tag and the job-rights rows, so a
        // missing button can be traced to its rights.
        StringBuilder tags = new StringBuilder(Common.loginUser.getGroupID() + ":");
        for (int id : new int[]{R.id.btnOper01, R.id.btnOper02, R.id.btnOper03, R.id.btnOper04, R.id.btnOper05, R.id.btnOper06}) {
            tags.append(" ").append(((Button) bom.findViewById(id)).getTag());
        }
        throw new AssertionError("no business button " + tag + " in " + tags + App.rows("SELECT * FROM tmsJobRightsTable"));
    }

    private static BusinessOperMenuActivity press(BusinessOperMenuActivity bom, String tag) {
        Button b = button(bom, tag);
        // A hidden or disabled button fails here instead of being clicked.
        assertTrue(b.isShown() && b.isEnabled());
        assertTrue(b.performClick());
        App.idle();
        return bom;
    }

    /** Ticks the check box. */
    private static void tick(Activity screen, int id) {
        CheckBox box = screen.findViewById(id);
        // performClick toggles the box, so calling this on a box that is already ticked unticks it
        // and fails the check below.
        box.performClick();
        App.idle();
        assertTrue(box.isChecked());
    }
}
