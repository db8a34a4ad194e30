/*
 * package com.selderix.yundainside.model.http;
 */
package com.selderix.yundainside.model.http;

import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

import java.util.Date;

public class AppUpdateSubModle {

    /**
     * Builds the "subrecord" request XML by plain string concatenation, with no escaping. The
     * header carries version 1.0, company, user, password and dev1 only, with no dev2. Each <d>
     * element is identified only by its position, so the order taskId, verId, verName, current
     * time, downState must be kept.
     */
    public String toErGunupdateXml(int downState) {
        StringBuffer sb = new StringBuffer();
        sb.append("<req op=\"subrecord\">");
        sb.append("<h>");
          sb.append("<ver>" + "1.0" + "</ver>");
            sb.append("<company>" + Common.loginUser.getSiteID() + "</company>");
            sb.append("<user>" + Common.loginUser.getUserID() + "</user>");
            // The stored password is passed through Tool.get32MD5 before it is placed in <pass>,
            // rather than being sent as stored.
            sb.append("<pass>" + Tool.get32MD5(Common.loginUser.getPassword())
                    + "</pass>");
            sb.append("<dev1>" + DeviceHelper.getDeviceId() + "</dev1>");
        sb.append("</h>");
        sb.append("<data>");
        sb.append("<o>");
        // The three stored values default to an empty string, which gives an empty <d></d> if they
        // were never saved.
        sb.append("<d>" + Tool.readFromSharedPreferences("taskId", "") + "</d>");
        sb.append("<d>" + Tool.readFromSharedPreferences("verId", "") + "</d>");
        sb.append("<d>" + Tool.readFromSharedPreferences("verName", "") + "</d>");
        sb.append("<d>" + DateUtil.getDateTime(new Date()) + "</d>");

        // The caller's int is written as decimal text in the last position.
        sb.append("<d>" + downState + "</d>");
        sb.append("</o>");
        sb.append("</data>");
        sb.append("</req>");
        return sb.toString();
    }

}
