/*
 * Plain holder for one work type's number and name, with getters and setters and no checks, so
 * either field stays null until it is set.
 */
package com.selderix.yundainside.model.http;

public class WorkTypeResponseModle
{

    private String worktypeNumber;
    private String worktypeName;

    public String getWorktypeNumber() {
        return worktypeNumber;
    }

    public void setWorktypeNumber(String worktypeNumber) {
        this.worktypeNumber = worktypeNumber;
    }

    public String getWorktypeName() {
        return worktypeName;
    }

    public void setWorktypeName(String worktypeName) {
        this.worktypeName = worktypeName;
    }
}
