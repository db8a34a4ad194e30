package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.ErCompDBModel;
import com.wp.tool.ClassUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 拒收网点操作
 *
 */

public class TmsErComp {
	
	/**
	 * 插入ErCompyDBModel信息
	 * @param model
	 */
	public  void insert(ErCompDBModel model) {
		String sql = "insert into tmsOweCompanyList(SiteID,SiteFlag ) values(?,?)";
		DBTool.getDatabase().execSQL(sql, new Object[] { model.getSiteID(), model.getSiteFlag()});

	}
	
	/**
	 * 添加tmsErComp集合，完成后清空传入的集合；插入失败时不提交
	 * @param list 
	 */
	public synchronized  void insert(List<ErCompDBModel> list) {
		// If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
		// every row. The exception is only logged, so the caller cannot tell a commit from a
		// rollback.
		try {
			DBTool.getDatabase().beginTransaction();
			// A null list still opens and commits an empty transaction.
			if(list!=null)
			for (ErCompDBModel model : list) {
				String sql = "insert into tmsOweCompanyList(SiteID,SiteFlag ) values(?,?)";
				DBTool.getDatabase().execSQL(sql,new Object[] { model.getSiteID(), model.getSiteFlag()});
			}
			DBTool.getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			MyLog.log("[insert]", e.getMessage());
		} finally {
			DBTool.getDatabase().endTransaction();
			// Cleared after both commit and rollback, so the same list cannot be used to retry.
			if(list!=null)
				list.clear();
		}
	}
	
	/**
	 * 删除所有拒收网点list
	 */
	public void deleteAll(){
		String sql = "DELETE FROM tmsOweCompanyList";
		DBTool.getDatabase().execSQL(sql);
	}
	
	 /**
     * 获取所有的拒收网点
	 * @return null 查询失败NAsize为0 查询成功
     */
	public List<ErCompDBModel> getAll(){
        List<ErCompDBModel> list = new ArrayList<ErCompDBModel>();
        Cursor cursor = null;
        try {
            String sql = "SELECT SiteID,SiteFlag FROM tmsOweCompanyList order by SiteID";
            cursor = DBTool.getDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
            	ErCompDBModel model = new ErCompDBModel();
            	model.setSiteID(cursor.getString(0));
            	model.setSiteFlag(cursor.getString(1));

				list.add(model);
            }
        } catch (Exception e) {
        	MyLog.log("[getAll]", e.getMessage());
			return null;
		
		} finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return list;
    }
    
    /**
     * 获取tmsErComp所有的拒收网点
	 * @param pageindex 偏移量
	 * @param pageSize 要查询的行数
	 * @return null 查询失败
     */
	public  List<ErCompDBModel> getAll(int pageindex, int pageSize) {
		List<ErCompDBModel> list = new ArrayList<ErCompDBModel>();
		Cursor cursor = null;
		try {

			String sql = "SELECT SiteID,SiteFlag FROM tmsOweCompanyList order by SiteID limit " + pageSize + " offset " + pageindex;
			cursor = DBTool.getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				ErCompDBModel model = new ErCompDBModel();
				model.setSiteID(cursor.getString(0));
				model.setSiteFlag(cursor.getString(1));
				
				list.add(model);
			}

		} catch (Exception e) {
			MyLog.log("[getAll]", e.getMessage());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 获取集合总条数
	 * 
	 * @return -1 查询失败
	 */
	public int getCount() {
		Cursor cursor = null;
		int count = -1;
		try {
			String sql = "select count(1) from tmsOweCompanyList ";
			cursor = DBTool.getDatabase().rawQuery(sql, null);
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			MyLog.log("[getCount]", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
    /**
     * 查出siteId是否存在拒收网点
     *
     * @param siteId 根据网点id判断是否存在
     * @return -1 查询失败, 0 不存在, 大于0 存在
     */
    public int exists(String siteId) {
        Cursor cursor = null;
        try {
            // Rows with SiteFlag '1' are excluded. Rows whose SiteFlag is NULL are excluded as
            // well, because NULL != '1' is not true in SQL.
            String sql = "select count(1) from tmsOweCompanyList where SiteID=? AND SiteFlag !='1'";
            cursor = DBTool.getDatabase().rawQuery(sql, new String[]{siteId});
            if (cursor.moveToNext()) {
                // count(1) always returns one row, so a successful query returns 0 or more.
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassAndMethodName(TmsErComp.class), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the query throws.
        return -1;
    }
}
