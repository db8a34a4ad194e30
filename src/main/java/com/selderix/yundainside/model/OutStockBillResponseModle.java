/*
 * Subclasses BaseMatterResponseModle and fixes its type argument to the inner OutBillResponseData.
 * That inner class holds four string fields (mc, yybh, create_time, valid) behind accessors that
 * store and return values unchanged. Apart from the inner class, the subclass adds only an empty
 * no-argument constructor.
 */
package com.selderix.yundainside.model;

import com.selderix.yundainside.model.http.BaseMatterResponseModle;

/**
 * 防拆防撕出库 小包
 */
public class OutStockBillResponseModle extends BaseMatterResponseModle<OutStockBillResponseModle.OutBillResponseData> {


    /**
     * Does nothing beyond the implicit super() call.
     */
    public OutStockBillResponseModle() {
    }
    /**
     * Inner class declared without static, so creating it directly needs an enclosing instance.
     */
    public class OutBillResponseData {
        private String mc;
        private String yybh;
        private String create_time;
        private String valid;

        public String getMc() {
            return mc;
        }

        public void setMc(String mc) {
            this.mc = mc;
        }

        public String getYybh() {
            return yybh;
        }

        public void setYybh(String yybh) {
            this.yybh = yybh;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getValid() {
            return valid;
        }

        public void setValid(String valid) {
            this.valid = valid;
        }
    }
}
