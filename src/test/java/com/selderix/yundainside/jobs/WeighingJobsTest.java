/*
 * Robolectric tests that drive the app's weighing and measuring job screens through their real
 * views and check the scans stored in tmsScanData. A test logs in and downloads the site list,
 * pairs a scale (and, for volume, a PK30) through the settings screens by sending Bluetooth
 * broadcasts, then opens a job from the business menu by its job-right tag. Scanner input goes
 * through App.scan, and scale readings are written into the shadow RFCOMM socket the app reads.
 * PK30 readings arrive as broadcasts. Results are read back with scans() and compared as
 * "|"-joined column strings. The tests wait on static app state (Common.isScan,
 * CommonDialog.dialog, PK30DataUtils.model, the latest toast) to follow the app's background work.
 */
package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.scan.AircraftWeightScanActivity;
import com.selderix.yundainside.activity.scan.CaclBubbTakePictureActivity;
import com.selderix.yundainside.activity.scan.CaclBubbleScanActivity;
import com.selderix.yundainside.activity.scan.MatrixSortingNoWeightActivity;
import com.selderix.yundainside.activity.scan.MatrixSortingWeightActivity;
import com.selderix.yundainside.activity.scan.ScanAheadActivity;
import com.selderix.yundainside.activity.scan.ScanBehindActivity;
import com.selderix.yundainside.activity.scan.ScanNoWeightActivity;
import com.selderix.yundainside.activity.scan.SpecialShapedPartsScanActivity;
import com.selderix.yundainside.activity.scan.TruckWeightScanActivity;
import com.selderix.yundainside.activity.setting.BluetoothMatchMenuActivity;
import com.selderix.yundainside.activity.setting.BluetoothPkActivity;
import com.selderix.yundainside.activity.setting.CompanyListActivity;
import com.selderix.yundainside.activity.setting.DownloadInfoActivity;
import com.selderix.yundainside.activity.setting.DynamicScalesMatchActivity;
import com.selderix.yundainside.activity.setting.MatchBluetoothActivity;
import com.selderix.yundainside.activity.setting.SystemSettingActivity;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.service.CoreService;
import com.selderix.yundainside.service.CoreServicePolling;
import com.selderix.yundainside.util.CRCVerifyUtils;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.TitlesListView;
import com.unisound.client.SpeechSynthesizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import speedata.com.blelib.utils.PK30DataUtils;

/** Weighing and measuring. */
@RunWith(RobolectricTestRunner.class)
public class WeighingJobsTest {

    /**
     * The plain scale and the dynamic scale are both paired under SCALE, which is why socket() can
     * always open the link on that address; the PK30 is paired under its own address, but its
     * readings come as broadcasts, not through a socket.
     */
    private static final String SCALE = "00:11:22:33:44:55", PK30 = "00:11:22:33:44:66";

    /**
     * JUnit runs this after every test, including one stopped midway by a failed assertion, so
     * App.tearDown is never skipped.
     */
    @After
    public void tearDown() {
        App.tearDown();
    }

    @Test
    public void truckWeighingStoresWeighedScansAndBeidouCall() {
        MainMenuActivity mm = login("103");
        pair(mm, R.id.btn1, MatchBluetoothActivity.class, R.id.cb, SCALE, "scale");
        BusinessOperMenuActivity bom = businessMenu(mm);
        // The tag prefix includes the second field because clickRight takes the first button whose
        // tag starts with it, and the special-shaped parts button also starts with "29|".
        clickRight(bom, "29|0|");
        TruckWeightScanActivity s = App.waitForNext(bom, TruckWeightScanActivity.class);
        // The test expects the reading +00123450 to appear on screen as 12.34; the first saved
        // bill takes this weight.
        scaleSends(s, "+00123450", "12.34");
        App.scan("YT001");
        App.scan("30123456789");
        // The voucher scan starts a request in the background, and further scans are only
        // meaningful once Common.isScan has gone false again.
        App.waitUntil("car line answered", () -> !Common.isScan);
        // Scanning this site raises an alert that must be answered Yes before bills can be added.
        App.scan("300000");
        assertEquals("站点已锁定", alert());
        answer(R.id.btnYes);
        App.click(s, R.id.btnAdd); // no bill yet
        assertEquals("单号不能为空", ShadowToast.getTextOfLatestToast());
        App.scan("3100000000019");
        App.waitUntil("first saved", () -> "1".equals(App.text(s, R.id.tvCount)));
        // A new reading before the second bill, so the two rows are stored with different weights.
        scaleSends(s, "+00045600", "4.56");
        App.scan("3100000000026");
        App.waitUntil("second saved", () -> "2".equals(App.text(s, R.id.tvCount)));
        // The chute code is filled in asynchronously after the save, hence the separate wait; it
        // is also spoken, as checked at the end of the test.
        App.waitUntil("chute shown", () -> "A12".equals(App.text(s, R.id.tvGk)));
        // The call is placed for the bill scanned last, which is why only 3100000000026 appears
        // under type 294 below.
        App.click(s, R.id.btnComplete); // Beidou call for the last bill
        App.click(s, R.id.btnComplete); // once only
        assertEquals("单号已使用北斗叫号", ShadowToast.getTextOfLatestToast());
        // Both bills keep the same site, platform and voucher, and each keeps the weight shown
        // when it was scanned.
        assertEquals(Arrays.asList("3100000000019|12.34|300000|YT001|30123456789", "3100000000026|4.56|300000|YT001|30123456789"),
                scans(29, "ScanHawb", "Weight", "PriorSiteID", "SignComments", "ReasonMemo"));
        // The Beidou call is stored as its own scan type, 294, with ReasonCode 3 and the weight of
        // that bill.
        assertEquals(Arrays.asList("3100000000026|4.56|3"), scans(294, "ScanHawb", "Weight", "ReasonCode"));
        // The chute A12 is spoken with its digits as Chinese numerals.
        assertTrue(SpeechSynthesizer.spoken.contains("A一二"));
    }

    @Test
    public void airWeighingStoresWeighedScansWithStartAndDestination() {
        MainMenuActivity mm = login("103");
        pair(mm, R.id.btn1, MatchBluetoothActivity.class, R.id.cb, SCALE, "scale");
        BusinessOperMenuActivity bom = businessMenu(mm);
        clickRight(bom, "44|0|");
        AircraftWeightScanActivity s = App.next(bom, AircraftWeightScanActivity.class);
        scaleSends(s, "+00250000", "25.00");
        App.scan("400000"); // a destination before any start site
        assertEquals("请输入有效的始发站", ShadowToast.getTextOfLatestToast());
        App.type(s, R.id.etSiteNum, "300000");
        App.scan("400000");
        // The destination name is looked up in the downloaded site list, which login() fills
        // beforehand.
        assertEquals("北区分拨", App.text(s, R.id.des_siteName));
        App.scan("3100000000019");
        App.waitUntil("first saved", () -> "1".equals(App.text(s, R.id.tvCount)));
        scaleSends(s, "+00075000", "7.50");
        App.scan("3100000000026");
        App.waitUntil("second saved", () -> "2".equals(App.text(s, R.id.tvCount)));
        // The stored weight loses its trailing zeros (25.00 becomes 25, 7.50 becomes 7.5), and
        // both rows carry ReasonCode 1.
        assertEquals(Arrays.asList("3100000000019|25|300000|400000|1", "3100000000026|7.5|300000|400000|1"),
                scans(44, "ScanHawb", "Weight", "PriorSiteID", "NextSiteID", "ReasonCode"));
    }

    @Test
    public void specialShapedPartsStoresWeightPlatformAndPhoto() throws Exception {
        SpecialShapedPartsScanActivity s = specialShapedParts();
        scaleSends(s, "+00088000", "8.80");
        App.scan("3100000000019"); // no platform yet
        assertEquals("无效的月台号", ShadowToast.getTextOfLatestToast());
        App.scan("YT002");
        App.scan("3100000000019");
        assertEquals("1", App.text(s, R.id.tvCount));
        // Ticking cb_photo enables btnPhoto; takePicture then answers the camera intent the screen
        // sends.
        s.findViewById(R.id.cb_photo).performClick();
        App.click(s, R.id.btnPhoto);
        takePicture(s);
        App.scan("3100000000026");
        assertEquals("2", App.text(s, R.id.tvCount));
        List<String> rows = scans(2900, "ScanHawb", "Weight", "SignComments", "WORK_POS", "ImageUploadStatus");
        // The first bill, stored without a photo, has ImageUploadStatus 1; the second, with a
        // photo, has 0. Both keep the single reading of 8.8.
        assertEquals(Arrays.asList("3100000000019|8.8|YT002|YXJ|1", "3100000000026|8.8|YT002|YXJ|0"), rows);
        // The path stored for the photo must point to the JPEG that takePicture wrote.
        assertTrue(new File(App.rows("SELECT PhotoFullPath FROM tmsScanData WHERE ScanHawb=?", "3100000000026").get(0).get("PhotoFullPath")).isFile());
    }

    @Test
    public void volumeMeasurementTakesSidesFromThePk30OrTyped() {
        MainMenuActivity mm = login("101");
        pair(mm, R.id.btn1, MatchBluetoothActivity.class, R.id.cb, SCALE, "scale");
        pair(mm, R.id.btn4, BluetoothPkActivity.class, R.id.cb, PK30, "PK30");
        // PK30DataUtils.model is reset, so pk30Measures only proceeds once the app itself has
        // asked for a side.
        PK30DataUtils.model = -1;
        BusinessOperMenuActivity bom = businessMenu(mm);
        clickRight(bom, "95|");
        CaclBubbleScanActivity s = App.next(bom, CaclBubbleScanActivity.class);
        scaleSends(s, "+00032000", "3.20");
        // The GATT_CONNECTED broadcast is sent only once the app has registered a receiver for it;
        // sent earlier, it would reach no receiver.
        App.waitUntil("PK30 bound", () -> shadowOf(YunDaApplication.application).hasReceiverForIntent(new Intent("com.example.bluetooth.le.ACTION_GATT_CONNECTED")));
        pk30(new Intent("com.example.bluetooth.le.ACTION_GATT_CONNECTED"));
        App.scan("YT003");
        App.scan("3100000000019");
        pk30Measures(0, "NOTIFICATION_DATA_L", "45.4");
        pk30Measures(1, "NOTIFICATION_DATA_W", "30.2");
        pk30Measures(2, "NOTIFICATION_DATA_H", "20.6");
        // The readings 45.4, 30.2 and 20.6 are stored rounded to 45, 30 and 21, and 45 × 30 × 21 =
        // 28350.
        assertEquals("28350", App.text(s, R.id.tvVolum));
        App.click(s, R.id.btnAdd); // no volume type chosen
        assertEquals("请选择材积类型", ShadowToast.getTextOfLatestToast());
        ((Spinner) s.findViewById(R.id.spinner)).setSelection(1);
        App.click(s, R.id.btnAdd);
        App.waitUntil("first saved", () -> "1".equals(App.text(s, R.id.tvCount)));
        App.scan("3100000000026");
        // Typed sides replace the PK30 for the second bill: 12 × 10 × 8 = 960.
        App.type(s, R.id.etLength, "12");
        App.type(s, R.id.etWidth, "10");
        App.type(s, R.id.etHeight, "8");
        App.click(s, R.id.btnAdd);
        App.waitUntil("second saved", () -> "2".equals(App.text(s, R.id.tvCount)));
        assertEquals(Arrays.asList("3100000000019|45|30|21|28350|3.2|YT003|1", "3100000000026|12|10|8|960|3.2|YT003|1"),
                scans(95, "ScanHawb", "Length", "Width", "Height", "Volume", "Weight", "SignComments", "VolumeType"));
    }

    @Test
    public void dynamicScaleScanStoresItsMeasureForTheNextSite() {
        MainMenuActivity mm = login("101");
        pair(mm, R.id.btn3, DynamicScalesMatchActivity.class, R.id.cbEnableScales, SCALE, "dynamic");
        ScanAheadActivity s = App.start(ScanAheadActivity.class);
        App.waitUntil("scale asked", () -> !Common.isScan);
        App.scan("300000"); // no give station yet
        assertEquals("请输入有效的交件台！", ShadowToast.getTextOfLatestToast());
        App.scan("YT005");
        App.scan("300000");
        assertEquals("中心分拨", App.text(s, R.id.tvSiteName));
        // The frame carries 40 × 30 × 20 cm, 24000 cm³ and 5250 g; the stored weight is the grams
        // divided by 1000, so 5.25.
        dynamicScaleSends(s, 40, 30, 20, 24000, 5250);
        App.scan("3100000000019");
        dynamicScaleSends(s, 20, 10, 10, 2000, 1500);
        App.scan("3100000000026");
        assertEquals("2", App.text(s, R.id.tvCount));
        // Each bill keeps the frame received just before it was scanned. The site goes to
        // NextSiteID and the give station to SignComments.
        assertEquals(Arrays.asList("3100000000019|5.25|40|30|20|24000|300000|YT005", "3100000000026|1.5|20|10|10|2000|300000|YT005"),
                scans(291, "ScanHawb", "Weight", "Length", "Width", "Height", "Volume", "NextSiteID", "SignComments"));
    }

    @Test
    public void matrixSortingScreensStoreListDeleteAndUpload() {
        MainMenuActivity mm = login("104");
        pair(mm, R.id.btn3, DynamicScalesMatchActivity.class, R.id.cbEnableScales, SCALE, "dynamic");
        BusinessOperMenuActivity bom = businessMenu(mm);
        clickRight(bom, "1001|");
        MatrixSortingWeightActivity weighing = App.next(bom, MatrixSortingWeightActivity.class);
        dynamicScaleSends(weighing, 40, 30, 20, 24000, 5250);
        matrixSorts(weighing, "3100000000019", "3100000000026");
        // The business menu activity is still open, so the second job is started from the same
        // menu.
        clickRight(bom, "1002|");
        matrixSorts(App.next(bom, MatrixSortingNoWeightActivity.class), "3100000000033", "3100000000040");
        App.click(mm, R.id.btnUpload);
        App.confirm();
        // the alarm set by CoreServicePolling starts the core service
        ServiceController<CoreService> core = Robolectric.buildService(CoreService.class,
                new Intent(mm, CoreService.class).setAction(CoreServicePolling.CORE_SERVICE_ACTION)).create().startCommand(0, 1);
        // The wait ends when no row is left with an UploadStatus other than 1.
        App.waitUntil("uploaded", () -> App.rows("SELECT * FROM tmsScanData WHERE UploadStatus!=1").isEmpty());
        // Destroying the service stops its work before the server records are read.
        core.destroy();
        List<String> uploaded = new ArrayList<>();
        for (Map<String, String> r : App.server().store().records("scan")) {
            uploaded.add(r.get("type") + "|" + r.get("bill") + "|" + r.get("next") + "|" + r.get("voucher") + "|" + r.get("udf3"));
        }
        // Sorting makes the comparison independent of the order in which the two job types were
        // uploaded.
        java.util.Collections.sort(uploaded);
        assertEquals(Arrays.asList("1001|3100000000019|300000|30123456789|YT005", "1002|3100000000033|300000|30123456789|YT005"), uploaded);
        // Only the weighing screen stores the dynamic scale's measure; its one remaining bill
        // carries the frame sent before matrixSorts.
        assertEquals(Arrays.asList("3100000000019|5.25|40|30|20|24000"), scans(1001, "ScanHawb", "Weight", "Length", "Width", "Height", "Volume"));
    }

    /** Give station, site and departure voucher, then a scanned bill, a mistyped one and a typed one with Enter; the latest is deleted; back. */
    private static void matrixSorts(Activity s, String scanned, String typed) {
        // The give station must come before the site, as in the dynamic-scale test, or the site
        // scan is refused.
        App.scan("YT005");
        App.scan("300000");
        assertEquals("中心分拨", App.text(s, R.id.tvSiteName));
        App.type(s, R.id.tv_departureVoucher, "30123456789");
        App.scan(scanned);
        // A five-digit number is too short to be a bill, so Enter gets a format-error toast and
        // nothing is counted.
        App.type(s, R.id.etBillNum, "31000");
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("单号格式错误", ShadowToast.getTextOfLatestToast());
        App.type(s, R.id.etBillNum, typed);
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The typed bill is saved through posted work, so the main looper is idled before the
        // count is read.
        App.idle();
        assertEquals("2", App.text(s, R.id.tvCount));
        ListView rows = ((TitlesListView) s.findViewById(R.id.tlv)).lv;
        // Row 0 is the typed bill, so after the delete the scanned bill is the one left for
        // upload.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0); // the latest, shown first
        App.click(s, R.id.btnDelete);
        answer(R.id.btnYes);
        assertEquals("1", App.text(s, R.id.tvCount));
        assertEquals(1, rows.getAdapter().getCount());
        App.click(s, R.id.btnBack);
        assertTrue(s.isFinishing());
        // After btnBack the screen is finishing but still not paused, and the pause is delivered
        // by hand as it would be when the screen closes.
        new Instrumentation().callActivityOnPause(s); // as Android pauses the closed screen
    }

    // ---- rules and error paths of these jobs

    @Test
    public void scanAheadDeletesTheChosenAndTheRescannedBill() {
        deletesTheChosenAndTheRescannedBill(ScanAheadActivity.class, 291);
    }

    @Test
    public void scanBehindDeletesTheChosenAndTheRescannedBill() {
        deletesTheChosenAndTheRescannedBill(ScanBehindActivity.class, 292);
    }

    @Test
    public void scanNoWeightDeletesTheChosenAndTheRescannedBill() {
        // ScanBehind and ScanNoWeight both store under type 292, so these two tests check the same
        // rows.
        deletesTheChosenAndTheRescannedBill(ScanNoWeightActivity.class, 292);
    }

    /** A row the user picks is deleted with its stored scan; a bill scanned again is offered for deletion and goes too. */
    private static void deletesTheChosenAndTheRescannedBill(Class<? extends Activity> screen, int type) {
        MainMenuActivity mm = login("101");
        pair(mm, R.id.btn3, DynamicScalesMatchActivity.class, R.id.cbEnableScales, SCALE, "dynamic");
        Activity s = App.start(screen);
        App.waitUntil("scale asked", () -> !Common.isScan);
        App.scan("YT005");
        App.scan("300000");
        dynamicScaleSends(s, 40, 30, 20, 24000, 5250);
        App.scan("3100000000019");
        App.scan("3100000000026");
        ListView rows = ((TitlesListView) s.findViewById(R.id.tlv)).lv;
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0); // the latest, shown first
        App.click(s, R.id.btnDelete);
        assertEquals("确定删除该条数据？", alert());
        answer(R.id.btnYes);
        // The deletion removes the stored scan as well as the list row.
        assertEquals(Arrays.asList("3100000000019"), scans(type, "ScanHawb"));
        assertEquals("1", App.text(s, R.id.tvCount));
        App.scan("3100000000019");
        assertEquals("该单号已扫描，是否重新扫描？", alert());
        answer(R.id.btnYes);
        // Answering Yes to the rescan prompt deletes the earlier scan; no new row is left in its
        // place.
        assertTrue(scans(type, "ScanHawb").isEmpty());
        assertEquals("0", App.text(s, R.id.tvCount));
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void weightAboveTheThresholdIsStoredOnlyWhenConfirmed() {
        SpecialShapedPartsScanActivity s = specialShapedParts();
        scaleSends(s, "+03500000", "350.00");
        App.scan("YT002");
        App.scan("3100000000019");
        assertEquals("重量超过300公斤，是否继续？", alert());
        // No discards the scan and clears the bill field, and nothing is stored.
        answer(R.id.btnNo);
        assertEquals("", App.text(s, R.id.etBillNum));
        App.scan("3100000000019");
        answer(R.id.btnYes);
        // The row is saved after the dialog closes, so the looper is idled before the query.
        App.idle();
        // The row is stored as 350, without decimals.
        assertEquals(Arrays.asList("3100000000019|350"), scans(2900, "ScanHawb", "Weight"));
    }

    @Test
    public void unknownScaleReadsZeroAndNoBillIsStored() {
        SpecialShapedPartsScanActivity s = specialShapedParts();
        // A text frame the app does not recognise leaves the display at 0.00 and raises a toast,
        // which the next line waits for.
        scaleSends(s, "ST,GS,kg 12.5 ", "0.00");
        App.waitUntil("unknown scale reported", () -> "未知电子秤类型！".equals(ShadowToast.getTextOfLatestToast()));
        App.scan("YT002");
        App.scan("3100000000019");
        // With a zero weight the bill is refused with a toast, and nothing is stored.
        assertEquals("重量不能为零", ShadowToast.getTextOfLatestToast());
        assertTrue(scans(2900, "ScanHawb").isEmpty());
    }

    @Test
    public void oversizedParcelIsStoredWithFourPhotos() throws Exception {
        MainMenuActivity mm = login("101");
        pair(mm, R.id.btn1, MatchBluetoothActivity.class, R.id.cb, SCALE, "scale");
        BusinessOperMenuActivity bom = businessMenu(mm);
        clickRight(bom, "95|");
        CaclBubbleScanActivity s = App.next(bom, CaclBubbleScanActivity.class);
        scaleSends(s, "+00032000", "3.20");
        App.scan("YT003");
        App.scan("3100000000019");
        App.type(s, R.id.etLength, "120");
        App.type(s, R.id.etWidth, "30");
        App.type(s, R.id.etHeight, "20");
        ((Spinner) s.findViewById(R.id.spinner)).setSelection(2);
        App.click(s, R.id.btnAdd);
        assertEquals("长宽高或体积超出范围，请核实后重新输入", alert());
        answer(R.id.btnYes);
        CaclBubbTakePictureActivity photos = App.waitForNext(s, CaclBubbTakePictureActivity.class);
        // The intent is kept so its result can be fed back to the scan screen below.
        Intent toPhotos = startedForResult(s, CaclBubbTakePictureActivity.class.getName()).intent;
        App.click(photos, R.id.btnSave); // no photos yet
        assertEquals("请拍摄四张照片", ShadowToast.getTextOfLatestToast());
        // Each side button starts its own camera intent, and takePicture answers each one in turn.
        for (int side : new int[]{R.id.btnLeng, R.id.btnWid, R.id.btnHeight, R.id.btnVolum}) {
            App.click(photos, side);
            takePicture(photos);
        }
        App.click(photos, R.id.btnSave);
        // Robolectric does not pass a finished activity's result back, so the photo screen's
        // result code and intent are delivered to the scan screen here.
        shadowOf(s).receiveResult(toPhotos, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        App.waitUntil("saved", () -> "1".equals(App.text(s, R.id.tvCount)));
        Map<String, String> row = App.rows("SELECT * FROM tmsScanData WHERE ScanType=95").get(0);
        // Spinner position 2 is stored as VolumeType 3. The row is marked SCJ, and its
        // ImageUploadStatus is 0 because it has photos.
        assertEquals("3100000000019|SCJ|3|0", row.get("ScanHawb") + "|" + row.get("WORK_GK") + "|" + row.get("VolumeType") + "|" + row.get("ImageUploadStatus"));
        // The four picture paths are stored in a single column, separated by commas.
        String[] paths = row.get("PhotoFullPath").split(",");
        assertEquals(4, paths.length);
        for (String path : paths) {
            assertTrue(path, new File(path).isFile());
        }
    }

    @Test
    public void startSiteInArrearsIsRefused() {
        MainMenuActivity mm = login("103");
        pair(mm, R.id.btn1, MatchBluetoothActivity.class, R.id.cb, SCALE, "scale");
        BusinessOperMenuActivity bom = businessMenu(mm);
        clickRight(bom, "44|0|");
        AircraftWeightScanActivity s = App.next(bom, AircraftWeightScanActivity.class);
        scaleSends(s, "+00250000", "25.00");
        App.type(s, R.id.etSiteNum, "100200");
        answer(R.id.btnYes); // not a distribution site: a warning first
        // The arrears alert appears only after a short delay, so the main looper is advanced 100
        // ms before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("该公司已欠费", alert());
        answer(R.id.btnYes);
        App.scan("400000");
        App.scan("3100000000019");
        assertEquals("无效的始发地", ShadowToast.getTextOfLatestToast());
        assertTrue(scans(44, "ScanHawb").isEmpty());
    }

    // ---- helpers

    /** Logs in with this work group and downloads the site list (Download, sites, update) that site codes are checked against. */
    private static MainMenuActivity login(String group) {
        MainMenuActivity mm = App.loginToMainMenu(group);
        App.click(mm, R.id.btnDownload);
        DownloadInfoActivity dl = App.next(mm, DownloadInfoActivity.class);
        App.click(dl, R.id.btnComList);
        CompanyListActivity sites = App.next(dl, CompanyListActivity.class);
        App.click(sites, R.id.btnUpdate);
        App.waitUntil("sites downloaded", () -> !"0".equals(App.text(sites, R.id.tvCount)));
        return mm;
    }

    /** Group 103 with the scale paired, the special-shaped parts screen from its menu button. */
    private static SpecialShapedPartsScanActivity specialShapedParts() {
        MainMenuActivity mm = login("103");
        pair(mm, R.id.btn1, MatchBluetoothActivity.class, R.id.cb, SCALE, "scale");
        BusinessOperMenuActivity bom = businessMenu(mm);
        clickRight(bom, "29|29|");
        return App.next(bom, SpecialShapedPartsScanActivity.class);
    }

    private static BusinessOperMenuActivity businessMenu(MainMenuActivity mm) {
        App.click(mm, R.id.btnBusiness);
        return App.next(mm, BusinessOperMenuActivity.class);
    }

    /** Settings, Bluetooth devices, one of its pairing screens: the user switches the device on, finds it and pairs it. */
    private static void pair(MainMenuActivity mm, int menuButton, Class<? extends Activity> screen, int enable, String mac, String name) {
        App.click(mm, R.id.btnSysSetting);
        SystemSettingActivity sys = App.next(mm, SystemSettingActivity.class);
        App.click(sys, R.id.btnMatchBluetooth);
        BluetoothMatchMenuActivity devices = App.next(sys, BluetoothMatchMenuActivity.class);
        App.click(devices, menuButton);
        Activity m = App.next(devices, screen);
        // The enable view differs per screen (cb or cbEnableScales) and must be clicked before
        // btnSearch.
        m.findViewById(enable).performClick();
        App.click(m, R.id.btnSearch);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        YunDaApplication.application.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        App.idle();
        ListView lv = m.findViewById(R.id.lv);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        App.click(m, R.id.btnYes);
        if (!m.isFinishing()) { // Android reports the new bond
            YunDaApplication.application.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
            App.idle();
        }
        assertTrue(m.isFinishing());
    }

    /** Clicks the menu button whose job-right tag starts with this text. */
    private static void clickRight(Activity menu, String tagStart) {
        for (int id : new int[]{R.id.btnOper01, R.id.btnOper02, R.id.btnOper03, R.id.btnOper04, R.id.btnOper05, R.id.btnOper06}) {
            Button b = menu.findViewById(id);
            if (b.getTag() != null && b.getTag().toString().startsWith(tagStart)) {
                assertTrue(tagStart + " enabled", b.isEnabled());
                App.click(menu, id);
                return;
            }
        }
        throw new AssertionError("no button " + tagStart);
    }

    /** The text of the app's alert on screen. */
    private static String alert() {
        // CommonDialog.dialog is a static field, so this sees whichever alert the app created
        // last, from any screen.
        assertTrue("no alert", CommonDialog.dialog != null && CommonDialog.dialog.isShowing());
        return ((TextView) CommonDialog.dialog.findViewById(R.id.tvContent)).getText().toString();
    }

    /** Presses a button of the app's alert on screen. */
    private static void answer(int button) {
        // This fails the test if no alert is showing, before any button is clicked.
        alert();
        CommonDialog.dialog.findViewById(button).performClick();
        // The looper is idled so that work posted by the button's handler runs before the test
        // continues.
        App.idle();
    }

    /** The socket Android hands out for the paired Bluetooth device. */
    private static BluetoothSocket socket() {
        try {
            // The address is always SCALE, and this assumes the socket returned here is the one
            // the app reads from after pairing.
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCALE).createRfcommSocketToServiceRecord(Common.uuid);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The scale streams this reading over its RFCOMM link until the screen shows the weight. */
    private static void scaleSends(Activity screen, String reading, String shown) {
        TextView weight = screen.findViewById(R.id.weight);
        OutputStream feed = shadowOf(socket()).getInputStreamFeeder();
        // The reading is written on every poll, so it still reaches the app if the app starts
        // reading after the first write. Once the app closes the link, writes fail and are
        // ignored.
        App.waitUntil("scale shows " + shown, () -> {
            try {
                feed.write(reading.getBytes());
            } catch (IOException e) {
                // the app has stopped reading this link
            }
            return shown.equals(weight.getText().toString());
        });
    }

    /** The dynamic scale sends one measuring frame (cm, cm³, g); the screen shows its volume. */
    private static void dynamicScaleSends(Activity screen, int length, int width, int height, int volume, int grams) {
        // Each field is written as fixed-width upper-case hex: 40, 30, 20, 24000, 5250 become
        // 0028, 001E, 0014, 00005DC0, 00001482, 28 characters in all.
        String data = String.format(Locale.US, "%04X%04X%04X%08X%08X", length, width, height, volume, grams);
        // CRCVerifyUtils.ReqToBytes wraps the data with "03" into the byte frame the app's reader
        // expects.
        byte[] frame = CRCVerifyUtils.ReqToBytes("03", data);
        OutputStream feed = shadowOf(socket()).getInputStreamFeeder();
        try {
            feed.write(frame);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The frame counts as received once etVolume shows its volume as a decimal string.
        App.waitUntil("dynamic scale shows " + volume, () -> String.valueOf(volume).equals(App.text(screen, R.id.etVolume)));
    }

    /** A broadcast of the PK30 BLE service. */
    private static void pk30(Intent intent) {
        // The broadcast goes through the application context, so any receiver the app has
        // registered receives it.
        YunDaApplication.application.sendBroadcast(intent);
        App.idle();
    }

    /** Once the app has asked the PK30 for this side (mode), the device sends its reading. */
    private static void pk30Measures(int mode, String extra, String value) {
        // The app sets PK30DataUtils.model to the side it is asking for: 0, 1 and 2 in the volume
        // test.
        App.waitUntil("PK30 asked for side " + mode, () -> PK30DataUtils.model == mode);
        pk30(new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE").putExtra("com.example.bluetooth.le." + extra, value));
    }

    /** The latest intent started for a result whose action or class is this. */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, String actionOrClass) {
        // Entries are taken from the queue until one matches, so earlier non-matching entries are
        // consumed and lost. A match is an intent whose action, or whose component class name,
        // equals the text.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (actionOrClass.equals(i.intent.getAction())
                    || (i.intent.getComponent() != null && actionOrClass.equals(i.intent.getComponent().getClassName()))) {
                return i;
            }
        }
        throw new AssertionError("not started: " + actionOrClass);
    }

    /** The camera app, started for a result, covers the screen, writes a picture to the output it was given and returns OK. */
    private static void takePicture(Activity screen) throws IOException {
        // The output URI from the app's camera intent is used as a file path, and a 40 × 30 JPEG
        // is written there.
        Intent camera = startedForResult(screen, MediaStore.ACTION_IMAGE_CAPTURE).intent;
        Instrumentation android = new Instrumentation();
        // Pausing before the result and resuming after it follows the order Android uses when
        // another app covers the screen.
        android.callActivityOnPause(screen);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        android.callActivityOnResume(screen);
        App.idle();
    }

    /** The stored scans of this type, oldest first, each as its columns joined by "|". */
    private static List<String> scans(int type, String... columns) {
        List<String> out = new ArrayList<>();
        // Rows are ordered by ID, so the oldest scan comes first. The type is passed as a string
        // bound to the query.
        for (Map<String, String> row : App.rows("SELECT * FROM tmsScanData WHERE ScanType=? ORDER BY ID", String.valueOf(type))) {
            StringBuilder b = new StringBuilder();
            for (String c : columns) {
                // A null column value is appended by StringBuilder as the text "null".
                b.append(b.length() == 0 ? "" : "|").append(row.get(c));
            }
            out.add(b.toString());
        }
        return out;
    }

}
