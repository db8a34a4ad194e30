/*
 * Submits scanned cloud store data as XML and returns the raw reply text as return value 0. The
 * event parameters are the scanned rows as maps, a save-all flag and a uuid; the flag decides
 * which bill number, package list, time and isPrey value go into the request. A missing network,
 * or a null or "-1" reply, raises a DisplayException.
 */
package com.selderix.yundainside.runners;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.http.CloudstoreRequestModle;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 接收/派件成功
 */
public class CloudstoreAcceptUploadDataRunner implements EventManager.OnEventRunner {


    @Override
    public void onEventRun(Event ev) throws Exception{
        String result = "";
        if(DeviceHelper.isNetworkConnected()) {
            // The current time is the default; the save-all branch replaces it with the "three"
            // value of the first row.
            String timeString = DateUtil.getDateTime(new Date());

            List<HashMap<String, String> > data = (List<HashMap<String, String> >)ev.getParamAtIndex(0);
            boolean isAllSave = (boolean) ev.getParamAtIndex(1);
            String uuid = (String)ev.getParamAtIndex(2);
            String billnum = "", bigbagnum = "", isPrey = "";
            if (isAllSave) {
                isPrey = "1";
                StringBuffer stringBuffer = new StringBuffer();
                // The bill number and time come from the first row only, so an empty list throws
                // here.
                billnum = data.get(0).get("one");
                timeString = data.get(0).get("three");
                for (HashMap<String, String> map : data) {
                    // A row without "two" adds the text "null" to the list.
                    stringBuffer.append(map.get("two")).append(",");
                }
                // Drops the trailing comma: rows with "two" values A and B build "A,B," and then
                // give "A,B".
                bigbagnum = stringBuffer.toString().substring(0,stringBuffer.toString().length()-1);
            } else {
                isPrey = "0";
                // Without save-all, the uuid is sent as the bill number and the package list stays
                // empty.
                billnum = uuid;
            }
            String xml = CloudstoreRequestModle.getDataSubmit(billnum, bigbagnum,"2", isPrey, timeString);
            MyLog.log ( "xml: " , xml );
            result = HttpUtil.cloudchamberPost(xml, AppHelper.getCloudstoreAddress()+ Common.url_scanUpload);
            MyLog.log ( "result: " , result );
            if (result == null || result.equals("-1"))
            {
                // 服务器响应异常，请联系运营商管理员(Error001)
                throw new DisplayException(YunDaApplication.application.getString(R.string.Server_Response_Error));
            }
        }
        else
        {
            // 网络未连接，请检查网络
            throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
        }

        ev.addReturnParam(result);
        ev.setSuccess(true);
    }
}
