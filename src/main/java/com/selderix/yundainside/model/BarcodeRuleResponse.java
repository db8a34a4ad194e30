package com.selderix.yundainside.model;

import java.util.List;

/**
 * Waybill rule list reply; each rule is copied into a BarcodeRuleModel row.
 */
public class BarcodeRuleResponse {

    private int code;
    private String msg;
    private List<Response> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Response> getData() {
        return data;
    }

    /**
     * One rule. Same simple name as model.Response; inside this class the name means this one.
     */
    public class Response {

        private String order_type;
        private String order_length;
        private String section;
        private String check_length;
        private String check_rule;

        public String getOrder_type() {
            return order_type;
        }

        public String getOrder_length() {
            return order_length;
        }

        public String getSection() {
            return section;
        }

        public String getCheck_length() {
            return check_length;
        }

        public String getCheck_rule() {
            return check_rule;
        }
    }
}
