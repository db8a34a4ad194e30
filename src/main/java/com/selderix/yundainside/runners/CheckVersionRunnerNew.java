/*
 * Asks the server for a pending upgrade task and, if one is returned, stores its details in Common
 * and SharedPreferences. The body is the XML of a fresh SoftwareUpdateModelNew, which HttpRunner
 * sends to the produce server IP and port. Failures are only logged and the event is marked
 * successful either way, so callers learn of an upgrade only through Common.upgradeCheck and
 * Common.gunupdateModel.
 */
package com.selderix.yundainside.runners;

import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.GunupdateResponseModleNew;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.SoftwareUpdateModelNew;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.ErrMessageTool;
import com.selderix.yundainside.util.Tool;

import java.util.List;

public class CheckVersionRunnerNew extends HttpRunner {


    @Override
    protected String onGetIP() {
        return AppHelper.getProduceServerIP();
    }

    @Override
    protected String onGetPort() {
        return AppHelper.getProduceServerPort();
    }

    @Override
    protected String onGetParams(Event event) {
        //创建原始报文对象并转化成xml
        SoftwareUpdateModelNew softwareUpdateModelNew = new SoftwareUpdateModelNew();
        String xml= softwareUpdateModelNew.toXml();
        MyLog.log("升级请求报文", xml);
        return xml;
    }

    @Override
    public void onEventRun(Event ev) throws Exception {
        try
        {
            super.onEventRun(ev);

            //获取返回对象
            BaseResponseModel baseResponseModel=(BaseResponseModel) ev.getReturnParamAtIndex(0);


            if(baseResponseModel!=null)
            {
                if("ok".equals(baseResponseModel.getSt()))
                {
                    // The first row is read by position: task id, path, version id, version name,
                    // force flag, then a details text. An empty or null row means no upgrade is
                    // pending.
                    List<String> list= baseResponseModel.getvWclist().get(0);
                    if(list!=null&&list.size()>0)
                    {
                        //有新版本升级
                        GunupdateResponseModleNew grmn=new GunupdateResponseModleNew();
                        grmn.setTaskId(list.get(0));
                        grmn.setPath(list.get(1));
                        grmn.setVerId(list.get(2));
                        grmn.setVerName(list.get(3));
                        grmn.setForce(list.get(4));

                        //分解升级详情（默认第一条是版本标题）
                        String [] explainList=list.get(5).split("#");
                        grmn.setTitle(explainList[0].trim());
                        String explain="";
                        for(int i=1;i<explainList.length;i++) explain+= explainList[i] + "\n";
                        grmn.setExplain(explain);

                        Common.gunupdateModel = grmn;
                        Common.upgradeCheck = true;

                        // Persists the task identity together with updateState 2, so it is kept
                        // beyond the in-memory Common fields.
                        Tool.writeToSharedPreferences("taskId", grmn.getTaskId());
                        Tool.writeToSharedPreferences("verId", grmn.getVerId());
                        Tool.writeToSharedPreferences("verName", grmn.getVerName());
                        Tool.writeToSharedPreferences("updateState", 2);
                    }
                }
                else
                {
                    MyLog.log("升级错误",  ErrMessageTool.getErrMessage(baseResponseModel.getErrcode()));
                }
            }
            else
            {
                MyLog.log("升级错误", "检查更新失败");
            }
        }
        catch (Exception e)
        {
        }

        // Runs after the catch, so an exception anywhere above, including an index error on a
        // short row, still ends in success with nothing stored.
        ev.setSuccess(true);
    }
}
