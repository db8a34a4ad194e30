package com.selderix.yundainside.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.selderix.yundainside.App;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.MainMenuActivity;
import com.selderix.yundainside.activity.query.BusinessQueryMenuActivity;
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

/** J79–J86: the local and online queries. */
@RunWith(RobolectricTestRunner.class)
public class QueryJobsTest {

    @After
    public void tearDown() {
        App.tearDown();
    }

    /** A scan as the scan screens store it. */
    private static void stored(MainMenuActivity menu, int type, String bill, Date when) {
        ScanDataDbModel scan = new ScanDataDbModel();
        scan.setScanType(type);
        scan.setScanHawb(bill);
        scan.setScanSite(App.SITE);
        scan.setScanUser(App.STAFF);
        scan.setScanTime(DateUtil.getDateTime(when));
        scan.setReasonCode("A01"); // a downloaded problem reason
        assertTrue(new ScanDataBLL(menu).insert(scan));
    }

    private static BusinessQueryMenuActivity queryMenu(MainMenuActivity menu) {
        App.click(menu, R.id.btnQueryStatistics);
        return App.next(menu, BusinessQueryMenuActivity.class);
    }

    @Test
    public void j79_scanRecordQueryByDayAndDetail() {
        MainMenuActivity menu = App.loginToMainMenu("101");
        stored(menu, 1, "3100000000301", new Date());
        stored(menu, 1, "3100000000302", new Date());
        stored(menu, 1, "3100000000303", DateUtil.diffDate(new Date(), 1));
        BusinessQueryMenuActivity queries = queryMenu(menu);
        assertTrue(String.valueOf(((Button) queries.findViewById(R.id.btn0)).getText()).startsWith("问题件扫描"));
        App.click(queries, R.id.btn0);
        SpecialExpQueryActivity query = App.next(queries, SpecialExpQueryActivity.class);
        App.click(query, R.id.btnStatis);
        ListView rows = ((TitlesListView) query.findViewById(R.id.tlv)).lv;
        assertEquals(2, rows.getAdapter().getCount());
        ((Spinner) query.findViewById(R.id.spinner)).setSelection(1); // yesterday
        App.idle();
        App.click(query, R.id.btnStatis);
        assertEquals(1, rows.getAdapter().getCount());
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
    public void j81_performanceCountsScansPerType() {
        MainMenuActivity menu = App.loginToMainMenu("101");
        stored(menu, 1, "3100000000311", new Date());
        stored(menu, 1, "3100000000312", new Date());
        stored(menu, 2, "3100000000313", new Date());
        BusinessQueryMenuActivity queries = queryMenu(menu);
        App.click(queries, R.id.btnPerformance);
        PerformanceStatisActivity statis = App.next(queries, PerformanceStatisActivity.class);
        ((Spinner) statis.findViewById(R.id.spinner)).setSelection(1); // yesterday: nothing
        App.idle();
        App.click(statis, R.id.btnStatis);
        assertEquals("未查询到扫描记录", ShadowToast.getTextOfLatestToast());
        ((Spinner) statis.findViewById(R.id.spinner)).setSelection(0);
        App.idle();
        App.click(statis, R.id.btnStatis);
        ListView rows = ((TitlesListView) statis.findViewById(R.id.tlv)).lv;
        assertEquals(2, rows.getAdapter().getCount());
        String counts = "";
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            CommonBindColumn row = (CommonBindColumn) rows.getAdapter().getItem(i);
            counts += row.getAtIndex(0) + "=" + row.getAtIndex(1) + ";";
        }
        assertTrue(counts, counts.contains("问题件扫描=2;") && counts.contains("留仓件扫描=1;"));
    }

    @Test
    public void j82_localWaybillLookup() {
        MainMenuActivity menu = App.loginToMainMenu("101");
        stored(menu, 1, "3100000000321", new Date());
        stored(menu, 2, "3100000000321", new Date());
        BusinessQueryMenuActivity queries = queryMenu(menu);
        App.click(queries, R.id.btnLocal);
        OrderQueryActivity lookup = App.next(queries, OrderQueryActivity.class);
        App.type(lookup, R.id.etNum, "3100000000399");
        App.click(lookup, R.id.btnQuery);
        assertEquals("未查询到该单号记录", ShadowToast.getTextOfLatestToast());
        App.type(lookup, R.id.etNum, "3100000000321");
        App.click(lookup, R.id.btnQuery);
        ListView rows = ((TitlesListView) lookup.findViewById(R.id.tlv)).lv;
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("未上传", ((CommonBindColumn) rows.getAdapter().getItem(0)).getAtIndex(3));
    }
}
