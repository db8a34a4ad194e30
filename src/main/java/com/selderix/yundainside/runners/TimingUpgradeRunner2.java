/*
 * Runs a fixed sequence of downloads through business-layer classes and reports the result through
 * Common.downloadStatus and the event. Only PkgRouteBll decides the outcome: its failure sets
 * DOWNLOADFAILED and marks the event failed, yet the remaining downloads still run, and failures
 * of the others are only logged. Intercept data is fetched only when
 * AppHelper.getInterceptStatus() is not 0, with Common.intercept_8 choosing InterceptNewBll or
 * InterceptBll, while dowload9 runs in every case.
 */
package com.selderix.yundainside.runners;

import com.zendalin.core.eventmanager.AndroidEventManager;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.BarcodeDistributeBLL;
import com.selderix.yundainside.bll.BarcodeIsUsedBLL;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.PkgRouteBll;
import com.selderix.yundainside.bll.SiteIsDistributionBLL;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;

public class TimingUpgradeRunner2 implements EventManager.OnEventRunner {

    @Override
    public void onEventRun(final Event event) throws Exception {
      Common.downloadStatus = DownloadStatusEnum.DOWNLOADING;
      AndroidEventManager.getInstance().notifyEventProgress(event, 0);
      Response response = new BarcodeDistributeBLL().download2();
      if(response.getStatus()!=1){
        MyLog.log("[barcodeDistributeBLL.download2()]", response.getMessage());
      }

      response = new BarcodeIsUsedBLL().download();
      if(response.getStatus()!=1){
        MyLog.log("[barcodeIsUsedBLL.download()]", response.getMessage());
      }
      //网点是否开启派发模式
      response = new SiteIsDistributionBLL().download();
      if(response.getStatus()!=1){
        MyLog.log("[siteIsDistributionBLL.download()]", response.getMessage());
      }
      //查件
      response = new PkgRouteBll().download();
      // Kept in a variable because the final status is set only after all later downloads finish;
      // an exception from any of them leaves the status at DOWNLOADING or DOWNLOADFAILED.
      final boolean pkgRouteFailed = response.getStatus()!=1;
      if(pkgRouteFailed){
        Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
        event.setSuccess(false);
      }
      
      // 下载拦截件信息
      int interceptStatus=AppHelper.getInterceptStatus();
      // Created outside the branch because dowload9 below needs it even when the intercept status
      // is 0.
      InterceptNewBll interceptNewBll=new InterceptNewBll();
      if(interceptStatus!=0) {
        if(Common.intercept_8) {
          response = interceptNewBll.dowload("0");
          if(response.getStatus()!=1){
            MyLog.log("[interceptNewBll.download()]", response.getMessage());
          }
        } else {
          // 快递公司拦截
          response = new InterceptBll().dowload("0");
          if(response.getStatus()!=1){
            MyLog.log("[interceptBll.download()]", response.getMessage());
          }
        }
        response = new InterceptFourPoneBll().download("0");
        if(response.getStatus()!=1){
          MyLog.log("[interceptBll.download()]", response.getMessage());
        }
      }
      // 派件拦截
      response = interceptNewBll.dowload9("0");
      if(response.getStatus()!=1){
        MyLog.log("[interceptNewBll.download()]", response.getMessage());
      }
      
      // Success is reported last so the status does not read DOWNLOADSUCCESS while later downloads
      // are still running.
      if(!pkgRouteFailed){
        Common.downloadStatus = DownloadStatusEnum.DOWNLOADSUCCESS;
        event.setSuccess(true);
      }
    }
  
}
