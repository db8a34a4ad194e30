/*
 * Serializable work group entry with an ID, a group code and a name, ordered by the numeric value
 * of its group code. The two-argument constructor delegates to the three-argument one with a null
 * ID.
 */
package com.selderix.yundainside.model.db;

import java.io.Serializable;

public class WorkGroupDBModel implements Serializable, Comparable<WorkGroupDBModel>{
    private static final long serialVersionUID = 1L;
    private String ID;// ID号
    private String groupID;// 分组编号
    private String groupName;// 分组名称

    public WorkGroupDBModel() {
        super();
    }

    public WorkGroupDBModel(String groupID, String groupName) {
        this(null, groupID, groupName);
    }

    public WorkGroupDBModel(String ID, String groupID, String groupName) {
        super();
        this.ID = ID;
        this.groupID = groupID;
        this.groupName = groupName;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    //重写compareTo方法，使按groupId从小到大排序
    @Override
    public int compareTo(WorkGroupDBModel another) {
        // Stays 0 when either groupID is null or not an integer, because Integer.valueOf then
        // throws and the exception is swallowed; such entries compare equal to everything. For
        // numeric codes, "2" sorts before "10" and "007" equals "7", unlike a string comparison.
        int num = 0;
        try {
            //this指调用该方法的对象本身，another为其比较的对象
            num = Integer.valueOf(this.getGroupID()).compareTo(Integer.valueOf(another.getGroupID()));
        } catch (Exception e) {

        }

        return num;
    }
}
