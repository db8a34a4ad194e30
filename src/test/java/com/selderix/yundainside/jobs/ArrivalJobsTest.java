/*
 * Drives each arrival-side job end to end under Robolectric, from login through the business menu.
 * The private helpers build on each other in a fixed order. mainMenu logs in with a work group and
 * waits for base data, and can also download the site list. businessMenu opens the business
 * screen, and open presses the button whose tag starts with the job's prefix and returns the
 * screen that starts. Each test then feeds barcodes, typed codes, Enter keys and dialog answers.
 * It checks the rows written to tmsScanData, the latest toast, recorded speech and the on-screen
 * counters. App.tearDown runs after every test.
 */
package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.scan.ArrivalInAirPickupScanActivity;
import com.selderix.yundainside.activity.scan.ArrivalInGKActivity;
import com.selderix.yundainside.activity.scan.ArrivalInGeKouDetailActivity;
import com.selderix.yundainside.activity.scan.ArrivalInScanActivity;
import com.selderix.yundainside.activity.scan.ArrivalInScanGeKouActivity;
import com.selderix.yundainside.activity.scan.SiteArriveStationActivity;
import com.selderix.yundainside.activity.scan.TruckInboundScanActivity;
import com.selderix.yundainside.activity.scan.TruckOutboundScanActivity;
import com.selderix.yundainside.activity.setting.CompanyListActivity;
import com.selderix.yundainside.activity.setting.DownloadInfoActivity;
import com.selderix.yundainside.dialog.CommonDialog;
import com.unisound.client.SpeechSynthesizer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Arrival jobs, each from the app's start through its business-menu button. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalJobsTest {

    /**
     * The six business-menu button ids that button searches, in this order. A job whose button is
     * not among them is never found, and the lookup ends in an AssertionError.
     */
    private static final int[] SLOTS = {R.id.btnOper01, R.id.btnOper02, R.id.btnOper03, R.id.btnOper04, R.id.btnOper05, R.id.btnOper06};

    /**
     * Runs after every test, because the tests read static app state such as CommonDialog.dialog,
     * SpeechSynthesizer.spoken and the latest toast, which would otherwise carry over into the
     * next test.
     */
    @After
    public void tearDown() {
        App.tearDown();
    }

    /**
     * Logs in with this work group, waits for the base data (job permissions among it), downloads the site list when
     * asked (download menu, company list, update) and opens the business menu.
     */
    private static BusinessOperMenuActivity businessMenu(String group, boolean sites) {
        // The main menu must come first, since its wait for base data is what makes the business
        // menu's permission states meaningful.
        MainMenuActivity menu = mainMenu(group, sites);
        App.click(menu, R.id.btnBusiness);
        return App.next(menu, BusinessOperMenuActivity.class);
    }

    /**
     * Returns the main menu as the current screen in both cases. With sites false it skips the
     * whole download walk.
     */
    private static MainMenuActivity mainMenu(String group, boolean sites) {
        MainMenuActivity menu = App.loginToMainMenu(group);
        // Base data counts as arrived once tmsBarcodeDistributeTable holds any row. Callers then
        // open menus or change permission rows on top of it.
        App.waitUntil("base data downloaded", () -> !App.rows("SELECT * FROM tmsBarcodeDistributeTable").isEmpty());
        if (sites) {
            App.click(menu, R.id.btnDownload);
            DownloadInfoActivity download = App.next(menu, DownloadInfoActivity.class);
            App.click(download, R.id.btnComList);
            CompanyListActivity companies = App.next(download, CompanyListActivity.class);
            App.click(companies, R.id.btnUpdate);
            // The update finishes asynchronously, and the only completion signal polled is the
            // latest toast equalling the success text exactly. Any other wording makes this wait
            // time out.
            App.waitUntil("site list downloaded", () -> "更新完成！".equals(ShadowToast.getTextOfLatestToast()));
            // Backs out of the company list first and then the download screen, so the main menu
            // is on top again for the next click.
            App.click(companies, R.id.btnBack);
            App.click(download, R.id.btnBack);
        }
        return menu;
    }

    /** The business-menu button whose tag starts with this scan type (and CMT id). */
    private static Button button(BusinessOperMenuActivity bom, String tagStart) {
        // Matches the tag against the prefix followed by a pipe. For example, "17" becomes "17|",
        // which matches a tag "17|…" but not "172|…". Callers pass "44|44" to pin a second field
        // as well. Buttons with no tag are skipped, and if no slot matches, an AssertionError
        // names the prefix.
        for (int id : SLOTS) {
            Button b = bom.findViewById(id);
            if (b.getTag() != null && b.getTag().toString().startsWith(tagStart + "|")) {
                return b;
            }
        }
        throw new AssertionError("no button " + tagStart);
    }

    /**
     * Same as the four-argument form with sites false, so no site list is downloaded.
     */
    private static <T extends Activity> T open(String group, String tagStart, Class<T> screen) {
        return open(group, tagStart, screen, false);
    }

    /**
     * Returns the screen that App.next finds started from the business menu. The button's enabled
     * state and the click are both asserted first.
     */
    private static <T extends Activity> T open(String group, String tagStart, Class<T> screen, boolean sites) {
        BusinessOperMenuActivity bom = businessMenu(group, sites);
        Button b = button(bom, tagStart);
        assertTrue(b.isEnabled());
        // performClick returns true only when a click listener ran, so a button left without one
        // fails here rather than later.
        assertTrue(b.performClick());
        // Lets work posted by the click run before App.next looks for the started activity.
        App.idle();
        return App.next(bom, screen);
    }

    /**
     * Sends Enter as a down and then an up event, so a handler reacting to either action sees it.
     * It then idles so saves and toasts posted by the handler are done before the test checks
     * them.
     */
    private static void enter(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        App.idle();
    }

    /** Answers the app's own dialog (CommonDialog) with its first button, checking its text. */
    private static void yes(String text) {
        // CommonDialog.dialog is a static field, so only the most recently created dialog is
        // checked. One that is already dismissed fails the first assertion.
        CommonDialog dialog = CommonDialog.dialog;
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
        // The Yes button must have a listener, since performClick returns false otherwise. Idling
        // afterwards runs whatever the answer posts.
        assertTrue(dialog.findViewById(R.id.btnYes).performClick());
        App.idle();
    }

    private static String string(int id) {
        return YunDaApplication.application.getString(id);
    }

    /**
     * Reads the size and the last element under the list's monitor, so a writer that also
     * synchronizes on the list cannot change it between the two calls. An empty list gives null.
     */
    private static String last(List<String> list) {
        synchronized (list) {
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }
    }

    /**
     * Orders by ID, so get(0) is the first row saved and get(1) the second. The type is bound as a
     * string parameter.
     */
    private static List<Map<String, String>> scans(int type) {
        return App.rows("SELECT * FROM tmsScanData WHERE ScanType=? ORDER BY ID", String.valueOf(type));
    }

    @Test
    public void arrivalInStoresWaybillsAndTheBeidouCall() {
        // Work group 103 with the site list downloaded, so that site 300000 entered later can be
        // shown by name.
        ArrivalInScanActivity screen = open("103", "17", ArrivalInScanActivity.class, true);
        // A waybill scanned before any prior site is locked is refused with a toast. Nothing is
        // stored, as the first wait later finds exactly one row.
        App.scan("3100000000012");
        assertEquals("无效的交件台", ShadowToast.getTextOfLatestToast());
        // These three codes come back in each stored row as SignComments, ReasonMemo and
        // PriorSiteID, in the order scanned.
        App.scan("YT001");
        App.scan("30123456789");
        App.scan("300000");
        // Entering the site asks to lock it. Yes keeps 300000 as the prior site of every later
        // waybill.
        yes(string(R.string.scan_message_locked));
        assertEquals("中心分拨", App.text(screen, R.id.tvSiteName));
        App.scan("3100000000012");
        // Saves are awaited by polling the table rather than asserted at once.
        App.waitUntil("first waybill saved", () -> scans(17).size() == 1);
        App.scan("3100000000023");
        App.waitUntil("second waybill saved", () -> scans(17).size() == 2);
        List<Map<String, String>> rows = scans(17);
        assertEquals("3100000000023", rows.get(1).get("ScanHawb"));
        assertEquals("300000", rows.get(1).get("PriorSiteID"));
        assertEquals("YT001", rows.get(1).get("SignComments"));
        assertEquals("30123456789", rows.get(1).get("ReasonMemo"));
        assertEquals("2", App.text(screen, R.id.tvCount));
        // The first press stores one record of type 172 for the last waybill. A second press is
        // refused, and the single row checked below proves no second record was written.
        App.click(screen, R.id.btnComplete);
        assertEquals("北斗叫号成功", ShadowToast.getTextOfLatestToast());
        App.click(screen, R.id.btnComplete);
        assertEquals("单号已使用北斗叫号", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> calls = scans(172);
        assertEquals(1, calls.size());
        assertEquals("3100000000023", calls.get(0).get("ScanHawb"));
        assertEquals("3", calls.get(0).get("ReasonCode"));
    }

    @Test
    public void arrivalByChuteQueriesTheChuteSpeaksAndStoresIt() {
        // Logs in with no work group and downloads the site list, then starts the chute screen
        // directly rather than through the business menu.
        mainMenu(null, true);
        // Clears recorded speech so that last only sees what this test makes the app say.
        SpeechSynthesizer.spoken.clear();
        ArrivalInScanGeKouActivity screen = App.start(ArrivalInScanGeKouActivity.class);
        // Scanning the app's own site raises a question. After yes the site field is empty, so the
        // own site is not kept.
        App.scan(App.SITE);
        yes(string(R.string.scan_message_same_siteid));
        assertEquals("", App.text(screen, R.id.site_id));
        App.scan("300000");
        assertEquals("中心分拨", App.text(screen, R.id.site_name));
        // A valid site moves the job on to the detail screen, where the remaining scans go.
        ArrivalInGeKouDetailActivity detail = App.next(screen, ArrivalInGeKouDetailActivity.class);
        App.scan("3100000000012");
        App.waitUntil("first waybill saved", () -> scans(171).size() == 1);
        // The chute A12 is both shown on screen and spoken. The spoken form is compared verbatim
        // as the synthesizer received it.
        assertEquals("A12", App.text(detail, R.id.GK_title));
        assertEquals("A一二", last(SpeechSynthesizer.spoken));
        // The second waybill is typed and confirmed with Enter instead of scanned. Its row still
        // gets the locked site, chute A12 in ReasonCode and DJGK in WORK_GK.
        App.type(detail, R.id.bill_number, "3100000000023");
        enter(detail);
        App.waitUntil("second waybill saved", () -> scans(171).size() == 2);
        Map<String, String> row = scans(171).get(1);
        assertEquals("3100000000023", row.get("ScanHawb"));
        assertEquals("300000", row.get("PriorSiteID"));
        assertEquals("A12", row.get("ReasonCode"));
        assertEquals("DJGK", row.get("WORK_GK"));
        assertEquals("2", App.text(detail, R.id.scan_number));
    }

    @Test
    public void arrivalByChuteInItsSplitScreen() {
        mainMenu(null, true);
        SpeechSynthesizer.spoken.clear();
        ArrivalInGKActivity screen = App.start(ArrivalInGKActivity.class);
        // A waybill before any site stores nothing, which is checked immediately because no save
        // is started.
        App.scan("3100000000012");
        assertTrue(scans(171).isEmpty());
        App.scan("300000");
        App.scan("3100000000012");
        App.waitUntil("first waybill saved", () -> scans(171).size() == 1);
        App.scan("3100000000023");
        App.waitUntil("second waybill saved", () -> scans(171).size() == 2);
        Map<String, String> row = scans(171).get(1);
        assertEquals("300000", row.get("PriorSiteID"));
        assertEquals("A12", row.get("ReasonCode"));
        assertEquals("2", App.text(screen, R.id.scan_number));
        assertEquals("A一二", last(SpeechSynthesizer.spoken));
    }

    /** Arrival by chute, split screen: back on the detail view returns to the scan view, back on the scan view leaves once confirmed. */
    @Test
    public void splitScreenBackReturnsToTheScanViewThenLeaves() {
        mainMenu(null, true);
        ArrivalInGKActivity screen = App.start(ArrivalInGKActivity.class);
        // The site is not confirmed by a dialog here, unlike the single-screen chute job.
        App.scan("300000");                      // on to the detail view
        App.click(screen, R.id.btnBack);
        yes(string(R.string.MainMenu_Exit_Tips));
        screen.onBackPressed();                  // the scan view: back leaves the job
        yes("请确认是否返回主菜单?");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void airAgentPickupStoresWaybillsWithFlightAndSite() {
        // The prefix "44|44" requires both tag fields, so a button tagged 44 with a different
        // second field does not match.
        ArrivalInAirPickupScanActivity screen = open("103", "44|44", ArrivalInAirPickupScanActivity.class, true);
        // Without an air bill first, a waybill is refused with the prompt asking for one.
        App.scan("3100000000012");
        assertEquals(string(R.string.tips_activeAvaitionBill), ShadowToast.getTextOfLatestToast());
        // The air bill number; every later row stores it as ReasonMemo.
        App.scan("123-12345678");
        // The station box is ticked before 200200 is scanned. The rows below then carry 200200 as
        // PriorSiteID once the lock is confirmed.
        screen.findViewById(R.id.cb_station).performClick();
        App.scan("200200");
        yes(string(R.string.scan_message_locked));
        App.scan("3100000000012");
        App.type(screen, R.id.etBillNum, "3100000000023");
        enter(screen);
        // Read without polling: both saves must have finished once enter has idled, or the size
        // check fails.
        List<Map<String, String>> rows = scans(144);
        assertEquals(2, rows.size());
        assertEquals("3100000000023", rows.get(1).get("ScanHawb"));
        assertEquals("123-12345678", rows.get(1).get("ReasonMemo"));
        assertEquals("200200", rows.get(1).get("PriorSiteID"));
        assertEquals("hkhd", rows.get(1).get("WORK_POS"));
        assertEquals("2", App.text(screen, R.id.tvCount));
    }

    @Test
    public void siteArrivalStoresSendCardsWithBatch01() {
        // Work group 109, no site download. Opened by tag 13, this screen's batch spinner offers
        // one entry.
        SiteArriveStationActivity screen = open("109", "13", SiteArriveStationActivity.class);
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinner)).getCount());
        // 200200 becomes the first row's NextSiteID. Add with the send-card field still empty is
        // refused with a toast.
        App.scan("200200");
        App.click(screen, R.id.btnAdd);
        assertEquals("发件卡不能为空!", ShadowToast.getTextOfLatestToast());
        App.type(screen, R.id.etSendExpCard, "100200");
        enter(screen);
        List<Map<String, String>> rows = scans(13);
        assertEquals(2, rows.size());
        assertEquals("200200", rows.get(0).get("NextSiteID"));
        assertEquals("100200", rows.get(1).get("NextSiteID"));
        // With only one batch available, the row stores batch 01.
        assertEquals("01", rows.get(1).get("ScanBatch"));
        assertEquals("109", rows.get(1).get("WORK_GRP"));
        assertEquals("2", App.text(screen, R.id.tvCount));
    }

    @Test
    public void siteDispatchOutStoresTheChosenBatch() {
        // The same screen class opened by tag 23 offers two batches.
        SiteArriveStationActivity screen = open("109", "23", SiteArriveStationActivity.class);
        Spinner batch = screen.findViewById(R.id.spinner);
        assertEquals(2, batch.getCount());
        App.scan("200200");
        // Choosing index 1 after the first scan gives the second row batch 02, while the first
        // keeps 01.
        batch.setSelection(1);
        App.idle();
        // A five-digit code is refused as a send card. The two rows read below show it was not
        // stored.
        App.scan("12345");
        assertEquals("请输入有效的发件卡!", ShadowToast.getTextOfLatestToast());
        App.scan("100200");
        List<Map<String, String>> rows = scans(23);
        assertEquals(2, rows.size());
        assertEquals("01", rows.get(0).get("ScanBatch"));
        assertEquals("02", rows.get(1).get("ScanBatch"));
        assertEquals("100200", rows.get(1).get("NextSiteID"));
    }

    @Test
    public void truckInboundStoresVouchersAndSeals() {
        // Work group 107, tag 84. An eleven-digit voucher is stored in ReasonMemo, a
        // thirteen-digit seal in SealsNo, and the four-digit code is refused.
        TruckInboundScanActivity screen = open("107", "84", TruckInboundScanActivity.class);
        App.scan("68000000001");
        App.scan("7000000000001");
        App.scan("1234");
        assertEquals("无效发车凭证/封签号", ShadowToast.getTextOfLatestToast());
        // A typed voucher confirmed with Enter becomes the third row, so the counter reads 3.
        App.type(screen, R.id.etCarVoucher, "280000000002");
        enter(screen);
        List<Map<String, String>> rows = scans(84);
        assertEquals(3, rows.size());
        assertEquals("68000000001", rows.get(0).get("ReasonMemo"));
        assertEquals("7000000000001", rows.get(1).get("SealsNo"));
        assertEquals("jyc", rows.get(1).get("WORK_POS"));
        assertEquals("280000000002", rows.get(2).get("ReasonMemo"));
        assertEquals("3", App.text(screen, R.id.tvCount));
    }

    @Test
    public void truckOutboundStoresVouchers() {
        // The first voucher is stored. The twelve-digit 880000000003 typed and added is refused,
        // while the eleven-digit 88000000003 typed next is stored, so two rows remain.
        TruckOutboundScanActivity screen = open("102", "85", TruckOutboundScanActivity.class);
        App.scan("68000000001");
        App.type(screen, R.id.etCarVoucher, "880000000003");
        App.click(screen, R.id.btnAdd);
        assertEquals("请输入有效的发车凭证！", ShadowToast.getTextOfLatestToast());
        App.type(screen, R.id.etCarVoucher, "88000000003");
        enter(screen);
        List<Map<String, String>> rows = scans(85);
        assertEquals(2, rows.size());
        assertEquals("68000000001", rows.get(0).get("ReasonMemo"));
        assertEquals("88000000003", rows.get(1).get("ReasonMemo"));
        assertEquals("102", rows.get(1).get("WORK_GRP"));
        assertEquals("2", App.text(screen, R.id.tvCount));
    }

    @Test
    public void businessMenuDisablesRightsWhosePermissionIsNotGranted() {
        MainMenuActivity menu = mainMenu("103", false);
        // truck weighing needs permission 4011: the site does not hold it
        com.selderix.yundainside.db.DBTool.getDatabase().execSQL("UPDATE tmsBarcodeIsUsedTable SET state=0 WHERE code=?", new Object[]{"4011"});
        // The permission row must be changed before this click, because the business menu's
        // enabled states are checked right after the menu is created.
        App.click(menu, R.id.btnBusiness);
        BusinessOperMenuActivity bom = App.next(menu, BusinessOperMenuActivity.class);
        // Tags 17 and "44|44" stay enabled, and only tag 29 is disabled.
        assertTrue(button(bom, "17").isEnabled());
        assertTrue(button(bom, "44|44").isEnabled());
        assertFalse(button(bom, "29").isEnabled());
    }

    @Test
    public void refusesAnEarlyBeidouCallAndOffersARepeatedWaybillForDeletion() {
        ArrivalInScanActivity screen = open("103", "17", ArrivalInScanActivity.class, true);
        // Complete before any waybill is refused with a toast.
        App.click(screen, R.id.btnComplete);
        assertEquals("请先扫描单号", ShadowToast.getTextOfLatestToast());
        App.scan("YT001");
        App.scan("30123456789");
        App.scan("300000");
        yes(string(R.string.scan_message_locked));
        App.scan("3100000000012");
        App.waitUntil("waybill saved", () -> scans(17).size() == 1);
        // The same waybill again asks whether to delete it. Yes removes the stored row, and the
        // counter drops to 0.
        App.scan("3100000000012");
        yes(string(R.string.Tips_Barcode_Is_Scanned));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(scans(17).isEmpty());
        assertEquals("0", App.text(screen, R.id.tvCount));
    }

    @Test
    @Config(qualifiers = "h1200dp") // a screen tall enough that the bind fields at the bottom of the layout can take focus
    public void bindsEachEmployeeToTheSectionOnce() {
        ArrivalInScanActivity screen = open("103", "17", ArrivalInScanActivity.class, false);
        // With the section box ticked, the next scan, 1, is taken as the section number, which the
        // bind row later holds in UDF_04.
        screen.findViewById(R.id.cb_checkSection).performClick();
        App.scan("1");
        screen.findViewById(R.id.cb_isBind).performClick();
        App.type(screen, R.id.etUserbind, "1002");
        enter(screen);
        App.waitUntil("employee bound", () -> string(R.string.userBindSuccess).equals(ShadowToast.getTextOfLatestToast()));
        // The bind is stored locally as scan type 889, with employee 1002 in BusinessMan and the
        // job's tag value 17 as CMT_ID.
        List<Map<String, String>> binds = scans(889);
        assertEquals(1, binds.size());
        assertEquals("1002", binds.get(0).get("BusinessMan"));
        assertEquals("1", binds.get(0).get("UDF_04"));
        assertEquals("17", binds.get(0).get("CMT_ID"));
        // The server record is matched by its values alone: some stored scan must hold both 1002
        // and 89.
        assertTrue(App.server().store().records("scan").stream().anyMatch(r -> r.containsValue("1002") && r.containsValue("89")));
        // Binding the same employee again is refused with a toast, and no second bind row appears.
        App.type(screen, R.id.etUserbind, "1002");
        enter(screen);
        assertEquals(string(R.string.userBinIsBinding), ShadowToast.getTextOfLatestToast());
        assertEquals(1, scans(889).size());
    }

    @Test
    public void truckCodesScannedTwiceAreOfferedForDeletion() {
        TruckInboundScanActivity screen = open("107", "84", TruckInboundScanActivity.class);
        App.scan("68000000001");
        App.scan("7000000000001");
        // Scanning the voucher again asks to delete it. Yes removes that row.
        App.scan("68000000001");
        yes("该发车凭证/封签号已存在,是否删除?");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Scanning the seal again and answering No keeps its row, so the seal is the only row left
        // and the counter reads 1.
        App.scan("7000000000001");
        CommonDialog.dialog.findViewById(R.id.btnNo).performClick();
        App.idle();
        List<Map<String, String>> rows = scans(84);
        assertEquals(1, rows.size());
        assertEquals("7000000000001", rows.get(0).get("SealsNo"));
        assertEquals("1", App.text(screen, R.id.tvCount));
    }
}
