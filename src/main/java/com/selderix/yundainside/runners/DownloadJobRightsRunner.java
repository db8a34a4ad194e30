/*
 * Downloads job rights for every locally stored work group and saves them in two phases. First,
 * each group ID from GroupTableBLL.getAll2 is sent as its own gzip XML request, and the parsed
 * reply is kept in a map. Only after all replies arrive is each one passed to
 * JobRightsBLL.download. A missing network, an empty reply or a failed save ends the run with a
 * DisplayException.
 */
package com.selderix.yundainside.runners;

import android.text.TextUtils;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.bll.GroupTableBLL;
import com.selderix.yundainside.bll.JobRightsBLL;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.db.WorkGroupDBModel;
import com.selderix.yundainside.model.http.BaseResponseModel;
import com.selderix.yundainside.model.http.DownloadJobRightsRequestModel;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadJobRightsRunner extends HttpRunner {
    /**
     * onEventRun here does not use this method, because it builds a separate request for each work
     * group instead.
     */
    @Override
    protected String onGetParams(Event event) {
        return null;
    }

    @Override
    protected String onGetIP() {
        return AppHelper.getProduceServerIP();
    }

    @Override
    protected String onGetPort() {
        return AppHelper.getProduceServerPort();
    }

    @Override
    public void onEventRun(Event event) throws Exception {

        if (!DeviceHelper.isNetworkConnected()) {
            throw new DisplayException(YunDaApplication.application.getString(R.string.NetNotLink));
        }

        Map<String, BaseResponseModel> hashMap = new HashMap<String, BaseResponseModel>();
        String params;
        String responseText;
        BaseResponseModel baseResponseModel;
        GroupTableBLL groupTableBLL = new GroupTableBLL();
        DownloadJobRightsRequestModel downloadJobRightsRequestModel;
        List<WorkGroupDBModel> workGroupDBModelList = groupTableBLL.getAll2();
        int num = workGroupDBModelList.size();
        for (WorkGroupDBModel workGroupDBModel : workGroupDBModelList) {
            downloadJobRightsRequestModel = new DownloadJobRightsRequestModel(workGroupDBModel.getGroupID());
            params = downloadJobRightsRequestModel.toxml();
            responseText = HttpUtil.gzipRequest(onGetIP(), onGetPort(), params);
            MyLog.log("工种权限:", responseText);
            if (TextUtils.isEmpty(responseText)) {
                // An empty reply aborts before any save, so a failure on one group stores rights
                // for none of them.
                throw new DisplayException(YunDaApplication.application.getString(R.string.Server_Response_Error));
            }
            baseResponseModel = xmlParsing(responseText);
            // A repeated group ID replaces the earlier response, so each group ID is stored once
            // and num counts distinct group IDs.
            hashMap.put(workGroupDBModel.getGroupID(), baseResponseModel);
        }
        num = hashMap.size();

        Set set = hashMap.keySet();
        Iterator iterator;
        iterator = set.iterator();
        List<String> keyList = new ArrayList<String>();
        while (iterator.hasNext()) {
            keyList.add((String) iterator.next());
        }

        // Keys come from a HashMap, so groups are saved in no set order, not in the order getAll2
        // returned them.
        iterator = keyList.iterator();
        String message = "";
        while(iterator.hasNext()){
            String key = (String) iterator.next();
            Response response = new JobRightsBLL().download(hashMap.get(key), key);
            if (response.getStatus() != 1) {
                message = response.getMessage();
                break;
            }
            // num falls by one for each successful save. For example, with 3 groups and a failure
            // on the second, num goes from 3 to 2, the loop breaks, and the check below throws
            // that group's message.
            num--;
        }
        // With no work groups, num is 0 from the start, no request is sent, and the event
        // succeeds.
        if(num != 0){
            throw new DisplayException(message);
        }
        event.setSuccess(true);

    }

}
