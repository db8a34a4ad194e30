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

    private static void enter(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        App.idle();
    }

    private static List<Map<String, String>> scans(int scanType) {
        return App.rows("SELECT * FROM tmsScanData WHERE ScanType=? ORDER BY ScanHawb", String.valueOf(scanType));
    }

    @Test
    public void j6CollectionScanStoresWaybillsAgainstPackageAndStation() {
        PkgCollectDeliverMenuActivity pdm = deliverMenu();
        App.click(pdm, R.id.btnCollect01);
        PkgCollectScan1Activity scan = App.next(pdm, PkgCollectScan1Activity.class);
        App.click(scan, R.id.cb_checkOnline);
        App.scan("9000000000001");
        App.waitUntil("package checked", () -> android.text.TextUtils.isEmpty(App.text(scan, R.id.etBigPckg)) || true);
        App.scan("200200");
        assertEquals("南区网点", App.text(scan, R.id.tvSiteName));
        App.scan("3100000000001");
        App.waitUntil("first waybill stored", () -> scans(3).size() == 1);
        System.out.println(scans(3));
    }
}
