/*
 * Asks the upgrade server for a pending version task and keeps its details for the rest of the
 * app. HttpRunner1 sends the signed gettask request built from onGetIP, onGetPort and onGetParams.
 * onEventRun then reads the parsed UpgradeNewResponseModle at return index 0 and copies its data
 * into a GunupdateResponseModleNew held in Common.gunupdateModel. It also saves task id, version
 * id, version name and updateStateNew = 2 to shared preferences. Exceptions are printed and
 * ignored, so the event is still marked successful.
 */
package com.selderix.yundainside.runners;

import com.zendalin.core.eventmanager.Event;
import com.google.gson.Gson;
import com.selderix.yundainside.model.GunupdateResponseModleNew;
import com.selderix.yundainside.model.UpgradeNewResponseModle;
import com.selderix.yundainside.model.http.SignRequestModle;
import com.selderix.yundainside.model.http.UpgradeNewRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.Tool;

public class UpgradeNewRunner extends HttpRunner1<UpgradeNewResponseModle> {

    @Override
    protected String onGetIP() {
        return AppHelper.getUpgradeNewServerIP();
    }

    @Override
    protected String onGetPort() {
        return AppHelper.getUpgradeNewServerPort();
    }

    @Override
    protected String onGetParams(Event event) {
        UpgradeNewRequestModle model = new UpgradeNewRequestModle();

        // op is fixed to gettask and type to 2. company and user come from the logged-in user, and
        // the password is sent only after Tool.get32MD5.
        model.op = "gettask";
        model.ver = AppHelper.getVersion();
        model.company = Common.loginUser.getSiteID();
        model.user = Common.loginUser.getUserID();
        model.pass = Tool.get32MD5(Common.loginUser.getPassword());
        model.dev1 = DeviceHelper.getDeviceId();
        model.type = "2";

        // the request carries the password hash, so it is not logged
        SignRequestModle signRequestModle = new SignRequestModle<>(model);
        return new Gson().toJson(signRequestModle);
    }

    @Override
    public void onEventRun(Event event) {
        try {
            super.onEventRun(event);

            // A null result at index 0, or a status other than success (compared
            // case-insensitively), leaves every stored value unchanged. A null status throws
            // inside the try and is ignored the same way.
            UpgradeNewResponseModle model = (UpgradeNewResponseModle) event.getReturnParamAtIndex(0);
            if (model != null && model.status.equalsIgnoreCase("success")) {
                if (model.data != null) {
                    GunupdateResponseModleNew gunupdateResponseModlenick = new GunupdateResponseModleNew();

                    UpgradeNewResponseModle.Result result = model.data;
                    // Concatenating with "" turns a null taskId or path into the text "null"
                    // instead of passing null on.
                    gunupdateResponseModlenick.setTaskId(result.taskId + "");
                    gunupdateResponseModlenick.setPath(result.path + "");
                    gunupdateResponseModlenick.setVerId(result.verId);
                    gunupdateResponseModlenick.setVerName(result.ver);
                    gunupdateResponseModlenick.setForce(result.flag);

                    String temp = "";
                    // verInfo is split on '#'. The trimmed first piece becomes the title, and each
                    // later piece becomes one line of the explanation. Example: "v2# fix scan#add
                    // GPS" gives the title "v2" and the explanation " fix scan\nadd GPS\n". Text
                    // without '#' leaves the explanation empty.
                    String[] titles = result.verInfo.split("#");
                    gunupdateResponseModlenick.setTitle(titles[0].trim());
                    for (int index = 1; index < titles.length; index++) {
                        temp += titles[index] + "\n";
                    }
                    gunupdateResponseModlenick.setExplain(temp);

                    Common.gunupdateModel = gunupdateResponseModlenick;
                    // upgradeCheck is cleared and updateStateNew is set to 2 only after the task
                    // is stored. UpgradeStateNewRunner later writes 4 to the same key.
                    Common.upgradeCheck = false;
                    Tool.writeToSharedPreferences("taskId", gunupdateResponseModlenick.getTaskId());
                    Tool.writeToSharedPreferences("verId", gunupdateResponseModlenick.getVerId());
                    Tool.writeToSharedPreferences("verName", gunupdateResponseModlenick.getVerName());
                    Tool.writeToSharedPreferences("updateStateNew", 2);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        event.setSuccess(true);
    }
}
