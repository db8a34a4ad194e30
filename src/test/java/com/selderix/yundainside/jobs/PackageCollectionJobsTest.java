package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.menu.BusinessOperMenuActivity;
import com.selderix.yundainside.activity.menu.PkgCollectDeliverMenuActivity;
import com.selderix.yundainside.activity.menu.PkgCollectScanMenuActivity;
import com.selderix.yundainside.activity.scan.PkgCollectScan1Activity;
import com.selderix.yundainside.activity.setting.CompanyListActivity;
import com.selderix.yundainside.activity.setting.DownloadInfoActivity;
import com.selderix.yundainside.dialog.CommonDialog;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Package collection (issue 11, J6–J13): group 106 holds scan type 3 (stubs/standin/data/jobrights.tsv). */
@RunWith(RobolectricTestRunner.class)
public class PackageCollectionJobsTest {

    @After
    public void tearDown() {
        App.tearDown();
    }

    /** Logs in with the package group, downloads the sites, waits for the permissions, opens BOM st=3. */
    private static PkgCollectScanMenuActivity collectionMenu() {
        MainMenuActivity mm = App.loginToMainMenu("106");
        answer(R.id.btnYes); // the login screen's "change the site?" (a new device has none yet)
        App.click(mm, R.id.btnDownload);
        DownloadInfoActivity dl = App.next(mm, DownloadInfoActivity.class);
        App.click(dl, R.id.btnComList);
        CompanyListActivity sites = App.next(dl, CompanyListActivity.class);
        App.click(sites, R.id.btnUpdate);
        App.waitUntil("sites and permissions downloaded", () -> !App.rows("SELECT * FROM tmsBarcodeIsUsedTable WHERE code='4020'").isEmpty()
                && !App.rows("SELECT * FROM tmsSite").isEmpty());
        App.click(mm, R.id.btnBusiness);
        BusinessOperMenuActivity bom = App.next(mm, BusinessOperMenuActivity.class);
        for (int id : new int[]{R.id.btnOper01, R.id.btnOper02, R.id.btnOper03, R.id.btnOper04, R.id.btnOper05, R.id.btnOper06}) {
            if (String.valueOf(bom.findViewById(id).getTag()).startsWith("3|")) {
                App.click(bom, id);
            }
        }
        return App.next(bom, PkgCollectScanMenuActivity.class);
    }

    private static PkgCollectDeliverMenuActivity deliverMenu() {
        PkgCollectScanMenuActivity menu = collectionMenu();
        App.click(menu, R.id.btnCollect01);
        return App.next(menu, PkgCollectDeliverMenuActivity.class);
    }

    /** Presses a button of the app's dialog on screen (CommonDialog). */
    private static void answer(int button) {
        assertTrue("no dialog", CommonDialog.dialog != null && CommonDialog.dialog.isShowing());
        assertTrue(CommonDialog.dialog.findViewById(button).performClick());
        App.idle();
    }

    private static void enter(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        App.idle();
    }

    private static List<Map<String, String>> scans(int scanType) {
        return App.rows("SELECT * FROM tmsScanData WHERE ScanType=? ORDER BY ScanHawb", String.valueOf(scanType));
    }

    @Test
    public void j6CollectionScanStoresWaybillsAgainstPackageStationAndEcobag() {
        PkgCollectDeliverMenuActivity pdm = deliverMenu();
        App.click(pdm, R.id.btnCollect01);
        PkgCollectScan1Activity scan = App.next(pdm, PkgCollectScan1Activity.class);
        scan.findViewById(R.id.cb_checkOnline).performClick(); // online check on
        App.scan("230000000001"); // ecobag, checked online (usable)
        App.waitUntil("ecobag checked", () -> !CommonDialog.dialog.isShowing() && App.text(scan, R.id.etEcobagNumber).length() > 0);
        App.scan("9000000000001"); // big package, checked online: a C-type bag (bag_types.tsv)
        App.waitUntil("package checked", () -> CommonDialog.dialog.isShowing());
        answer(R.id.btnYes);
        App.scan("200200");
        assertEquals("南区网点", App.text(scan, R.id.tvSiteName));
        App.type(scan, R.id.etBillNum, "31000"); // a mistake: too short
        enter(scan);
        assertEquals("运单号为空或格式不正确", ShadowToast.getTextOfLatestToast());
        App.scan("3100000000001");
        App.waitUntil("first waybill stored", () -> scans(3).size() == 1);
        App.scan("3100000000002");
        App.waitUntil("second waybill stored", () -> scans(3).size() == 2);
        assertEquals("2", App.text(scan, R.id.tvCount));
        for (Map<String, String> row : scans(3)) {
            assertEquals("9000000000001", row.get("PackageNo"));
            assertEquals("200200", row.get("NextSiteID"));
            assertEquals("230000000001", row.get("SubScanHawb"));
            assertEquals("1", row.get("ReasonCode")); // the online check's verdict (pkgcheck.tsv)
            assertEquals("CLB", row.get("WORK_GK"));
            assertEquals("0", row.get("UploadStatus"));
        }
        assertEquals("3100000000001", scans(3).get(0).get("ScanHawb"));
    }
}
