/*
 * Mutable holder for one work team's binding in sort scanning: which team and job it is, where it
 * unloads, its destination, its bag and batch codes, its bind state and time window, and running
 * scan totals for segmented teams. Setters mostly store what they are given, including null. Most
 * matching getters turn null or empty into "" on the way out, so the field can hold null while
 * those getters never return it. The numeric text fields scanNum and weight differ: their setters
 * parse the input and store "0" for anything negative or unparseable, and their getters fall back
 * to "0" and "0.0".
 */
package com.selderix.yundainside.model.db;

import android.text.TextUtils;

//分拣扫描包裹
public class TeamDBModle {
    private int id;
    private int scanType;

    /**
     * getTeamType returns this field unchanged, as does getJob_dtl, so a null set here comes back
     * as null, unlike most getters below.
     */
    private String teamType="";//班组类型，包裹、任务类型（0、包裹；1、任务）
    private String job_dtl="";//任务明细
    private String unloadPlace="";//卸货地点
    private String departureVoucher="";//发车凭证
    private String userNumber ="";//班组代码
    private String name="";//班组名称
    /**
     * Defaults to 1 rather than 0, and setCpk stores any float without a range check.
     */
    private float cpk=1;//非均匀系数
    private String nextStation="";//目的地代码
    private String stationName="";//目的地名称
    private String selectionNum="";	//选边数量
    private String bagPkg="";//大袋子号
    private String scanBatch="";//卡口码大包号
    // 0--默认状态
    // 1--绑定中（蓝色）
    // 2--变更前（黄色）
    // 3--变更后（绿色）
    private boolean isCheck=false;
    /**
     * Starts true, so a new instance counts as a first binding until setChanges(false) is called.
     */
    private boolean changes=true;	//是不是第一次绑定
    private int status=0;
    //0-没绑定；1-新绑定；3-加班未绑定
    private String bindTime = "";
    private String startTime = "";
    private String endTime= "";
    private String shltCode= "";
    private String jobdtlName= "";
    private String profType= "";
    private String UDF_05;//分段时效班组的车牌号
    private String weight;//分段时效班组的扫描重量
    private String scanNum;//分段时效班组的扫描包裹总数
    private int unBingType=0;//解绑类型 0：配置默认 1：取消配置
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getScanType() {
        return scanType;
    }
    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getTeamType() {
        return teamType;
    }

    public void setTeamType(String teamType) {
        this.teamType = teamType;
    }

    public String getJob_dtl() {
        return job_dtl;
    }

    public void setJob_dtl(String job_dtl) {
        this.job_dtl = job_dtl;
    }

    /**
     * TextUtils.isEmpty is true for null and for a zero-length string, so both come back as "";
     * whitespace-only text is returned as is.
     */
    public String getUserNumber() {
        if (TextUtils.isEmpty(userNumber)) {
            return "";
        } else {
            return userNumber;
        }
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getName() {
        if (TextUtils.isEmpty(name)) {
            return "";
        } else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getCpk() {
        return cpk;
    }

    public void setCpk(float cpk) {
        this.cpk = cpk;
    }

    public String getNextStation() {
        if (TextUtils.isEmpty(nextStation)) {
            return "";
        } else {
            return nextStation;
        }
    }

    public void setNextStation(String nextStation) {
        this.nextStation = nextStation;
    }

    public String getStationName() {
        if (TextUtils.isEmpty(stationName)) {
            return "";
        } else {
            return stationName;
        }
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getSelectionNum() {
        if (TextUtils.isEmpty(selectionNum)) {
            return "";
        } else {
            return selectionNum;
        }
    }

    public void setSelectionNum(String selectionNum) {
        this.selectionNum = selectionNum;
    }

    public String getUnloadPlace() {
        if (TextUtils.isEmpty(unloadPlace)) {
            return "";
        } else {
            return unloadPlace;
        }
    }

    public void setUnloadPlace(String unloadPlace) {
        this.unloadPlace = unloadPlace;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isChanges() {
        return changes;
    }

    public void setChanges(boolean changes) {
        this.changes = changes;
    }

    /**
     * Returns the field unchanged, as getBindTime and getScanBatch do, so these three can yield
     * null after a null set.
     */
    public String getBagPkg() {
        return bagPkg;
    }

    public void setBagPkg(String bagPkg) {
        this.bagPkg = bagPkg;
    }

    public String getBindTime() {
        return bindTime;
    }



    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public String getScanBatch() {
        return scanBatch;
    }

    public void setScanBatch(String scanBatch) {
        this.scanBatch = scanBatch;
    }

    public String getStartTime() {
        if (TextUtils.isEmpty(startTime)) {
            return "";
        } else {
            return startTime;
        }
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        if (TextUtils.isEmpty(endTime)) {
            return "";
        } else {
            return endTime;
        }
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getShltCode() {
        if (TextUtils.isEmpty(shltCode)) {
            return "";
        } else {
            return shltCode;
        }
    }

    public void setShltCode(String shltCode) {
        this.shltCode = shltCode;
    }

    public String getJobdtlName() {
        if (TextUtils.isEmpty(jobdtlName)) {
            return "";
        } else {
            return jobdtlName;
        }
    }

    public void setJobdtlName(String jobdtlName) {
        this.jobdtlName = jobdtlName;
    }

    public String getProfType() {
        if (TextUtils.isEmpty(profType)) {
            return "";
        } else {
            return profType;
        }
    }

    public void setProfType(String profType) {
        this.profType = profType;
    }

    /**
     * After setScanNum the field is already "0" or a valid number. The empty check covers an
     * instance whose setter was never called, since the field has no initial value.
     */
    public String getScanNum() {
        if (TextUtils.isEmpty(scanNum)) {
            return "0";
        } else {
            return scanNum;
        }
    }

    /**
     * Keeps the original text when it parses as a number of zero or more: "12" is stored as "12"
     * and "-3" as "0". Null, or text such as "abc", makes parseDouble throw; the exception is
     * swallowed and "0" is stored. Because the raw string is stored rather than the parsed value,
     * " 5" keeps its leading space.
     */
    public void setScanNum(String scanNum) {
        String res = "0";
        try {
            double s = Double.parseDouble(scanNum);
            res = s < 0 ? "0" : scanNum;

        } catch (Exception e) {

        }

        this.scanNum = res;
    }

    public String getDepartureVoucher() {
        if (TextUtils.isEmpty(departureVoucher)) {
            return "";
        } else {
            return departureVoucher;
        }
    }

    public void setDepartureVoucher(String departureVoucher) {
        this.departureVoucher = departureVoucher;
    }

    /**
     * Besides returning "" for null or empty, this writes "" back into the field, so the first
     * read after a null set changes the object's state.
     */
    public String getUDF_05() {
        if (TextUtils.isEmpty(UDF_05)) {
            UDF_05 = "";
            return "";
        } else {
            return UDF_05;
        }
    }

    public void setUDF_05(String UDF_05) {
        this.UDF_05 = UDF_05;
    }

    /**
     * Falls back to "0.0" while the setter's fallback is "0", so an unset weight and an invalid
     * one read differently.
     */
    public String getWeight() {
        if (TextUtils.isEmpty(weight)) {
            return "0.0";
        } else {
            return weight;
        }
    }
    /**
     * Same rule as setScanNum: "1.5" is kept, while "-2" and unparseable input become "0".
     */
    public void setWeight(String weight) {
        String res = "0";
        try {
            double s = Double.parseDouble(weight);
            res = s < 0 ? "0":weight;

        } catch (Exception e) {

        }
        this.weight = res;
    }

    public int getUnBingType() {
        return unBingType;
    }
    public void setUnBingType(int unBingType) {
        this.unBingType = unBingType;
    }
}
