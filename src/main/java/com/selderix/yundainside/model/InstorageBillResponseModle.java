/*
 * Response type built on BaseMatterResponseModle with ResponseData as its type argument. Each
 * ResponseData holds a material code and title, a num kept as text, and a list of DataList
 * entries; each entry has a box code, an int yrk and a check flag. Both nested classes are inner
 * (non-static) and Serializable, so creating either in code needs an enclosing instance.
 */
package com.selderix.yundainside.model;

import com.selderix.yundainside.model.http.BaseMatterResponseModle;

import java.io.Serializable;
import java.util.List;

public class InstorageBillResponseModle
        extends BaseMatterResponseModle<InstorageBillResponseModle.ResponseData> {

    public class ResponseData implements Serializable {

        private String material_code;
        private String material_title;
        /**
         * Kept as a String, not a number, so any arithmetic needs parsing first.
         */
        private String num;
        /**
         * Null until setDataList is called; the getter returns the stored list itself.
         */
        private List<DataList> dataList;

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

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public List<DataList> getDataList() {
            return dataList;
        }

        public void setDataList(List<DataList> dataList) {
            this.dataList = dataList;
        }

        public class DataList implements Serializable {

            private String box_code;
            /**
             * An int, so it reads 0 when never set.
             */
            private int yrk;
            /**
             * Defaults to false and changes only through setCheck.
             */
            private boolean check;

            public String getBox_code() {
                return box_code;
            }

            public void setBox_code(String box_code) {
                this.box_code = box_code;
            }

            public int getYrk() {
                return yrk;
            }

            public void setYrk(int yrk) {
                this.yrk = yrk;
            }

            public boolean isCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }
        }
    }

}
