package com.selderix.yundainside.jobs;

import static com.selderix.yundainside.App.SCALE;
import static com.selderix.yundainside.App.pairScale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.e6gps.library.bloockbusiness.api.E6BloockInterface;
import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.menu.LoadMenuActivity;
import com.selderix.yundainside.activity.scan.BranchLoadScanActivity;
import com.selderix.yundainside.activity.scan.ElectronicUnlockScanActivity;
import com.selderix.yundainside.activity.scan.LoadBunchPointScanActivity;
import com.selderix.yundainside.activity.scan.LoadScan1Activity;
import com.selderix.yundainside.activity.scan.LoadWorkOrderScanActivity;
import com.selderix.yundainside.activity.scan.ReversalWorkOrderScanActivity;
import com.selderix.yundainside.activity.scan.SchedulingWorkScanActivity;
import com.selderix.yundainside.activity.scan.TruckLockScanActivity;
import com.selderix.yundainside.activity.scan.TruckUnlockScanActivity;
import com.selderix.yundainside.activity.scan.UnloadGKActivity;
import com.selderix.yundainside.activity.scan.UnloadWeighScanActivity;
import com.selderix.yundainside.activity.setting.CompanyListActivity;
import com.selderix.yundainside.activity.setting.DownloadInfoActivity;
import com.selderix.yundainside.bll.UsersProfileBLL;
import com.selderix.yundainside.db.DBTool;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.model.UploadStatusEnum;
import com.selderix.yundainside.service.BluetoothLeLockService;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.HexUtils;
import com.selderix.yundainside.util.SampleGattAttributes;
import com.selderix.yundainside.view.TitlesListView;
import com.zendalin.core.eventmanager.AndroidEventManager;
import com.zendalin.core.eventmanager.Event;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Loading, unloading, truck security and the BLE e-lock. */
@RunWith(RobolectricTestRunner.class)
public class LoadingJobsTest {

    private static final int[] RIGHTS = {R.id.btnOper01, R.id.btnOper02, R.id.btnOper03, R.id.btnOper04, R.id.btnOper05, R.id.btnOper06};
    @After
    public void tearDown() {
        try {
            quiet();
        } finally {
            App.tearDown();
            // what the closing screens pushed (uploads, unbinding) ends too; the next test starts as a new process
            // would: no event in flight (the event manager, a process-wide singleton, runs an event only when no
            // equal one is running), no upload marked running, no alert left open
            try {
                quiet();
            } finally {
                DBTool.closeDatabase();
                running().clear();
                Common.uploadStatus = UploadStatusEnum.NONE;
                Common.isScan = false;
                CommonDialog.dialog = null;
            }
        }
    }

    // ---- the jobs, each from its menu button ----

    @Test
    public void loadingScansBillsIntoAVoucherSession() {
        BusinessOperMenuActivity bom = business("120", "4025", true);
        press(bom, "97|0|");
        LoadMenuActivity loadMenu = App.next(bom, LoadMenuActivity.class);
        App.click(loadMenu, R.id.btnLoad01);
        LoadScan1Activity load = App.next(loadMenu, LoadScan1Activity.class);
        App.scan("3100000000001");               // a bill before the loading place: refused
        assertEquals("请输入有效的装车位！", ShadowToast.getTextOfLatestToast());
        App.scan("ZC001");
        App.scan("68123456789");
        settle();
        App.scan("300000");
        assertEquals("中心分拨", App.text(load, R.id.tvSiteName));
        assertEquals("站点已锁定", ok());
        settle();
        assertEquals("应发:0 已发:0 未发:0", App.text(load, R.id.tvMarkNum));
        tick(load, R.id.cb_loadCheck);
        App.scan("3100000000001");
        settle();
        App.scan("3100000000002");
        settle();
        assertEquals("2", App.text(load, R.id.tvCount));
        App.click(load, R.id.btnComplete);
        assertEquals("是否确认装车完成?", ok());
        App.click(load, R.id.btnloadWeight);
        settle();
        assertEquals("0.00", App.text(load, R.id.tv_Loadweight));
        leave(load);
        assertEquals(rows("97 3100000000001 68123456789 300000 ZC001 1", "97 3100000000002 68123456789 300000 ZC001 1"),
                scans(97, "NextSiteID", "SignComments", "ReasonCode"));
        assertEquals(rows("973 3100000000001 68123456789 1 1"), scans(973, "ReasonCode", "WORK_GK"));
        assertEquals(rows("975 3100000000002 68123456789 3"), scans(975, "ReasonCode"));
        assertEquals(rows("974 3100000000002 68123456789 2 1"), scans(974, "ReasonCode", "WORK_GK"));
    }

    @Test
    public void multiStopLoadingWeighsAndTakesTheStopFromTheRoute() throws Exception {
        BusinessOperMenuActivity bom = business("120", "4062", true);
        pairScale();
        press(bom, "97|0|");
        LoadMenuActivity loadMenu = App.next(bom, LoadMenuActivity.class);
        App.click(loadMenu, R.id.btnLoad02);
        LoadBunchPointScanActivity load = App.next(loadMenu, LoadBunchPointScanActivity.class);
        tick(load, R.id.cbWeight);
        settle();
        App.scan("ZC002");
        App.scan("68000009780");                 // its car line: 200200|100100|300000|400000
        settle();
        App.scan("3100000000011");               // nothing on the scale yet: refused
        settle();
        assertEquals(load.getString(R.string.Tips_Weight_Is_Null), ShadowToast.getTextOfLatestToast());
        weigh("+00123450+00123450+00123450XXX");
        assertEquals("12.34", App.text(load, R.id.tvWeight));
        App.scan("3100000000011");
        settle();
        weigh("+00005000+00005000+00005000XXX");
        App.scan("3100000000012");
        settle();
        assertEquals("2", App.text(load, R.id.tvCount));
        leave(load);
        // the route check's stops that follow this site on the car line: the last one is taken
        assertEquals(rows("978 3100000000011 68000009780 400000 ZC002 12.34", "978 3100000000012 68000009780 400000 ZC002 0.5"),
                scans(978, "NextSiteID", "SignComments", "Weight"));
        assertEquals(rows("9783 3100000000011 68000009780 1"), scans(9783, "WORK_GK"));
        assertEquals(rows("9784 3100000000012 68000009780 2"), scans(9784, "ReasonCode"));
    }

    @Test
    public void branchLineLoadingWeighsEachBill() throws Exception {
        BusinessOperMenuActivity bom = business("120", "4059", true);
        pairScale();
        press(bom, "97|120|");
        BranchLoadScanActivity load = App.next(bom, BranchLoadScanActivity.class);
        App.scan("68123456789");
        settle();
        App.scan("3100000000021");               // no next site yet: refused
        assertEquals("请输入有效的下一站！", ShadowToast.getTextOfLatestToast());
        App.scan("400000");
        assertEquals("站点已锁定", ok());
        settle();
        tick(load, R.id.cbWeight);
        settle();
        weigh("+00020000+00020000+00020000XXX");
        App.scan("3100000000021");
        settle();
        App.scan("3100000000022");
        settle();
        assertEquals("2", App.text(load, R.id.tvCount));
        leave(load);
        assertEquals(rows("9709 3100000000021 68123456789 400000 2", "9709 3100000000022 68123456789 400000 2"),
                scans(9709, "NextSiteID", "Weight"));
        assertEquals(rows("9710 3100000000021 68123456789 1 1"), scans(9710, "ReasonCode", "WORK_GK"));
        assertEquals(rows("9711 3100000000022 68123456789 2 1"), scans(9711, "ReasonCode", "WORK_GK"));
    }

    @Test
    public void unloadingWeighsBillsOffTheTruck() throws Exception {
        BusinessOperMenuActivity bom = business("102", "4006", true);
        pairScale();
        press(bom, "96|");
        UnloadWeighScanActivity unload = App.next(bom, UnloadWeighScanActivity.class);
        tick(unload, R.id.cbWeight);
        settle();
        App.scan("68000009780");                 // the stop before this site on its car line comes in
        settle();
        assertEquals("200200", App.text(unload, R.id.site_id));
        App.scan("3100000000031");               // no unloading place yet: refused
        assertEquals("无效的卸车位", ShadowToast.getTextOfLatestToast());
        App.scan("YT001");
        weigh("+00150000+00150000+00150000XXX");
        App.scan("3100000000031");
        settle();
        weigh("+00030000+00030000+00030000XXX");
        App.scan("3100000000032");
        settle();
        App.click(unload, R.id.btnUnloadComplete);
        assertEquals("北斗叫号成功", ShadowToast.getTextOfLatestToast());
        App.click(unload, R.id.btnBack);
        ok();
        assertEquals(rows("96 3100000000031 68000009780 200200 YT001 15", "96 3100000000032 68000009780 200200 YT001 3"),
                scans(96, "PriorSiteID", "SignComments", "Weight"));
        assertEquals(rows("964 3100000000031 68000009780 1 1"), scans(964, "ReasonCode", "WORK_GK"));
        assertEquals(rows("966 3100000000032 68000009780 3"), scans(966, "ReasonCode"));
        assertEquals(rows("965 3100000000032 68000009780 2"), scans(965, "ReasonCode"));
    }

    @Test
    public void truckSealsAreStoredAndUploaded() {
        BusinessOperMenuActivity bom = business("109", "4029", false);
        press(bom, "99|");
        App.next(bom, TruckLockScanActivity.class);
        App.scan("68123456789");
        settle();
        App.scan("7000000000001");               // a seal before the empty-hold count: refused
        assertEquals("空仓不能为空！", ShadowToast.getTextOfLatestToast());
        App.scan("12");
        App.scan("7000000000001");
        App.scan("7000000000002");
        assertEquals(rows("99 68123456789 12 7000000000001 1", "99 68123456789 12 7000000000002 1"),
                scans(99, "ReasonMemo", "Volume", "SealsNo", "WORK_GK"));
        App.waitUntil("seals uploaded", () -> App.server().store().records("scan").stream()
                .filter(r -> r.containsValue("7000000000001") || r.containsValue("7000000000002")).count() == 2);
        assertEquals("7000000000002", App.server().store().records("scan").get(1).get("sealId"));
    }

    @Test
    public void truckUnsealStoresTheSeals() {
        BusinessOperMenuActivity bom = business("109", "4028", false);
        press(bom, "98|");
        TruckUnlockScanActivity unlock = App.next(bom, TruckUnlockScanActivity.class);
        App.type(unlock, R.id.etCarVoucher, "6812345");  // a voucher too short, typed: refused and cleared
        unlock.findViewById(R.id.etCarVoucher).requestFocus();
        enter(unlock);
        assertEquals("请输入有效的发车凭证/交件条码！", ShadowToast.getTextOfLatestToast());
        assertEquals("", App.text(unlock, R.id.etCarVoucher));
        App.scan("88123456789");
        settle();
        App.scan("3");
        App.scan("E807BF00A001");
        App.scan("F200000000B2");
        assertEquals("2", App.text(unlock, R.id.tvCount));
        assertEquals(rows("98 88123456789 3 E807BF00A001 1", "98 88123456789 3 F200000000B2 1"),
                scans(98, "ReasonMemo", "Volume", "SealsNo", "WORK_GK"));
    }

    @Test
    public void electronicLockUnlocksAndLogsWhere() throws Exception {
        ElectronicUnlockScanActivity screen = openLockScreen(App.loginToMainMenu());
        BluetoothGatt gatt = connectLock(screen);
        BluetoothGattCharacteristic pipe = pipe(gatt);
        // the lock answers the token and battery requests
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("06010101", written(gatt).substring(0, 8));
        answer(gatt, pipe, 0x06, 0x02, 0x07, 0x1A, 0x2B, 0x3C, 0x4D, 0x01, 0, 0, 0x02);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("020101011a2b3c4d", written(gatt).substring(0, 16));
        answer(gatt, pipe, 0x02, 0x02, 0x01, 0x55);
        assertEquals("85", App.text(screen, R.id.tvCurrentElec));
        // unlock: refused once, then opened
        App.click(screen, R.id.btnUnlock);
        assertEquals("050106303030303030" + "1a2b3c4d", written(gatt).substring(0, 26));
        answer(gatt, pipe, 0x05, 0x02, 0x01, 0x01);
        assertEquals("开锁失败", App.text(screen, R.id.tvCurrentOpera));
        App.click(screen, R.id.btnUnlock);
        answer(gatt, pipe, 0x05, 0x02, 0x01, 0x00);
        assertEquals("开锁成功", App.text(screen, R.id.tvCurrentOpera));
        // the other lock make goes through its SDK
        E6BloockInterface.fire(302, "D0:11:22:33:44:02");
        E6BloockInterface.fire(306, "");
        App.idle();
        assertEquals("开锁成功", App.text(screen, R.id.tvYiliuOpera));
        List<String> unlocks = new ArrayList<>();
        for (Map<String, String> row : App.rows("SELECT macAddress, Latitude, Longitude, scantype FROM tmsGPSInfoTable WHERE scantype=1 ORDER BY ID")) {
            unlocks.add(String.join(" ", row.values()));
        }
        assertEquals(rows("C0:11:22:33:44:01 31.2304 121.4737 1", "D0:11:22:33:44:02 31.2304 121.4737 1"), unlocks);
        leave(screen);                           // in the background, the unlocks are sent
        java.util.function.Supplier<List<Map<String, String>>> sent = () -> App.server().store().records("gps").stream()
                .filter(r -> String.valueOf(r.get("dev2")).contains("0:11:22:33:44:0")).collect(java.util.stream.Collectors.toList());
        App.waitUntil("unlocks uploaded", () -> sent.get().size() == 2);
        assertEquals("C0:11:22:33:44:01", sent.get().get(0).get("dev2"));
        assertEquals("31.2304", sent.get().get(0).get("lat"));
    }

    @Test
    public void unloadByChuteSpeaksAndStoresTheChute() {
        MainMenuActivity menu = App.loginToMainMenu();
        downloadSites(menu);
        UnloadGKActivity unload = App.start(UnloadGKActivity.class);   // orphan: from its manifest entry
        App.scan("YT002");
        App.scan("68123456789");
        App.scan("200200");                      // the last stop: on to the bills
        TextView bill = unload.findViewById(R.id.bill_number);
        bill.setText("12345");                   // a bill too short, typed: refused
        bill.requestFocus();
        enter(unload);
        assertEquals("请输入有效的运单号", ShadowToast.getTextOfLatestToast());
        App.scan("3100000000041");
        settle();
        assertEquals("A12", App.text(unload, R.id.GK_title));
        App.scan("3100000000042");
        settle();
        assertEquals("2", App.text(unload, R.id.scan_number));
        assertTrue(com.unisound.client.SpeechSynthesizer.spoken.contains("A一二"));
        assertEquals(rows("963 3100000000041 68123456789 200200 YT002 A12", "963 3100000000042 68123456789 200200 YT002 A12"),
                scans(963, "PriorSiteID", "SignComments", "ReasonCode"));
    }

    /** The unload-by-chute screen, rebuilt on its bill page (the device turned), takes the unloading scans again and stores the bill. */
    @Test
    public void unloadByChuteGoesOnAfterTheScreenIsRebuilt() {
        MainMenuActivity menu = App.loginToMainMenu();
        downloadSites(menu);
        UnloadGKActivity unload = App.start(UnloadGKActivity.class);
        App.scan("YT002");
        App.scan("68123456789");
        App.scan("200200");                      // on the bill page
        unload.recreate();                       // the device turned: Android builds the screen anew
        App.idle();
        App.scan("YT002");                       // the rebuilt screen starts on its scan page
        App.scan("68123456789");
        App.scan("200200");
        App.scan("3100000000041");
        settle();
        assertEquals(rows("963 3100000000041 68123456789 200200 YT002 A12"), scans(963, "PriorSiteID", "SignComments", "ReasonCode"));
    }

    @Test
    public void workOrderAndStaffScansStorePeople() {
        MainMenuActivity menu = App.loginToMainMenu();
        App.waitUntil("staff downloaded", () -> new UsersProfileBLL().selectByUserId("1002") != null);
        // loading work order (CMT 78): truck, then its loaders; orphans, started as their launch() starts them
        LoadWorkOrderScanActivity.launch(menu, 78);
        LoadWorkOrderScanActivity order = App.next(menu, LoadWorkOrderScanActivity.class);
        App.scan("0261AB12345");                 // no such truck code: refused
        App.scan("010AB1234");
        App.scan("1001");
        App.scan("1002");
        App.click(order, R.id.btnBack);
        close(order);
        // reversal work order (CMT 77): a worker and the chutes
        ReversalWorkOrderScanActivity.launch(menu);
        ReversalWorkOrderScanActivity reversal = App.next(menu, ReversalWorkOrderScanActivity.class);
        App.scan("1002");
        App.scan("GK001");
        App.scan("GK002");
        App.scan("GK002");                       // the same chute again: refused
        assertEquals("该隔口已扫描！", ShadowToast.getTextOfLatestToast());
        App.click(reversal, R.id.btnBack);
        close(reversal);
        // shift scheduling (CMT 71): the people on shift
        SchedulingWorkScanActivity.launch(menu, 71);
        SchedulingWorkScanActivity shift = App.next(menu, SchedulingWorkScanActivity.class);
        App.scan("1001");
        App.scan("1001");                        // already on this shift: not stored again
        App.scan("1002");
        assertEquals("2", App.text(shift, R.id.tvCount));
        List<String> stored = new ArrayList<>();
        for (Map<String, String> row : App.rows("SELECT ReasonCode, CMT_ID, TruckNo, BusinessMan, WORK_GK FROM tmsScanData WHERE ScanType='0' ORDER BY ID")) {
            stored.add(String.join(" ", row.values()).trim());
        }
        assertEquals(rows("78 78 010AB1234 1001", "78 78 010AB1234 1002", "77 77  1002 GK001", "77 77  1002 GK002", "71 71  1001", "71 71  1002"), stored);
    }

    /** Reversal work order: a row just stored, chosen in the list, is deleted from the list and the table. */
    @Test
    public void reversalWorkOrderRowIsDeleted() {
        MainMenuActivity menu = App.loginToMainMenu();
        App.waitUntil("staff downloaded", () -> new UsersProfileBLL().selectByUserId("1002") != null);
        ReversalWorkOrderScanActivity.launch(menu);
        ReversalWorkOrderScanActivity reversal = App.next(menu, ReversalWorkOrderScanActivity.class);
        App.scan("1002");
        App.scan("GK001");
        App.scan("GK002");
        TitlesListView list = reversal.findViewById(R.id.tlv);
        list.lv.performItemClick(null, 0, 0);    // the newest row, GK002
        App.click(reversal, R.id.btnDelete);
        assertEquals(reversal.getString(R.string.is_delete_this_item), ok());
        assertEquals(1, list.getCount());
        assertEquals(1, App.rows("SELECT * FROM tmsScanData WHERE CMT_ID='77' AND WORK_GK='GK001'").size());
        assertTrue(App.rows("SELECT * FROM tmsScanData WHERE CMT_ID='77' AND WORK_GK='GK002'").isEmpty());
    }

    // ---- the rules and error paths these jobs rest on ----

    @Test
    public void loadingRefusesStopsOffTheCarLineAsksOnRepeatsAndClosesTheSessionOnANewVoucher() {
        BusinessOperMenuActivity bom = business("120", "4025", true);
        press(bom, "97|0|");
        LoadMenuActivity loadMenu = App.next(bom, LoadMenuActivity.class);
        App.click(loadMenu, R.id.btnLoad01);
        LoadScan1Activity load = App.next(loadMenu, LoadScan1Activity.class);
        App.scan("ZC001");
        App.scan("68123456789");                 // its car line: 300000|400000
        settle();
        App.scan("200200");
        assertEquals("站点已锁定", ok());
        settle();
        App.scan("3100000000051");
        assertEquals(load.getString(R.string.carlineNoNext), ok());
        assertEquals("", App.text(load, R.id.etSiteNum));
        App.scan("300000");
        assertEquals(load.getString(R.string.scan_message_changed), ok());
        settle();
        App.scan("3100000000051");
        settle();
        App.scan("3100000000051");               // again: asked, and Yes takes it off
        assertEquals(load.getString(R.string.Tips_Barcode_Is_Scanned), ok());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", App.text(load, R.id.tvCount));
        App.scan("68123456790");                 // another truck: asked, then checked
        assertEquals("扫描信息已锁定，是否更改？", ok());
        settle();
        App.scan("3100000000052");
        settle();
        assertEquals(rows("97 3100000000052 68123456790"), scans(97));
        assertEquals(rows("973 3100000000051 68123456789", "974 3100000000051 68123456789", "973 3100000000052 68123456790"),
                scans(973, 974));
    }

    @Test
    public void multiStopLoadingStoresNothingWithoutALaterStopOrOverTheWeightLimitRefused() throws Exception {
        BusinessOperMenuActivity bom = business("120", "4062", true);
        pairScale();
        press(bom, "97|0|");
        LoadMenuActivity loadMenu = App.next(bom, LoadMenuActivity.class);
        App.click(loadMenu, R.id.btnLoad02);
        LoadBunchPointScanActivity load = App.next(loadMenu, LoadBunchPointScanActivity.class);
        tick(load, R.id.cbWeight);
        settle();
        weigh("+00100000+00100000+00100000XXX");
        App.scan("ZC003");
        App.scan("68123456789");                 // this site is not on its car line: no later stop
        settle();
        App.scan("3100000000061");
        settle();
        assertEquals(load.getString(R.string.carlineNoNext), ok());
        App.scan("68000009780");
        settle();
        weigh("+03010000+03010000+03010000XXX");     // 301 kg, over the 300 kg limit
        App.scan("3100000000061");
        settle();
        assertEquals(load.getString(R.string.Tips_Weight_Out, 300), no());
        assertEquals("", App.text(load, R.id.etBillNum));
        assertEquals(rows(), scans(978, 9783));
    }

    @Test
    public void aVoucherTheCheckRefusesIsAskedAboutAndItsCodeGoesWithTheSeals() {
        BusinessOperMenuActivity bom = business("109", "4028", false);
        press(bom, "98|");
        TruckUnlockScanActivity unlock = App.next(bom, TruckUnlockScanActivity.class);
        App.scan("68000000099");
        settle();
        assertEquals("车辆未到站", no());          // No: the voucher goes
        assertEquals("", App.text(unlock, R.id.etCarVoucher));
        App.scan("68000000099");
        settle();
        assertEquals("车辆未到站", ok());          // Yes: scanning goes on under the check's code
        App.scan("5");
        App.scan("7000000000009");
        App.scan("7000000000009");               // the same seal again: refused
        assertEquals(unlock.getString(R.string.Tips_FacingSlip_Is_Scanned), ok());
        assertEquals(rows("98 68000000099 5 7000000000009 3"), scans(98, "ReasonMemo", "Volume", "SealsNo", "WORK_GK"));
    }

    @Test
    public void unloadingCallsInTheTruckOncePerBillAndRefusesThisSiteAsTheLastStop() {
        BusinessOperMenuActivity bom = business("102", "4006", true);
        press(bom, "96|");
        UnloadWeighScanActivity unload = App.next(bom, UnloadWeighScanActivity.class);
        App.click(unload, R.id.btnUnloadComplete);
        assertEquals("请先扫描单号", ShadowToast.getTextOfLatestToast());
        App.scan("YT003");
        App.scan("68123456789");                 // no stop before this site on its car line: typed by hand
        settle();
        App.scan("100100");
        assertEquals(unload.getString(R.string.scan_message_same_siteid), ok());
        App.scan("300000");
        App.scan("3100000000071");
        settle();
        App.click(unload, R.id.btnUnloadComplete);
        App.click(unload, R.id.btnUnloadComplete);
        assertEquals("单号已使用北斗叫号", ShadowToast.getTextOfLatestToast());
        assertEquals(rows("96 3100000000071 68123456789 300000", "966 3100000000071 68123456789 300000"),
                scans(96, 966, "PriorSiteID"));
    }

    @Test
    public void theLockButtonNeedsGpsAndALostLockIsCalledBack() throws Exception {
        MainMenuActivity menu = App.loginToMainMenu();
        shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        App.click(menu, R.id.btnLock);
        assertEquals("请打开GPS", no());
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        ElectronicUnlockScanActivity screen = openLockScreen(menu);
        BluetoothGatt gatt = connectLock(screen);
        shadowOf(gatt).notifyDisconnection("C0:11:22:33:44:01");
        App.idle();
        assertEquals("已断开", App.text(screen, R.id.tvConnectStatus));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        BluetoothDevice lock = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:01");
        assertEquals(2, shadowOf(lock).getBluetoothGatts().size());    // connected again
    }

    // ---- helpers ----

    /**
     * The phone: GPS on with a fix, Bluetooth off; Android hands the bound lock service's binder back.
     * The main menu's lock button turns Bluetooth on and opens the lock screen once Android reports it on.
     */
    private static ElectronicUnlockScanActivity openLockScreen(MainMenuActivity menu) {
        shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BDLocation fix = new BDLocation();
        fix.setLocType(BDLocation.TypeGpsLocation);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        LocationClient.setLocation(fix);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        Intent service = new Intent(YunDaApplication.application, BluetoothLeLockService.class);
        shadowOf(YunDaApplication.application).setComponentNameAndServiceForBindService(service.getComponent(),
                Robolectric.buildService(BluetoothLeLockService.class, service).create().get().onBind(service));
        App.click(menu, R.id.btnLock);
        assertTrue(adapter.isEnabled());
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        // as Android delivers it: to the receivers registered for it, each with the context that registered it
        // (Robolectric would hand a receiver registered by an activity the activity's base context instead)
        for (ShadowApplication.Wrapper receiver : shadowOf(YunDaApplication.application).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(on.getAction()) && receiver.getContext() == menu.getBaseContext()) {
                receiver.getBroadcastReceiver().onReceive(menu, on);
            }
        }
        App.idle();
        return App.next(menu, ElectronicUnlockScanActivity.class);
    }

    /** Search finds the lock, the user picks it, and it connects and offers its service (one write/notify pipe). */
    private static BluetoothGatt connectLock(ElectronicUnlockScanActivity screen) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        App.click(screen, R.id.btnSearchBlue);
        BluetoothDevice lock = adapter.getRemoteDevice("C0:11:22:33:44:01");
        shadowOf(lock).setName("YD-LOCK-01");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(lock, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TitlesListView found = screen.findViewById(R.id.tlv);
        assertEquals(1, found.getCount());
        found.lv.performItemClick(null, 0, 0);
        App.idle();
        BluetoothGatt gatt = shadowOf(lock).getBluetoothGatts().get(shadowOf(lock).getBluetoothGatts().size() - 1);
        BluetoothGattService lockService = new BluetoothGattService(SampleGattAttributes.bltServerUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        lockService.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(lockService);
        shadowOf(gatt).notifyConnection(lock.getAddress());
        App.idle();
        assertEquals("已连接", App.text(screen, R.id.tvConnectStatus));
        return gatt;
    }

    private static BluetoothGattCharacteristic pipe(BluetoothGatt gatt) {
        return gatt.getService(SampleGattAttributes.bltServerUUID).getCharacteristics().get(0);
    }

    /** What the screen last wrote to the lock, decrypted, as hex. */
    private static String written(BluetoothGatt gatt) {
        return HexUtils.bytesToHexString(BluetoothLeLockService.Decrypt(shadowOf(gatt).getLatestWrittenBytes(), SampleGattAttributes.key));
    }

    /** The lock notifies a 16-byte reply (these bytes, zero padded), encrypted with its key. */
    private static void answer(BluetoothGatt gatt, BluetoothGattCharacteristic pipe, int... bytes) throws Exception {
        byte[] reply = new byte[16];
        for (int i = 0; i < bytes.length; i++) {
            reply[i] = (byte) bytes[i];
        }
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(SampleGattAttributes.key, "AES"));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, pipe, aes.doFinal(reply));
        App.idle();
    }

    /**
     * Logs in to this work group, waits for its permission codes, downloads the site list where the
     * job looks sites up (as a new device must), and opens the business menu.
     */
    private static BusinessOperMenuActivity business(String group, String permission, boolean sites) {
        Activity menu = App.loginToMainMenu(group);
        quiet();                                 // job rights and base data downloaded
        assertEquals(1, App.rows("SELECT * FROM tmsBarcodeIsUsedTable WHERE code=? AND state='1'", permission).size());
        if (sites) {
            downloadSites(menu);
        }
        App.click(menu, R.id.btnBusiness);
        return App.next(menu, BusinessOperMenuActivity.class);
    }

    /** Downloads the site list from the main menu's download screen, then back to the menu. */
    private static void downloadSites(Activity menu) {
        App.click(menu, R.id.btnDownload);
        DownloadInfoActivity download = App.next(menu, DownloadInfoActivity.class);
        App.click(download, R.id.btnComList);
        CompanyListActivity companies = App.next(download, CompanyListActivity.class);
        App.click(companies, R.id.btnUpdate);
        settle();
        assertEquals("更新完成！", ShadowToast.getTextOfLatestToast());
        App.click(companies, R.id.btnBack);
        close(companies);
        App.click(download, R.id.btnBack);
        close(download);
    }

    /** Presses the business-menu button whose tag ("scanType|cmtId|cmtName") starts with this. */
    private static void press(BusinessOperMenuActivity bom, String tag) {
        for (int id : RIGHTS) {
            View button = bom.findViewById(id);
            if (button.getTag() != null && button.getTag().toString().startsWith(tag)) {
                App.click(bom, id);
                return;
            }
        }
        throw new AssertionError("no button " + tag);
    }

    /** The events the app's event manager has running (a process-wide singleton). */
    private static Map<Event, Event> running() {
        return ReflectionHelpers.getField(AndroidEventManager.getInstance(), "mapRunningEvents");
    }

    /** Lets the app's background work (downloads after login, uploads) finish. */
    private static void quiet() {
        App.waitUntil("background work done", () -> running().isEmpty());
    }

    /** Lets the pending requests finish (the progress dialog closes). */
    private static void settle() {
        App.waitUntil("replies", () -> !Common.isScan);
    }

    /** Answers the app's alert (CommonDialog) with its Yes/OK button and returns what it said. */
    private static String ok() {
        App.waitUntil("an alert", () -> CommonDialog.dialog != null && CommonDialog.dialog.isShowing());
        String said = ((TextView) CommonDialog.dialog.findViewById(R.id.tvContent)).getText().toString();
        CommonDialog.dialog.findViewById(R.id.btnYes).performClick();
        App.idle();
        return said;
    }

    /** Answers the app's alert with its No button and returns what it said. */
    private static String no() {
        App.waitUntil("an alert", () -> CommonDialog.dialog != null && CommonDialog.dialog.isShowing());
        String said = ((TextView) CommonDialog.dialog.findViewById(R.id.tvContent)).getText().toString();
        CommonDialog.dialog.findViewById(R.id.btnNo).performClick();
        App.idle();
        return said;
    }

    private static void enter(Activity screen) {
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        App.idle();
    }

    /** Ticks a check box as the user's tap does (its change listener acts; it has no click listener). */
    private static void tick(Activity screen, int id) {
        ((CompoundButton) screen.findViewById(id)).performClick();
        App.idle();
    }

    /** Back to the menu (confirmed), and the screen goes away as Android ends it. */
    private static void leave(Activity screen) {
        App.click(screen, R.id.btnBack);
        assertEquals("请确认是否返回主菜单?", ok());
        close(screen);
    }

    /** A finishing screen goes away as Android ends it. */
    private static void close(Activity screen) {
        assertTrue(screen.isFinishing());
        android.app.Instrumentation android = ReflectionHelpers.getField(screen, "mInstrumentation");
        android.callActivityOnPause(screen);
        android.callActivityOnStop(screen);
        android.callActivityOnDestroy(screen);
        App.idle();
    }

    /** The paired scale sends a reading: a wake-up byte, then one 30-byte frame of "+dddddddd" readings. */
    private static void weigh(String frame) throws Exception {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCALE)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        App.waitUntil("scale connected", socket::isConnected);
        shadowOf(socket).getInputStreamFeeder().write('W');
        App.waitUntil("wake-up read", () -> available(socket) == 0);
        shadowOf(socket).getInputStreamFeeder().write(frame.getBytes("US-ASCII"));
        App.waitUntil("frame read", () -> available(socket) == 0);
        Thread.sleep(50);                        // the reading is posted to the screen after the read
        App.idle();
    }

    private static int available(BluetoothSocket socket) {
        try {
            return socket.getInputStream().available();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored scans of this type: type, bill, voucher and the named columns, space separated. */
    private static List<String> scans(int type, String... columns) {
        return scans(type, type, columns);
    }

    /** The stored scans of these two types, in the order stored. */
    private static List<String> scans(int type, int other, String... columns) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> row : App.rows("SELECT * FROM tmsScanData WHERE ScanType IN (?, ?) ORDER BY ID", String.valueOf(type), String.valueOf(other))) {
            StringBuilder line = new StringBuilder(row.get("ScanType") + " ");
            if (type != 99 && type != 98) {
                line.append(row.get("ScanHawb")).append(' ').append(row.get("ReasonMemo")).append(' ');
            }
            for (String column : columns) {
                line.append(row.get(column)).append(' ');
            }
            out.add(line.toString().trim());
        }
        return out;
    }

    private static List<String> rows(String... lines) {
        return java.util.Arrays.asList(lines);
    }
}
