package com.selderix.yundainside.model;

/**
 * Big package label reply: code 1000 with data = the label to print; the print-count upload answers
 * code 0. The runner also builds one itself with code -1 and a message on failure.
 */
public class PrintPkgResponseModle {

    private int code;
    private String msg;
    private DataMessage data;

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

    public DataMessage getData() {
        return data;
    }

    public class DataMessage {

        private String codeOne;
        private String codeTwo;
        private String destSiteCode;
        private String destSiteShortName;
        private String elecBagFullId;
        private String packAttrName;
        private String srcSiteId;
        private String srcSiteName;
        /**
         * How often the label was printed already; above 0 refuses a reprint.
         */
        private int printTimes;

        public String getCodeOne() {
            return codeOne;
        }

        public String getCodeTwo() {
            return codeTwo;
        }

        public String getDestSiteCode() {
            return destSiteCode;
        }

        public String getDestSiteShortName() {
            return destSiteShortName;
        }

        public String getElecBagFullId() {
            return elecBagFullId;
        }

        public String getPackAttrName() {
            return packAttrName;
        }

        public String getSrcSiteId() {
            return srcSiteId;
        }

        public String getSrcSiteName() {
            return srcSiteName;
        }

        public int getPrintTimes() {
            return printTimes;
        }
    }
}
