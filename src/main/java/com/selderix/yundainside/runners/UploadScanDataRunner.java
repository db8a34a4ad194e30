/*
 * Pushes pending scan data and images through ScanDataBLL and tracks the result in
 * Common.uploadStatus, which moves from UPLOADING to UPLOADSUCCESS or UPLOADFAILED. onGetParams
 * stores the Context from event parameter 1 and returns parameter 0 as the request text.
 * onEventRun does not call super and builds ScanDataBLL from the stored context, which is null
 * until onGetParams has run on this instance.
 */
package com.selderix.yundainside.runners;

import android.content.Context;

import com.zennemex.library.core.DisplayException;
import com.zendalin.core.eventmanager.AndroidEventManager;
import com.zendalin.core.eventmanager.Event;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.model.UploadStatusEnum;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;

/**
 * 上传扫描数据Runner
 */
public class UploadScanDataRunner extends HttpRunner {

    private Context context = null;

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
        context = (Context) event.getParamAtIndex(1);
        return (String) event.getParamAtIndex(0);
    }

    @Override
    public void onEventRun(Event event) throws Exception {
        Common.uploadStatus = UploadStatusEnum.UPLOADING;
        AndroidEventManager.getInstance().notifyEventProgress(event, 0);
        Response response;
        ScanDataBLL scanDataBLL = new ScanDataBLL(context);

        int NoUpload = scanDataBLL.GetNotUploadCount();  //待上传扫描数据
        int NotUploadImage = scanDataBLL.GetNotUploadImageCount(); //待上传图片

        // 0条数据 0条图片
        if (NoUpload <= 0 && NotUploadImage <= 0) {
            scanDataBLL.upGps();
            Common.uploadStatus = UploadStatusEnum.UPLOADSUCCESS;
            event.setSuccess(true);
            return;
        }

        MyLog.log("[CoreService]", "总共检测到待上传数据:" + NoUpload + "条, 待上传图片:" + NotUploadImage + "条");
        response = scanDataBLL.upload();

        if (response != null && response.getStatus() == 1) //状态为1表示上传成功
        {
            Common.timerCounter = 0;//上传成功后计数器归零
            Common.uploadStatus = UploadStatusEnum.UPLOADSUCCESS;
            event.setSuccess(true);
        } else {
            Common.uploadStatus = UploadStatusEnum.UPLOADFAILED;
            // uploadStatus is already UPLOADFAILED when this throws. A null response shows 上传错误,
            // and any other response shows the message it carries.
            throw new DisplayException(response == null ? "上传错误" : response.getMessage());
        }
    }
}
