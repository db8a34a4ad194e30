package com.selderix.yundainside.model;

import com.selderix.yundainside.model.http.BaseMatterResponseModle;

/**
 * Parent warehouse list of the materials server: id and name (mc) of each warehouse.
 */
public class ParentWareHouseResponseModle extends BaseMatterResponseModle<ParentWareHouseResponseModle.WareHouseData> {

    public class WareHouseData {

        private String id;
        private String mc;

        public String getId() {
            return id;
        }

        public String getMc() {
            return mc;
        }
    }
}
