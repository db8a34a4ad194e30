package com.selderix.yundainside.db;

import android.database.Cursor;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.wp.tool.ClassUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点信息操作
 *
 */

public class TmsCompList {

	/**
	 * 插入Site信息
	 * @param dbModel
	 */
	public void insert(CompyDBModel dbModel) {
		// No try/catch here, so an exception from execSQL reaches the caller, unlike the query
		// methods below, which log it and return a marker value.
		String sql = "insert into tmsSite(SiteID,SiteName,SiteType ) values(?,?,?)";
		DBTool.getDatabase().execSQL(sql, new Object[]{dbModel.getSiteID(),dbModel.getSiteName(),dbModel.getSiteType()});
	}
	/**
	 * 获取网点总记录数
	 * @return -1 查询失败
	 */
	public long getCount() {
		Cursor cursor = null;
		long count = -1;
		try {
			String sql = "select count(*) from tmsSite ";
			cursor = DBTool.getDatabase().rawQuery(sql, null);
			// count(*) always yields one row, so an empty table gives 0 and -1 remains only when
			// the query throws.
			if (cursor.moveToNext()) {
				count = cursor.getLong(0);
			}
		} catch (Exception e) {
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 删除集合中的所有数据
	 */
	public void deleteAll(){
		String sql = "DELETE FROM tmsSite";
		DBTool.getDatabase().execSQL(sql);

	}
	/**
	 * 根据网点id删除网点信息
	 * @param id
	 */
		public void deleteBySiteId(String id) {
	        String sql = "delete from tmsSite where siteId=?";
	        DBTool.getDatabase().execSQL(sql, new Object[]{id});
		}
	
    /**
     * 获取所有的网点
	 * @return null 查询失败NAsize为0 查询成功
     */
	public List<CompyDBModel> getAll() {
        List<CompyDBModel> list = new ArrayList<CompyDBModel>();
        Cursor cursor = null;
        try {
            String sql = "SELECT SiteID,SiteName,SiteType FROM tmsSite order by SiteID";
            cursor = DBTool.getDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
            	CompyDBModel dbModel = new CompyDBModel();
            	dbModel.setSiteID(cursor.getString(0));
            	dbModel.setSiteName(cursor.getString(1));
            	dbModel.setSiteType(cursor.getString(2));
            	
				list.add(dbModel);
            }
        } catch (Exception e) {
        	MyLog.log("[getAll]", e.getMessage());
			// Null marks failure, so callers can tell it from an empty table; rows already read
			// are discarded.
			return null;
		
		} finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return list;
    }
    
    /**
     * 获取所有的网点(分页方式)
	 * @param pageindex 偏移量
	 * @param pageSize 要查询的行数
	 * @return null 查询失败
     */
	public List<CompyDBModel> getAll(int pageindex,int pageSize) {
        List<CompyDBModel> list = new ArrayList<CompyDBModel>();
        Cursor cursor = null;
        try {
        	
            // pageindex is a row offset, not a page number: with pageSize 20 the third page needs
            // pageindex 40. Ordering by SiteID keeps consecutive pages from overlapping.
            String sql = "SELECT SiteID,SiteName,SiteType FROM tmsSite order by SiteID limit " + pageSize + " offset " + pageindex;
            cursor = DBTool.getDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
            	CompyDBModel dbModel = new CompyDBModel();
            	dbModel.setSiteID(cursor.getString(0));
            	dbModel.setSiteName(cursor.getString(1));
            	dbModel.setSiteType(cursor.getString(2));
            	
				list.add(dbModel);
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
	 * 通过网点id查询网点信息
	 * @param id
	 * @return 未找到或查询失败时为null
	 */
	public CompyDBModel findCompanyById(String id){
		Cursor cursor = null;
		CompyDBModel compModel = null;
		try {
			// SELECT * is read by position, so the model receives the table's first four columns
			// in declared order; reordering table columns changes which field gets which value.
			String sql = "SELECT * FROM tmsSite WHERE SiteID = ?";
			cursor = DBTool.getDatabase().rawQuery(sql, new String[] { id });
			// If SiteID occurs more than once, only the first row is used.
			if (cursor.moveToFirst()) {
				compModel = new CompyDBModel(
						cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3));
				
			}
		} catch (Exception e) {
			MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}	
		return compModel;
	}

}
