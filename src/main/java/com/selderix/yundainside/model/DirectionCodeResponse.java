/*
 * Holds a response code, message and a list of ResponseData entries, each carrying code and name
 * strings, a list of Directions and a checkStatus flag. Every string getter on ResponseData turns
 * a null or empty value into "", so callers can concatenate or compare results without null
 * checks; the list getters and Directions.getDireCode return their values unchanged, null
 * included. ResponseData and Directions are inner (non-static) classes, so creating one in code
 * needs an enclosing instance, as in response.new ResponseData().
 */
package com.selderix.yundainside.model;

import android.text.TextUtils;

import java.util.List;

public class DirectionCodeResponse {

    private int code;
    private String msg;
    /**
     * Stays null until setData is called; getData hands back this same list, so changes to it show
     * here.
     */
    private List<ResponseData> data;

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

    public List<ResponseData> getData() {
        return data;
    }

    public void setData(List<ResponseData> data) {
        this.data = data;
    }

    /**
     * One entry in data; each setter stores its value as given, null included, and only the
     * matching getter masks it.
     */
    public class ResponseData {

        private String groupCode;
        private String fbCode;
        private String fbName;
        private String areaCode;
        private String areaName;
        private String empCode;
        private String empName;
        private String profCode;
        private String profName;
        private String profType;
        private String shtlCode;
        private String direGroupCode;
        /**
         * Unlike the string fields, this list is returned as stored and may be null.
         */
        private List<Directions> directions;
        /**
         * Defaults to false and changes only through setCheckStatus.
         */
        private boolean checkStatus;

        public List<Directions> getDirections() {
            return directions;
        }

        public void setDirections(List<Directions> directions) {
            this.directions = directions;
        }

        /**
         * TextUtils.isEmpty is true for both null and "", so either maps to ""; the getters from
         * getFbCode through getDireGroupCode follow the same rule.
         */
        public String getGroupCode() {

            if (TextUtils.isEmpty(groupCode)) {
                return "";
            } else {
                return groupCode;
            }
        }

        public void setGroupCode(String groupCode) {
            this.groupCode = groupCode;
        }

        public String getFbCode() {
            if (TextUtils.isEmpty(fbCode)) {
                return "";
            } else {
                return fbCode;
            }
        }

        public void setFbCode(String fbCode) {
            this.fbCode = fbCode;
        }

        public String getFbName() {
            if (TextUtils.isEmpty(fbName)) {
                return "";
            } else {
                return fbName;
            }
        }

        public void setFbName(String fbName) {
            this.fbName = fbName;
        }

        public String getAreaCode() {
            if (TextUtils.isEmpty(areaCode)) {
                return "";
            } else {
                return areaCode;
            }
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public String getAreaName() {
            if (TextUtils.isEmpty(areaName)) {
                return "";
            } else {
                return areaName;
            }
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public String getEmpCode() {
            if (TextUtils.isEmpty(empCode)) {
                return "";
            } else {
                return empCode;
            }
        }

        public void setEmpCode(String empCode) {
            this.empCode = empCode;
        }

        public String getEmpName() {
            if (TextUtils.isEmpty(empName)) {
                return "";
            } else {
                return empName;
            }
        }

        public void setEmpName(String empName) {
            this.empName = empName;
        }

        public String getProfCode() {
            if (TextUtils.isEmpty(profCode)) {
                return "";
            } else {
                return profCode;
            }
        }

        public void setProfCode(String profCode) {
            this.profCode = profCode;
        }

        public String getProfName() {
            if (TextUtils.isEmpty(profName)) {
                return "";
            } else {
                return profName;
            }
        }

        public void setProfName(String profName) {
            this.profName = profName;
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

        public String getShtlCode() {
            if (TextUtils.isEmpty(shtlCode)) {
                return "";
            } else {
                return shtlCode;
            }
        }

        public void setShtlCode(String shtlCode) {
            this.shtlCode = shtlCode;
        }

        public String getDireGroupCode() {
            if (TextUtils.isEmpty(direGroupCode)) {
                return "";
            } else {
                return direGroupCode;
            }
        }

        public void setDireGroupCode(String direGroupCode) {
            this.direGroupCode = direGroupCode;
        }


        public boolean isCheckStatus() {
            return checkStatus;
        }

        public void setCheckStatus(boolean checkStatus) {
            this.checkStatus = checkStatus;
        }

        /**
         * Inner class of ResponseData, so creating one needs a ResponseData instance.
         */
        public class Directions {

            private String direCode;

            /**
             * No empty-string masking here: an unset code comes back as null.
             */
            public String getDireCode() {
                return direCode;
            }

            public void setDireCode(String direCode) {
                this.direCode = direCode;
            }
        }
    }
}
