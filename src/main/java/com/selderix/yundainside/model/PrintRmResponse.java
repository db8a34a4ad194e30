/*
 * Holds one parsed response: a String code, a message and a nested ResponseData record. That
 * record carries a mail number, destination fields, reprint time and frequency, customer fields,
 * and a group of recipient, operating-branch, order and store fields. Every getter returns its
 * field as stored except getEnd_tel, which turns a null or empty phone into "". As a result,
 * getEnd_tel can be used without a null check, while every other getter may still return null.
 * Because the code is text, compare it as a string, for example "0".equals(getCode()), rather than
 * numerically.
 */
package com.selderix.yundainside.model;

import android.text.TextUtils;

/**
 * 补打返回值
 */
public class PrintRmResponse {

    /**
     * A String, so it reads null when unset; an int field would default to 0 instead.
     */
    private String code;
    private String msg;
    /**
     * Nested record; null until setData is called.
     */
    private ResponseData data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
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
     * Inner class declared without static, so constructing it directly needs an enclosing
     * PrintRmResponse. Field names keep their underscores, and every accessor repeats that
     * spelling, for example getOtt_code.
     */
    public class ResponseData {
        private String mailno;
        private String ott_code;
        private String simple_name;
        private String dest_branch;
        private String dest_address;
        /**
         * Both reprint fields are text. Any number in reprint_frequency must be parsed before
         * arithmetic, for example Integer.parseInt("2") gives 2.
         */
        private String reprint_time;
        private String reprint_frequency;
        private String customer_name;
        private String parent_customer;
        private String customer_employee_code;
        private String print_time;
        private String special_site;
        private String tsl;

        //派件下级网点需要参数
        private String end_nm;//收件人姓名
        /**
         * Read through getEnd_tel, the one getter here that never returns null.
         */
        private String end_tel;//收件人电话
        private String end_address;//详细地址
        private String operation_branch;//派件机构
        private String operation_code;//派件机构编码
        private String order_no;//自寄单号
        private String store_code;//门店编号
        /**
         * Has no note or companion field; its accessors store and return it unchanged.
         */
        private String flag;

        public String getMailno() {
            return mailno;
        }

        public void setMailno(String mailno) {
            this.mailno = mailno;
        }

        public String getSimple_name() {
            return simple_name;
        }

        public void setSimple_name(String simple_name) {
            this.simple_name = simple_name;
        }

        public String getOtt_code() {
            return ott_code;
        }

        public void setOtt_code(String ott_code) {
            this.ott_code = ott_code;
        }

        public String getEnd_address() {
            return end_address;
        }

        public void setEnd_address(String end_address) {
            this.end_address = end_address;
        }

        public String getOperation_branch() {
            return operation_branch;
        }

        public void setOperation_branch(String operation_branch) {
            this.operation_branch = operation_branch;
        }

        public String getOperation_code() {
            return operation_code;
        }

        public void setOperation_code(String operation_code) {
            this.operation_code = operation_code;
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public String getStore_code() {
            return store_code;
        }

        public void setStore_code(String store_code) {
            this.store_code = store_code;
        }

        public String getEnd_nm() {
            return end_nm;
        }

        public void setEnd_nm(String end_nm) {
            this.end_nm = end_nm;
        }

        /**
         * TextUtils.isEmpty is true for null and for a zero-length string. So a stored null
         * becomes "", a stored "" stays "", and "12345" is returned as is. A string of only spaces
         * is not empty and is returned unchanged.
         */
        public String getEnd_tel() {
            return TextUtils.isEmpty(end_tel) == true ? "" : end_tel;
        }

        /**
         * Stores whatever it is given, including null; the substitution with "" happens only when
         * the value is read.
         */
        public void setEnd_tel(String end_tel) {
            this.end_tel = end_tel;
        }
        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getCustomer_name() {
            return customer_name;
        }

        public void setCustomer_name(String customer_name) {
            this.customer_name = customer_name;
        }

        public String getParent_customer() {
            return parent_customer;
        }

        public void setParent_customer(String parent_customer) {
            this.parent_customer = parent_customer;
        }

        public String getCustomer_employee_code() {
            return customer_employee_code;
        }

        public void setCustomer_employee_code(String customer_employee_code) {
            this.customer_employee_code = customer_employee_code;
        }

        public String getPrint_time() {
            return print_time;
        }

        public void setPrint_time(String print_time) {
            this.print_time = print_time;
        }

        public String getSpecial_site() {
            return special_site;
        }

        public void setSpecial_site(String special_site) {
            this.special_site = special_site;
        }

        public String getTsl() {
            return tsl;
        }

        public void setTsl(String tsl) {
            this.tsl = tsl;
        }

        public String getDest_branch() {
            return dest_branch;
        }

        public void setDest_branch(String dest_branch) {
            this.dest_branch = dest_branch;
        }

        public String getDest_address() {
            return dest_address;
        }

        public void setDest_address(String dest_address) {
            this.dest_address = dest_address;
        }

        public String getReprint_time() {
            return reprint_time;
        }

        public void setReprint_time(String reprint_time) {
            this.reprint_time = reprint_time;
        }

        public String getReprint_frequency() {
            return reprint_frequency;
        }

        public void setReprint_frequency(String reprint_frequency) {
            this.reprint_frequency = reprint_frequency;
        }

    }
}
