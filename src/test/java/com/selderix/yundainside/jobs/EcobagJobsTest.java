package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.menu.EcobagArrivalMenuActivity;
import com.selderix.yundainside.activity.menu.EcobagDamageRelateMenuActivity;
import com.selderix.yundainside.activity.menu.EcobagDeliverMenuActivity;
import com.selderix.yundainside.activity.menu.EcobagMenuActivity;
import com.selderix.yundainside.activity.scan.EcobagAllocatScanActivity;
import com.selderix.yundainside.activity.scan.EcobagBagInstorageScanActivity;
import com.selderix.yundainside.activity.scan.EcobagCheckAcceptScanActivity;
import com.selderix.yundainside.activity.scan.EcobagChipDamageScanActivity;
import com.selderix.yundainside.activity.scan.EcobagDamageScanActivity;
import com.selderix.yundainside.activity.scan.EcobagDistributionRepairbackInstorageScanActivity;
import com.selderix.yundainside.activity.scan.EcobagGrantScanActivity;
import com.selderix.yundainside.activity.scan.EcobagRepairScanActivity;
import com.selderix.yundainside.activity.scan.EcobagScrapScanActivity;
import com.selderix.yundainside.activity.scan.EcobagSendRepairScanActivity;
import com.selderix.yundainside.activity.scan.EcobagSetpackageAutoScanActivity;
import com.selderix.yundainside.activity.scan.EcobagSetpackageScanActivity;
import com.selderix.yundainside.activity.scan.EcobagInstoryScanActivity;
import com.selderix.yundainside.activity.scan.EcobagKCustomersScanActivity;
import com.selderix.yundainside.activity.scan.EcobagInventoryScanActivity;
import com.selderix.yundainside.activity.scan.EcobagNewsInstorageScanActivity;
import com.selderix.yundainside.activity.scan.EcobagRegisterScanActivity;
import com.selderix.yundainside.activity.setting.CompanyListActivity;
import com.selderix.yundainside.activity.setting.DownloadInfoActivity;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;
import com.selderix.yundainside.view.TitlesListView;
import com.rscja.deviceapi.RFIDWithUHFBLE;
import com.zendalin.core.eventmanager.AndroidEventManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The ecobag jobs: main menu → business menu (st=64) → ecobag menu → submenu → scan screen; each stores
 * SD(64) rows keyed by its CMT_ID in ReasonCode (the orphan packaging screens store 3000 / 3001).
 */
@RunWith(RobolectricTestRunner.class)
public class EcobagJobsTest {

    /** Work group whose job rights hold the ecobag button st=64 (stubs/standin/data/groups.tsv, jobrights.tsv). */
    static final String GROUP = "106";
    /** A waybill that passes the downloaded barcode rules. */
    static final String BILL = "3100000000011", BILL2 = "3100000000022";

    @After
    public void tearDown() {
        awaitRunningEvents();
        App.tearDown();
    }

    @Test
    public void registerStoresBagsAgainstTheLockedSite() {
        EcobagRegisterScanActivity screen = open(true, R.id.btnNewBag, EcobagArrivalMenuActivity.class,
                R.id.btnRegister, EcobagRegisterScanActivity.class);
        App.scan("230000000001"); // before any site: refused
        assertEquals(screen.getString(R.string.site_invalidate), ShadowToast.getTextOfLatestToast());
        App.scan("100200");
        yes(); // "site locked"
        App.scan("230000000001");
        App.scan("240000000002"); // not a 23 bag: refused
        App.scan("230000000003");
        assertEquals("2", App.text(screen, R.id.tvCount));
        assertEquals(Arrays.asList("230000000001", "230000000003"), bags("20", "DestSiteID", "100200"));
    }

    @Test
    public void newBagArrivalInStorage() {
        EcobagNewsInstorageScanActivity screen = open(false, R.id.btnNewBag, EcobagArrivalMenuActivity.class,
                R.id.btnInstorage, EcobagNewsInstorageScanActivity.class);
        App.scan("250000000001");
        typeEnter(screen, R.id.etEcobagNumber, "2500000002"); // too short
        assertEquals(screen.getString(R.string.toast_ecobagTrue), ShadowToast.getTextOfLatestToast());
        typeEnter(screen, R.id.etEcobagNumber, "220000000002");
        assertEquals(Arrays.asList("250000000001", "220000000002"), bags("12", null, null));
    }

    @Test
    public void grantStoresBagsForTheReceivingSite() {
        EcobagGrantScanActivity screen = open(true, R.id.btnDaily, EcobagDeliverMenuActivity.class,
                R.id.btnGrant, EcobagGrantScanActivity.class);
        App.scan("100100"); // the user's own site
        assertEquals(screen.getString(R.string.scan_message_same_siteid), dialogText());
        yes();
        App.scan("200200");
        yes();
        App.scan("240000000001");
        App.scan("240000000002");
        assertEquals("2", App.text(screen, R.id.tvCount));
        assertEquals(Arrays.asList("240000000001", "240000000002"), bags("1", "NextSiteID", "200200"));
    }

    @Test
    public void allocationChecksTheSiteAgainstTheVouchersCarLine() {
        EcobagAllocatScanActivity screen = open(true, R.id.btnDaily, EcobagDeliverMenuActivity.class,
                R.id.btnAllot, EcobagAllocatScanActivity.class);
        App.scan("200200");
        yes();
        select(screen, R.id.sp_type, 1);
        App.scan("30000000001"); // car voucher: its car line goes on to 300000 and 400000 (carlines.tsv)
        App.waitUntil("car line read", () -> !Common.isScan);
        App.scan("250000000001");
        assertEquals(screen.getString(R.string.carlineNoNext), dialogText());
        yes(); // clears the site
        App.scan("300000");
        assertEquals(screen.getString(R.string.scan_message_changed), dialogText());
        yes();
        App.scan("250000000001");
        App.scan("250000000002");
        assertEquals(Arrays.asList("250000000001", "250000000002"), bags("2", "NextSiteID", "300000"));
        assertEquals("30000000001", App.rows("SELECT ReasonMemo FROM tmsScanData WHERE ReasonCode='2'").get(0).get("ReasonMemo"));
        assertEquals("1", App.rows("SELECT TransType FROM tmsScanData WHERE ReasonCode='2'").get(0).get("TransType"));
    }

    @Test
    public void cageInStorageWithTheCarVoucher() {
        EcobagInstoryScanActivity screen = open(false, R.id.btnDaily, EcobagDeliverMenuActivity.class,
                R.id.btnInstorage, EcobagInstoryScanActivity.class);
        App.scan("220000000001");
        tick(screen, R.id.cb_check);
        App.scan("220000000002"); // the voucher is now required
        assertEquals(screen.getString(R.string.deptCert_is_error), ShadowToast.getTextOfLatestToast());
        App.scan("88000000001");
        App.scan("220000000003");
        assertEquals(Arrays.asList("220000000001", "220000000003"), bags("6", null, null));
        assertEquals("88000000001", App.rows("SELECT ReasonMemo FROM tmsScanData WHERE WORK_POS='220000000003'").get(0).get("ReasonMemo"));
    }

    @Test
    public void specialBagInStorageTakesOnly23Bags() {
        EcobagBagInstorageScanActivity screen = open(false, R.id.btnDaily, EcobagDeliverMenuActivity.class,
                R.id.btnInstorage23, EcobagBagInstorageScanActivity.class);
        App.scan("230000000001");
        typeEnter(screen, R.id.etEcobagNumber, "240000000002");
        assertEquals(screen.getString(R.string.toast_ecobagTrue), ShadowToast.getTextOfLatestToast());
        typeEnter(screen, R.id.etEcobagNumber, "230000000002");
        assertEquals("2", App.text(screen, R.id.tvCount));
        assertEquals(Arrays.asList("230000000001", "230000000002"), bags("611", null, null));
    }

    @Test
    public void kCustomerGrantStoresTheMarketingCompany() {
        EcobagKCustomersScanActivity screen = open(false, R.id.btnDaily, EcobagDeliverMenuActivity.class,
                R.id.btnkcustomers, EcobagKCustomersScanActivity.class);
        // the marketing companies come with the base data download started at login
        App.waitUntil("marketing companies", () -> !App.rows("SELECT * FROM tmsMarketCompanyTable WHERE SiteID='880001'").isEmpty());
        App.scan("880009"); // no such company
        App.scan("240000000001");
        assertEquals(screen.getString(R.string.site_invalidate), ShadowToast.getTextOfLatestToast());
        App.scan("880001");
        yes();
        assertEquals("大客户商城", App.text(screen, R.id.tvSiteName));
        App.scan("240000000001");
        App.scan("240000000002");
        assertEquals(Arrays.asList("240000000001", "240000000002"), bags("16", "SignComments", "880001"));
        assertEquals("C002", App.rows("SELECT UDF_04 FROM tmsScanData WHERE ReasonCode='16'").get(0).get("UDF_04"));
    }

    @Test
    public void inventoryCountReadsTheRfidReader() {
        EcobagInventoryScanActivity screen = open(false, R.id.btnDaily, EcobagDeliverMenuActivity.class,
                R.id.btnInventory, EcobagInventoryScanActivity.class);
        App.scan("260000000001");
        pairRfidReader();
        RFIDWithUHFBLE.getInstance().setTagsInFlash(Arrays.asList("260000000001", "260000000002", "E2003412", "260000000003"));
        tick(screen, R.id.cb_rfidConnect);
        App.waitUntil("reader connected", () -> RFIDWithUHFBLE.getInstance().getAllTagTotalFromFlash() >= 0);
        App.click(screen, R.id.btnSyn);
        App.waitUntil("tags read", () -> "刷新完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", App.text(screen, R.id.tvCount));
        assertEquals("1", App.text(screen, R.id.tvRepeatCount));
        assertEquals("1", App.text(screen, R.id.tvNoecobagCount));
        assertEquals(Arrays.asList("260000000001", "260000000002", "260000000003"), bags("7", null, null));
    }

    @Test
    public void damageNeedsAReason() {
        EcobagDamageScanActivity screen = openDamageMenu(R.id.btnDamage, EcobagDamageScanActivity.class);
        App.scan("240000000001");
        assertEquals(screen.getString(R.string.ProblemScan_Not_Select_Reason), ShadowToast.getTextOfLatestToast());
        select(screen, R.id.spinner, 1);
        App.scan("240000000001");
        App.scan("240000000002");
        assertEquals(Arrays.asList("240000000001", "240000000002"), bags("5", "WORK_GK", "C01"));
    }

    @Test
    public void sendForRepairToTheChosenSupplier() {
        EcobagSendRepairScanActivity screen = openDamageMenu(R.id.btnRepair, EcobagSendRepairScanActivity.class);
        App.waitUntil("suppliers", () -> ((Spinner) screen.findViewById(R.id.sp_supplier)).getCount() > 1); // CheckParam 3 fills the supplier list
        select(screen, R.id.spinner, 1);
        App.scan(BILL);
        App.scan("250000000001");
        assertEquals("供应商不能为空", ShadowToast.getTextOfLatestToast());
        select(screen, R.id.sp_supplier, 1);
        App.scan("250000000001");
        App.waitUntil("repair check", () -> !Common.isScan);
        App.scan("250000000002");
        App.waitUntil("repair check", () -> !Common.isScan);
        assertEquals(Arrays.asList("250000000001", "250000000002"), bags("8", "ContId", "S01"));
        assertEquals(BILL, App.rows("SELECT ScanHawb FROM tmsScanData WHERE ReasonCode='8'").get(1).get("ScanHawb"));
    }

    @Test
    public void repairReturnInStorage() {
        EcobagDistributionRepairbackInstorageScanActivity screen = openDamageMenu(R.id.btnRepairInstorage,
                EcobagDistributionRepairbackInstorageScanActivity.class);
        App.scan("260000000001");
        typeEnter(screen, R.id.etEcobagNumber, "");
        assertEquals(screen.getString(R.string.toast_ecobagTrue), ShadowToast.getTextOfLatestToast());
        typeEnter(screen, R.id.etEcobagNumber, "260000000002");
        assertEquals(Arrays.asList("260000000001", "260000000002"), bags("13", null, null));
    }

    @Test
    public void allocationRepair() {
        EcobagRepairScanActivity screen = openDamageMenu(R.id.btnAllocatRepair, EcobagRepairScanActivity.class);
        App.scan("220000000001");
        App.scan("2200000000019"); // 13 digits: not a bag
        App.scan("220000000002");
        assertEquals("2", App.text(screen, R.id.tvCount));
        assertEquals(Arrays.asList("220000000001", "220000000002"), bags("10", null, null));
    }

    @Test
    public void scrap() {
        EcobagScrapScanActivity screen = openDamageMenu(R.id.btnScrap, EcobagScrapScanActivity.class);
        App.scan("230000000001");
        typeEnter(screen, R.id.etEcobagNumber, "A30000000002");
        assertEquals(screen.getString(R.string.toast_ecobagTrue), ShadowToast.getTextOfLatestToast());
        App.scan("230000000002");
        assertEquals("2", App.text(screen, R.id.tvCount));
        assertEquals(Arrays.asList("230000000001", "230000000002"), bags("9", null, null));
    }

    @Test
    public void checkAcceptNeedsTheWaybill() {
        EcobagCheckAcceptScanActivity screen = openDamageMenu(R.id.btnAccept, EcobagCheckAcceptScanActivity.class);
        select(screen, R.id.spinner, 2);
        App.scan("250000000001");
        assertEquals(screen.getString(R.string.bill_is_null), ShadowToast.getTextOfLatestToast());
        App.scan(BILL);
        App.scan("250000000001");
        App.scan("250000000002");
        assertEquals(Arrays.asList("250000000001", "250000000002"), bags("11", "WORK_GK", "C02"));
        assertEquals(BILL, App.rows("SELECT ScanHawb FROM tmsScanData WHERE ReasonCode='11'").get(1).get("ScanHawb"));
    }

    @Test
    public void chipDamage() {
        EcobagChipDamageScanActivity screen = openDamageMenu(R.id.btnChipdamage, EcobagChipDamageScanActivity.class);
        typeEnter(screen, R.id.etEcobagNumber, "27000000000");
        assertEquals(screen.getString(R.string.toast_ecobagTrue), ShadowToast.getTextOfLatestToast());
        typeEnter(screen, R.id.etEcobagNumber, "260000000001");
        App.scan("260000000002");
        assertEquals(Arrays.asList("260000000001", "260000000002"), bags("15", null, null));
    }

    @Test
    public void ecobagPackagingChecksEachBillOnline() {
        downloadSites(login());
        App.waitUntil("barcode rules", () -> !App.rows("SELECT * FROM tmsBarcodeRuleTable").isEmpty());
        EcobagSetpackageScanActivity screen = App.start(EcobagSetpackageScanActivity.class); // orphan: its manifest entry
        tick(screen, R.id.cb_checkOnline);
        App.scan(BILL);
        assertEquals("大包号不能为空", ShadowToast.getTextOfLatestToast());
        App.scan("9000000000001");
        App.scan("240000000001");
        App.scan("200200");
        App.scan(BILL);
        App.waitUntil("online check", () -> !Common.isScan);
        App.scan(BILL2);
        App.waitUntil("online check", () -> !Common.isScan);
        List<Map<String, String>> rows = App.rows("SELECT * FROM tmsScanData WHERE ScanType=3000 ORDER BY ID");
        assertEquals(2, rows.size());
        assertEquals(BILL2, rows.get(1).get("ScanHawb"));
        for (Map<String, String> row : rows) {
            assertEquals("9000000000001", row.get("PackageNo"));
            assertEquals("240000000001", row.get("SubScanHawb"));
            assertEquals("200200", row.get("NextSiteID"));
            assertEquals("1", row.get("ReasonCode")); // the online check's answer (pkgcheck.tsv)
        }
    }

    @Test
    public void autoPackagingIsAcceptedByTheServer() {
        login();
        App.waitUntil("barcode rules", () -> !App.rows("SELECT * FROM tmsBarcodeRuleTable").isEmpty());
        EcobagSetpackageAutoScanActivity screen = App.start(EcobagSetpackageAutoScanActivity.class); // orphan
        App.scan("120");
        App.scan("9000000000001");
        App.scan(BILL);
        assertEquals(screen.getString(R.string.toast_ecobagTrue), ShadowToast.getTextOfLatestToast());
        App.scan("240000000001");
        App.scan(BILL);
        App.waitUntil("packaging check", () -> !Common.isScan);
        App.scan("9000000000001");
        App.scan("240000000002");
        App.scan(BILL2);
        App.waitUntil("packaging check", () -> !Common.isScan);
        List<Map<String, String>> rows = App.rows("SELECT * FROM tmsScanData WHERE ScanType=3001 ORDER BY ID");
        assertEquals(2, rows.size());
        assertEquals("240000000002", rows.get(1).get("SubScanHawb"));
        assertEquals("120", rows.get(1).get("WORK_GK"));
        assertEquals("1", rows.get(1).get("UploadStatus")); // the server already has it
        assertEquals(2, App.server().store().records("pkgauto").size());
    }

    // ---- rules and error paths the jobs rest on

    @Test
    public void aStoredBagIsRemovedByScanningItAgainOrByDeletingItsRow() {
        EcobagChipDamageScanActivity screen = openDamageMenu(R.id.btnChipdamage, EcobagChipDamageScanActivity.class);
        App.scan("260000000001");
        App.scan("260000000002");
        App.scan("260000000003");
        App.scan("260000000001");
        assertEquals(screen.getString(R.string.ecobag_hasScan), dialogText());
        no(); // keeps it
        assertEquals(Arrays.asList("260000000001", "260000000002", "260000000003"), bags("15", null, null));
        App.scan("260000000001");
        yes();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", App.text(screen, R.id.tvCount));
        App.click(screen, R.id.btnDelete); // no row chosen
        assertEquals(screen.getString(R.string.please_choice_deleted_bill), ShadowToast.getTextOfLatestToast());
        TitlesListView list = screen.findViewById(R.id.tlv);
        list.lv.performItemClick(null, 0, 0); // the newest row, 260000000003
        App.click(screen, R.id.btnDelete);
        assertEquals(screen.getString(R.string.is_delete_this_item), dialogText());
        yes();
        assertEquals("1", App.text(screen, R.id.tvCount));
        assertEquals(Collections.singletonList("260000000002"), bags("15", null, null));
    }

    @Test
    public void registerRefusesABagOnlyForTheSiteItIsRegisteredTo() {
        EcobagRegisterScanActivity screen = open(true, R.id.btnNewBag, EcobagArrivalMenuActivity.class,
                R.id.btnRegister, EcobagRegisterScanActivity.class);
        App.scan("100200");
        yes();
        App.scan("230000000001");
        App.scan("230000000001");
        assertEquals("请勿重复注册", ShadowToast.getTextOfLatestToast());
        App.scan("200200");
        assertEquals(screen.getString(R.string.scan_message_changed), dialogText());
        yes();
        App.scan("230000000001");
        List<Map<String, String>> rows = App.rows("SELECT DestSiteID FROM tmsScanData WHERE ReasonCode='20' ORDER BY ID");
        assertEquals(2, rows.size());
        assertEquals("100200", rows.get(0).get("DestSiteID"));
        assertEquals("200200", rows.get(1).get("DestSiteID"));

        // deleting the newest row removes that site's record alone
        ((TitlesListView) screen.findViewById(R.id.tlv)).lv.performItemClick(null, 0, 0);
        App.click(screen, R.id.btnDelete);
        yes();
        assertEquals("1", App.text(screen, R.id.tvCount));
        assertEquals(Collections.singletonList("230000000001"), bags("20", "DestSiteID", "100200"));
    }

    @Test
    public void sendForRepairRefusesBagsTheServerMarks() {
        EcobagSendRepairScanActivity screen = openDamageMenu(R.id.btnRepair, EcobagSendRepairScanActivity.class);
        App.waitUntil("suppliers", () -> ((Spinner) screen.findViewById(R.id.sp_supplier)).getCount() > 1);
        select(screen, R.id.spinner, 1);
        select(screen, R.id.sp_supplier, 1);
        App.scan(BILL);
        App.scan("250000000009"); // repaired twice (ecobags.tsv)
        App.waitUntil("repair check", () -> !Common.isScan);
        assertEquals("该环保袋已维修2次，请做报废扫描", dialogText());
        yes();
        App.scan("250000000008"); // used over 80 times
        App.waitUntil("repair check", () -> !Common.isScan);
        assertEquals("该环保袋使用次数超过80次，不可维修", dialogText());
        yes();
        App.scan("250000000007");
        App.waitUntil("repair check", () -> !Common.isScan);
        assertEquals(Collections.singletonList("250000000007"), bags("8", null, null));
    }

    // ---- the app's way to the screens

    /** The damage menu's screens; their reasons (problem type 3) come with the base data download started at login. */
    static <T extends Activity> T openDamageMenu(int button, Class<T> screen) {
        MainMenuActivity menu = login();
        App.waitUntil("damage reasons", () -> App.rows("SELECT * FROM tmsProblemType WHERE ProblemType=3").size() == 2);
        EcobagMenuActivity eco = ecobagMenu(menu);
        App.click(eco, R.id.btnDamage);
        EcobagDamageRelateMenuActivity sub = App.next(eco, EcobagDamageRelateMenuActivity.class);
        App.click(sub, button);
        return App.next(sub, screen);
    }

    /** Logs in with the ecobag group, optionally downloads the site list (DL → company list), opens the screen. */
    static <T extends Activity> T open(boolean sites, int subMenuButton, Class<? extends Activity> subMenu, int button, Class<T> screen) {
        MainMenuActivity menu = login();
        if (sites) {
            downloadSites(menu);
        }
        EcobagMenuActivity eco = ecobagMenu(menu);
        App.click(eco, subMenuButton);
        Activity sub = App.next(eco, subMenu);
        App.click(sub, button);
        return App.next(sub, screen);
    }

    static MainMenuActivity login() {
        MainMenuActivity menu = App.loginToMainMenu(GROUP);
        // on a new device the typed site opened LoginActivity's "change site?" dialog, still showing: confirm it
        if (CommonDialog.dialog != null && CommonDialog.dialog.isShowing()) {
            yes();
        }
        // the work-group choice lets the user on while its job-rights download still runs
        App.waitUntil("job rights", () -> !Common.isScan
                && !App.rows("SELECT * FROM tmsJobRightsTable WHERE GroupID=?", GROUP).isEmpty());
        return menu;
    }

    /**
     * Lets the events the test started (downloads, checks) end before the screens and the database close: an
     * event still marked running in the app's event manager would swallow the next test's push of it.
     */
    static void awaitRunningEvents() {
        try {
            Field running = AndroidEventManager.class.getDeclaredField("mapRunningEvents");
            running.setAccessible(true);
            Map<?, ?> events = (Map<?, ?>) running.get(AndroidEventManager.getInstance());
            App.waitUntil("running events", events::isEmpty);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void downloadSites(MainMenuActivity menu) {
        App.click(menu, R.id.btnDownload);
        DownloadInfoActivity dl = App.next(menu, DownloadInfoActivity.class);
        App.click(dl, R.id.btnComList);
        CompanyListActivity list = App.next(dl, CompanyListActivity.class);
        App.click(list, R.id.btnUpdate);
        App.waitUntil("sites downloaded", () -> !App.text(list, R.id.tvCount).matches("0?"));
    }

    static EcobagMenuActivity ecobagMenu(MainMenuActivity menu) {
        App.click(menu, R.id.btnBusiness);
        BusinessOperMenuActivity bom = App.next(menu, BusinessOperMenuActivity.class);
        for (int id : new int[]{R.id.btnOper01, R.id.btnOper02, R.id.btnOper03, R.id.btnOper04, R.id.btnOper05, R.id.btnOper06}) {
            Button b = bom.findViewById(id);
            if (b.getVisibility() == View.VISIBLE && String.valueOf(b.getTag()).startsWith("64|")) {
                App.click(bom, id);
                return App.next(bom, EcobagMenuActivity.class);
            }
        }
        throw new AssertionError("no ecobag button in the business menu");
    }

    /** What the RFID pairing screen (BluetoothRfidActivity, A100 reader) leaves: Bluetooth on, the reader saved. */
    static void pairRfidReader() {
        BluetoothAdapter.getDefaultAdapter().enable();
        Tool.writeToSharedPreferences("BLUE_TOOTH_RFIDType", 0);
        Tool.writeToSharedPreferences("blueToothRFIDAddress", "00:11:22:33:44:55");
    }

    // ---- input and output

    /** Taps the field, types the text and presses Enter. */
    static void typeEnter(Activity activity, int id, String text) {
        activity.findViewById(id).requestFocus();
        App.type(activity, id, text);
        enter(activity);
    }

    static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        App.idle();
    }

    static void enter(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        App.idle();
    }

    /** Ticks a check box as a touch does (its listener is an OnCheckedChangeListener). */
    static void tick(Activity activity, int id) {
        ((CompoundButton) activity.findViewById(id)).performClick();
        App.idle();
    }

    /** Text of the app's CommonDialog on screen. */
    static String dialogText() {
        assertTrue("no dialog", CommonDialog.dialog != null && CommonDialog.dialog.isShowing());
        return ((TextView) CommonDialog.dialog.findViewById(R.id.tvContent)).getText().toString();
    }

    static void yes() {
        dialogText();
        assertTrue(CommonDialog.dialog.findViewById(R.id.btnYes).performClick());
        App.idle();
    }

    static void no() {
        dialogText();
        assertTrue(CommonDialog.dialog.findViewById(R.id.btnNo).performClick());
        App.idle();
    }

    /** Bag numbers stored as SD(64) with this CMT_ID, in order; each row's column (if given) must hold value. */
    static List<String> bags(String cmtId, String column, String value) {
        List<Map<String, String>> rows = App.rows("SELECT * FROM tmsScanData WHERE ScanType=64 AND ReasonCode=? ORDER BY ID", cmtId);
        String[] bags = new String[rows.size()];
        for (int i = 0; i < bags.length; i++) {
            Map<String, String> row = rows.get(i);
            assertEquals("0", row.get("UploadStatus"));
            assertEquals(GROUP, row.get("WORK_GRP"));
            if (column != null) {
                assertEquals(value, row.get(column));
            }
            bags[i] = row.get("WORK_POS");
        }
        return Arrays.asList(bags);
    }
}
