package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for the tmsScanData table on the database from DBTool. Read and count methods log
 * failures and return a fallback value (null, -1, 0, false or ""). Insert, update and delete
 * methods let errors reach the caller. An upload status of 1 means uploaded; any other non-NULL
 * value counts as pending.
 */
public class TmsScanData {

    /**
     * The column list, the placeholder list and the argument array are matched by position.
     * Adding, removing or moving a column means changing all three at the same spot. ID is not in
     * the list, so its value comes from the table definition. Any SQL error is thrown to the
     * caller, not logged.
     */
    public void insert(ScanDataDbModel scandata) throws Exception{
        DBTool.getDatabase().execSQL(
                "insert into tmsScanData(ScanType,"
                        +"    ScanSite,"
                        +"         ScanUser,"
                        +"     ScanTime,"
                        +"    TruckLineNo,"
                        +"  TruckNo,"
                        +"    ScanHawb,"
                        +"     ScanBatch,"
                        +"StartSiteID,"
                        +" PriorSiteID,"
                        +"      NextSiteID,"
                        +"   DestSiteID,"
                        +"  PackageNo,"
                        +"    SealsNo,"
                        +" ProdType,"
                        +"    ReasonCode,"
                        +"   ReasonMemo,"
                        +"Weight,"
                        +"      SignType,"
                        +"         SignCustomer,"
                        +" SignComments,"
                        + "PhotoFullPath,"
                        +"GroupNo,"
                        +"    BusinessMan,"
                        +"  Length,"
                        +"Width,"
                        +"       Height,"
                        +"           Volume,"
                        +"       GoodsType,"
                        +"   TransType,"
                        +"    SubScanHawb,"
                        +"TransScanHawb,"
                        +"WeightType,"
                        +"VolumeType,"
                        +"  MessageType,"
                        +"      MessageNumber,"
                        +"DestZone,"
                        +"    WORK_GRP,"
                        +"     WORK_POS,"
                        +"   WORK_GK, UDF_04,"
                        +"  UDF_05,"
                        +"   CMT_ID,"
                        +"UploadStatus,"
                        +"ImageUploadStatus,"
                        +"UploadTime,"
                        +"   UploadErrMsg,"
                        +"TransPerdCd,"
                        +"ContId)"
                        +" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{scandata.getScanType(),
                        scandata.getScanSite(),
                        scandata.getScanUser(),
                        scandata.getScanTime(),
                        scandata.getTruckLineNo(),
                        scandata.getTruckNo(),
                        scandata.getScanHawb(),
                        scandata.getScanBatch(),
                        scandata.getStartSiteID(),
                        scandata.getPriorSiteID(),
                        scandata.getNextSiteID(),
                        scandata.getDestSiteID(),
                        scandata.getPackageNo(),
                        scandata.getSealsNo(),
                        scandata.getProdType(),
                        scandata.getReasonCode(),
                        scandata.getReasonMemo(),
                        scandata.getWeight(),
                        scandata.getSignType(),
                        scandata.getSignCustomer(),
                        scandata.getSignComments(),
                        scandata.getPhotoFullPath(),
                        scandata.getGroupNo(),
                        scandata.getBusinessMan(),
                        scandata.getLength(),
                        scandata.getWidth(),
                        scandata.getHeight(),
                        scandata.getVolume(),
                        scandata.getGoodsType(),
                        scandata.getTransType(),
                        scandata.getSubScanHawb(),
                        scandata.getTransScanHawb(),
                        scandata.getWeightType(),
                        scandata.getVolumeType(),
                        scandata.getMessageType(),
                        scandata.getMessageNumber(),
                        scandata.getDestZone(),
                        scandata.getWORKGRP(),
                        scandata.getWORKPOS(),
                        scandata.getWORKGK(),
                        scandata.getUdf_04(),
                        scandata.getUdf_05(),
                        scandata.getCMTID(),
                        scandata.getUploadStatus(),
                        scandata.getImageUploadStatus(),
                        scandata.getUploadTime(),
                        scandata.getUploadErrMsg(),
                        scandata.getTransPerdCd(),
                        scandata.getCont_id()
                });
    }

    /**
     * Returns null when the query fails and an empty list when nothing matches. Matches on
     * ScanHawb for every scan type.
     */
    public List<ScanDataDbModel> getScannedData(String hawb){
        Cursor cursor = null;
        List<ScanDataDbModel> result = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("select * from tmsScanData where ScanHawb= ?", new String[]{hawb});
            result = convertCursor2List(cursor);
        }
        catch (Exception ex) {
            MyLog.log("[getScannedData]", ex.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return result;
    }

    /**
     * Maps each row by column name, so the cursor must come from a query that returns every
     * tmsScanData column, as select * does. A missing column gives index -1, and the getter then
     * throws. The cursor is read from its current position and is not closed here; the caller owns
     * it. An empty cursor yields an empty list, never null.
     */
    private List<ScanDataDbModel> convertCursor2List(Cursor cursor){
        List<ScanDataDbModel> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            ScanDataDbModel model = new ScanDataDbModel();
            model.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            model.setScanType(cursor.getInt(cursor.getColumnIndex("ScanType")));
            // Columns read with trim() must not be NULL. A NULL there throws, and the calling
            // query then logs and returns null instead of a partial list. ProdType, PhotoFullPath
            // and the columns after SignComments are read without trim and may come back null.
            model.setScanSite(cursor.getString(cursor.getColumnIndex("ScanSite")).trim());
            model.setScanUser(cursor.getString(cursor.getColumnIndex("ScanUser")).trim());
            model.setScanTime(cursor.getString(cursor.getColumnIndex("ScanTime")).trim());
            model.setTruckLineNo(cursor.getString(cursor.getColumnIndex("TruckLineNo")).trim());
            model.setTruckNo(cursor.getString(cursor.getColumnIndex("TruckNo")).trim());
            model.setScanHawb(cursor.getString(cursor.getColumnIndex("ScanHawb")).trim());
            model.setScanBatch(cursor.getString(cursor.getColumnIndex("ScanBatch")).trim());
            model.setStartSiteID(cursor.getString(cursor.getColumnIndex("StartSiteID")).trim());
            model.setPriorSiteID(cursor.getString(cursor.getColumnIndex("PriorSiteID")).trim());
            model.setNextSiteID(cursor.getString(cursor.getColumnIndex("NextSiteID")).trim());
            model.setDestSiteID(cursor.getString(cursor.getColumnIndex("DestSiteID")).trim());
            model.setPackageNo(cursor.getString(cursor.getColumnIndex("PackageNo")).trim());
            model.setSealsNo(cursor.getString(cursor.getColumnIndex("SealsNo")).trim());
            model.setProdType(cursor.getString(cursor.getColumnIndex("ProdType")));
            model.setReasonCode(cursor.getString(cursor.getColumnIndex("ReasonCode")).trim());
            model.setReasonMemo(cursor.getString(cursor.getColumnIndex("ReasonMemo")).trim());
            model.setWeight(cursor.getDouble(cursor.getColumnIndex("Weight")));
            model.setSignType(cursor.getString(cursor.getColumnIndex("SignType")).trim());
            model.setSignCustomer(cursor.getString(cursor.getColumnIndex("SignCustomer")).trim());
            model.setSignComments(cursor.getString(cursor.getColumnIndex("SignComments")).trim());
            model.setPhotoFullPath(cursor.getString(cursor.getColumnIndex("PhotoFullPath")));
            model.setGroupNo(cursor.getString(cursor.getColumnIndex("GroupNo")));
            model.setBusinessMan(cursor.getString(cursor.getColumnIndex("BusinessMan")));
            model.setLength(cursor.getInt(cursor.getColumnIndex("Length")));
            model.setWidth(cursor.getInt(cursor.getColumnIndex("Width")));
            model.setHeight(cursor.getInt(cursor.getColumnIndex("Height")));
            model.setVolume(cursor.getString(cursor.getColumnIndex("Volume")));
            model.setGoodsType(cursor.getString(cursor.getColumnIndex("GoodsType")));
            model.setTransType(cursor.getString(cursor.getColumnIndex("TransType")));
            model.setSubScanHawb(cursor.getString(cursor.getColumnIndex("SubScanHawb")));
            model.setTransScanHawb(cursor.getString(cursor.getColumnIndex("TransScanHawb")));
            model.setWeightType(cursor.getString(cursor.getColumnIndex("WeightType")));
            model.setVolumeType(cursor.getString(cursor.getColumnIndex("VolumeType")));
            model.setMessageType(cursor.getString(cursor.getColumnIndex("MessageType")));
            model.setMessageNumber(cursor.getString(cursor.getColumnIndex("MessageNumber")));
            model.setDestZone(cursor.getString(cursor.getColumnIndex("DestZone")));
            model.setWORKGRP(cursor.getString(cursor.getColumnIndex("WORK_GRP")));
            model.setWORKPOS(cursor.getString(cursor.getColumnIndex("WORK_POS")));
            model.setWORKGK(cursor.getString(cursor.getColumnIndex("WORK_GK")));
            model.setUdf_04(cursor.getString(cursor.getColumnIndex("UDF_04")));
            model.setUdf_05(cursor.getString(cursor.getColumnIndex("UDF_05")));
            model.setCMTID(cursor.getInt(cursor.getColumnIndex("CMT_ID")));
            model.setUploadStatus(cursor.getInt(cursor.getColumnIndex("UploadStatus")));
            model.setImageUploadStatus(cursor.getInt(cursor.getColumnIndex("ImageUploadStatus")));
            model.setUploadTime(cursor.getString(cursor.getColumnIndex("UploadTime")));
            model.setUploadErrMsg(cursor.getString(cursor.getColumnIndex("UploadErrMsg")));
            model.setTransPerdCd(cursor.getString(cursor.getColumnIndex("TransPerdCd")));
            model.setCont_id(cursor.getString(cursor.getColumnIndex("ContId")));
            result.add(model);
        }
        return  result;
    }

    /**
     * 查询扫描数据
     * @param scanType 扫描类型
     * @param date 日期（如果不设置日期，则date=null）
     */
    public List<ScanDataDbModel> getScannedData(int scanType, Date date){
        // scanType is an int, so concatenating it gives a plain number literal in the SQL. With a
        // date, only that day's rows come back, ordered by ScanTime. Without one, every row of the
        // type comes back in no defined order.
        List<ScanDataDbModel> result = null;
        String sql = "select * from tmsScanData where ScanType="+scanType;
        if(date!=null){
            // ScanTime is compared as text, so this only orders correctly while ScanTime holds the
            // zero-padded yyyy-MM-dd HH:mm:ss layout that delete(int) also builds. For example, "…
            // 09:05:00" sorts before "… 10:00:00". Both comparisons here are strict.
            String start = DateUtil.formatDate(date) + " 00:00:00";
            String end = DateUtil.formatDate(date) + " 23:59:59";
            sql += " and ScanTime>'"+start+"'"+" and ScanTime<'"+end+"'"+" order by ScanTime";
        }
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery( sql, null);
            result=convertCursor2List(cursor);
        }
        catch (Exception ex)
        {
            MyLog.log("[getScannedData]", ex.getMessage());
        }
        finally
        {
            if(cursor!=null)
                cursor.close();
        }
        return result;
    }
    /**
     * The date window is added only when date is non-null. Without it, rows come back in no
     * defined order. scanType and cmtid are bound as text and compared under the column's
     * affinity.
     */
    public List<ScanDataDbModel> getScannedData(int scanType, int cmtid, Date date){
        List<ScanDataDbModel> result = null;
        String sql = "select * from tmsScanData where ScanType= ? and CMT_ID = ?";
        if(date!=null){
            String start = DateUtil.formatDate(date) + " 00:00:00";
            String end = DateUtil.formatDate(date) + " 23:59:59";
            sql = "select * from tmsScanData where ScanType= ? and CMT_ID = ? and ScanTime>'"+start+"'"+" and ScanTime<'"+end+"'"+" order by ScanTime";
        }
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery( sql, new String[]{String.valueOf(scanType),String.valueOf(cmtid)});
            result=convertCursor2List(cursor);
        }
        catch (Exception ex)
        {
            MyLog.log("[getScannedData]", ex.getMessage());
        }
        finally
        {
            if(cursor!=null)
                cursor.close();
        }
        return result;
    }
    /**
     * reasonCode goes through String.valueOf, so a null reasonCode is bound as the text "null"
     * rather than rejected.
     */
    public List<ScanDataDbModel> getScannedData1(int scanType, String reasonCode, Date date){
        List<ScanDataDbModel> result = null;
        String sql = "select * from tmsScanData where ScanType= ? and ReasonCode = ?";
        if(date!=null){
            String start = DateUtil.formatDate(date) + " 00:00:00";
            String end = DateUtil.formatDate(date) + " 23:59:59";
            sql = "select * from tmsScanData where ScanType= ? and ReasonCode = ? and ScanTime>'"+start+"'"+" and ScanTime<'"+end+"'"+" order by ScanTime";
        }
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery( sql, new String[]{String.valueOf(scanType),String.valueOf(reasonCode)});
            result=convertCursor2List(cursor);
        }
        catch (Exception ex)
        {
            MyLog.log("[getScannedData]", ex.getMessage());
        }
        finally
        {
            if(cursor!=null)
                cursor.close();
        }
        return result;
    }
    /**
     * Matches on ScanHawb within one scan type. Returns null on failure and an empty list when
     * nothing matches.
     */
    public List<ScanDataDbModel> getScannedData2(int scanType, String scanHawb){
        List<ScanDataDbModel> result = null;
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("select * from tmsScanData where ScanType= ? and ScanHawb = ?", new String[]{String.valueOf(scanType),scanHawb});
            result = convertCursor2List(cursor);
        }
        catch (Exception ex) {
            MyLog.log("[getScannedData2]", ex.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return result;
    }
    /**
     * Same as getScannedData2 but matches the code against SubScanHawb. It also logs under the
     * getScannedData2 tag.
     */
    public List<ScanDataDbModel> getScannedData3(int scanType, String scanHawb){
        List<ScanDataDbModel> result = null;
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("select * from tmsScanData where ScanType= ? and SubScanHawb = ?", new String[]{String.valueOf(scanType),scanHawb});
            result = convertCursor2List(cursor);
        }
        catch (Exception ex) {
            MyLog.log("[getScannedData2]", ex.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return result;
    }

    /**
     * 根据时间段查询扫描数据
     * @param scanType 扫描类型
     * @param startTime 开始日期
     * @param endTime 结束日期
     */
    public List<ScanDataDbModel> getTimeslotScannedData(int scanType, int cmtid, String startTime, String endTime){
        // Both bounds are inclusive and are compared as text, so startTime and endTime must use
        // the ScanTime layout. A bare yyyy-MM-dd as endTime sorts before every time on that day,
        // because a shorter prefix sorts first.
        List<ScanDataDbModel> result = null;
        String sql = "select * from tmsScanData where ScanType= ? and CMT_ID = ? and ScanTime>=? and ScanTime<=? order by ScanTime";

        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery( sql, new String[]{String.valueOf(scanType),String.valueOf(cmtid),startTime,endTime});
            result=convertCursor2List(cursor);
        }
        catch (Exception ex)
        {
            MyLog.log("[getScannedData]", ex.getMessage());
        }
        finally
        {
            if(cursor!=null)
                cursor.close();
        }
        return result;
    }
    /**
     * Like getTimeslotScannedData, but filters on ReasonCode instead of CMT_ID.
     */
    public List<ScanDataDbModel> getTimeslotScannedData_ecobag(int scanType, String recode, String startTime, String endTime){
        List<ScanDataDbModel> result = null;
        String sql = "select * from tmsScanData where ScanType= ? and ReasonCode = ? and ScanTime>=? and ScanTime<=? order by ScanTime";

        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery( sql, new String[]{String.valueOf(scanType),recode,startTime,endTime});
            result=convertCursor2List(cursor);
        }
        catch (Exception ex)
        {
            MyLog.log("[getScannedData]", ex.getMessage());
        }
        finally
        {
            if(cursor!=null)
                cursor.close();
        }
        return result;
    }

    /**
     * Maps scan type to row count for the given whole day, with both bounds inclusive. A type with
     * no rows is absent from the map rather than mapped to 0. Returns null only when the query
     * fails.
     */
    public Map<Integer, Long> getCountsGroupByScanType(Date date){
        Map<Integer, Long> results = new HashMap<>();
        Cursor cursor = null;
        try {
            String start = DateUtil.formatDate(date) + " 00:00:00";
            String end = DateUtil.formatDate(date) + " 23:59:59";
            String sql = "SELECT ScanType, Count(1) as ScanedCount FROM tmsScanData  WHERE (ScanTime >= ? and ScanTime <= ?) GROUP BY ScanType";
            cursor = DBTool.getDatabase().rawQuery(sql,new String[]{start, end});
            while (cursor.moveToNext()) {
                // Column 0 is ScanType and column 1 the count, by their position in the select
                // list.
                results.put(cursor.getInt(0), cursor.getLong(1));
            }
            return results;
        }
        catch (Exception ex) {
            MyLog.log("[getCountsGroupByScanType]", ex.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return null;
    }
    /**
     * Counts only scan type 64, grouped by ReasonCode. Rows with a NULL ReasonCode are grouped
     * under a null key, which HashMap accepts.
     */
    public Map<String, Long> getEcoCountsGroupByScanType(Date date){
        Map<String, Long> results = new HashMap<>();
        Cursor cursor = null;
        try {
            String start = DateUtil.formatDate(date) + " 00:00:00";
            String end = DateUtil.formatDate(date) + " 23:59:59";
            String sql = "SELECT ReasonCode, Count(1) as ScanedCount FROM tmsScanData  WHERE ScanType=64 and (ScanTime >= ? and ScanTime <= ?) GROUP BY ReasonCode";
            cursor = DBTool.getDatabase().rawQuery(sql,new String[]{start, end});
            while (cursor.moveToNext()) {
                results.put(cursor.getString(0), cursor.getLong(1));
            }
            return results;
        }
        catch (Exception ex) {
            MyLog.log("[getCountsGroupByScanType]", ex.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return null;
    }
    /**
     * 根据时间段统计各扫描类型的数据条目
     * @param startTime 开始日期
     * @param endTime 结束日期
     */
    public Map<Integer, Long> getTimeslotCountsGroupByScanType(String startTime, String endTime){
        // The same counts as getCountsGroupByScanType, over a caller-given inclusive range instead
        // of a whole day.
        Map<Integer, Long> results = new HashMap<>();
        Cursor cursor = null;
        try {
            String sql = "SELECT ScanType, Count(1) as ScanedCount FROM tmsScanData  WHERE (ScanTime >= ? and ScanTime <= ?) GROUP BY ScanType";
            cursor = DBTool.getDatabase().rawQuery(sql,new String[]{startTime, endTime});
            while (cursor.moveToNext()) {
                results.put(cursor.getInt(0), cursor.getLong(1));
            }
            return results;
        }
        catch (Exception ex) {
            MyLog.log("[getCountsGroupByScanType]", ex.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return null;
    }
    /**
     * Counts scan type 64 only, grouped by ReasonCode, over the given inclusive range. Returns
     * null on failure.
     */
    public Map<String, Long> getEcoTimeslotCountsGroupByScanType(String startTime, String endTime){
        Map<String, Long> results = new HashMap<>();
        Cursor cursor = null;
        try {
            String sql = "SELECT ReasonCode, Count(1) as ScanedCount FROM tmsScanData  WHERE ScanType=64 AND (ScanTime >= ? and ScanTime <= ?) GROUP BY ReasonCode";
            cursor = DBTool.getDatabase().rawQuery(sql,new String[]{startTime, endTime});
            while (cursor.moveToNext()) {
                results.put(cursor.getString(0), cursor.getLong(1));
            }
            return results;
        }
        catch (Exception ex) {
            MyLog.log("[getCountsGroupByScanType]", ex.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return null;
    }

    /**
     * 已扫描中更新uploadStatus=1的数据条目
     * @param scanType
     * @param date
     */
    public long getUploadCount(int scanType, Date date){
        // Returns -1 when the query fails, so callers can tell a failure from a real count of 0.
        // The day window is inclusive at both ends.
        Cursor cursor = null;
        long result = -1;
        try{
            String start = DateUtil.formatDate(date) + " 00:00:00";
            String end = DateUtil.formatDate(date) + " 23:59:59";
            String sql = "SELECT Count(1) FROM tmsScanData WHERE ScanType = ?  AND ScanTime >= ? and ScanTime <= ? AND UploadStatus = 1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scanType), start, end});
            if(cursor.moveToFirst()){
                result = cursor.getLong(0);
            }
        }
        catch (Exception ex){
            MyLog.log("[getUploadCount]", ex.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return result;
    }
    /**
     * Same as the overload above, further limited to one ReasonCode. SQLiteDatabase rejects a null
     * bind argument, so a null reasonCode ends in -1.
     */
    public long getUploadCount(int scanType, String reasonCode, Date date){
        Cursor cursor = null;
        long result = -1;
        try{
            String start = DateUtil.formatDate(date) + " 00:00:00";
            String end = DateUtil.formatDate(date) + " 23:59:59";
            String sql = "SELECT Count(1) FROM tmsScanData WHERE ScanType = ? And ReasonCode=?  AND ScanTime >= ? and ScanTime <= ? AND UploadStatus = 1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scanType),reasonCode, start, end});
            if(cursor.moveToFirst()){
                result = cursor.getLong(0);
            }
        }
        catch (Exception ex){
            MyLog.log("[getUploadCount]", ex.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return result;
    }

    /**
     * 根据时段对已扫描中更新uploadStatus=1的数据条目
     * @param scanType
     * @param startTime
     * @param endTime
     */
    public long getTimeslotUploadCount(int scanType,String startTime, String endTime){
        // Inclusive range given as ScanTime-layout text. Returns -1 on failure.
        Cursor cursor = null;
        long result = -1;
        try{

            String sql = "SELECT Count(1) FROM tmsScanData WHERE ScanType = ?  AND ScanTime >= ? and ScanTime <= ? AND UploadStatus = 1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scanType), startTime, endTime});
            if(cursor.moveToFirst()){
                result = cursor.getLong(0);
            }
        }
        catch (Exception ex){
            MyLog.log("[getUploadCount]", ex.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return result;
    }
    /**
     * Adds a ReasonCode filter to getTimeslotUploadCount. A null reasonCode is rejected by the
     * bind and gives -1.
     */
    public long getEcoTimeslotUploadCount(int scanType,String reasonCode,String startTime, String endTime){
        Cursor cursor = null;
        long result = -1;
        try{

            String sql = "SELECT Count(1) FROM tmsScanData WHERE ScanType = ? AND ReasonCode=? AND ScanTime >= ? and ScanTime <= ? AND UploadStatus = 1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scanType),reasonCode, startTime, endTime});
            if(cursor.moveToFirst()){
                result = cursor.getLong(0);
            }
        }
        catch (Exception ex){
            MyLog.log("[getUploadCount]", ex.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return result;
    }

    /**
     * 实现功能：清空表中所有数据
     * @throws Exception
     */
    public void delete() throws Exception{
        // Removes every row, uploaded or not.
        DBTool.getDatabase().execSQL("DELETE FROM tmsScanData");
    }

    /**
     * 实现功能：清除扫描时间早于 diffDate(当前时间, diffDays) 的历史数据
     * @param diffDays
     * @throws Exception
     */
    public void delete(int diffDays) throws Exception{
        // Removes rows with ScanTime strictly before the cut-off. The cut-off uses the ScanTime
        // pattern, so the text comparison lines up. diffDays is passed to DateUtil.diffDate
        // unchanged, and that method decides its sign.
        String date = DateUtil.format(DateUtil.diffDate(new Date(), diffDays), "yyyy-MM-dd HH:mm:ss");
        // Scantime refers to the ScanTime column because SQLite column names are not
        // case-sensitive.
        String sql = "delete from tmsScanData where Scantime<'"+ date + "'";
        DBTool.getDatabase().execSQL(sql);
    }
    /**
     * 实现功能：根据扫描类型和运单号删除该项数据
     * @param scanType 扫描类型
     * @param scanhawb 运单号
     * @throws Exception
     */
    public void delete(int scanType, String scanhawb) throws Exception
    {
        // Removes every row of that type for the waybill, not just one.
        DBTool.getDatabase().execSQL("delete from tmsScanData where ScanType=? and ScanHawb=?", new String[]{String.valueOf(scanType), scanhawb});
    }
    public void delete1(int scanType, String recode,String scanhawb) throws Exception
    {
        DBTool.getDatabase().execSQL("delete from tmsScanData where ScanType=? and ReasonCode=? and ScanHawb=?", new String[]{String.valueOf(scanType), recode,scanhawb});
    }
    public void deleteEcobag(int scanType, String recode,String workpos) throws Exception
    {
        DBTool.getDatabase().execSQL("delete from tmsScanData where ScanType=? and ReasonCode=? and WORK_POS=?", new String[]{scanType+"", recode,workpos});
    }
    public void deleteEcobagBySite(int scanType, String recode,String workpos,String destSiteId) throws Exception
    {
        DBTool.getDatabase().execSQL("delete from tmsScanData where ScanType=? and ReasonCode=? and WORK_POS=? and DestSiteID=?", new String[]{scanType+"", recode,workpos,destSiteId});
    }
    public void deleteEcobagByCarvouch(int scanType, String recode,String workpos,String carvouch) throws Exception
    {
        // Narrows deleteEcobag by ReasonMemo, so other rows under the same WORK_POS stay.
        DBTool.getDatabase().execSQL("delete from tmsScanData where ScanType=? and ReasonCode=? and WORK_POS=? and ReasonMemo=?", new String[]{scanType+"", recode,workpos,carvouch});
    }

    public void deleteBySendCard(int scanType, String sendcard) throws Exception{
        // The same statement as deleteByNextSite.
        DBTool.getDatabase().execSQL("delete from tmsScanData where ScanType=? and NextSiteID=?", new String[]{String.valueOf(scanType), sendcard});
    }
    public void deleteByFacingSlip(int scanType, String facingslip) throws Exception{
        DBTool.getDatabase().execSQL("delete from tmsScanData where ScanType=? and SealsNo=?", new String[]{String.valueOf(scanType), facingslip});
    }
    public void deleteByPersonId(int scanType, int cmtID, String personID) throws Exception{
        DBTool.getDatabase().execSQL("delete from tmsScanData where ScanType=? and CMT_ID=? and BusinessMan=?", new String[]{String.valueOf(scanType),String.valueOf(cmtID),personID});
    }
    public void deleteReversalWorkOrder(int scanType, int cmtID, String personID,String workOrder) throws Exception{
        DBTool.getDatabase().execSQL("delete from tmsScanData where ScanType=? and CMT_ID=? and BusinessMan=? and WORK_GK=?", new String[]{String.valueOf(scanType),String.valueOf(cmtID),personID,workOrder});
    }
    /**
     * Declares no exception because the SQLException from execSQL is unchecked. Failures still
     * reach the caller.
     */
    public void deleteByCarVoucher(int scanType, String carVoucher){
        String sql = "delete from tmsScanData where ScanType=? and ReasonMemo=?";
        DBTool.getDatabase().execSQL(sql, new String[]{String.valueOf(scanType), carVoucher});
    }
    /**
     * 实现功能：根据集包袋号删除扫描数据
     * @param scanType 扫描类型
     * @param insDoc 集包袋号
     * @throws Exception
     */
    public void deleteEcobagInsdoc(int scanType, String insDoc) throws Exception{
        // Here SubScanHawb holds the bag number, the same column that getScannedData3 and
        // isEcobagScanned1 read.
        DBTool.getDatabase().execSQL("delete from tmsScanData where ScanType=? and SubScanHawb=?", new String[]{scanType+"", insDoc});
    }

    public void deleteByNextSite(int scanType, String nextSite) throws Exception{
        // String.valueOf turns a null nextSite into the text "null", which is then matched
        // literally.
        DBTool.getDatabase().execSQL("delete from tmsScanData where ScanType=? and NextSiteID=?", new String[]{String.valueOf(scanType), String.valueOf(nextSite)});
    }

    /**
     * 实现功能：按扫描类型删除扫描时间不早于 diffDate(当前时间, 1) 的数据
     * @throws Exception
     */
    public void deleteOverTimeByscantype(int scantype) throws Exception{
        // Rows before the cut-off are kept and only rows at or after it go, the reverse direction
        // of delete(int).
        String date = DateUtil.format(DateUtil.diffDate(new Date(), 1), "yyyy-MM-dd HH:mm:ss");
        String sql = "delete from tmsScanData where ScanType=? AND ScanTime >= ?";
        DBTool.getDatabase().execSQL(sql, new String[]{String.valueOf(scantype), date});
    }

    /**
     * 删除包裹
     * @param scantype
     * @param pkgno
     */
    public void deletePkg(int scantype, String pkgno) throws Exception {
        String sql = "delete from tmsScanData where ScanType=? and PackageNo=?";
        // Removes every row of that type for the package, in any upload state.
        DBTool.getDatabase().execSQL(sql, new String[]{String.valueOf(scantype), pkgno});
    }

    /**
     * Rows whose UploadStatus is NULL are not counted, since NULL != 1 is not true in SQL. Returns
     * 0 when the query fails, the same as when nothing is pending.
     */
    public int GetNotUploadCount(){
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT COUNT(1) from tmsScanData where uploadStatus!=1", null);
            // COUNT returns exactly one row, so this loop runs once and the last value read is the
            // count.
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        }
        catch (Exception ex){
            MyLog.log("GetNotUploadCount", ex.getMessage());
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Per-type version of the pending count. NULL statuses are excluded, and a failure gives 0.
     */
    public int GetNotUploadCount(int scantype){
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT COUNT(1) from tmsScanData where ScanType=? AND uploadStatus!=1", new String[]{scantype+""});
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        }
        catch (Exception ex){
            MyLog.log("GetNotUploadCount", ex.getMessage());
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Counts pending image uploads across all scan types. NULL statuses are excluded, and a
     * failure gives 0.
     */
    public int GetNotUploadImageCount(){
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT COUNT(*) from tmsScanData where ImageUploadStatus!=1", null);
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        }
        catch (Exception ex) {
            MyLog.log("[GetNotUploadImageCount]", ex.getMessage());
        }
        finally{
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Updates rows one at a time with no enclosing transaction. If one update fails, the rows
     * before it keep their new status and the exception reaches the caller. An empty list changes
     * nothing. Rows are matched by ID, so each model must carry the ID read back from the table.
     */
    public void UpdateUploadMsg(List<ScanDataDbModel> scanDataModels, int uploaded, String uploadTime, String msg) throws Exception{
        for(ScanDataDbModel scanModel : scanDataModels){
            DBTool.getDatabase().execSQL(
                    "UPDATE tmsScanData SET UploadStatus=?, UploadTime=?, UploadErrMsg=? WHERE ID=?",
                    new String[]{uploaded+"", uploadTime, msg, scanModel.getId()+""}
            );
        }
    }

    public void UpdateUploadMsg(ScanDataDbModel scanDataModels, int uploaded, String uploadTime, String msg) throws Exception{
            DBTool.getDatabase().execSQL(
                    "UPDATE tmsScanData SET UploadStatus=?, UploadTime=?, UploadErrMsg=? WHERE ID=?",
                    new String[]{uploaded+"", uploadTime, msg, scanDataModels.getId()+""}
            );
    }

    /**
     * Writes the same UploadTime and UploadErrMsg columns as UpdateUploadMsg, so whichever of the
     * two runs last sets them for the row.
     */
    public void UpdateImageUploadMsg(ScanDataDbModel scanDataModels, int uploaded, String uploadTime, String msg) {
        DBTool.getDatabase().execSQL(
                "UPDATE tmsScanData SET ImageUploadStatus=?, UploadTime=?, UploadErrMsg=? WHERE ID=?",
                new String[]{uploaded+"", uploadTime, msg, scanDataModels.getId()+""}
        );
    }

    /**
     * Lists the distinct scan types with pending data uploads, smallest first. Returns an empty
     * list, not null, on failure.
     */
    public List<Integer> GetNotUploadScanType(){
        Cursor cursor = null;
        List<Integer> results = new ArrayList<>();
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT DISTINCT ScanType FROM tmsScanData WHERE UploadStatus != 1 order by ScanType asc", null);
            while (cursor.moveToNext()){
                results.add(cursor.getInt(0));
            }
        }
        catch (Exception ex) {
            MyLog.log("[GetNotUploadImageCount]", ex.getMessage());
        }
        finally{
            if(cursor != null)
                cursor.close();
        }
        return results;
    }

    /**
     * SQLite reads "limit a, b" as offset a, count b, so start=20, limit=10 returns the 21st to
     * 30th pending rows by ScanTime. Uploaded rows drop out of this result. A caller that marks
     * each page uploaded before asking again should keep start at 0, or later rows are skipped.
     */
    public List<ScanDataDbModel> getNotUploadList(int scanTypeID, int start, int limit){
        List<ScanDataDbModel> result = null;
        Cursor cursor = null;
        try {
            // For scan type 9709 only, rows whose ScanTime is later than the current time from
            // DateUtil.getDateTime are held back until that time passes. This is a text
            // comparison, so getDateTime must give the ScanTime layout.
            if(scanTypeID==9709){
                Date today = new Date();
                String dateTime = DateUtil.getDateTime(today);
                cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsScanData WHERE ScanType=? AND ScanTime <= ? AND (UploadStatus!=1) order by ScanTime ASC limit ?, ?", new String[]{scanTypeID + "",dateTime, start+"", limit+""});
            }
            else{
                cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsScanData WHERE ScanType=? AND (UploadStatus!=1) order by ScanTime ASC limit ?, ?", new String[]{scanTypeID + "", start+"", limit+""});
            }

            result = convertCursor2List(cursor);
        }
        catch (Exception ex) {
            MyLog.log("[getNotUploadList]", ex.getMessage());
        }
        finally{
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Always reads from offset 0, so progress depends on each returned row having
     * ImageUploadStatus set to 1 before the next call. imageUpLoadStatus resolves to
     * ImageUploadStatus because SQLite column names ignore case.
     */
    public List<ScanDataDbModel> getNotUploadImgList(int scanTypeID, int limit) {
        List<ScanDataDbModel> result = null;
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsScanData WHERE ScanType=? AND (imageUpLoadStatus!=1) order by ScanTime ASC limit 0, ?",new String[]{scanTypeID + "", limit + ""});


            result = convertCursor2List(cursor);
        } catch (Exception ex) {
            MyLog.log("[getNotUploadList]", ex.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Returns "" when no row matches. If the package has several distinct NextSiteID values, the
     * last row read wins, and without ORDER BY that order is not defined. A NULL NextSiteID comes
     * back as null.
     */
    public String getSiteIDByPkgNo(int scantype, String pkgNo) {
        Cursor cursor = null;
        String siteID = "";
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT DISTINCT NextSiteID FROM tmsScanData WHERE ScanType=? AND PackageNo=?", new String[]{scantype + "", pkgNo});

            while (cursor.moveToNext()) {
                siteID = cursor.getString(0);
            }
        } catch (Exception ex) {
            MyLog.log("[getNotUploadList]", ex.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return siteID;
    }
    /**
     * Same as getSiteIDByPkgNo, keyed by SubScanHawb instead of PackageNo.
     */
    public String getSiteIDByEcobag(int scantype, String inscode) {
        Cursor cursor = null;
        String siteID = "";
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT DISTINCT NextSiteID FROM tmsScanData WHERE ScanType=? AND SubScanHawb=?", new String[]{scantype + "", inscode});

            while (cursor.moveToNext()) {
                siteID = cursor.getString(0);
            }
        } catch (Exception ex) {
            MyLog.log("[getNotUploadList]", ex.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return siteID;
    }

    /**
     * True only when no row has either status other than 1, so an empty table also gives true.
     * Rows with a NULL status are not seen as pending. Returns false if the query fails.
     */
    public boolean isUpload() {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where UploadStatus!=1 OR ImageUploadStatus !=1";
            cursor = DBTool.getDatabase().rawQuery(sql, null);
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count <= 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isUpload]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * True when every row for the type and waybill is uploaded, and also when no such row exists.
     * Use isScanned to tell these apart. Returns false on a query failure.
     */
    public boolean isUpload(int scantype, String scanhawb) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and ScanHawb=? and UploadStatus!=1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scantype+"", scanhawb});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count <= 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isUpload]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * 根据packageno查询包裹对应的NextSiteID
     * @param packageno
     */
    public static String getNextSiteByPackageNo(String packageno){
        // Static, unlike the other methods, and ignores ScanType. TmsScanData names the same table
        // as tmsScanData because SQLite table names ignore case. With several matches the last row
        // read is returned, and "" is returned when none match.
        Cursor cursor = null;
        String nextSiteId = "";
        try{
            cursor = DBTool.getDatabase().rawQuery("select NextSiteID from TmsScanData where PackageNo=?", new String[]{packageno});
            while (cursor.moveToNext()){
                nextSiteId = cursor.getString(0);
            }
        }
        catch (Exception ex){
            MyLog.log("[TmsScanData.selectBystatid]",ex.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return nextSiteId;
    }
    /**
     * True when the person has no pending rows for the type and CMT_ID, including when no row
     * exists at all.
     */
    public boolean isPersonUpload(int scantype, int cmtID, String personID) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and CMT_ID=? and BusinessMan=? and UploadStatus!=1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scantype),String.valueOf(cmtID),personID});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count <= 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isUpload]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Same as isPersonUpload, further limited to one WORK_GK.
     */
    public boolean isReversalWorkOrderUpload(int scantype, int cmtID, String personID,String workOrder) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and CMT_ID=? and BusinessMan=? and WORK_GK=? and UploadStatus!=1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scantype),String.valueOf(cmtID),personID,workOrder});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count <= 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isUpload]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }
    /**
     * Matches SignComments, while isCarVoucherScanned and deleteByCarVoucher use ReasonMemo.
     */
    public boolean isUploadCarVoucher(int scantype, String SignComments) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and SignComments=? and UploadStatus!=1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scantype),SignComments});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count <= 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isUpload]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }
    /**
     * Matches NextSiteID. Also true when no row exists.
     */
    public boolean isUploadSendCard(int scantype, String sendcard) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and NextSiteID=? and UploadStatus!=1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scantype),sendcard});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count <= 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isUploadSendCard]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * 判断面单是否已上传
     * @param scantype
     * @param facingSlip
     */
    public boolean isFacingSlipUpload(int scantype, String facingSlip) {
        // Matches SealsNo. Also true when no row exists.
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and SealsNo=? and UploadStatus!=1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scantype),facingSlip});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count <= 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isUpload]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Counts rows in any upload state. Gives false both when none exist and when the query fails.
     */
    public boolean isScanned(int scanType, String scanHawb) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and ScanHawb=?";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scanType+"", scanHawb});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }
    /**
     * Same as the overload above, also requiring ReasonCode to match.
     */
    public boolean isScanned(int scanType, String reason_code,String scanHawb) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and ReasonCode=? and ScanHawb=?";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scanType+"", reason_code,scanHawb});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * 判断包裹是否已扫描
     * @param scantype
     * @param packageno
     */
    public boolean isScannedPkg(int scantype, String packageno) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and PackageNo=?";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scantype+"", packageno});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * 集包扫描判断
     * @param scantype
     * @param recode
     * @param inscode
     */
    public boolean isEcobagScanned(int scantype, String recode,String inscode) {
        // Limited to today by the device clock, with strict bounds. The inscode argument is
        // matched against WORK_POS.
        String today = DateUtil.formatDate(new Date());
        String end = today + " 23:59:59";
        String start = today + " 00:00:00";
        String sql = "select count(1) from tmsScanData where ScanType=? and ReasonCode=? and WORK_POS=?  AND ScanTime < '"+end+"' AND ScanTime > '"+start+"'";
        Cursor cursor = null;
        boolean result = false;
        try{
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scantype+"", recode,inscode});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }
    /**
     * 按集包袋号（SubScanHawb）判断当天是否已扫描
     * @param scantype
     * @param inscode
     */
    public boolean isEcobagScanned1(int scantype, String inscode) {
        String today = DateUtil.formatDate(new Date());
        String end = today + " 23:59:59";
        String start = today + " 00:00:00";
        String sql = "select count(1) from tmsScanData where ScanType=?  and SubScanHawb=?  AND ScanTime < '"+end+"' AND ScanTime > '"+start+"'";
        Cursor cursor = null;
        boolean result = false;
        try{
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scantype+"", inscode});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Adds a DestSiteID match to the isEcobagScanned check.
     */
    public boolean isEcobagRegisterScanned(int scantype, String recode,String inscode,String distributId) {
        String today = DateUtil.formatDate(new Date());
        String end = today + " 23:59:59";
        String start = today + " 00:00:00";
        String sql = "select count(1) from tmsScanData where ScanType=? and ReasonCode=? and WORK_POS=? and DestSiteID=?  AND ScanTime < '"+end+"' AND ScanTime > '"+start+"'";
        Cursor cursor = null;
        boolean result = false;
        try{
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scantype+"", recode,inscode,distributId});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Here ReasonMemo holds the facing slip, matched within today's window.
     */
    public boolean isEcobagArrivalInstorageScanned(int scantype, String recode,String inscode,String facingslip) {
        String today = DateUtil.formatDate(new Date());
        String end = today + " 23:59:59";
        String start = today + " 00:00:00";
        String sql = "select count(1) from tmsScanData where ScanType=? and ReasonCode=? and WORK_POS=? and ReasonMemo=?  AND ScanTime < '"+end+"' AND ScanTime > '"+start+"'";
        Cursor cursor = null;
        boolean result = false;
        try{
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scantype+"", recode,inscode,facingslip});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * 实现功能：根据物流选线号和下一站点判断该条出站单信息是否已保存
     * @param scantype
     * @param scanBatch 物流线路
     * @param nextsiteID 出站代码
     */
    public boolean isSendCardScanned(int scantype, String scanBatch,String nextsiteID) {
        // Counts rows in any upload state.
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and ScanBatch=? and NextSiteID=?";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scantype+"", scanBatch,nextsiteID});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isSendCardScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * 实现功能：根据面单号判断该条出站单信息是否已保存
     * @param scantype
     * @param seals_no 面单号
     */
    public boolean isFacingSlipScanned(int scantype, String seals_no) {
        // Only rows not yet uploaded count, so an uploaded slip reads as not scanned.
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and SealsNo=? and UploadStatus!=1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scantype),seals_no});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Same query as isPersonUpload with the opposite result: true only while a pending row exists.
     */
    public boolean isPersonScanned(int scantype, int cmtID, String personID) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and CMT_ID=? and BusinessMan=? and UploadStatus!=1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scantype),String.valueOf(cmtID),personID});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Matches TruckNo, and only pending rows count.
     */
    public boolean isCarNumScanned(int scantype, int cmtID, String truckNo) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and CMT_ID=? and TruckNo=? and UploadStatus!=1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scantype),String.valueOf(cmtID),truckNo});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }
    /**
     * Opposite result of isReversalWorkOrderUpload for the same filter.
     */
    public boolean isReversalWorkOrderScanned(int scantype, int cmtID, String personID,String workOrder) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and CMT_ID=? and BusinessMan=? and WORK_GK=? and UploadStatus!=1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scantype),String.valueOf(cmtID),personID,workOrder});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }
    /**
     * workgk is matched against ReasonMemo, while isGKNumScanned2 matches WORK_GK.
     */
    public boolean isGKNumScanned(int scantype, int cmtid, String workgk) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and CMT_ID=? and ReasonMemo=? and UploadStatus!=1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scantype),String.valueOf(cmtid),workgk});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }
    public boolean isGKNumScanned2(int scantype, int cmtid, String workgk) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and CMT_ID=? and WORK_GK=? and UploadStatus!=1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scantype),String.valueOf(cmtid),workgk});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }
    /**
     * Only pending rows count. Matches ReasonMemo, like deleteByCarVoucher.
     */
    public boolean isCarVoucherScanned(int scantype, String carVoucher) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and ReasonMemo=? and UploadStatus!=1";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{String.valueOf(scantype),carVoucher});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }


    /**
     * 封车、卸车判断
     * @param scantype
     * @param truckLineNo
     */
    public boolean isUnloadComplete(int scantype, String truckLineNo) {
        // truckLineNo is compared with the ScanHawb column, so the line number must have been
        // stored there. Rows in any upload state count.
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and ScanHawb=?";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scantype+"", truckLineNo});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Counts across all scan types and upload states. Returns 0 on failure.
     */
    public int getCountByPackageNo(String packageno){
        Cursor cursor = null;
        int scanCount = 0;
        try {
            cursor = DBTool.getDatabase().rawQuery("select count(*) from TmsScanData where PackageNo=?", new String[]{packageno});
            while(cursor.moveToNext()){
                scanCount = cursor.getInt(0);
            }
        }
        catch (Exception ex){
            MyLog.log("[TmsScanData.getCountByPackageNo]", ex.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return scanCount;
    }

    /**
     * insCode is matched against UDF_04.
     */
    public boolean isPackageExit(int scanType,String insCode,String pkgNo) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and UDF_04=? AND PackageNo=?";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scanType+"", insCode, pkgNo});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Returns the first row, or null when none match or the query fails. Without ORDER BY, which
     * row comes first is not defined.
     */
    public ScanDataDbModel getDataBySite(int scanType, String nextSiteID) {
        Cursor cursor = null;
        ScanDataDbModel scanDataModel = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("select * from tmsScanData where ScanType =? AND NextSiteID= ?",new String[]{scanType+"", nextSiteID});

            List<ScanDataDbModel> list = convertCursor2List(cursor);
            if (null != list && list.size() > 0){
                scanDataModel = list.get(0);
            }
        }
        catch (Exception ex) {
            MyLog.log("[getScannedData]", ex.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return scanDataModel;
    }

    /**
     * Adds a ReasonMemo match to the overload above.
     */
    public ScanDataDbModel getDataBySite(int scanType, String nextSiteID, String remark) {
        Cursor cursor = null;
        ScanDataDbModel scanDataModel = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("select * from tmsScanData where ScanType =? AND NextSiteID= ? AND ReasonMemo = ?",new String[]{scanType+"", nextSiteID, remark});

            List<ScanDataDbModel> list = convertCursor2List(cursor);
            if (null != list && list.size() > 0){
                scanDataModel = list.get(0);
            }
        }
        catch (Exception ex) {
            MyLog.log("[getScannedData]", ex.getMessage());
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return scanDataModel;
    }

    /**
     * Counts rows in any upload state. Returns false on failure.
     */
    public boolean isExitByNextSite(int scanType, String nextSiteId) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and NextSiteID=?";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scanType+"", nextSiteId});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Adds a ReasonMemo match to the overload above.
     */
    public boolean isExitByNextSite(int scanType, String nextSiteId, String remark) {
        Cursor cursor = null;
        boolean result = false;
        try{
            String sql = "select count(1) from tmsScanData where ScanType=? and NextSiteID=? and ReasonMemo=?";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{scanType+"", nextSiteId,remark});
            int count = 0;
            while(cursor.moveToNext()){
                count = cursor.getInt(0);
            }
            if(count > 0){
                result=true;
            }
        }
        catch (Exception ex){
            MyLog.log("[isScanned]", ex.getMessage());
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
        return result;
    }
}
