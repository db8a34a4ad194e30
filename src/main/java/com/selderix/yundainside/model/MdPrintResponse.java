/*
 * Holds one parsed print response: an integer status code, a message string and a nested
 * ResponseData record describing a single shipment. That record holds a mail number, four tier
 * codes, the sender's and receiver's address parts (each name with a matching code), contact
 * numbers, order source and status, goods details and branch codes. Every field sits behind a
 * getter and setter pair that stores or returns the value unchanged, with no checks or
 * conversions. Unset String fields therefore read back as null, and the int code reads back as 0.
 * No call order is required: each getter simply returns whatever the last matching setter stored.
 */
package com.selderix.yundainside.model;

public class MdPrintResponse {
    /**
     * Primitive int, so it starts at 0 and stays 0 when nothing sets it; an unset code cannot be
     * told apart from a real 0.
     */
    private int code;
    /**
     * Message text paired with code; null until setMsg is called.
     */
    private String msg;
    /**
     * Nested shipment record; null until setData is called, so anything reading getData() has to
     * allow for null when no data was supplied.
     */
    private ResponseData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResponseData getData() {
        return data;
    }

    public void setData(ResponseData data) {
        this.data = data;
    }

    /**
     * Declared without static, so it is an inner class: creating one with new from outside needs
     * an enclosing MdPrintResponse, as in response.new ResponseData(). Every field is a String, so
     * values that look numeric, such as weight or prices, stay text and must be parsed by whoever
     * uses them.
     */
    public class ResponseData {
        private String mailNo;
        /**
         * Each tier code is its own field. Nothing here checks that the tiers agree with one
         * another or that lower tiers are set when higher ones are.
         */
        private String oneTierCode;
        private String twoTierCode;
        private String threeTierCode;
        private String fourTierCode;
        private String packagesCode;
        /**
         * Weight is kept as text, with no unit or format enforced; for example, "1.25" needs
         * Double.parseDouble before any arithmetic.
         */
        private String goodsWeight;
        /**
         * Sender address runs from province down to town. Each name has a matching code field
         * further down (senderProvinceCode to senderTownCode), and setting a name never fills in
         * its code or the reverse.
         */
        private String senderProvinceName;
        private String senderCityName;
        private String senderCountyName;
        private String senderTownName;
        private String senderDetailAddress;
        private String senderName;
        /**
         * Mobile and phone are separate fields, and either may be null on its own.
         */
        private String senderMobile;
        private String senderPhone;
        /**
         * Codes that pair with the sender name fields above; the two sets are stored
         * independently.
         */
        private String senderProvinceCode;
        private String senderCityCode;
        private String senderCountyCode;
        private String senderTownCode;
        /**
         * Receiver address uses the same layout as the sender's: four name levels, a detail
         * address, name and contact fields, then four matching codes.
         */
        private String receiverProvinceName;
        private String receiverCityName;
        private String receiverCountyName;
        private String receiverTownName;
        private String receiverDetailAddress;
        private String receiverName;
        private String receiverMobile;
        private String receiverPhone;
        private String receiverProvinceCode;
        private String receiverCityCode;
        private String receiverCountyCode;
        private String receiverTownCode;
        /**
         * Order-level values, all kept exactly as received. orderCreateTime is plain text and is
         * never parsed into a date here.
         */
        private String businessOrderId;
        private String orderSource;
        private String subSource;
        private String orderCreateTime;
        private String status;
        /**
         * endCodeId and endCodeType are stored side by side, but nothing requires both to be set
         * together.
         */
        private String endCodeId;
        private String endCodeType;
        /**
         * Sender branch code. Its receiver-side counterpart, receiverBranchCode, is declared
         * further down next to its own accessors.
         */
        private String senderBranchCode;

        /**
         * Accessor pairs appear in no fixed order relative to the fields. Each one touches exactly
         * one field and has no side effects.
         */
        public String getReceiverTownCode() {
            return receiverTownCode;
        }

        public void setReceiverTownCode(String receiverTownCode) {
            this.receiverTownCode = receiverTownCode;
        }

        public String getReceiverCountyCode() {
            return receiverCountyCode;
        }

        public void setReceiverCountyCode(String receiverCountyCode) {
            this.receiverCountyCode = receiverCountyCode;
        }

        public String getSenderName() {
            return senderName;
        }

        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }

        public String getSenderTownCode() {
            return senderTownCode;
        }

        public void setSenderTownCode(String senderTownCode) {
            this.senderTownCode = senderTownCode;
        }

        public String getReceiverPhone() {
            return receiverPhone;
        }

        public void setReceiverPhone(String receiverPhone) {
            this.receiverPhone = receiverPhone;
        }

        public String getSenderCountyCode() {
            return senderCountyCode;
        }

        public void setSenderCountyCode(String senderCountyCode) {
            this.senderCountyCode = senderCountyCode;
        }

        public String getOrderCreateTime() {
            return orderCreateTime;
        }

        public void setOrderCreateTime(String orderCreateTime) {
            this.orderCreateTime = orderCreateTime;
        }

        public String getSenderDetailAddress() {
            return senderDetailAddress;
        }

        public void setSenderDetailAddress(String senderDetailAddress) {
            this.senderDetailAddress = senderDetailAddress;
        }

        public String getSenderPhone() {
            return senderPhone;
        }

        public void setSenderPhone(String senderPhone) {
            this.senderPhone = senderPhone;
        }

        /**
         * Declared among the accessors rather than with the other fields; Java allows field
         * declarations anywhere in a class body, so the position changes nothing. goodsInfo2 is
         * independent of goodsInfo, and setting one leaves the other untouched.
         */
        private String goodsInfo2;

        public String getGoodsInfo2() {
            return goodsInfo2;
        }

        public void setGoodsInfo2(String goodsInfo2) {
            this.goodsInfo2 = goodsInfo2;
        }

        public String getSenderBranchCode() {
            return senderBranchCode;
        }

        public void setSenderBranchCode(String senderBranchCode) {
            this.senderBranchCode = senderBranchCode;
        }

        /**
         * Price is text; parse it before doing arithmetic, for example new
         * java.math.BigDecimal(getGoodsPrice()) for "12.50".
         */
        private String goodsPrice;

        public String getGoodsPrice() {
            return goodsPrice;
        }

        public void setGoodsPrice(String goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public String getFourTierCode() {
            return fourTierCode;
        }

        public void setFourTierCode(String fourTierCode) {
            this.fourTierCode = fourTierCode;
        }

        public String getOneTierCode() {
            return oneTierCode;
        }

        public void setOneTierCode(String oneTierCode) {
            this.oneTierCode = oneTierCode;
        }

        private String goodsInfo;

        public String getGoodsInfo() {
            return goodsInfo;
        }

        public void setGoodsInfo(String goodsInfo) {
            this.goodsInfo = goodsInfo;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getThreeTierCode() {
            return threeTierCode;
        }

        public void setThreeTierCode(String threeTierCode) {
            this.threeTierCode = threeTierCode;
        }

        public String getSubSource() {
            return subSource;
        }

        public void setSubSource(String subSource) {
            this.subSource = subSource;
        }

        public String getSenderProvinceName() {
            return senderProvinceName;
        }

        public void setSenderProvinceName(String senderProvinceName) {
            this.senderProvinceName = senderProvinceName;
        }

        public String getSenderCityCode() {
            return senderCityCode;
        }

        public void setSenderCityCode(String senderCityCode) {
            this.senderCityCode = senderCityCode;
        }

        /**
         * Kept apart from goodsPrice; neither value is derived from the other.
         */
        private String goodsInsurancePrice;

        public String getGoodsInsurancePrice() {
            return goodsInsurancePrice;
        }

        public void setGoodsInsurancePrice(String goodsInsurancePrice) {
            this.goodsInsurancePrice = goodsInsurancePrice;
        }

        public String getReceiverCityCode() {
            return receiverCityCode;
        }

        public void setReceiverCityCode(String receiverCityCode) {
            this.receiverCityCode = receiverCityCode;
        }

        /**
         * Stored as text like orderCreateTime. No clock is read here, so it holds only what
         * setSystemTime was given.
         */
        private String systemTime;

        public String getSystemTime() {
            return systemTime;
        }

        public void setSystemTime(String systemTime) {
            this.systemTime = systemTime;
        }

        public String getGoodsWeight() {
            return goodsWeight;
        }

        public void setGoodsWeight(String goodsWeight) {
            this.goodsWeight = goodsWeight;
        }

        /**
         * The getter comes before the field it returns. Methods can use fields declared later in
         * the class, so this compiles and behaves normally.
         */
        public String getReceiverBranchCode() {
            return receiverBranchCode;
        }

        public void setReceiverBranchCode(String receiverBranchCode) {
            this.receiverBranchCode = receiverBranchCode;
        }

        /**
         * Receiver-side branch code matching senderBranchCode; null until set.
         */
        private String receiverBranchCode;

        public String getMailNo() {
            return mailNo;
        }

        public void setMailNo(String mailNo) {
            this.mailNo = mailNo;
        }

        public String getBusinessOrderId() {
            return businessOrderId;
        }

        public void setBusinessOrderId(String businessOrderId) {
            this.businessOrderId = businessOrderId;
        }

        public String getPackagesCode() {
            return packagesCode;
        }

        public void setPackagesCode(String packagesCode) {
            this.packagesCode = packagesCode;
        }

        public String getTwoTierCode() {
            return twoTierCode;
        }

        public void setTwoTierCode(String twoTierCode) {
            this.twoTierCode = twoTierCode;
        }

        public String getReceiverProvinceName() {
            return receiverProvinceName;
        }

        public void setReceiverProvinceName(String receiverProvinceName) {
            this.receiverProvinceName = receiverProvinceName;
        }

        public String getEndCodeType() {
            return endCodeType;
        }

        public void setEndCodeType(String endCodeType) {
            this.endCodeType = endCodeType;
        }

        public String getOrderSource() {
            return orderSource;
        }

        public void setOrderSource(String orderSource) {
            this.orderSource = orderSource;
        }

        public String getSenderCityName() {
            return senderCityName;
        }

        public void setSenderCityName(String senderCityName) {
            this.senderCityName = senderCityName;
        }

        public String getReceiverName() {
            return receiverName;
        }

        public void setReceiverName(String receiverName) {
            this.receiverName = receiverName;
        }

        public String getReceiverMobile() {
            return receiverMobile;
        }

        public void setReceiverMobile(String receiverMobile) {
            this.receiverMobile = receiverMobile;
        }

        public String getSenderMobile() {
            return senderMobile;
        }

        public void setSenderMobile(String senderMobile) {
            this.senderMobile = senderMobile;
        }

        public String getReceiverDetailAddress() {
            return receiverDetailAddress;
        }

        public void setReceiverDetailAddress(String receiverDetailAddress) {
            this.receiverDetailAddress = receiverDetailAddress;
        }

        public String getEndCodeId() {
            return endCodeId;
        }

        public void setEndCodeId(String endCodeId) {
            this.endCodeId = endCodeId;
        }

        public String getSenderCountyName() {
            return senderCountyName;
        }

        public void setSenderCountyName(String senderCountyName) {
            this.senderCountyName = senderCountyName;
        }

        public String getReceiverCityName() {
            return receiverCityName;
        }

        public void setReceiverCityName(String receiverCityName) {
            this.receiverCityName = receiverCityName;
        }

        public String getSenderTownName() {
            return senderTownName;
        }

        public void setSenderTownName(String senderTownName) {
            this.senderTownName = senderTownName;
        }

        public String getReceiverProvinceCode() {
            return receiverProvinceCode;
        }

        public void setReceiverProvinceCode(String receiverProvinceCode) {
            this.receiverProvinceCode = receiverProvinceCode;
        }

        public String getReceiverTownName() {
            return receiverTownName;
        }

        public void setReceiverTownName(String receiverTownName) {
            this.receiverTownName = receiverTownName;
        }

        public String getSenderProvinceCode() {
            return senderProvinceCode;
        }

        public void setSenderProvinceCode(String senderProvinceCode) {
            this.senderProvinceCode = senderProvinceCode;
        }

        public String getReceiverCountyName() {
            return receiverCountyName;
        }

        public void setReceiverCountyName(String receiverCountyName) {
            this.receiverCountyName = receiverCountyName;
        }
    }
}
