/*
 * Mutable record for one stored scan event: where, when and by whom a waybill was scanned, its
 * route sites, package measurements, sign-off details and the state of its upload. Every field
 * starts with a non-null default, and nearly every String setter turns null into an empty string,
 * so readers can concatenate or compare without null checks. The exceptions are setScanHawb, which
 * stores its argument unchanged, and setScanTime, which fills in the current time instead. Some
 * setters also trim surrounding whitespace while others keep the value as given, so the same input
 * can be stored differently depending on the field.
 */
package com.selderix.yundainside.model.db;

import com.selderix.yundainside.util.DateUtil;

import java.util.Date;

public class ScanDataDbModel {
    private int id = 0;
    /**
     * setScanType has no range check, so a value outside the listed codes is stored as is.
     */
    private int scanType = 0;  //0:实时三级签收；1.实时网点签收  2：业务上报 3:任务上传
    private String scanSite = "";
    private String scanUser = "";
    /**
     * Kept as formatted text rather than a Date; see setScanTime for how a null is replaced.
     */
    private String scanTime = "";
    private String truckLineNo = "";
    private String truckNo = "";
    private String scanHawb = "";//扫描单号
    private String scanBatch = "";//绑定的批次号或任务号
    private String startSiteID = "";
    private String priorSiteID = "";
    private String nextSiteID = "";
    private String destSiteID = "";
    private String packageNo = "";
    private String sealsNo = "";
    private String reasonCode = "";
    private String reasonMemo = "";
    /**
     * Held as a primitive, so it can never be null; the getter boxes it, and there are two
     * setters, one for a boxed argument and one for a primitive argument.
     */
    private double weight = 0;//kg
    private String signType = "";
    private String signCustomer = "";
    private String signComments = "";
    private String photoFullPath = "";  //签收图片路径
    private String groupNo = "";      //分组ID
    private String businessMan = "";      //收件人
    /**
     * Dimensions are whole centimetres and are stored exactly as passed, with no check for zero or
     * negative values.
     */
    private int length = 0;    //单位cm
    private int width = 0;    //单位cm
    private int height = 0;    //单位cm
    /**
     * Stored as text apart from length, width and height; nothing in this class computes it from
     * them, so the two can disagree if only one side is set.
     */
    private String volume = "";    //单位m3
    private String goodsType = "";    //物品类型
    private String transType = "";    //中转类型
    private String subScanHawb = "";    //子单号
    private String transScanHawb = "";//中转单号
    private String weightType = "";  //重量类型
    private String volumeType = "";    //体积类型
    private String messageType = "";//电子报文类型
    private String messageNumber = "";//下一分拣中心或目的地区域编号
    private String destZone = "";//实配分拨中心
    private String work_GRP = "";//组号
    private String work_GK = "";//干线
    private String work_POS = "";//岗位
    private int cmt_ID = 0;//中转ID
    /**
     * Defaults to 0, the first code in the comment, so a new instance reads that way until
     * setUploadStatus is called.
     */
    private int uploadStatus = 0; //0:表示已上传；1：表示未上传,重试上限5次;2.表示未上传,重试未上限5次
    /**
     * Starts at 1, unlike uploadStatus, which starts at 0; its setter accepts any int.
     */
    private int imageUploadStatus = 1;
    private String uploadTime = "";
    private String uploadErrMsg = "";
    private String udf_04 = "";//易碎
    private String udf_05 = "";//普通大票拆零的话，扫描大票
    private String prodType = "";//产品类别
    private String transPerdCd = "";//主运单key
    private String cont_id = "";//容器Id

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

    public String getScanSite() {
        return scanSite;
    }

    /**
     * Null becomes an empty string, and a non-null value is kept untrimmed, the same rule the
     * route-site and truck setters below follow.
     */
    public void setScanSite(String scanSite) {
        if (scanSite == null) {
            this.scanSite = "";
        } else {
            this.scanSite = scanSite;
        }

    }

    public String getScanUser() {
        return scanUser;
    }

    public void setScanUser(String scanUser) {
        if (scanUser == null) {
            this.scanUser = "";
        } else {
            this.scanUser = scanUser;
        }
    }

    public String getScanTime() {
        return scanTime;
    }

    /**
     * A null argument is replaced by the current moment formatted through DateUtil.getDateTime, so
     * the stored time is when this setter ran, not when the scan happened. An empty string is kept
     * as empty.
     */
    public void setScanTime(String scanTime) {
        if (scanTime == null) {
            this.scanTime = DateUtil.getDateTime(new Date());
        } else {
            this.scanTime = scanTime;
        }
    }

    public String getTruckLineNo() {
        return truckLineNo;
    }

    public void setTruckLineNo(String truckLineNo) {
        if (truckLineNo == null) {
            this.truckLineNo = "";
        } else {
            this.truckLineNo = truckLineNo;
        }
    }

    public String getTruckNo() {
        return truckNo;
    }

    public void setTruckNo(String truckNo) {
        if (truckNo == null) {
            this.truckNo = "";
        } else {
            this.truckNo = truckNo;
        }

    }

    public String getScanHawb() {
        return scanHawb;
    }

    /**
     * Stores the argument unchanged, including null, so getScanHawb can return null even though
     * the field starts as an empty string.
     */
    public void setScanHawb(String scanHawb) {
        this.scanHawb = scanHawb;
    }

    public String getScanBatch() {
        return scanBatch;
    }

    public void setScanBatch(String scanBatch) {
        if (scanBatch == null) {
            this.scanBatch = "";
        } else {
            this.scanBatch = scanBatch;
        }
    }

    public String getStartSiteID() {
        return startSiteID;
    }

    public void setStartSiteID(String startSiteID) {
        if (startSiteID == null) {
            this.startSiteID = "";
        } else {
            this.startSiteID = startSiteID;
        }
    }

    public String getPriorSiteID() {
        return priorSiteID;
    }

    public void setPriorSiteID(String priorSiteID) {
        if (priorSiteID == null) {
            this.priorSiteID = "";
        } else {
            this.priorSiteID = priorSiteID;
        }
    }

    public String getNextSiteID() {
        return nextSiteID;
    }

    public void setNextSiteID(String nextSiteID) {
        if (nextSiteID == null) {
            this.nextSiteID = "";
        } else {
            this.nextSiteID = nextSiteID;
        }
    }

    public String getDestSiteID() {
        return destSiteID;
    }

    public void setDestSiteID(String destSiteID) {
        if (destSiteID == null) {
            this.destSiteID = "";
        } else {
            this.destSiteID = destSiteID;
        }
    }

    public String getPackageNo() {
        return packageNo;
    }

    public void setPackageNo(String packageNo) {
        if (packageNo == null) {
            this.packageNo = "";
        } else {
            this.packageNo = packageNo;
        }
    }

    public String getSealsNo() {
        return sealsNo;
    }

    public void setSealsNo(String sealsNo) {
        if (sealsNo == null) {
            this.sealsNo = "";
        } else {
            this.sealsNo = sealsNo;
        }
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        if (reasonCode == null) {
            this.reasonCode = "";
        } else {
            this.reasonCode = reasonCode;
        }
    }

    public String getReasonMemo() {
        return reasonMemo;
    }

    public void setReasonMemo(String reasonMemo) {
        if (reasonMemo == null) {
            this.reasonMemo = "";
        } else {
            this.reasonMemo = reasonMemo;
        }
    }

    /**
     * Builds a boxed Double from the primitive field, so the result is never null.
     */
    public Double getWeight() {
        return weight;
    }

    /**
     * Assigning the boxed argument to the double field unboxes it, so a null argument throws
     * NullPointerException. A call with a primitive double resolves to the other overload instead.
     */
    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        if (signType == null) {
            this.signType = "";
        } else {
            this.signType = signType;
        }
    }

    public String getSignCustomer() {
        return signCustomer;
    }

    public void setSignCustomer(String signCustomer) {
        if (signCustomer == null) {
            this.signCustomer = "";
        } else {
            this.signCustomer = signCustomer;
        }
    }

    public String getSignComments() {
        return signComments;
    }

    public void setSignComments(String signComments) {
        if (signComments == null) {
            this.signComments = "";
        } else {
            this.signComments = signComments;
        }
    }

    public String getPhotoFullPath() {
        return photoFullPath;
    }

    /**
     * Trims the path, so leading or trailing spaces around the file location are dropped; null
     * becomes an empty string.
     */
    public void setPhotoFullPath(String photoFullPath) {
        if (photoFullPath == null) {
            this.photoFullPath = "";

        } else {
            this.photoFullPath = photoFullPath.trim();

        }
    }

    public String getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(String groupNo) {
        if (groupNo == null) {
            this.groupNo = "";

        } else {
            this.groupNo = groupNo.trim();

        }
    }

    public String getBusinessMan() {
        return businessMan;
    }

    public void setBusinessMan(String businessMan) {
        if (businessMan == null) {
            this.businessMan = "";
        } else {
            this.businessMan = businessMan.trim();
        }
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getVolume() {
        return volume;
    }

    /**
     * Trims as well, so " 0.12 " is stored as "0.12". The text is not parsed, so non-numeric input
     * is accepted.
     */
    public void setVolume(String volume) {
        if (volume == null) {
            this.volume = "";
        } else
            this.volume = volume.trim();
    }

    /**
     * Primitive overload of setWeight; zero or negative weights are stored without checking.
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        if (goodsType == null) {
            this.goodsType = "";
        } else {
            this.goodsType = goodsType.trim();
        }
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        if (transType == null) {
            this.transType = "";
        } else {
            this.transType = transType.trim();
        }
    }

    public String getSubScanHawb() {
        return subScanHawb;
    }

    public void setSubScanHawb(String subScanHawb) {
        if (subScanHawb == null) {
            this.subScanHawb = "";
        } else {
            this.subScanHawb = subScanHawb.trim();
        }
    }

    public String getTransScanHawb() {
        return transScanHawb;
    }

    /**
     * Unlike setSubScanHawb just above, this keeps surrounding whitespace, so the two waybill
     * fields are normalised differently.
     */
    public void setTransScanHawb(String transScanHawb) {
        if (transScanHawb == null) {
            this.transScanHawb = "";
        } else {
            this.transScanHawb = transScanHawb;
        }
    }

    public String getWeightType() {
        return weightType;
    }

    public void setWeightType(String weightType) {
        if (weightType == null) {
            this.weightType = "";
        } else {
            this.weightType = weightType;
        }
    }

    public String getVolumeType() {
        return volumeType;
    }

    public void setVolumeType(String volumeType) {
        if (volumeType == null) {
            this.volumeType = "";
        } else {
            this.volumeType = volumeType;
        }
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        if (messageType == null) {
            this.messageType = "";
        } else {
            this.messageType = messageType;
        }
    }

    public String getMessageNumber() {
        return messageNumber;
    }

    public void setMessageNumber(String messageNumber) {
        if (messageNumber == null) {
            this.messageNumber = "";
        } else {
            this.messageNumber = messageNumber;
        }
    }

    public String getDestZone() {
        return destZone;
    }

    public void setDestZone(String destZone) {
        if (destZone == null) {
            this.destZone = "";
        } else {
            this.destZone = destZone;
        }
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    /**
     * Any int is stored, and nothing here counts retries, so the retry limit described on the
     * field must be kept by the caller.
     */
    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getImageUploadStatus() {
        return imageUploadStatus;
    }

    public void setImageUploadStatus(int imageUploadStatus) {
        this.imageUploadStatus = imageUploadStatus;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    /**
     * Trims the text, while setUploadErrMsg below keeps its message untrimmed.
     */
    public void setUploadTime(String uploadTime) {
        if (uploadTime == null) {
            this.uploadTime = "";
        } else {
            this.uploadTime = uploadTime.trim();
        }
    }

    public String getUploadErrMsg() {
        return uploadErrMsg;
    }

    public void setUploadErrMsg(String uploadErrMsg) {
        if (uploadErrMsg == null) {
            this.uploadErrMsg = "";
        } else {
            this.uploadErrMsg = uploadErrMsg;
        }
    }


    /**
     * These accessor names drop the underscore and upper-case the field name. work_GRP is read and
     * written through getWORKGRP and setWORKGRP, and work_POS, work_GK and cmt_ID follow the same
     * pattern.
     */
    public String getWORKGRP() {
        return work_GRP;
    }

    public void setWORKGRP(String work_GRP) {
        if (work_GRP == null) {
            this.work_GRP = "";
        } else {
            this.work_GRP = work_GRP;
        }
    }

    public String getWORKPOS() {
        return work_POS;
    }

    public void setWORKPOS(String work_POS) {
        if (work_POS == null) {
            this.work_POS = "";
        } else {
            this.work_POS = work_POS;
        }
    }

    public String getWORKGK() {
        return work_GK;
    }

    public void setWORKGK(String work_GK) {
        if (work_GK == null) {
            this.work_GK = "";
        } else {
            this.work_GK = work_GK;
        }
    }

    public int getCMTID() {
        return cmt_ID;
    }

    public void setCMTID(int cmt_ID) {
        this.cmt_ID = cmt_ID;
    }

    public String getUdf_05() {
        return udf_05;
    }

    /**
     * Null becomes an empty string and other values are kept untrimmed; setUdf_04 below follows
     * the same rule.
     */
    public void setUdf_05(String udf_05) {
        if (udf_05 == null) {
            this.udf_05 = "";
        } else {
            this.udf_05 = udf_05;
        }
    }

    public String getUdf_04() {
        return udf_04;
    }

    public void setUdf_04(String udf_04) {
        if (udf_04 == null) {
            this.udf_04 = "";
        } else {
            this.udf_04 = udf_04;
        }
    }

    public String getProdType() {
        return prodType;
    }

    /**
     * Trims the value, unlike setTransPerdCd and setCont_id, which keep it as given.
     */
    public void setProdType(String prodType) {
        if (prodType == null) {
            this.prodType = "";
        } else {
            this.prodType = prodType.trim();
        }
    }

    public String getTransPerdCd() {
        return transPerdCd;
    }

    public void setTransPerdCd(String transPerdCd) {
        if (transPerdCd == null) {
            this.transPerdCd = "";
        } else {
            this.transPerdCd = transPerdCd;
        }
    }

    public String getCont_id() {
        return cont_id;
    }

    public void setCont_id(String cont_id) {
        if (cont_id == null) {
            this.cont_id = "";
        } else {
            this.cont_id = cont_id;
        }
    }
}
