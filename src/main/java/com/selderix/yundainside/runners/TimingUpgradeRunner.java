/*
 * Runs ErCompBLL.download while publishing progress through Common.downloadStatus. A non-1
 * download status is only logged, and the event still ends as success with DOWNLOADSUCCESS. Only
 * an exception thrown by download leaves the status at DOWNLOADING.
 */
package com.selderix.yundainside.runners;

import com.zendalin.core.eventmanager.AndroidEventManager;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.ErCompBLL;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.util.Common;

public class TimingUpgradeRunner implements EventManager.OnEventRunner{
  
    @Override
    public void onEventRun(final Event event) throws Exception {
      Common.downloadStatus = DownloadStatusEnum.DOWNLOADING;
      AndroidEventManager.getInstance().notifyEventProgress(event, 0);
      Response response = new ErCompBLL().download();
      //获取下拉异常码失败不用提示
      if(response.getStatus() != 1){
        MyLog.log("[erCompBLL.download()]", response.getMessage());
      }
      Common.downloadStatus = DownloadStatusEnum.DOWNLOADSUCCESS;
      event.setSuccess(true);
    }
}
