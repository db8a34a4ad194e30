package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.query.DeliverStateQueryActivity;
import com.selderix.yundainside.activity.query.InfoQueryMenuActivity;
import com.selderix.yundainside.activity.setting.DownloadInfoActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.db.DBTool;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.service.CoreService;
import com.selderix.yundainside.service.CoreServicePolling;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The back-end stand-in, through the app's own code: a base-data download fills a table from the stand-in's
 * file; a scan uploaded by the app comes back from the app's query. (Login against it, right and wrong password:
 * LoginJobsTest.logIn.)
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    @Before
    public void newProcess() {
        Common.downloadStatus = DownloadStatusEnum.NONE;
    }

    @After
    public void tearDown() {
        App.tearDown();
    }

    /** The main menu's base-data download (btnDownloadAll) fills the staff table from users.tsv, the user's site only. */
    @Test
    public void baseDataDownloadFillsStaffTableFromItsFile() {
        MainMenuActivity menu = loggedIn();
        DBTool.getDatabase().execSQL("DELETE FROM tmsUserProfile");
        App.click(menu, R.id.btnDownload);
        DownloadInfoActivity download = App.next(menu, DownloadInfoActivity.class);
        App.click(download, R.id.btnDownloadAll);
        App.waitUntil("base data downloaded", () -> Common.downloadStatus == DownloadStatusEnum.DOWNLOADSUCCESS
                && !App.rows("SELECT * FROM tmsUserProfile").isEmpty());
        List<String> staff = new ArrayList<>();
        for (Map<String, String> row : App.rows("SELECT USERID, USERNAME FROM tmsUserProfile ORDER BY USERID")) {
            staff.add(row.get("USERID") + " " + row.get("USERNAME"));
        }
        assertEquals(Arrays.asList("1001 张明", "1002 李华"), staff);
    }

    /** A scan stored by the app, uploaded from the main menu (btnUpload), comes back from the waybill status query (getpacksts). */
    @Test
    public void uploadedScanComesBackFromWaybillQuery() {
        MainMenuActivity menu = loggedIn();
        String bill = String.format("31%011d", System.currentTimeMillis() % 100000000000L);
        ScanDataDbModel scan = new ScanDataDbModel();
        scan.setScanType(2);
        scan.setScanHawb(bill);
        scan.setScanSite(Common.loginUser.getSiteID());
        scan.setScanUser(Common.loginUser.getUserID());
        scan.setScanTime(DateUtil.getDateTime(new Date()));
        scan.setWORKGRP(Common.loginUser.getGroupID());
        assertTrue(new ScanDataBLL(menu).insert(scan));

        App.click(menu, R.id.btnUpload);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.btnYes).performClick());
        // the alarm set by CoreServicePolling starts the core service
        ServiceController<CoreService> core = Robolectric.buildService(CoreService.class,
                new Intent(menu, CoreService.class).setAction(CoreServicePolling.CORE_SERVICE_ACTION)).create().startCommand(0, 1);
        App.waitUntil("scan uploaded", () -> !App.rows("SELECT * FROM tmsScanData WHERE ScanHawb=? AND uploadStatus=1", bill).isEmpty());
        core.destroy();

        App.click(menu, R.id.btnInfoQuery);
        InfoQueryMenuActivity queries = App.next(menu, InfoQueryMenuActivity.class);
        App.click(queries, R.id.btnDeliverStatusQuery);
        DeliverStateQueryActivity query = App.next(queries, DeliverStateQueryActivity.class);
        App.type(query, R.id.etNum, bill);
        App.click(query, R.id.btnQuery);
        App.waitUntil("status shown", () -> !App.text(query, R.id.tvResult).isEmpty());
        assertTrue(App.text(query, R.id.tvResult), App.text(query, R.id.tvResult).endsWith(" 100100 东城网点 留仓件扫描"));
    }

    /** Logged in, with the base-data download that the confirm screen starts done. */
    private static MainMenuActivity loggedIn() {
        MainMenuActivity menu = App.loginToMainMenu();
        App.waitUntil("login's base-data download done", () -> Common.downloadStatus == DownloadStatusEnum.DOWNLOADSUCCESS);
        return menu;
    }
}
