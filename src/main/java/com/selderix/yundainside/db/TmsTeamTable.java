/*
 * Stores, reads, updates and deletes rows of tmsTeamMembersTable through the database that
 * DBTool.getDatabase() returns, with TeamDBModle as the row object in both directions. Every
 * row-returning query maps its cursor through convertCursorList, which also fills the ID column,
 * and the Update methods and deleteByID later key on that ID, so update targets should come from
 * these queries. The status column is filtered as 0 by the unbind queries, as 0 or 2 by the
 * selection lookups, and as 1 by the age-based delete. Failures are handled in several ways: most
 * list queries return an empty list, the time-based ones and getCount return null, the isExit
 * checks return false, and the Update methods and the unsynchronized deletes let the exception
 * reach the caller. Only the insert methods and some deletes are synchronized, and that lock
 * covers only calls on the same instance.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存关联的员工数据
 *
 */
public class TmsTeamTable {

    public TmsTeamTable() {

    }

    /**
     * Runs one insert statement per element, with no surrounding transaction, so rows written
     * before a failing element stay in the table. The exception is swallowed, so a caller cannot
     * tell that the rest of the list was skipped. ID and unBingType are not in the column list, so
     * the table definition supplies their values. unBingType is read back by convertCursorList and
     * filtered by several queries.
     */
    public synchronized void insert(List<TeamDBModle> data) {
        try {
            for (TeamDBModle team : data) {
                DBTool.getDatabase().execSQL("insert into tmsTeamMembersTable(" +
                                "scanType,teamType,job_dtl,userNumber,name,cpk,selectionNum,unloadPlace,bagPkg,bindTime" +
                                ",nextStation,stationName,status,startTime,endTime,shltCode,profType,jobdtlName,scanNum,departureVoucher" +
                                ",UDF_05,weight)" +
                                " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{team.getScanType(), team.getTeamType(), team.getJob_dtl(), team.getUserNumber(), team.getName(),
                                team.getCpk(), team.getSelectionNum(), team.getUnloadPlace(), team.getBagPkg(), team.getBindTime(),
                                team.getNextStation(), team.getStationName(), team.getStatus(), team.getStartTime(), team.getEndTime(),
                                team.getShltCode(), team.getProfType(), team.getJobdtlName(), team.getScanNum(), team.getDepartureVoucher(),
                                team.getUDF_05(), team.getWeight()
                        });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Writes the same 22 columns in the same order as the list version. Any failure is silently
     * dropped and no result is reported.
     */
    public synchronized void insert(TeamDBModle team) {
        try {
            DBTool.getDatabase().execSQL("insert into tmsTeamMembersTable(" +
                            "scanType,teamType,job_dtl,userNumber,name,cpk,selectionNum,unloadPlace,bagPkg,bindTime" +
                            ",nextStation,stationName,status,startTime,endTime,shltCode,profType,jobdtlName,scanNum,departureVoucher" +
                            ",UDF_05,weight)" +
                            " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{team.getScanType(), team.getTeamType(), team.getJob_dtl(), team.getUserNumber(), team.getName(),
                            team.getCpk(), team.getSelectionNum(), team.getUnloadPlace(), team.getBagPkg(), team.getBindTime(),
                            team.getNextStation(), team.getStationName(), team.getStatus(), team.getStartTime(), team.getEndTime(),
                            team.getShltCode(), team.getProfType(), team.getJobdtlName(), team.getScanNum(), team.getDepartureVoucher(),
                            team.getUDF_05(), team.getWeight()
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Reads every row from the cursor's current position to the end and does not close it, because
     * the calling method closes it in its finally block. Each column is looked up by name. If a
     * column is missing, the lookup returns -1 and the getter throws. That exception reaches the
     * caller's catch, which then returns its initial value instead of a partial list.
     */
    private List<TeamDBModle> convertCursorList(Cursor cursor) {
        List<TeamDBModle> teams = new ArrayList<>();
        while (cursor.moveToNext()) {
            TeamDBModle team = new TeamDBModle();
            team.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            team.setScanType(cursor.getInt(cursor.getColumnIndex("scanType")));
            team.setTeamType(cursor.getString(cursor.getColumnIndex("teamType")));
            team.setJob_dtl(cursor.getString(cursor.getColumnIndex("job_dtl")));
            team.setCpk(cursor.getFloat(cursor.getColumnIndex("cpk")));
            team.setName(cursor.getString(cursor.getColumnIndex("name")));
            team.setNextStation(cursor.getString(cursor.getColumnIndex("nextStation")));
            team.setSelectionNum(cursor.getString(cursor.getColumnIndex("selectionNum")));
            team.setUserNumber(cursor.getString(cursor.getColumnIndex("userNumber")));
            team.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            team.setUnloadPlace(cursor.getString(cursor.getColumnIndex("unloadPlace")));
            team.setStationName(cursor.getString(cursor.getColumnIndex("stationName")));
            team.setBagPkg(cursor.getString(cursor.getColumnIndex("bagPkg")));
            team.setBindTime(cursor.getString(cursor.getColumnIndex("bindTime")));
            team.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
            team.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
            team.setShltCode(cursor.getString(cursor.getColumnIndex("shltCode")));
            team.setProfType(cursor.getString(cursor.getColumnIndex("profType")));
            team.setJobdtlName(cursor.getString(cursor.getColumnIndex("jobdtlName")));
            team.setScanNum(cursor.getString(cursor.getColumnIndex("scanNum")));
            team.setDepartureVoucher(cursor.getString(cursor.getColumnIndex("departureVoucher")));
            team.setUDF_05(cursor.getString(cursor.getColumnIndex("UDF_05")));
            team.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
            team.setUnBingType(cursor.getInt(cursor.getColumnIndex("unBingType")));
            teams.add(team);
        }
        return teams;
    }

    /**
     * Matches rows on all three numbers and returns them newest ID first. The numbers are passed
     * as strings because rawQuery only takes String bind arguments.
     */
    public List<TeamDBModle> findAllTeamByStatus(int scanType, int status, int unBingType) {
        List<TeamDBModle> teams = new ArrayList<>();
        Cursor cursor = null;
        try {

            // Bind arguments keep the values out of the SQL text. A null String passed in any of
            // these selectionArgs makes the query throw, and the catch then returns the empty
            // list.
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsTeamMembersTable WHERE scanType=? AND status=? AND unBingType=? order by ID DESC", new String[]{scanType + "", "" + status, unBingType + ""});
            teams = convertCursorList(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }

    /**
     * Requires an exact match on scanType, job_dtl, selectionNum, bagPkg, unloadPlace and status.
     * A null string argument cannot match, because of the bind rule above, so the result is then
     * always empty.
     */
    public List<TeamDBModle> findByTeamtype(int scanType, String job_dtl, String selectionNum, String bagPkg, String unloadPlace, int status) {
        List<TeamDBModle> teams = new ArrayList<>();
        Cursor cursor = null;
        try {

            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsTeamMembersTable WHERE scanType=? AND job_dtl=? AND selectionNum=? AND bagPkg=? AND unloadPlace=? AND status=? order by ID DESC",
                    new String[]{
                            scanType + "", job_dtl, selectionNum, bagPkg, unloadPlace, status + ""});
            teams = convertCursorList(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }


    /**
     * Narrower lookup that ignores job_dtl, bagPkg and unloadPlace and matches only scanType,
     * selectionNum and status, newest first.
     */
    public List<TeamDBModle> findByTeamtypeNew(int scanType, String selectionNum, int status) {
        List<TeamDBModle> teams = new ArrayList<>();
        Cursor cursor = null;
        try {

            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsTeamMembersTable WHERE scanType=?  AND selectionNum=? AND status=? order by ID DESC",
                    new String[]{
                            scanType + "", selectionNum, status + ""});
            teams = convertCursorList(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }

    /**
     * Same as the three-argument version, plus an exact nextStation match.
     */
    public List<TeamDBModle> findByTeamtypeNew(int scanType, String selectionNum, String nextStation, int status) {
        List<TeamDBModle> teams = new ArrayList<>();
        Cursor cursor = null;
        try {

            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsTeamMembersTable WHERE scanType=?  AND selectionNum=? AND nextStation=? AND status=? order by ID DESC",
                    new String[]{
                            scanType + "", selectionNum, nextStation, status + ""});
            teams = convertCursorList(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }

    /**
     * Same filter shape as findByTeamtypeNew, but keyed on UDF_05 instead of selectionNum.
     */
    public List<TeamDBModle> findByTeamtypeNew1(int scanType, String UDF_05, int status) {
        List<TeamDBModle> teams = new ArrayList<>();
        Cursor cursor = null;
        try {

            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsTeamMembersTable WHERE scanType=?  AND UDF_05=? AND status=? order by ID DESC",
                    new String[]{
                            scanType + "", UDF_05, status + ""});
            teams = convertCursorList(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }

    /**
     * Returns one row per distinct userNumber and nextStation pair among the matches. For example,
     * three rows for user U1 at station S1 and one row for U1 at S2 give two results. With SELECT
     * * and GROUP BY, SQLite fills the other columns, including ID, from one row of each group.
     * There is no ORDER BY, so the order of the result is not defined.
     */
    public List<TeamDBModle> findDistinctByTeamtypeNew(int scanType, String selectionNum, String bagPkg, int status, int unBingType) {
        List<TeamDBModle> teams = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsTeamMembersTable WHERE scanType=?  AND selectionNum=? AND bagPkg=? AND status=? AND unBingType=? group by userNumber,nextStation",
                    new String[]{
                            scanType + "", selectionNum, bagPkg, status + "", unBingType + ""});
            teams = convertCursorList(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }

    /**
     * Groups only by userNumber, so each user appears once no matter how many stations they have
     * rows for. The other columns come from one row of the group, and the order is undefined.
     */
    public List<TeamDBModle> findDistinctByTeamtypeNew1(int scanType, String UDF_05, int status, int unBingType) {
        List<TeamDBModle> teams = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsTeamMembersTable WHERE scanType=?  AND UDF_05=? AND status=? AND unBingType=? group by userNumber",
                    new String[]{
                            scanType + "", UDF_05, status + "", unBingType + ""});
            teams = convertCursorList(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }

    /**
     * Broadest scanType and status filter, newest first. The empty list stands for both no rows
     * and a failed query.
     */
    public List<TeamDBModle> findByTeamtype(int scanType, int status) {
        List<TeamDBModle> teams = new ArrayList<>();
        Cursor cursor = null;
        try {

            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsTeamMembersTable WHERE scanType=? AND status=? order by ID DESC",
                    new String[]{
                            scanType + "", status + ""});
            teams = convertCursorList(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }

    /**
     * Despite the shared name, this overload matches rows whose selectionNum is different from the
     * argument. Rows with a NULL selectionNum are not returned either, because a comparison with
     * NULL is never true in SQL.
     */
    public List<TeamDBModle> findByTeamtype(int scanType, String selectionNum, int status) {
        List<TeamDBModle> teams = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsTeamMembersTable WHERE scanType=? AND selectionNum !=?  AND status=? order by ID DESC",
                    new String[]{
                            scanType + "", selectionNum, status + ""});

            teams = convertCursorList(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }

    /**
     * Same exclusion logic on UDF_05: it returns rows of the scan type and status whose UDF_05
     * differs from the argument and is not NULL.
     */
    public List<TeamDBModle> findByTeamtype2(int scanType, String UDF_05, int status) {
        List<TeamDBModle> teams = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsTeamMembersTable WHERE scanType=? AND UDF_05 !=?  AND status=? order by ID DESC",
                    new String[]{
                            scanType + "", UDF_05, status + ""});
            teams = convertCursorList(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }

    /**
     * The status filter is fixed to 0 or 2 rather than passed in. Rows with any other status, such
     * as 1, never match.
     */
    public List<TeamDBModle> findBySelection(int scanType, String selectionNum, String shltCode) {
        List<TeamDBModle> teams = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsTeamMembersTable WHERE scanType=? AND selectionNum =? AND shltCode=?  AND (status=0 OR status=2) order by ID DESC",
                    new String[]{
                            scanType + "", selectionNum, shltCode});

            teams = convertCursorList(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }

    /**
     * Counts distinct users, not rows. GROUP BY userNumber collapses each user to one row, and
     * that row's profType decides the bucket. For example, U1 with two B rows, U2 with a C row and
     * U3 with an A row give B=1, C=1 and total=2. Any profType other than B or C is left out of
     * total.
     */
    public Map<String, Integer> getCount(int scanType, String selectionNum, String shltCode) {
        Cursor cursor = null;
        int countB = 0;
        int countC = 0;
        Map<String, Integer> map = new HashMap<>();
        try {
            // Unlike findBySelection, only status 0 counts here, so status 2 rows are excluded.
            cursor = DBTool.getDatabase().rawQuery("SELECT profType FROM tmsTeamMembersTable  WHERE scanType=? AND selectionNum=? AND shltCode=? AND status=0 GROUP BY userNumber",
                    new String[]{
                            scanType + "", selectionNum, shltCode});
            while (cursor.moveToNext()) {
                String profType = cursor.getString(0);
                // A NULL profType makes equals throw, and the method then returns null instead of
                // a map.
                if (profType.equals("B")) {
                    countB++;
                } else if (profType.equals("C")) {
                    countC++;
                }
            }

            map.put("total", countB + countC);
            map.put("B", countB);
            map.put("C", countC);
            // Returning inside the try still runs the finally block, so the cursor is closed on
            // this path too.
            return map;
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception. Callers receive null here, not an empty map or zero
        // counts.
        return null;
    }

    /**
     * Same as the three-argument findBySelection, further limited to one userNumber.
     */
    public List<TeamDBModle> findBySelection(int scanType, String selectionNum, String shltCode, String userNumber) {
        List<TeamDBModle> teams = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsTeamMembersTable WHERE scanType=? AND selectionNum =? AND shltCode=? AND userNumber=?  AND (status=0 OR status=2) order by ID DESC",
                    new String[]{
                            scanType + "", selectionNum, shltCode, userNumber});

            teams = convertCursorList(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }

    /**
     * With a null date, every row of the scan type is returned in no defined order. With a date,
     * only rows whose bindTime falls on that day are returned, ordered by bindTime. On failure the
     * error is logged and null is returned.
     */
    public List<TeamDBModle> getTeamData(int scanType, Date date) {
        String sql = "select * from " + "tmsTeamMembersTable" + " where scanType= ? ";
        if (date != null) {
            String startDate = DateUtil.formatDate(date) + " 00:00:00";
            String endDate = DateUtil.formatDate(date) + " 23:59:59";
            // The bounds are compared as text and are strict. A bindTime of exactly 00:00:00 or
            // 23:59:59 is excluded, and the filter only works if bindTime is stored in the same
            // layout as these bounds. The date values are built from DateUtil output, while
            // scanType stays a bind argument.
            sql = "select * from " + "tmsTeamMembersTable" + " where scanType= ?  and bindTime>'" + startDate + "' and bindTime<'" + endDate + "' order by bindTime";
        }
        Cursor cursor = null;
        List<TeamDBModle> teams = null;
        try {
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scanType)});
            teams = convertCursorList(cursor);
        } catch (Exception e) {
            MyLog.log("[getScannedData]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }

    /**
     * Both bounds are inclusive and compared as text against bindTime. String.valueOf turns a null
     * bound into the four-letter text null, which is then compared as an ordinary string.
     */
    public List<TeamDBModle> getTimeslotTeamData(final int scanType, String startTime, String endTime) {
        String sql = "select * from " + "tmsTeamMembersTable" + " where scanType= ?  and bindTime>=? and bindTime<=? order by bindTime";
        Cursor cursor = null;
        List<TeamDBModle> teams = null;
        try {
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scanType), String.valueOf(startTime), String.valueOf(endTime)});
            teams = convertCursorList(cursor);
        } catch (Exception e) {
            MyLog.log("[getScannedData]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }

    /**
     * Selects status 0 rows whose bindTime is at or before the moment DateUtil.diffDate gives for
     * now and 1, oldest first. The cutoff is formatted with seconds, and no bind arguments are
     * used. Returns null on failure.
     */
    public List<TeamDBModle> getUnbindDataByTime() {
        String sql = "select * from tmsTeamMembersTable where status=0 AND bindTime<='" + DateUtil.format(DateUtil.diffDate(new Date(), 1), "yyyy-MM-dd HH:mm:ss") + "' order by bindTime";
        Cursor cursor = null;
        List<TeamDBModle> teams = null;
        try {
            cursor = DBTool.getDatabase().rawQuery(sql, null);
            teams = convertCursorList(cursor);
        } catch (Exception e) {
            MyLog.log("[getScannedData]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }

    /**
     * Returns every status 0 row of all scan types except the given one, oldest bindTime first, or
     * null on failure.
     */
    public List<TeamDBModle> getAllUnbindDataExceptScanType(int scanType) {
        Cursor cursor = null;
        List<TeamDBModle> teams = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("select * from tmsTeamMembersTable where status=0 And scanType !=? order by bindTime", new String[]{scanType + ""});
            teams = convertCursorList(cursor);
        } catch (Exception e) {
            MyLog.log("[getAllUnbindData]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }


    /**
     * Compares endTime, not bindTime, with the current time formatted only to the minute. Because
     * the comparison is on text, an endTime that also carries seconds in the current minute sorts
     * after the cutoff and is picked up only in the following minute.
     */
    public List<TeamDBModle> getSchedulUnbindDataByTime(int scanType) {
        String sql = "select * from tmsTeamMembersTable where status=0 AND scanType =? AND endTime<='" + DateUtil.format(new Date(), "yyyy-MM-dd HH:mm") + "' order by bindTime";
        Cursor cursor = null;
        List<TeamDBModle> teams = null;
        try {
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scanType + ""});
            teams = convertCursorList(cursor);
        } catch (Exception e) {
            MyLog.log("[getScannedData]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;

    }

    /**
     * Runs one update per model, matched by ID, so each model needs the ID filled by a query.
     * There is no catch and no transaction. A failure propagates, and the rows updated before it
     * keep their new status.
     */
    public void UpdateUploadMsg(List<TeamDBModle> teams, int status) {
        for (TeamDBModle team : teams) {
            DBTool.getDatabase().execSQL("UPDATE tmsTeamMembersTable SET status=? WHERE ID=?", new String[]{status + "", team.getId() + ""});
        }
    }

    /**
     * Also keyed on ID. A null scanNum is concatenated into the text null and stored that way,
     * while a null weight is bound as SQL NULL.
     */
    public void UpdateScanNumAndWeight(List<TeamDBModle> teams) {
        for (TeamDBModle team : teams) {
            DBTool.getDatabase().execSQL("UPDATE tmsTeamMembersTable SET scanNum=?,weight=? WHERE ID=?", new String[]{team.getScanNum() + "", team.getWeight(), team.getId() + ""});
        }
    }

    /**
     * Sets the same unBingType on every listed row by ID. This changes which rows the
     * unBingType-filtered queries such as findAllTeamByStatus return.
     */
    public void UpdateUnbingType(List<TeamDBModle> teams, int unBingType) {
        for (TeamDBModle team : teams) {
            DBTool.getDatabase().execSQL("UPDATE tmsTeamMembersTable SET unBingType=? WHERE ID=?", new String[]{unBingType + "", team.getId() + ""});
        }
    }

    /**
     * Returns true when at least one row matches all five fields. On failure it logs and returns
     * false, which looks the same as no match.
     */
    public boolean isExit(int scanType, String selectionNum, String nextStation, String userNumber, int status) {
        Cursor cursor = null;
        boolean isHas = false;
        int count = 0;
        try {
            cursor = DBTool.getDatabase().rawQuery("select count(1) from tmsTeamMembersTable where scanType=? AND selectionNum=? AND nextStation=? AND userNumber=? AND status=?", new String[]{
                    scanType + "", selectionNum, nextStation, userNumber, status + ""
            });
            // count(1) always yields exactly one row, so this check only guards against an empty
            // cursor and count normally comes from the query.
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                isHas = true;
            }
        } catch (Exception e) {
            MyLog.log("[isExit]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isHas;
    }


    /**
     * Stricter existence check that also requires bagPkg and unloadPlace to match.
     */
    public boolean isExit(int scanType, String selectionNum, String bagPkg, String unloadPlace, String userNumber, String nextStation, int status) {
        Cursor cursor = null;
        boolean isHas = false;
        int count = 0;
        try {
            cursor = DBTool.getDatabase().rawQuery("select count(1) from tmsTeamMembersTable where scanType=? AND selectionNum=? AND bagPkg=? AND unloadPlace=? AND userNumber=? AND nextStation=? AND status=?", new String[]{
                    scanType + "", selectionNum, bagPkg, unloadPlace, userNumber, nextStation, status + ""
            });
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                isHas = true;
            }
        } catch (Exception e) {
            MyLog.log("[isExit]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isHas;
    }

    /**
     * This overload has no status parameter and accepts status 0 or 2, the same set
     * findBySelection uses.
     */
    public boolean isExit(int scanType, String selectionNum, String shltCode, String userNumber, String nextStation) {
        Cursor cursor = null;
        boolean isHas = false;
        int count = 0;

        try {
            cursor = DBTool.getDatabase().rawQuery("select count(1) from tmsTeamMembersTable where scanType=? AND selectionNum=? AND shltCode=? AND userNumber=? AND nextStation=? AND (status=0 OR status=2)", new String[]{
                    scanType + "", selectionNum, shltCode, userNumber, nextStation
            });
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                isHas = true;
            }
        } catch (Exception e) {
            MyLog.log("[isExit]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isHas;
    }


    /**
     * Existence check keyed on UDF_05 and userNumber instead of selectionNum and nextStation.
     */
    public boolean isExit1(int scanType, String UDF_05, String userNumber, int status) {
        Cursor cursor = null;
        boolean isHas = false;
        int count = 0;
        try {
            cursor = DBTool.getDatabase().rawQuery("select count(1) from tmsTeamMembersTable where scanType=? AND UDF_05=? AND userNumber=? AND status=?", new String[]{
                    scanType + "", UDF_05, userNumber, status + ""
            });
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            if (count > 0) {
                isHas = true;
            }
        } catch (Exception e) {
            MyLog.log("[isExit]", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isHas;
    }

    /**
     * Empties the whole table and reports success as a boolean. The plain delete() runs the same
     * statement without a catch or lock.
     */
    public synchronized boolean deleteAll() {
        try {
            DBTool.getDatabase().execSQL("DELETE FROM tmsTeamMembersTable");
            return true;
        } catch (Exception e) {
            MyLog.log("[deleteAll]", e.getMessage());
            return false;
        }

    }

    /**
     * Removes every row of one scan type and teamType regardless of status. A failure is only
     * logged.
     */
    public synchronized void delete(int scanType, String teamType) {
        try {
            DBTool.getDatabase().execSQL("DELETE FROM tmsTeamMembersTable WHERE scanType=? AND teamType=?", new String[]{
                    scanType + "", teamType
            });
        } catch (Exception e) {
            MyLog.log("[deleteAll]", e.getMessage());
        }
    }

    /**
     * Removes the rows matching all five fields. A null string here binds as NULL, and since `=`
     * never matches NULL, nothing is deleted.
     */
    public synchronized void delete(int scanType, String job_dtl, String selectionNum, String nextStation, String userNumber) {
        try {
            DBTool.getDatabase().execSQL("DELETE FROM tmsTeamMembersTable WHERE scanType=? AND job_dtl=? AND selectionNum=? AND nextStation=? AND userNumber=?", new String[]{
                    scanType + "", job_dtl, selectionNum, nextStation, userNumber
            });
        } catch (Exception e) {
            MyLog.log("[deleteAll]", e.getMessage());
        }
    }

    /**
     * Removes every row with the given status across all scan types.
     */
    public synchronized void deleteStatus(int status) {
        try {
            DBTool.getDatabase().execSQL("DELETE FROM tmsTeamMembersTable WHERE status=?", new String[]{
                    status + ""
            });
        } catch (Exception e) {
            MyLog.log("[deleteAll]", e.getMessage());
        }
    }

    /**
     * Purges status 1 rows whose bindTime is before the moment DateUtil.diffDate gives for now and
     * the day count. The comparison is on text in the same seconds layout as the other queries.
     * Errors are thrown to the caller, not logged.
     */
    public void delete(int day) throws Exception {
        Date rundate;
        rundate = new Date();
        rundate = DateUtil.diffDate(rundate, day);
        String dateNow1 = DateUtil.format(rundate, "yyyy-MM-dd HH:mm:ss");
        DBTool.getDatabase().execSQL("delete from " + "tmsTeamMembersTable" + " where status=1 and bindTime<'" + dateNow1 + "'");
    }

    /**
     * Not synchronized and not caught, so any database error reaches the caller, unlike deleteAll.
     */
    public void delete() {
        DBTool.getDatabase().execSQL("DELETE FROM tmsTeamMembersTable");
    }


    /**
     * Removes one row by the ID that convertCursorList filled in. An ID with no matching row
     * deletes nothing and raises no error.
     */
    public void deleteByID(int ID) {
        DBTool.getDatabase().execSQL("DELETE FROM tmsTeamMembersTable WHERE ID=?", new String[]{ID + ""});
    }
}
