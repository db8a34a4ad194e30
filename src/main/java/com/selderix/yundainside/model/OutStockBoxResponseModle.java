/*
 * Subclasses BaseMatterResponseModle with the inner OutBoxResponseData as its type argument. That
 * inner class has three string fields (order_code, mc, yybh), whose accessors keep the underscore
 * spelling. The only other member is an empty constructor.
 */
package com.selderix.yundainside.model;

import com.selderix.yundainside.model.http.BaseMatterResponseModle;

/**
 * 防拆防撕大包出库
 */
public class OutStockBoxResponseModle extends BaseMatterResponseModle<OutStockBoxResponseModle.OutBoxResponseData> {

    public OutStockBoxResponseModle() {
    }

    /**
     * Inner class declared without static, so creating it directly needs an enclosing instance.
     */
    public class OutBoxResponseData {
        private String order_code;
        private String mc;
        private String yybh;

        public String getYybh() {
            return yybh;
        }

        public void setYybh(String yybh) {
            this.yybh = yybh;
        }

        public String getMc() {
            return mc;
        }

        public void setMc(String mc) {
            this.mc = mc;
        }

        public String getOrder_code() {
            return order_code;
        }

        public void setOrder_code(String order_code) {
            this.order_code = order_code;
        }
    }
}
