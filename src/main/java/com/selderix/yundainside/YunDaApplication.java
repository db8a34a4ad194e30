/*
 * Sets up the whole app when the process starts and connects it to a Bluetooth LE measuring
 * device. onCreate sets the static instance, crash handling, sound helpers and logging. It then
 * starts the speech and crash-report SDKs, scan control, location and the map coordinate type, and
 * maps every event code to a runner on the shared event manager, so later pushEvent calls for
 * those codes reach their runner. For the device, getDevice binds to the saved address and name
 * and registers mGattUpdateReceiver. That receiver and pk turn broadcast actions and extras into
 * MsgEvent posts on the default EventBus. exit undoes the home-key and status-bar locks, stops the
 * polling services, pushes SystemExit and closes the database.
 */
package com.selderix.yundainside;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.zendalin.core.eventmanager.AndroidEventManager;
import com.zendalin.core.eventmanager.EventManager;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.bugly.crashreport.CrashReport;
import com.selderix.yundainside.db.DBTool;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.log.LogUtil;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.MsgEvent;
import com.selderix.yundainside.runners.AppUpgradleStateRunner;
import com.selderix.yundainside.runners.ArrearsOnlineRunner;
import com.selderix.yundainside.runners.BarcodeRullRunner;
import com.selderix.yundainside.runners.BasedataUpgradeRunner;
import com.selderix.yundainside.runners.CarOnlineRunner;
import com.selderix.yundainside.runners.CarlineinfoRunner;
import com.selderix.yundainside.runners.CheckLoadRouteRunner;
import com.selderix.yundainside.runners.CheckRunner;
import com.selderix.yundainside.runners.CheckVersionRunner;
import com.selderix.yundainside.runners.CheckVersionRunnerNew;
import com.selderix.yundainside.runners.CloudstoreAcceptBoxNumberRunner;
import com.selderix.yundainside.runners.CloudstoreAcceptUploadDataRunner;
import com.selderix.yundainside.runners.CloudstoreAcceptbillRunner;
import com.selderix.yundainside.runners.CloudstoreSendBoxNumberRunner;
import com.selderix.yundainside.runners.CodbillRunner;
import com.selderix.yundainside.runners.ConfigControlRunner;
import com.selderix.yundainside.runners.DeliverStateQueryRunner;
import com.selderix.yundainside.runners.DeparturevoucherCheckeRunner;
import com.selderix.yundainside.runners.DownloadAbnormalSignRunner;
import com.selderix.yundainside.runners.DownloadAreaCodeRunner;
import com.selderix.yundainside.runners.DownloadBarcodeCheckRunner;
import com.selderix.yundainside.runners.DownloadBarcodeDisableRunner;
import com.selderix.yundainside.runners.DownloadBarcodeDistributeRunner;
import com.selderix.yundainside.runners.DownloadBarcodeIsUsedRunner;
import com.selderix.yundainside.runners.DownloadBillmarkRunner;
import com.selderix.yundainside.runners.DownloadCompanyListRunner;
import com.selderix.yundainside.runners.DownloadErCompRunner;
import com.selderix.yundainside.runners.DownloadInterceptFourPointOneRunner;
import com.selderix.yundainside.runners.DownloadInterceptNewRunner;
import com.selderix.yundainside.runners.DownloadInterceptRunner;
import com.selderix.yundainside.runners.DownloadJobRightsRunner;
import com.selderix.yundainside.runners.DownloadLocationRunner;
import com.selderix.yundainside.runners.DownloadPkgRouteRunner;
import com.selderix.yundainside.runners.DownloadProblemRunner;
import com.selderix.yundainside.runners.DownloadRecordSiteRunner;
import com.selderix.yundainside.runners.DownloadResponseRunner;
import com.selderix.yundainside.runners.DownloadSiteIsDistributionRunner;
import com.selderix.yundainside.runners.DownloadTipsRunner;
import com.selderix.yundainside.runners.DownloadTruckToAirRunner;
import com.selderix.yundainside.runners.DownloadUserProfileRunner;
import com.selderix.yundainside.runners.DownloadWorkGroupRunner;
import com.selderix.yundainside.runners.EcobagPkgcollAutomaticRunner;
import com.selderix.yundainside.runners.EcobagRepairRunner;
import com.selderix.yundainside.runners.GKInfoQueryRunner;
import com.selderix.yundainside.runners.InstorageMatterByBoxRunner;
import com.selderix.yundainside.runners.InstorageMatterByDispatchRunner;
import com.selderix.yundainside.runners.LjjssjyCheckRunner;
import com.selderix.yundainside.runners.LjjssjyCheckRunner2;
import com.selderix.yundainside.runners.LoadOnlineCheckRunner;
import com.selderix.yundainside.runners.LoginEventRunner;
import com.selderix.yundainside.runners.MatterUpdataInRunner;
import com.selderix.yundainside.runners.MisclassCheckRunner;
import com.selderix.yundainside.runners.NoheadRunner;
import com.selderix.yundainside.runners.OutStockBindupdataMatterRunner;
import com.selderix.yundainside.runners.OutStockMatterByBillRunner;
import com.selderix.yundainside.runners.OutStockMatterByBoxRunner;
import com.selderix.yundainside.runners.ParentWareHouseRunner;
import com.selderix.yundainside.runners.PkgNextCheckRunner;
import com.selderix.yundainside.runners.PkgcollAutomaticRunner;
import com.selderix.yundainside.runners.PkgcollCheckRunner;
import com.selderix.yundainside.runners.PkgcollNewCheckRunner;
import com.selderix.yundainside.runners.PrintPkgRunner;
import com.selderix.yundainside.runners.SendGKQueryRunner;
import com.selderix.yundainside.runners.SyncTimeRunner;
import com.selderix.yundainside.runners.TeamUploadAllUnbindDataRunner;
import com.selderix.yundainside.runners.TeamUploadRunner;
import com.selderix.yundainside.runners.TerminalUploadRunner;
import com.selderix.yundainside.runners.TimingUpgradeRunner;
import com.selderix.yundainside.runners.TimingUpgradeRunner2;
import com.selderix.yundainside.runners.TransBianfenRunner;
import com.selderix.yundainside.runners.UpgradeNewRunner;
import com.selderix.yundainside.runners.UpgradeStateNewRunner;
import com.selderix.yundainside.runners.UploadGpsRunner;
import com.selderix.yundainside.runners.UploadScanDataRunner;
import com.selderix.yundainside.runners.UserLoginInRunner;
import com.selderix.yundainside.runners.UserLoginOutRunner;
import com.selderix.yundainside.runners.UserbindUpdataRunner;
import com.selderix.yundainside.runners.WeightSyncRunner;
import com.selderix.yundainside.runners.WorkTypeRunner;
import com.selderix.yundainside.service.BluetoothLeLockService;
import com.selderix.yundainside.service.CoreService;
import com.selderix.yundainside.service.CoreServicePolling;
import com.selderix.yundainside.service.GpsService;
import com.selderix.yundainside.service.GpsServicePolling;
import com.selderix.yundainside.service.UserLoginInService;
import com.selderix.yundainside.service.UserLoginInServicePolling;
import com.selderix.yundainside.util.ActivityManager;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.CrashHandler;
import com.selderix.yundainside.util.DeviceHelper;
import com.selderix.yundainside.util.LocationService;
import com.selderix.yundainside.util.MySoundUtil;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.SoundUtil;

import org.greenrobot.eventbus.EventBus;

import speedata.com.blelib.base.BaseBleApplication;
import speedata.com.blelib.bean.LWHData;

/**
 * 运营快件平台，根据具体业务继承EventRunner处理Event
 */
public class YunDaApplication extends BaseBleApplication {

    /**
     * Built in onCreate with the application context and public, so other components can reach
     * location through the application instance instead of creating their own.
     */
    public LocationService locationService;
    /**
     * Changed only through setBluetoothLeService, so getBluetoothLeService returns null until some
     * caller has stored a service there.
     */
    public BluetoothLeLockService leLockService;
    /**
     * Static handle to the running instance, assigned right after super.onCreate. getContext
     * dereferences it, so calling getContext before onCreate has run throws a
     * NullPointerException.
     */
    public static YunDaApplication application;
    public Camera mCamera;

    @Override
    public void onCreate() {
        // The base class's own onCreate runs first, before this class adds its own setup on top.
        super.onCreate();
        // Assigned before any other step so that anything reached later in onCreate that calls
        // getContext already sees a non-null instance.
        application = this;
        // Crash handling is set up with the application context before the remaining steps, so it
        // is in place for everything initialised after it.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // Both sound helpers are given this application as their context early, before any screen
        // can ask them to play a sound.
        SoundUtil.getMySound(this);
        MySoundUtil.getMySound(this);
        // Runners are registered inside Application.onCreate, which Android runs before any
        // activity is created, so events pushed from the first screen already find a runner for
        // their code.
        initEventRunner();
        // 创建日志文件夹
        LogUtil logUtil = new LogUtil();
        logUtil.createLog();
        // 应用程序入口处初始化语音组件
        // 设置你申请的应用appid
        SpeechUtility.createUtility(YunDaApplication.this, "appid=YOUR_IFLYTEK_APP_ID");
        // 初始化bugly崩溃日志分析工具
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);//异常收集上报工具
        // Appending an empty string turns whatever getDeviceId returns into a String, so crash
        // reports are tagged with the device id as text.
        CrashReport.setUserId(DeviceHelper.getDeviceId() + "");//绑定用户信息
        DeviceHelper.openScan(); // 打开扫描控制
        /***定位 **/
        locationService = new LocationService(getApplicationContext());
        // Tells the map SDK that coordinates passed to it are in the GCJ-02 system, so positions
        // from the location service and the map are read in the same frame.
        SDKInitializer.setCoordType(CoordType.GCJ02);
        // Registers the application with the app's own ActivityManager singleton from its util
        // package, not with Android's system service of the same name.
        ActivityManager.getInstance().registerSelf(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The framework calls attachBaseContext before onCreate, and the base context must be
        // attached before MultiDex can install.
        super.attachBaseContext(base);
        // Installs secondary dex files before onCreate runs, so the many runner, service and SDK
        // classes loaded there can be resolved even if they are not in the primary dex.
        MultiDex.install(this);

    }

    public static Context getContext() {
        // Returns the application context of the static instance. It is only valid after onCreate
        // has assigned application.
        return application.getApplicationContext();
    }

    /**
     * Tears the app down in a fixed order: unlock system UI, stop services, announce exit, then
     * close the database. It is a single try block, so an exception at one step skips every step
     * after it.
     */
    public void exit() {
        try {
            //启用系统Home键
            Intent intent = new Intent();
            // Broadcasts the home-key lock action with lock_flag false. Whatever handles this
            // action is outside this code; the broadcast only carries the flag.
            intent.setAction("android.intent.action.HOME_LOCK_FLAG");
            intent.putExtra("lock_flag", false);
            sendBroadcast(intent);
            //启用系统状态栏下拉
            Intent intent2 = new Intent();
            // Same pattern for the status-bar pull-down lock, a separate action with the same
            // lock_flag extra set to false.
            intent2.setAction("android.intent.action.STATUSBAR_LOCK_FLAG");
            intent2.putExtra("lock_flag", false);
            sendBroadcast(intent2);
            DeviceHelper.setEnable(true);
            // 关闭核心服务
            CoreServicePolling.stopService(this, CoreService.class);
            UserLoginInServicePolling.stopService(this, UserLoginInService.class);
            GpsServicePolling.stopService(this, GpsService.class);
            // SystemExit is pushed with success true before the database is closed, so any handler
            // that runs at this point still has an open database.
            AndroidEventManager.getInstance().pushEvent(YunDaEventCode.SystemExit).setSuccess(true);
            // 数据库关闭
            DBTool.closeDatabase();
        } catch (Exception e) {
            // Failures are only logged with the exception text. Because of the single try block, a
            // failure at, say, the first broadcast leaves the services running and the database
            // open.
            MyLog.log("[exit]", e.toString());
        }
    }

    /**
     * Builds the event-code to runner table on the singleton AndroidEventManager. Every call
     * creates a new runner instance, so codes that share a class still get separate objects.
     * Examples: the four GK and three-segment query codes all use GKInfoQueryRunner, and both
     * SendGK codes use SendGKQueryRunner.
     */
    private void initEventRunner() {
        // The same singleton is used by exit to push SystemExit, so registrations made here and
        // the pushes made elsewhere meet on one manager.
        EventManager eventManager = AndroidEventManager.getInstance();
        //检查更新
        eventManager.registerEventRunner(YunDaEventCode.Http_CheckVerison, new CheckVersionRunner());
        //登录
        eventManager.registerEventRunner(YunDaEventCode.Http_LOGIN, new LoginEventRunner());
        // The multiple-login code gets its own LoginEventRunner instance, so it runs the same
        // runner logic as the normal login code.
        eventManager.registerEventRunner(YunDaEventCode.Http_Multiple_Login, new LoginEventRunner());
        // 下载工作班组
        eventManager.registerEventRunner(YunDaEventCode.Http_DownloadWorkGroup, new DownloadWorkGroupRunner());
        // 下载作业权限
        eventManager.registerEventRunner(YunDaEventCode.Http_DownloadJobRights, new DownloadJobRightsRunner());
        // GK信息查询
        eventManager.registerEventRunner(YunDaEventCode.Http_DBGKQuery, new GKInfoQueryRunner());
        // 三段码查询
        eventManager.registerEventRunner(YunDaEventCode.Http_ThreeCodeQuery, new GKInfoQueryRunner());
        // 卸车GK信息查询
        eventManager.registerEventRunner(YunDaEventCode.Http_UnloadDBGKQuery, new GKInfoQueryRunner());
        //下载集装箱包号GK信息查询
        eventManager.registerEventRunner(YunDaEventCode.Http_ArriveDBGKQuery, new GKInfoQueryRunner());
        // 下载异常签收
        eventManager.registerEventRunner(YunDaEventCode.Http_DownloadAbnormalSign, new DownloadAbnormalSignRunner());
        // 下载公司分拨站点表
        eventManager.registerEventRunner(YunDaEventCode.Http_DownloadCompyList, new DownloadCompanyListRunner());
        // 同步系统时间
        eventManager.registerEventRunner(YunDaEventCode.Http_SyncTime, new SyncTimeRunner());
        // 下载公司二级表
        eventManager.registerEventRunner(YunDaEventCode.Http_DownloadErComp, new DownloadErCompRunner());
        // 下载问题件类型
        eventManager.registerEventRunner(YunDaEventCode.Http_DownloadProblem, new DownloadProblemRunner());
        // 下载员工表
        eventManager.registerEventRunner(YunDaEventCode.Http_DownloadUsersProfile, new DownloadUserProfileRunner());
        //基础档案更新
        eventManager.registerEventRunner(YunDaEventCode.Http_Basedata_Upgrade, new BasedataUpgradeRunner());
        // 上传扫描记录
        eventManager.registerEventRunner(YunDaEventCode.Http_Upload_ScanData, new UploadScanDataRunner());
        // 下载未发数分拨地址中心表
        eventManager.registerEventRunner(YunDaEventCode.Http_Download_BarcodeDistribute, new DownloadBarcodeDistributeRunner());
        // 下载是否入库 或 快速鉴定表
        eventManager.registerEventRunner(YunDaEventCode.Http_Download_BarcodeIsUsed, new DownloadBarcodeIsUsedRunner());
        // 下载是否分拨快速鉴定
        eventManager.registerEventRunner(YunDaEventCode.Http_Download_SiteIsDistribution, new DownloadSiteIsDistributionRunner());
        // 下载卡车转飞机三段码
        eventManager.registerEventRunner(YunDaEventCode.Http_Download_TruckToAir, new DownloadTruckToAirRunner());
        // 定时查询基础档案是否更新
        eventManager.registerEventRunner(YunDaEventCode.Http_Basedata_Upgrade_Timing, new TimingUpgradeRunner());
        // The second timed basedata-upgrade code is paired with TimingUpgradeRunner2, a separate
        // class from the runner for the first timing code above.
        eventManager.registerEventRunner(YunDaEventCode.Http_Basedata_Upgrade_Timing2, new TimingUpgradeRunner2());
        // 下载发件信息查询
        eventManager.registerEventRunner(YunDaEventCode.Http_Deliver_State_Query, new DeliverStateQueryRunner());
        // 下载发件GK信息查询
        eventManager.registerEventRunner(YunDaEventCode.Http_Send_GK_Query, new SendGKQueryRunner());
        // 下载车身货物钢板磅重GK信息查询
        eventManager.registerEventRunner(YunDaEventCode.Http_Truck_Weight_GK_Query, new SendGKQueryRunner());
        // 下载品名匹配
        eventManager.registerEventRunner(YunDaEventCode.Http_Pkgcoll_Automatic, new PkgcollAutomaticRunner());
        // 下载运单分拨站点校验
        eventManager.registerEventRunner(YunDaEventCode.Http_Barcode_check, new DownloadBarcodeCheckRunner());
        //下载品名匹配流向校验
        eventManager.registerEventRunner(YunDaEventCode.Http_Pkgcoll_Check, new PkgcollCheckRunner());
        // 下载拦截达成校验
        eventManager.registerEventRunner(YunDaEventCode.Http_Barcode_intercept, new DownloadInterceptRunner());
        // 单据号校验
        eventManager.registerEventRunner(YunDaEventCode.Http_Voucher_Check, new DeparturevoucherCheckeRunner());
        //capg 解绑 上传数据到sever
        eventManager.registerEventRunner(YunDaEventCode.Http_Userbind_Updata, new UserbindUpdataRunner());
        //检查更新
        eventManager.registerEventRunner(YunDaEventCode.Http_NewCheckVerison, new CheckVersionRunnerNew());
        //升级状态
        eventManager.registerEventRunner(YunDaEventCode.Http_upgradleState, new AppUpgradleStateRunner());
        // 工作类型选择
        eventManager.registerEventRunner(YunDaEventCode.Http_WorkTypeChoice, new WorkTypeRunner());
        //运单云仓 箱包关联查询箱包下所有的运单
        eventManager.registerEventRunner(YunDaEventCode.Http_CloudAcceptBill, new CloudstoreAcceptbillRunner());
        //承运商扫码入库
        eventManager.registerEventRunner(YunDaEventCode.Http_CloudAcceptBoxNumber, new CloudstoreAcceptBoxNumberRunner());
        //云仓库上传数据到云仓库
        eventManager.registerEventRunner(YunDaEventCode.Http_CloudAcceptUploaddata, new CloudstoreAcceptUploadDataRunner());
        //云仓发货,从服务器返回多个箱包号下面的运单号
        eventManager.registerEventRunner(YunDaEventCode.Http_CloudSendBoxNumber, new CloudstoreSendBoxNumberRunner());
        //终端 调用后台服务器接机接口，获取服务器相关下载
        eventManager.registerEventRunner(YunDaEventCode.Http_Terminal, new TerminalUploadRunner());
        //欠费校验在线
        eventManager.registerEventRunner(YunDaEventCode.Http_ArrearsCheck, new ArrearsOnlineRunner());
        //在线用户登录
        eventManager.registerEventRunner(YunDaEventCode.Http_UserCheckIN, new UserLoginInRunner());
        //在线用户登出
        eventManager.registerEventRunner(YunDaEventCode.Http_UserCheckOut, new UserLoginOutRunner());
        //线下误分拣检验
        eventManager.registerEventRunner(YunDaEventCode.Http_MissclassCheck, new MisclassCheckRunner());
        //检查更新new
        eventManager.registerEventRunner(YunDaEventCode.Http_UpgradeNew, new UpgradeNewRunner());
        //检查升级状态new
        eventManager.registerEventRunner(YunDaEventCode.Http_UpgradeStateNew, new UpgradeStateNewRunner());
        //登车校验
        eventManager.registerEventRunner(YunDaEventCode.Http_LoadCheck, new LoadOnlineCheckRunner());
        //离岗静卧时间验证
        eventManager.registerEventRunner(YunDaEventCode.Http_Ljjssjy, new LjjssjyCheckRunner());
        //下载作废表
        eventManager.registerEventRunner(YunDaEventCode.Http_BarcodeDisable, new DownloadBarcodeDisableRunner());
        //下载生态袋品名/流向匹配
        eventManager.registerEventRunner(YunDaEventCode.Http_EcobagPkgcoll_Automatic, new EcobagPkgcollAutomaticRunner());
        //下载拦截面单打印
        eventManager.registerEventRunner(YunDaEventCode.Http_InterceptNew, new DownloadInterceptNewRunner());
        //小账单查询
        eventManager.registerEventRunner(YunDaEventCode.Http_Tips, new DownloadTipsRunner());
        // 复核 入库 接件
        eventManager.registerEventRunner(YunDaEventCode.Http_Instorage_Dispatch, new InstorageMatterByDispatchRunner());
        //改装车子仓库查询
        eventManager.registerEventRunner(YunDaEventCode.Http_ParentWareHouse, new ParentWareHouseRunner());
        //物料上传
        eventManager.registerEventRunner(YunDaEventCode.Http_MatterUpdata, new MatterUpdataInRunner());
        // 物料入库查询
        eventManager.registerEventRunner(YunDaEventCode.Http_Instorage_Box, new InstorageMatterByBoxRunner());
        //出库业务物料入库查询
        eventManager.registerEventRunner(YunDaEventCode.Http_Outsrotage_Bill, new OutStockMatterByBillRunner());
        //物料表报修查询
        eventManager.registerEventRunner(YunDaEventCode.Http_Outsrotage_Box, new OutStockMatterByBoxRunner());
        //出库生成绑定数据
        eventManager.registerEventRunner(YunDaEventCode.Http_Outsrotage_UpdataBind, new OutStockBindupdataMatterRunner());
        //拦截面单打印
        eventManager.registerEventRunner(YunDaEventCode.Http_InterceptFourPone, new DownloadInterceptFourPointOneRunner());
        //离岗静卧时间校验
        eventManager.registerEventRunner(YunDaEventCode.Http_Ljjssjy2, new LjjssjyCheckRunner2());
        //无头件
        eventManager.registerEventRunner(YunDaEventCode.Http_NoHead, new NoheadRunner());
        // 组板上传
        eventManager.registerEventRunner(YunDaEventCode.Http_TeamBind, new TeamUploadRunner());
        //外场下一站校验
        eventManager.registerEventRunner(YunDaEventCode.Http_pkgNext, new PkgNextCheckRunner());
        //复核车辆 通过车牌查询车线信息
        eventManager.registerEventRunner(YunDaEventCode.Http_carLineinfo, new CarlineinfoRunner());
        // 组板查询
        eventManager.registerEventRunner(YunDaEventCode.Http_teamBindAll, new TeamUploadAllUnbindDataRunner());
        // 打印面单或者异常条码
        eventManager.registerEventRunner(YunDaEventCode.Http_PrintPkg, new PrintPkgRunner());
        //重量同步
        eventManager.registerEventRunner(YunDaEventCode.Http_Weightsync, new WeightSyncRunner());
        // new 品名匹配
        eventManager.registerEventRunner(YunDaEventCode.Http_Pkgcoll_NewCheck, new PkgcollNewCheckRunner());
        // 虚拟互转
        eventManager.registerEventRunner(YunDaEventCode.Http_TransBianfen, new TransBianfenRunner());
        //车辆在线检验
        eventManager.registerEventRunner(YunDaEventCode.Http_CarOnline, new CarOnlineRunner());
        //cod面单打印
        eventManager.registerEventRunner(YunDaEventCode.Http_CODBill, new CodbillRunner());
        //下载位置信息
        eventManager.registerEventRunner(YunDaEventCode.Http_Location, new DownloadLocationRunner());
        //用户位置上报
        eventManager.registerEventRunner(YunDaEventCode.Http_UploadGps, new UploadGpsRunner());
        //车辆预配校验
        eventManager.registerEventRunner(YunDaEventCode.Http_CheckParam, new CheckRunner());
        //车辆预配校验 根据路区加载路区
        eventManager.registerEventRunner(YunDaEventCode.Http_LoadRouteParam, new CheckLoadRouteRunner());
        //根据扫描码加载站点信息
        eventManager.registerEventRunner(YunDaEventCode.Http_DownloadRecordSite, new DownloadRecordSiteRunner());
        //根据路区下载邮政编码
        eventManager.registerEventRunner(YunDaEventCode.Http_DownloadAreaCode, new DownloadAreaCodeRunner());
        //根据邮编下载 地址标记
        eventManager.registerEventRunner(YunDaEventCode.Http_DownloadMarkTips, new DownloadBillmarkRunner());
        //根据 面单信息下载 路区信息
        eventManager.registerEventRunner(YunDaEventCode.Http_DownloadPkgRoute, new DownloadPkgRouteRunner());
        //下载响应信息
        eventManager.registerEventRunner(YunDaEventCode.Http_DownloadResponse, new DownloadResponseRunner());
        //获取控件控制信息
        eventManager.registerEventRunner(YunDaEventCode.Http_ConfigControl, new ConfigControlRunner());
        // 单号校验 规则下载
        eventManager.registerEventRunner(YunDaEventCode.Http_BarcodeRule, new BarcodeRullRunner());
        //根据封签号返回修复标记
        eventManager.registerEventRunner(YunDaEventCode.Http_EcobagRepair, new EcobagRepairRunner());
    }

    /**
     * Reads the stored device address and name, using empty strings when they were never saved. It
     * passes them to the inherited bindServiceAndRegisterReceiver and then registers
     * mGattUpdateReceiver, so connection and data broadcasts start reaching onReceive.
     */
    public void getDevice() {
        String address = Tool.readFromSharedPreferences("blueToothPKAddress", "");
        String name = Tool.readFromSharedPreferences("blueToothPKName", "");
        bindServiceAndRegisterReceiver(address, name);
        // Registers the receiver with a filter from makeGattUpdateIntentFilter. Only the
        // connected, disconnected and data-available actions listed there are delivered to
        // onReceive.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());//注册一个广播
    }

    //用于接收Service通过intent发送过来的数据
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Maps each delivered broadcast to MsgEvent posts on the default EventBus, keyed by string
        // tags that subscribers match on: ServiceConnectedStatus, KP, Save6DataErr, or the value
        // tags posted by pk.
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Logs every action before dispatch, including ones that post nothing.
            MyLog.log("PK30ACTION=", "" + action);
            // On connect it shows a long toast and posts ServiceConnectedStatus true, so
            // subscribers can mark the device as available.
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Toast.makeText(getApplicationContext(), "PK设备已连接", Toast.LENGTH_LONG).show();
                EventBus.getDefault().post(new MsgEvent("ServiceConnectedStatus", true));
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // If wantDisconnect is set, the receiver unregisters itself. After that, no more
                // broadcasts arrive until getDevice registers it again. Otherwise KP true is
                // posted to report that the link was lost.
                if (wantDisconnect) {//主动断开连接
                    unregisterReceiver(mGattUpdateReceiver);
                } else {//意外断开
                    EventBus.getDefault().post(new MsgEvent("KP", true));
                }
                // ServiceConnectedStatus false is posted on every disconnect, whether it was
                // wanted or not, after the branch above.
                EventBus.getDefault().post(new MsgEvent("ServiceConnectedStatus", false));
                Toast.makeText(getApplicationContext(), "PK设备已断开", Toast.LENGTH_LONG).show();
                MyLog.log("ZM_connect  ", "application里面的断开连接");
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // 数据
                String tempDate = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                // The payload is only inspected when EXTRA_DATA is empty or missing. A broadcast
                // with a non-empty EXTRA_DATA posts nothing.
                if (TextUtils.isEmpty(tempDate)) {
                    String err = intent.getStringExtra("com.example.bluetooth.le.NOTIFICATION_DATA_ERR");
                    // An error text takes priority: when NOTIFICATION_DATA_ERR is non-empty it is
                    // posted as Save6DataErr and pk is not called. Otherwise pk reads the
                    // measurement extras.
                    if (TextUtils.isEmpty(err)) {
                        pk(intent);
                    } else {
                        EventBus.getDefault().post(new MsgEvent("Save6DataErr", err));
                    }
                }
            } else {
                // Any action other than the three handled above posts KP false.
                EventBus.getDefault().post(new MsgEvent("KP", false));
            }
        }
    };


    /**
     * Returns whatever the last setBluetoothLeService call stored, or null if none did.
     */
    public BluetoothLeLockService getBluetoothLeService() {
        return leLockService;
    }

    /**
     * Replaces the stored service reference. The class itself never clears or closes it.
     */
    public void setBluetoothLeService(BluetoothLeLockService bluetoothLeService) {
        leLockService = bluetoothLeService;
    }

    /**
     * 设置为广播形式
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        // A new filter is built on each call, holding exactly the three action strings that
        // onReceive compares against.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * 解析数据
     *
     * @param intent
     */
    public void pk(Intent intent) {
        // Reads every extra up front but posts at most one MsgEvent, picking the first non-empty
        // one in the order L, W, H, G, LWH parcelable, test data. For example, an intent carrying
        // L "30" and W "20" posts only ("L","30"), and W is ignored.
        String la = intent.getStringExtra("com.example.bluetooth.le.NOTIFICATION_DATA_L");
        String wi = intent.getStringExtra("com.example.bluetooth.le.NOTIFICATION_DATA_W");
        String hi = intent.getStringExtra("com.example.bluetooth.le.NOTIFICATION_DATA_H");
        String wa = intent.getStringExtra("com.example.bluetooth.le.NOTIFICATION_DATA_G");
        // The combined length-width-height value is a Parcelable, so it is checked for null rather
        // than for an empty string. It is only used when all four string extras are empty.
        LWHData mLWHData = intent.getParcelableExtra("com.example.bluetooth.le.NOTIFICATION_DATA_LWH");
        // Test six-axis data has the lowest priority. It is only looked at when none of the other
        // five extras is present.
        String test6Data = intent.getStringExtra("com.example.bluetooth.le.TEST_DATA");
        if (!TextUtils.isEmpty(la)) {
            EventBus.getDefault().post(new MsgEvent("L", la));
        } else if (!TextUtils.isEmpty(wi)) {
            EventBus.getDefault().post(new MsgEvent("W", wi));
        } else if (!TextUtils.isEmpty(hi)) {
            EventBus.getDefault().post(new MsgEvent("H", hi));
        } else if (!TextUtils.isEmpty(wa)) {
            EventBus.getDefault().post(new MsgEvent("G", wa));
        } else if (mLWHData != null) {
            EventBus.getDefault().post(new MsgEvent("LWHData", mLWHData));
        } else if (!TextUtils.isEmpty(test6Data)) {
            // 测试6轴 数据
            if ((CommonDialog.dialog != null && CommonDialog.dialog.isShowing()) || Common.isScan) {
                // 当条码扫描在使用，以及正在使用扫描按钮时候 ，则不处理6轴数据
                // 用户在输入 数值时候 PK30 扫描键按下去时候也能触发 6轴数据传递，不过被过滤
            } else {
                // Reached only when no CommonDialog is showing and Common.isScan is false.
                // Otherwise the six-axis data is dropped without any event or log, so a key press
                // on the device during number entry or scanning has no effect.
                EventBus.getDefault().post(new MsgEvent("Test6Data", test6Data));
            }
        }

    }

}
