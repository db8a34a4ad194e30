/*
 * Maintains the market company list in tmsMarketCompanyTable through DBTool's shared database.
 * insert loads a batch inside one transaction. The readers fetch all rows or one page ordered by
 * SiteID, a single company by SiteID, an existence check and a row count. Readers log query errors
 * and fall back to null, -1 or false, while insert logs and then rethrows.
 */
package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.MarketCompanyModel;
import com.wp.tool.ClassUtil;

import java.util.ArrayList;
import java.util.List;

public class TmsMarketCompanyTable {


    /**
     * Synchronized on this instance, so concurrent calls through it run one batch at a time. A
     * null list still commits an empty transaction. endTransaction commits only if
     * setTransactionSuccessful was reached, so any failing row rolls back the whole batch.
     */
    public synchronized void insert(List<MarketCompanyModel> marketCompanyModels) {
        try {
            DBTool.getDatabase().beginTransaction();
            if (marketCompanyModels != null) {

                for (MarketCompanyModel material : marketCompanyModels) {
                    DBTool.getDatabase().execSQL("insert into tmsMarketCompanyTable(SiteID,SiteName,ClienteleCode ) values(?,?,?)",
                            new Object[]{
                                    material.getSiteID(),
                                    material.getSiteName(),
                                    material.getClienteleCode()
                            });
                }
            }

            DBTool.getDatabase().setTransactionSuccessful();

        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
            // Rethrowing lets the caller see the failure; the finally block still ends the
            // transaction before the exception propagates.
            throw e;
        } finally {
            DBTool.getDatabase().endTransaction();
            if (marketCompanyModels != null) {
                // The caller's list is emptied after every call, whether the batch committed or
                // rolled back, so callers must not reuse it afterwards.
                marketCompanyModels.clear();
            }
        }
    }


    /**
     * Returns -1 when the query fails or yields no row, and 0 for an empty table.
     */
    public int getCount() {
        Cursor cursor = null;
        int rows = -1;
        try {
            cursor = DBTool.getDatabase().rawQuery("select count(*) from tmsMarketCompanyTable ", null);
            if (cursor.moveToNext()) {
                rows = cursor.getInt(0);
            }

        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return rows;
    }

    /**
     * Errors are not caught here and propagate to the caller.
     */
    public void deleteAll() {
        DBTool.getDatabase().execSQL("DELETE FROM tmsMarketCompanyTable");
    }

    /**
     * Returns all companies ordered by SiteID, or null if the query fails; an empty table gives an
     * empty list.
     */
    public List<MarketCompanyModel> getAll() {
        List<MarketCompanyModel> models = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsMarketCompanyTable order by SiteID", null);
            while (cursor.moveToNext()) {
                MarketCompanyModel model = new MarketCompanyModel();
                model.setSiteID(cursor.getString(cursor.getColumnIndex("SiteID")));
                model.setSiteName(cursor.getString(cursor.getColumnIndex("SiteName")));
                model.setClienteleCode(cursor.getString(cursor.getColumnIndex("ClienteleCode")));
                models.add(model);
            }
        } catch (Exception e) {
            MyLog.log("[getAll]", e.getMessage());
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return models;
    }

    /**
     * Pages with LIMIT and OFFSET appended as integers. For example, firstResult 20 with
     * pageMaxItem 10 returns the 21st to 30th rows in SiteID order. Returns null on a query error.
     */
    public List<MarketCompanyModel> getAll(int firstResult, int pageMaxItem) {
        List<MarketCompanyModel> models = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsMarketCompanyTable order by SiteID limit "
                    + pageMaxItem + " offset " + firstResult, null);
            while (cursor.moveToNext()) {
                MarketCompanyModel model = new MarketCompanyModel();
                model.setSiteID(cursor.getString(cursor.getColumnIndex("SiteID")));
                model.setSiteName(cursor.getString(cursor.getColumnIndex("SiteName")));
                model.setClienteleCode(cursor.getString(cursor.getColumnIndex("ClienteleCode")));
                models.add(model);
            }
        } catch (Exception e) {
            MyLog.log("[getAll]", e.getMessage());
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return models;
    }

    /**
     * Returns the first company whose SiteID matches, or null when none matches or the query
     * fails.
     */
    public MarketCompanyModel findCompanyById(String id) {
        MarketCompanyModel model = null;
        Cursor cursor = null;
        try {
            cursor = DBTool.getDatabase().rawQuery("SELECT * FROM tmsMarketCompanyTable WHERE SiteID = ?", new String[]{id});
            if (cursor.moveToFirst()) {
                MarketCompanyModel company = new MarketCompanyModel();
                company.setSiteID(cursor.getString(cursor.getColumnIndex("SiteID")));
                company.setSiteName(cursor.getString(cursor.getColumnIndex("SiteName")));
                company.setClienteleCode(cursor.getString(cursor.getColumnIndex("ClienteleCode")));
                model = company;
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * A query failure is logged and reported as false, the same result as a missing SiteID.
     */
    public boolean isExist(String id) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = DBTool
                    .getDatabase()
                    .rawQuery(
                            "select count(1) from tmsMarketCompanyTable where SiteID=?",
                            new String[]{id});
            if (cursor.moveToNext())
                count = cursor.getInt(0);
        } catch (Exception e) {
            MyLog.log("[isScanned]", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return count > 0;
    }


}
