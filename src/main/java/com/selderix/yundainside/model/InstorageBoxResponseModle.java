/*
 * Response type built on BaseMatterResponseModle with BoxResponseData as its type argument. Each
 * BoxResponseData holds an order number, material code and title, an int yrk and a box code,
 * exposed through plain getters and setters.
 */
package com.selderix.yundainside.model;

import com.selderix.yundainside.model.http.BaseMatterResponseModle;

public class InstorageBoxResponseModle
        extends BaseMatterResponseModle<InstorageBoxResponseModle.BoxResponseData> {


    /**
     * Inner (non-static) class, so creating one in code needs an InstorageBoxResponseModle
     * instance.
     */
    public class BoxResponseData {

        private String order_no;
        private String material_code;
        private String material_title;
        /**
         * An int, so it reads 0 when never set.
         */
        private int yrk;
        /**
         * Named in camel case, unlike the underscored field names beside it.
         */
        private String boxCode;

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public String getMaterial_code() {
            return material_code;
        }

        public void setMaterial_code(String material_code) {
            this.material_code = material_code;
        }

        public String getMaterial_title() {
            return material_title;
        }

        public void setMaterial_title(String material_title) {
            this.material_title = material_title;
        }

        public int getYrk() {
            return yrk;
        }

        public void setYrk(int yrk) {
            this.yrk = yrk;
        }

        public String getBoxCode() {
            return boxCode;
        }

        public void setBoxCode(String boxCode) {
            this.boxCode = boxCode;
        }
    }


}
