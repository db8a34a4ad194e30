/*
 * Each test feeds the util classes fixed inputs and asserts exact outputs, so the edge cases here
 * count as requirements. The date tests cover DateUtil parsing and day or minute arithmetic, the
 * frame tests cover CRCVerifyUtils and HexUtils, the file tests cover ZipUtil and CSVTool, and the
 * last two cover waybill checks and HttpUtil failures. Files are written into the per-test
 * TemporaryFolder, database results are read back with App.rows, and App.tearDown runs after every
 * test.
 */
package com.selderix.yundainside.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selderix.yundainside.App;
import com.selderix.yundainside.db.TmsBarcodeRuleTable;
import com.selderix.yundainside.model.db.BarcodeRuleModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on in the util classes: dates, device frames, zip and gzip, the CSV intercept import, HTTP. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so the fixed file
     * names can't clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Runs after every test, so whatever App set up for one test is torn down before the next
        // one starts.
        App.tearDown();
    }

    @Test
    public void dateArithmetic() {
        // The first date minus the second, in days: 28 - 24 = 4.
        assertEquals(4, DateUtil.diffDate("2019-07-28", "2019-07-24"));
        // The time of day is ignored: Feb 29 to Mar 1 of a leap year is one day, and the sign is
        // negative because the first date is the earlier one.
        assertEquals(-1, DateUtil.diffDate("2020-02-29 23:59:59", "2020-03-01"));
        // An empty date yields 0 rather than an exception.
        assertEquals(0, DateUtil.diffDate("", "2019-07-24"));
        // June has 30 days, so 30 days after 2015-06-01 is 2015-07-01.
        assertEquals("2015-07-01", DateUtil.getDateBy("2015-06-01", 30));
        assertEquals("2019-07-24 08:05:09", DateUtil.getDateTime(DateUtil.parseDate("2019-07-24 08:05:09")));
        assertEquals("2019-07-27", DateUtil.formatDate(DateUtil.addDate(DateUtil.parseDate("2019-07-24"), 3)));
        // This overload takes a Date and a count and goes back that many days: 24 - 3 = 21.
        assertEquals("2019-07-21", DateUtil.formatDate(DateUtil.diffDate(DateUtil.parseDate("2019-07-24"), 3)));
        // parseDate must accept a time without seconds, and adding 3 minutes to 23:58 rolls over
        // to 00:01 the next day, still exactly 180000 ms later.
        assertEquals(3 * 60000L, DateUtil.getMillis(DateUtil.addMinute(DateUtil.parseDate("2019-07-24 23:58"), 3))
                - DateUtil.getLong("2019-07-24 23:58:00"));
        // Month 13 and day 40 must give null, so parsing may not roll the values over into a later
        // date.
        assertNull(DateUtil.parseDate("2019-13-40"));
        assertEquals(0, DateUtil.getLong("not a date"));
    }

    @Test
    public void deviceFramesRoundTripAndRejectDamage() {
        // The order code and the hex payload are packed into one frame; bytesToMap must give both
        // back, with the payload decoded to text.
        byte[] request = CRCVerifyUtils.ReqToBytes("12", "01");
        HashMap<String, Object> ring = CRCVerifyUtils.bytesToMap(CRCVerifyUtils.ReqToBytes("02", HexUtils.bytesToHexString("1234567890123".getBytes())));
        assertEquals("02", ring.get("order"));
        assertEquals("1234567890123", ring.get("datas"));
        assertEquals("12", CRCVerifyUtils.bytesToMap(request).get("order"));
        byte[] damaged = request.clone();
        // One flipped bit near the end of the frame must make bytesToMap reject the frame with
        // null.
        damaged[damaged.length - 3] ^= 1;
        assertNull(CRCVerifyUtils.bytesToMap(damaged));
        // Upper-case hex digits are accepted.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, HexUtils.hexStringToBytes("0AFF"));
        // a scale frame: 30x20x10 cm, 6000 cm3, 1250 g
        String data = "001E" + "0014" + "000A" + "00001770" + "000004E2";
        HashMap<String, String> scale = CRCVerifyUtils.bytesToMapDynamic(CRCVerifyUtils.ReqToBytes("01", data));
        assertEquals("30", scale.get("length"));
        assertEquals("6000", scale.get("volume"));
        // The weight of 1250 g comes back as "1.25", that is, in kilograms.
        assertEquals("1.25", scale.get("weight"));
        // A payload holding only the first 4-digit field is too short, so the frame yields null.
        assertNull(CRCVerifyUtils.bytesToMapDynamic(CRCVerifyUtils.ReqToBytes("01", "001E")));
    }

    @Test
    public void unzipAndDecompress() throws Exception {
        File zip = tmp.newFile("intercept.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("dir/intercept.csv"));
            out.write("1000000001,0\n".getBytes(StandardCharsets.UTF_8));
        }
        File dest = tmp.newFolder("out");
        // The directory part of the entry name is recreated under dest.
        assertTrue(ZipUtil.Unzip(zip.getPath(), dest.getPath()));
        assertEquals("1000000001,0\n", new String(Files.readAllBytes(new File(dest, "dir/intercept.csv").toPath()), StandardCharsets.UTF_8));
        // A missing archive returns false instead of throwing.
        assertFalse(ZipUtil.Unzip(new File(tmp.getRoot(), "missing.zip").getPath(), dest.getPath()));
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write("起始#结束".getBytes(StandardCharsets.UTF_8));
        }
        // Non-ASCII text checks that the decompressed bytes are decoded as UTF-8.
        assertEquals("起始#结束", ZipUtil.decompress(gz.toByteArray()));
    }

    @Test
    public void csvImportAddsAndDeletesIntercepts() throws Exception {
        File csv = tmp.newFile("intercept.csv");
        // A 0 row adds a bill and a 1 row deletes it: three adds minus the delete of 1000000002
        // leave 2 rows, each stored with type '1'.
        Files.write(csv.toPath(), "1000000001,0\n1000000002,0\n1000000003,0\n1000000002,1\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(new CSVTool(csv.getPath()).setValuesToIntercept1());
        assertEquals(2, App.rows("SELECT * FROM tmsExpInterceptTable WHERE type='1'").size());
        assertTrue(App.rows("SELECT * FROM tmsExpInterceptTable WHERE billCode='1000000002'").isEmpty());

        Files.write(csv.toPath(), "2000000001,A,x,y,z,0\n2000000002,B,x,y,z,0\n".getBytes(StandardCharsets.UTF_8));
        // In six-column rows the second column becomes the type, and the argument is stored as
        // UDF.
        assertTrue(new CSVTool(csv.getPath()).setValuesToInterceptNew("8"));
        assertEquals("A", App.rows("SELECT type FROM tmsExpInterceptNewTable WHERE billCode='2000000001' AND UDF='8'").get(0).get("type"));
    }

    /** Waybill rules: a 15-digit bill is scored afresh under each matching rule, so the second rule accepts it. */
    @Test
    public void fifteenDigitBillCheckedAgainstSecondRuleFromZero() {
        List<BarcodeRuleModel> rules = new ArrayList<>();
        for (String type : new String[]{"4", "1"}) {     // thirteen 1s: check 33 under type 4, 10 under type 1
            BarcodeRuleModel rule = new BarcodeRuleModel();
            rule.setOrderType(type);
            rule.setOrderLength("15");
            rule.setSection("11");
            rule.setCheckLength("2");
            rules.add(rule);
        }
        // The type 4 rule is stored first, so the bill's check digits 10 fail it and only the type
        // 1 rule can accept them.
        TmsBarcodeRuleTable.getInstance().insert(rules);
        assertTrue(RegexTool.IsValidWaybill("111111111111110"));
    }

    @Test
    public void httpRepliesMinusOneOnRefusalAndThrowsWhenNobodyListens() throws Exception {
        // A server reply to an unknown path yields the string "-1" rather than an exception.
        assertEquals("-1", HttpUtil.jsonRequest2(App.server().url() + "/no/such/path", "{}"));
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket leaves it with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            HttpUtil.gzipRequest("127.0.0.1", String.valueOf(closedPort), "<req op=\"gettime\"/>");
            // Reached only if gzipRequest returned normally; it must throw ConnectException
            // instead.
            fail("no server");
        } catch (ConnectException expected) {
            // callers report the server as unreachable
        }
    }
}
