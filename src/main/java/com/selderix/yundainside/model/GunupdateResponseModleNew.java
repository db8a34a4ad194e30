/*
 * Plain holder of one upgrade task. Every field is text and stays null until its setter is called.
 * title and explain have setters but no getters here, so nothing in this class reads them back.
 */
package com.selderix.yundainside.model;

/**
 * Pending upgrade task, filled from the version check reply: force "1" = the upgrade is forced;
 * title and explain come from the version description.
 */
public class GunupdateResponseModleNew {

    private String taskId;
    private String path;
    private String verId;
    private String verName;
    /**
     * This flag is compared as text, so a caller must test for the string "1", not a number. Null
     * means the flag was never set.
     */
    private String force;
    private String title;
    private String explain;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVerId() {
        return verId;
    }

    public void setVerId(String verId) {
        this.verId = verId;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getForce() {
        return force;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }
}
