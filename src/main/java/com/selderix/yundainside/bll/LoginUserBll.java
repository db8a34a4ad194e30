/*
 * Wraps TmsLoginUserTable so that each call catches exceptions, logs them and reports failure as
 * false or null instead of throwing.
 */
package com.selderix.yundainside.bll;

import com.selderix.yundainside.db.TmsLoginUserTable;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.db.UserProfileDbModel;

import java.util.List;

/**
 * @Description: 登陆用户相关操作类
 */
public class LoginUserBll {
    private TmsLoginUserTable dal;

    public LoginUserBll() {
        dal = new TmsLoginUserTable();
    }

    /**
     * 入库
     *
     * @param userProfileDbModel
     */
    public boolean insert(UserProfileDbModel userProfileDbModel) {
        try {
            dal.insert(userProfileDbModel);
            // true means only that dal.insert did not throw.
            return true;
        } catch (Exception e) {
            MyLog.log("[insert]", e.getMessage());
            return false;
        }
    }

    /**
     * 更新用户的信息
     *
     * @param model
     */
    public boolean updateUserInfo(UserProfileDbModel model) {
        try {
            // false means the update threw; the exception message is logged under
            // [updateUserInfo].
            dal.updateUserInfo(model);
            return true;
        } catch (Exception e) {
            MyLog.log("[updateUserInfo]", e.getMessage());
            return false;
        }
    }

    /**
     * 查询所有的用户
     */
    public List<UserProfileDbModel> select() {
        try {
            // A null result means the query threw.
            return dal.select();
        } catch (Exception e) {
            MyLog.log("[select]", e.getMessage());
            return null;
        }
    }

    /**
     * 根据userid查询当前用户的信息
     *
     * @param userid
     */
    public UserProfileDbModel selectByUserId(final String userid) {
        try {
            return dal.selectByUserId(userid);
        } catch (Exception e) {
            MyLog.log("[selectByUser]", e.getMessage());
            return null;
        }
    }

    /**
     * 清理数据
     */
    public boolean deleteAll() {
        try {
            // Removes all stored users through the table; false means the delete threw.
            dal.deleteAll();
            return true;
        } catch (Exception e) {
            MyLog.log("[deleteAll]", e.getMessage());
            return false;
        }
    }

}
