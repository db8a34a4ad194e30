/*
 * Refreshes the local reference data in one pass by calling a fixed sequence of BLL downloads,
 * starting with a progress report of 0. A failed step sets Common.downloadStatus to DOWNLOADFAILED
 * and calls setSuccess(false), but every later step still runs. Some tables are fetched only when
 * empty. The intercept sets depend on AppHelper.getInterceptStatus and the shared
 * Common.intercept_8 flag. Barcode distribution data is cleared after a site change and then
 * fetched either in full or with download2. Success is reported only if no step failed, and an
 * exception thrown by any BLL ends the pass at that step.
 */
package com.selderix.yundainside.runners;

import com.zendalin.core.eventmanager.AndroidEventManager;
import com.zendalin.core.eventmanager.Event;
import com.zendalin.core.eventmanager.EventManager;
import com.selderix.yundainside.bll.AbnormalSignBLL;
import com.selderix.yundainside.bll.AreaCodeBLL;
import com.selderix.yundainside.bll.BarcodeDisableBLL;
import com.selderix.yundainside.bll.BarcodeDistributeBLL;
import com.selderix.yundainside.bll.BarcodeIsUsedBLL;
import com.selderix.yundainside.bll.BarcodeRuleBLL;
import com.selderix.yundainside.bll.BillMarkTipsBll;
import com.selderix.yundainside.bll.DownLocationBll;
import com.selderix.yundainside.bll.ErCompBLL;
import com.selderix.yundainside.bll.InterceptBll;
import com.selderix.yundainside.bll.InterceptFourPoneBll;
import com.selderix.yundainside.bll.InterceptNewBll;
import com.selderix.yundainside.bll.MarketCompanyBll;
import com.selderix.yundainside.bll.PkgRouteBll;
import com.selderix.yundainside.bll.ProblemBLL;
import com.selderix.yundainside.bll.RecordSiteBLL;
import com.selderix.yundainside.bll.SiteIsDistributionBLL;
import com.selderix.yundainside.bll.TipsBill;
import com.selderix.yundainside.bll.TruckToAirBLL;
import com.selderix.yundainside.bll.UsersProfileBLL;
import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.Response;
import com.selderix.yundainside.util.AppHelper;
import com.selderix.yundainside.util.Common;

public class BasedataUpgradeRunner implements EventManager.OnEventRunner {
    @Override
    public void onEventRun(Event event) throws Exception {

        // Set unconditionally at the start so a DOWNLOADFAILED left by an earlier run cannot block
        // the final success check.
        Common.downloadStatus = DownloadStatusEnum.DOWNLOADING;

        AndroidEventManager.getInstance().notifyEventProgress(event, 0);
        UsersProfileBLL usersProfileBLL = new UsersProfileBLL();
        Response res = usersProfileBLL.download();
        // Every step below repeats this pattern: status 1 is success, and a failure only flags the
        // run without returning early.
        if (res.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            event.setSuccess(false);
        }

        ErCompBLL erComp = new ErCompBLL();
        // Fetched only when the local count is 0 or less, so existing company data is kept as is
        // and not refreshed.
        if (erComp.getCount() <= 0) {
            Response res19 = erComp.download();
            if (res19.getStatus() != 1) {
                Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
                event.setSuccess(false);
            }
        }

        BarcodeIsUsedBLL barcodeIsUsedBLL = new BarcodeIsUsedBLL();
        Response res10 = barcodeIsUsedBLL.download();
        if (res10.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            event.setSuccess(false);
        }

        //下载获取所有的配货信息
        DownLocationBll downNewDataBll = new DownLocationBll();
        Response downNewDataModel = downNewDataBll.download();
        if (downNewDataModel.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            event.setSuccess(false);
        }

        BarcodeRuleBLL barcodeRuleBLL = new BarcodeRuleBLL();
        Response res11 = barcodeRuleBLL.download();
        if (res11.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            event.setSuccess(false);
        }

        AreaCodeBLL areaCodeBLL = new AreaCodeBLL();
        Response res12 = areaCodeBLL.download();
        if (res12.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            event.setSuccess(false);
        }
        //账单标签提示内容
        BillMarkTipsBll billMarkTipsBll = new BillMarkTipsBll();
        Response billMarkTips = billMarkTipsBll.download();
        if (billMarkTips.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            event.setSuccess(false);
        }
        BarcodeDisableBLL barcodeDisableBLL = new BarcodeDisableBLL();
        Response res13 = barcodeDisableBLL.download();
        if (res13.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            event.setSuccess(false);
        }
        RecordSiteBLL recordSiteBLL = new RecordSiteBLL();
        Response res14 = recordSiteBLL.download();
        if (res14.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            event.setSuccess(false);
        }

        //下载添加标签投递错误的
        TipsBill tipsBill = new TipsBill();
        Response tipsModel = tipsBill.download();
        if (tipsModel.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            event.setSuccess(false);
        }

        //下载路由规则信息
        PkgRouteBll pkgRouteBll = new PkgRouteBll();
        Response routeRes = pkgRouteBll.download();
        if (routeRes.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            event.setSuccess(false);
        }
        //竞争对手
        MarketCompanyBll marketCompanyBll = new MarketCompanyBll();
        Response marketRes = marketCompanyBll.download();
        if (marketRes.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            event.setSuccess(false);
        }

        // A value of 0 skips the InterceptNewBll, InterceptBll and InterceptFourPoneBll downloads
        // below, but not the dowload9 call that follows this block.
        int iIntercept = AppHelper.getInterceptStatus();
        InterceptNewBll interceptBilNew = new InterceptNewBll();
        if (iIntercept != 0) {
            Response interceptnew = interceptBilNew.dowload("1");
            // A failure here clears Common.intercept_8, which sends this run to the InterceptBll
            // download just below.
            if (interceptnew.getStatus() != 1) {
                Common.intercept_8 = false;
                Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
                event.setSuccess(false);

            }
            //intercept_8 为 false 时改用 InterceptBll 下载
            if (!Common.intercept_8) {
                InterceptBll interceptBil = new InterceptBll();
                Response response = interceptBil.dowload("1");
                if (response.getStatus() != 1) {
                    Common.intercept_8 = true;
                    Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
                    event.setSuccess(false);

                }
            }

            /**
             * 下载 内部数据
             */
            InterceptFourPoneBll interceptFourPoneBll = new InterceptFourPoneBll();
            Response interceptFourone = interceptFourPoneBll.download("1");
            if (interceptFourone.getStatus() != 1) {
                Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
                event.setSuccess(false);
            }
        }

        //下载 内部数据 字段 为9的
        Response intercept9 = interceptBilNew.dowload9("1");
        if (intercept9.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            event.setSuccess(false);

        }


        ProblemBLL problemBLL = new ProblemBLL();
        // As with ErCompBLL, problem data is downloaded only when none is stored locally.
        if (problemBLL.Count() <= 0) {
            Response res15 = problemBLL.download();
            if (res15.getStatus() != 1) {
                Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
                event.setSuccess(false);

            }
        }

        AbnormalSignBLL abnormalSignBLL = new AbnormalSignBLL();
        // Abnormal-sign data follows the same rule: it is downloaded only when the local count is
        // 0 or less.
        if (abnormalSignBLL.getCount() <= 0) {
            Response res16 = abnormalSignBLL.download();
            if (res16.getStatus() != 1) {
                Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
                event.setSuccess(false);

            }
        }
        //派件网点是否开通配货功能
        SiteIsDistributionBLL siteIsDistributionBLL = new SiteIsDistributionBLL();
        Response res18 = siteIsDistributionBLL.download();
        if (res18.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            event.setSuccess(false);
        }
        //卡车转航空
        TruckToAirBLL truckToAirBLL = new TruckToAirBLL();
        Response res17 = truckToAirBLL.download();
        if (res17.getStatus() != 1) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
            event.setSuccess(false);
        }


        BarcodeDistributeBLL barcodeDistributeBLL = new BarcodeDistributeBLL();
        //如果切换了网点进行清除数据并下载数据
        if (Common.isChangedSite) {
            Common.isChangedSite = false; //恢复成默认
            barcodeDistributeBLL.deleteAll();
        }

        // An empty table gets the full download(); otherwise download2 is used. After a site
        // change, deleteAll leaves the count at 0, so the full download runs.
        if (barcodeDistributeBLL.getCount() <= 0) {
            Response res16 = barcodeDistributeBLL.download();
            if (res16.getStatus() != 1) {
                Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
                event.setSuccess(false);
            }
        } else {
            Response res20 = barcodeDistributeBLL.download2();
            if (res20.getStatus() != 1) {
                Common.downloadStatus = DownloadStatusEnum.DOWNLOADFAILED;
                event.setSuccess(false);
            }
        }

        // If any step failed, the status stays DOWNLOADFAILED and the earlier setSuccess(false) is
        // not overridden.
        if (Common.downloadStatus != DownloadStatusEnum.DOWNLOADFAILED) {
            Common.downloadStatus = DownloadStatusEnum.DOWNLOADSUCCESS;
            event.setSuccess(true);
        }
    }
}
