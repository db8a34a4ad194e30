/*
 * Holds one detail record made of string fields, most of which come in pairs: a value and a
 * companion whose name ends in Src, such as fstCode and fstCodeSrc, or mdCode and mdCodeSrc.
 * barCode, lChute, type, recvTime, ljType and chgeFlg have no companion, and dataSrc stands alone
 * with no matching value field. Every accessor stores or returns its field unchanged. Unset fields
 * read back as null, and a value and its Src companion can be set independently, since nothing
 * keeps a pair in step.
 */
package com.selderix.yundainside.model;

/**
 * 获取面单首段码详情
 */

public class MsgDetial {


    /**
     * Unlike most fields below, this one has no Src companion.
     */
    private String barCode;                 //条码
    private String fstCode;                 //首段码
    private String fstCodeSrc;              //首段码数据来源
    /**
     * Stored as a String, so any digits stay as text and must be parsed by the caller. Its
     * accessors are spelled getlChute and setlChute.
     */
    private String lChute;                  //分拣格口数字
    /**
     * Has no Src companion. Its accessors, getType and setType, sit at the end of the class.
     */
    private String type;
    /**
     * Follows the same value-plus-source pairing as fstCode and fstCodeSrc.
     */
    private String addrCode;
    private String addrCodeSrc;

    private String mailType;                //运单类型
    private String mailTypeSrc;             //运单类型数据来源

    /**
     * The only Src field without a matching value field.
     */
    private String dataSrc;//数据来源

    private String asgnCode;                //快递员工号
    private String asgnCodeSrc;             //快递员工号数据来源
    private String deviCode;                //设备编号
    private String deviCodeSrc;             //设备编号数据来源

    private String brchCode;                //网点
    private String brchCodeSrc;             //网点代号数据来源

    private String salesmanId;                   //揽件人身份证号
    private String salesmanIdSrc;                //揽件人身份证号数据来源

    //始发网点
    private String strtBrch;
    private String strtBrchSrc;

    //城市代码
    private String strtDbct;                //巴枪录入始发城市代码
    private String strtDbctSrc;             //巴枪录入始发城市代码数据来源

    //目的地城市代码
    private String destDbct;
    private String destDbctSrc;

    /**
     * mdjg and mdCode each pair with their own Src field, following the same pattern as the
     * earlier fields. The two pairs do not depend on each other.
     */
    private String mdjg;
    private String mdjgSrc;
    private String mdCode;
    private String mdCodeSrc;

    //接单时间
    private String recvTime;

    //笼街类型
    private String ljType;

    //特殊件变更标志
    private String chgeFlg;


    /**
     * Each accessor below reads or writes exactly one field, and getters return null for anything
     * never set.
     */
    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getFstCode() {
        return fstCode;
    }

    public void setFstCode(String fstCode) {
        this.fstCode = fstCode;
    }

    public String getFstCodeSrc() {
        return fstCodeSrc;
    }

    public void setFstCodeSrc(String fstCodeSrc) {
        this.fstCodeSrc = fstCodeSrc;
    }

    public String getAddrCode() {
        return addrCode;
    }

    public void setAddrCode(String addrCode) {
        this.addrCode = addrCode;
    }

    public String getAddrCodeSrc() {
        return addrCodeSrc;
    }

    public void setAddrCodeSrc(String addrCodeSrc) {
        this.addrCodeSrc = addrCodeSrc;
    }

    /**
     * The accessor names keep the field's lowercase first letter (getlChute, not getLChute), so
     * callers must use this exact spelling.
     */
    public String getlChute() {
        return lChute;
    }

    public void setlChute(String lChute) {
        this.lChute = lChute;
    }

    public String getMailType() {
        return mailType;
    }

    public void setMailType(String mailType) {
        this.mailType = mailType;
    }

    public String getMailTypeSrc() {
        return mailTypeSrc;
    }

    public void setMailTypeSrc(String mailTypeSrc) {
        this.mailTypeSrc = mailTypeSrc;
    }

    public String getDataSrc() {
        return dataSrc;
    }

    public void setDataSrc(String dataSrc) {
        this.dataSrc = dataSrc;
    }

    public String getAsgnCode() {
        return asgnCode;
    }

    public void setAsgnCode(String asgnCode) {
        this.asgnCode = asgnCode;
    }

    public String getAsgnCodeSrc() {
        return asgnCodeSrc;
    }

    public void setAsgnCodeSrc(String asgnCodeSrc) {
        this.asgnCodeSrc = asgnCodeSrc;
    }

    public String getDeviCode() {
        return deviCode;
    }

    public void setDeviCode(String deviCode) {
        this.deviCode = deviCode;
    }

    public String getDeviCodeSrc() {
        return deviCodeSrc;
    }

    public void setDeviCodeSrc(String deviCodeSrc) {
        this.deviCodeSrc = deviCodeSrc;
    }

    public String getBrchCode() {
        return brchCode;
    }

    public void setBrchCode(String brchCode) {
        this.brchCode = brchCode;
    }

    public String getBrchCodeSrc() {
        return brchCodeSrc;
    }

    public void setBrchCodeSrc(String brchCodeSrc) {
        this.brchCodeSrc = brchCodeSrc;
    }

    public String getSalesmanId() {
        return salesmanId;
    }

    public void setSalesmanId(String salesmanId) {
        this.salesmanId = salesmanId;
    }

    public String getSalesmanIdSrc() {
        return salesmanIdSrc;
    }

    public void setSalesmanIdSrc(String salesmanIdSrc) {
        this.salesmanIdSrc = salesmanIdSrc;
    }

    public String getStrtBrch() {
        return strtBrch;
    }

    public void setStrtBrch(String strtBrch) {
        this.strtBrch = strtBrch;
    }

    public String getStrtBrchSrc() {
        return strtBrchSrc;
    }

    public void setStrtBrchSrc(String strtBrchSrc) {
        this.strtBrchSrc = strtBrchSrc;
    }

    public String getStrtDbct() {
        return strtDbct;
    }

    public void setStrtDbct(String strtDbct) {
        this.strtDbct = strtDbct;
    }

    public String getStrtDbctSrc() {
        return strtDbctSrc;
    }

    public void setStrtDbctSrc(String strtDbctSrc) {
        this.strtDbctSrc = strtDbctSrc;
    }

    public String getDestDbct() {
        return destDbct;
    }

    public void setDestDbct(String destDbct) {
        this.destDbct = destDbct;
    }

    public String getDestDbctSrc() {
        return destDbctSrc;
    }

    public void setDestDbctSrc(String destDbctSrc) {
        this.destDbctSrc = destDbctSrc;
    }

    public String getMdjg() {
        return mdjg;
    }

    public void setMdjg(String mdjg) {
        this.mdjg = mdjg;
    }

    public String getMdjgSrc() {
        return mdjgSrc;
    }

    public void setMdjgSrc(String mdjgSrc) {
        this.mdjgSrc = mdjgSrc;
    }

    public String getMdCode() {
        return mdCode;
    }

    public void setMdCode(String mdCode) {
        this.mdCode = mdCode;
    }

    public String getMdCodeSrc() {
        return mdCodeSrc;
    }

    public void setMdCodeSrc(String mdCodeSrc) {
        this.mdCodeSrc = mdCodeSrc;
    }

    public String getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(String recvTime) {
        this.recvTime = recvTime;
    }

    public String getLjType() {
        return ljType;
    }

    public void setLjType(String ljType) {
        this.ljType = ljType;
    }

    public String getChgeFlg() {
        return chgeFlg;
    }

    public void setChgeFlg(String chgeFlg) {
        this.chgeFlg = chgeFlg;
    }

    /**
     * Placed at the end rather than beside its field; the order of accessors has no effect.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
