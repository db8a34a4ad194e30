/*
 * Drives the business and info query screens through their UI under Robolectric. Each test logs
 * in, stores scans or binding rows directly, opens a query screen from a menu, presses its button
 * and checks the list adapter's rows, the latest toast or the detail intent's extra. The
 * server-backed lookups (package destination, chute) are asynchronous, so those tests poll the
 * shown text with App.waitUntil instead of asserting at once. App.tearDown runs after every test.
 */
package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.query.BusinessQueryMenuActivity;
import com.selderix.yundainside.activity.query.CenterSendQueryMenuActivity;
import com.selderix.yundainside.activity.query.DBGKQueryActivity;
import com.selderix.yundainside.activity.query.InfoQueryMenuActivity;
import com.selderix.yundainside.activity.query.TeamBindQueryActivity;
import com.selderix.yundainside.activity.query.ThreeCodeDBQueryActivity;
import com.selderix.yundainside.activity.query.TypeCWorkbindQueryActivity;
import com.selderix.yundainside.activity.query.UserbindQueryActivity;
import com.selderix.yundainside.activity.scan.PkgDestsiteCheckScanActivity;
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.activity.query.OrderQueryActivity;
import com.selderix.yundainside.activity.query.PerformanceStatisActivity;
import com.selderix.yundainside.activity.query.QueryDetailActivity;
import com.selderix.yundainside.activity.query.SpecialExpQueryActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.view.TitlesListView;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The local and online queries. */
@RunWith(RobolectricTestRunner.class)
public class QueryJobsTest {

    /**
     * Each test logs in on its own; cleanup between tests is left to App.tearDown.
     */
    @After
    public void tearDown() {
        App.tearDown();
    }

    /** A scan as the scan screens store it. */
    private static void stored(MainMenuActivity menu, int type, String bill, Date when) {
        // Builds a scan with the logged-in site and staff from App and a time formatted by
        // DateUtil.getDateTime, so the query screens can filter it by day and by user.
        ScanDataDbModel scan = new ScanDataDbModel();
        scan.setScanType(type);
        scan.setScanHawb(bill);
        scan.setScanSite(App.SITE);
        scan.setScanUser(App.STAFF);
        scan.setScanTime(DateUtil.getDateTime(when));
        scan.setReasonCode("A01"); // a downloaded problem reason
        // Asserting the insert here stops the test at the seeding step, before a screen count can
        // fail for an unrelated reason.
        assertTrue(new ScanDataBLL(menu).insert(scan));
    }

    /**
     * Clicks the main menu's statistics button and returns the query menu that App.next reports as
     * started; every query test but the info ones goes through it.
     */
    private static BusinessQueryMenuActivity queryMenu(MainMenuActivity menu) {
        App.click(menu, R.id.btnQueryStatistics);
        return App.next(menu, BusinessQueryMenuActivity.class);
    }

    @Test
    public void scanRecordQueryByDayAndDetail() {
        MainMenuActivity menu = App.loginToMainMenu("101");
        stored(menu, 1, "3100000000301", new Date());
        stored(menu, 1, "3100000000302", new Date());
        // Dated one day back, so today's range lists the first two bills (2 rows) and the
        // yesterday range lists only this one (1 row).
        stored(menu, 1, "3100000000303", DateUtil.diffDate(new Date(), 1));
        BusinessQueryMenuActivity queries = queryMenu(menu);
        // Checks that btn0 is the problem-item scan entry, the label matching the type 1 the scans
        // were stored with.
        assertTrue(String.valueOf(((Button) queries.findViewById(R.id.btn0)).getText()).startsWith("问题件扫描"));
        App.click(queries, R.id.btn0);
        SpecialExpQueryActivity query = App.next(queries, SpecialExpQueryActivity.class);
        App.click(query, R.id.btnStatis);
        ListView rows = ((TitlesListView) query.findViewById(R.id.tlv)).lv;
        assertEquals(2, rows.getAdapter().getCount());
        ((Spinner) query.findViewById(R.id.spinner)).setSelection(1); // yesterday
        // Lets the spinner's selection reach the screen before the statistics button reads it.
        App.idle();
        App.click(query, R.id.btnStatis);
        assertEquals(1, rows.getAdapter().getCount());
        // Tapping row 0 opens the detail screen; its values are joined with commas so one
        // contains() finds the yesterday bill in any column.
        rows.performItemClick(null, 0, 0);
        QueryDetailActivity detail = App.next(query, QueryDetailActivity.class);
        CommonBindColumn values = (CommonBindColumn) detail.getIntent().getSerializableExtra(QueryDetailActivity.Extra_Values);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < values.getCount(); i++) {
            shown.append(values.getAtIndex(i)).append(',');
        }
        assertTrue(shown.toString().contains("3100000000303"));
    }

    @Test
    public void performanceCountsScansPerType() {
        MainMenuActivity menu = App.loginToMainMenu("101");
        stored(menu, 1, "3100000000311", new Date());
        stored(menu, 1, "3100000000312", new Date());
        // Two scans of type 1 and one of type 2 give two rows, one per type, with counts 2 and 1.
        stored(menu, 2, "3100000000313", new Date());
        BusinessQueryMenuActivity queries = queryMenu(menu);
        App.click(queries, R.id.btnPerformance);
        PerformanceStatisActivity statis = App.next(queries, PerformanceStatisActivity.class);
        ((Spinner) statis.findViewById(R.id.spinner)).setSelection(1); // yesterday: nothing
        App.idle();
        App.click(statis, R.id.btnStatis);
        // Yesterday holds no scans, so the screen toasts that no scan records were found instead
        // of listing.
        assertEquals("未查询到扫描记录", ShadowToast.getTextOfLatestToast());
        ((Spinner) statis.findViewById(R.id.spinner)).setSelection(0);
        App.idle();
        App.click(statis, R.id.btnStatis);
        ListView rows = ((TitlesListView) statis.findViewById(R.id.tlv)).lv;
        assertEquals(2, rows.getAdapter().getCount());
        String counts = "";
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            CommonBindColumn row = (CommonBindColumn) rows.getAdapter().getItem(i);
            // Column 0 is the type's label and column 1 its count, built as label=count; so the
            // check does not depend on row order.
            counts += row.getAtIndex(0) + "=" + row.getAtIndex(1) + ";";
        }
        // The built string is the failure message, showing the actual counts when the check fails.
        assertTrue(counts, counts.contains("问题件扫描=2;") && counts.contains("留仓件扫描=1;"));
    }

    @Test
    public void localWaybillLookup() {
        MainMenuActivity menu = App.loginToMainMenu("101");
        stored(menu, 1, "3100000000321", new Date());
        // The same bill under two types, so the waybill lookup lists two rows for it.
        stored(menu, 2, "3100000000321", new Date());
        BusinessQueryMenuActivity queries = queryMenu(menu);
        App.click(queries, R.id.btnLocal);
        OrderQueryActivity lookup = App.next(queries, OrderQueryActivity.class);
        // A bill that was never stored gives the no-record toast.
        App.type(lookup, R.id.etNum, "3100000000399");
        App.click(lookup, R.id.btnQuery);
        assertEquals("未查询到该单号记录", ShadowToast.getTextOfLatestToast());
        App.type(lookup, R.id.etNum, "3100000000321");
        App.click(lookup, R.id.btnQuery);
        ListView rows = ((TitlesListView) lookup.findViewById(R.id.tlv)).lv;
        assertEquals(2, rows.getAdapter().getCount());
        // Column 3 of the first row reads not uploaded, since the scan went straight into the
        // table.
        assertEquals("未上传", ((CommonBindColumn) rows.getAdapter().getItem(0)).getAtIndex(3));
    }

    @Test
    public void teamAndEmployeeBindingQueries() {
        MainMenuActivity menu = App.loginToMainMenu("104");
        TeamDBModle team = new TeamDBModle();
        team.setScanType(18);
        team.setUserNumber("8802");
        team.setTeamType("G01");
        team.setBindTime(DateUtil.getDateTime(new Date()));
        // A team binding row of scan type 18 for user 8802; the team query below must list it with
        // the user in column 2.
        new TmsTeamTable().insert(team);
        ScanDataDbModel bind = new ScanDataDbModel();
        bind.setScanType(889);
        bind.setCMTID(83);
        bind.setScanHawb("8803");
        bind.setScanTime(DateUtil.getDateTime(new Date()));
        // A single binding scan, so the staff binding query lists exactly one row.
        new ScanDataBLL(menu).insert(bind);
        BusinessQueryMenuActivity queries = queryMenu(menu);
        App.click(queries, R.id.btn1); // 中心发件 (18)
        CenterSendQueryMenuActivity send = App.next(queries, CenterSendQueryMenuActivity.class);
        App.click(send, R.id.btnUserbind1);
        TeamBindQueryActivity teams = App.next(send, TeamBindQueryActivity.class);
        App.click(teams, R.id.btnStatis);
        assertEquals("8802", ((CommonBindColumn) ((TitlesListView) teams.findViewById(R.id.tlv)).lv.getAdapter().getItem(0)).getAtIndex(2));
        // The center-send menu is clicked again while the team screen is in front; App.next still
        // resolves the screen it starts.
        App.click(send, R.id.btnUserbind2);
        UserbindQueryActivity staff = App.next(send, UserbindQueryActivity.class);
        App.click(staff, R.id.btnStatis);
        assertEquals(1, ((TitlesListView) staff.findViewById(R.id.tlv)).lv.getAdapter().getCount());
        // the C-type binding query has no menu entry: by intent
        TypeCWorkbindQueryActivity typeC = App.start(TypeCWorkbindQueryActivity.class, new Intent(menu, TypeCWorkbindQueryActivity.class)
                .putExtra("extra_scantype", 89).putExtra("extra_cmtid", 0));
        // No row of scan type 89 was stored in this test, so the C-type query lists nothing.
        App.click(typeC, R.id.btnStatis);
        assertEquals(0, ((TitlesListView) typeC.findViewById(R.id.tlv)).lv.getAdapter().getCount());
    }

    @Test
    public void packageDestinationFromTheServer() {
        MainMenuActivity menu = App.loginToMainMenu("101");
        BusinessQueryMenuActivity queries = queryMenu(menu);
        App.click(queries, R.id.btnPkgcheck);
        PkgDestsiteCheckScanActivity check = App.next(queries, PkgDestsiteCheckScanActivity.class);
        App.scan("12345");
        // "12345" is not taken as a bill, so the bill field stays empty and no lookup starts.
        assertEquals("", App.text(check, R.id.bill_number));
        App.scan("3100000000401");
        // The lookup answers asynchronously; the card's package line is polled until it appears,
        // then the destination is read.
        App.waitUntil("card shown", () -> App.text(check, R.id.tvPkg).contains("BG3100000401"));
        assertTrue(App.text(check, R.id.tvDestsite).contains("200200"));
    }

    @Test
    public void threeCodeQuerySpeaksTheChute() {
        MainMenuActivity menu = App.loginToMainMenu("101");
        App.click(menu, R.id.btnInfoQuery);
        InfoQueryMenuActivity info = App.next(menu, InfoQueryMenuActivity.class);
        App.click(info, R.id.btn3ZiMaAndBigQuery);
        ThreeCodeDBQueryActivity query = App.next(info, ThreeCodeDBQueryActivity.class);
        App.scan("12");
        // A two-digit scan is refused with the number-error toast before any query.
        assertEquals(query.getString(R.string.DBGK_Toast_NumError), ShadowToast.getTextOfLatestToast());
        App.scan("3100000000411");
        App.waitUntil("chute shown", () -> App.text(query, R.id.tvResult1).contains("陆运"));
        assertTrue(App.text(query, R.id.tvResult2).contains("A12"));
        // The synthesizer class records what it was asked to say, so the chute's transport label
        // must also have been spoken.
        assertTrue(com.unisound.client.SpeechSynthesizer.spoken.contains("陆运"));
    }

    @Test
    public void chuteInfoQuery() {
        MainMenuActivity menu = App.loginToMainMenu("101");
        App.click(menu, R.id.btnInfoQuery);
        InfoQueryMenuActivity info = App.next(menu, InfoQueryMenuActivity.class);
        App.click(info, R.id.btnBigQuery);
        DBGKQueryActivity query = App.next(info, DBGKQueryActivity.class);
        App.scan("12");
        assertEquals(query.getString(R.string.DBGK_Toast_NumError), ShadowToast.getTextOfLatestToast());
        App.scan("3100000000412");
        // The first bill shows chute A12; a bill with a different prefix then shows A01.
        App.waitUntil("chute shown", () -> App.text(query, R.id.tvResult).contains("A12"));
        App.scan("9900000000412");
        App.waitUntil("default chute", () -> App.text(query, R.id.tvResult).contains("A01"));
    }
}
