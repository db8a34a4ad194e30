/*
 * Requests the total box count from the cloud store for the string in event parameter 0, together
 * with the fixed value "2". The raw XML reply text is returned as return value 0 for the caller to
 * parse; this runner only checks that a reply arrived.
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
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;

/**
 * 箱门开启
 */
public class CloudstoreAcceptbillRunner implements EventManager.OnEventRunner {
    @Override
    public void onEventRun(Event ev) throws Exception {
        String result = "";
        if(DeviceHelper.isNetworkConnected()) {
            String xml = CloudstoreRequestModle.getBoxTotalNum((String)ev.getParamAtIndex(0),"2");
            MyLog.log ( "xml: " , xml );
            result = HttpUtil.cloudchamberPost(xml, AppHelper.getCloudstoreAddress()+ Common.url_boxTotalNum);
            MyLog.log ( "result: " , result );
            // A null reply or "-1" raises a DisplayException with the server error string; a
            // missing network raises one with the not-connected string.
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
