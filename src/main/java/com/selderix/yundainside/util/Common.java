/*
 * Plain static fields carry login, upgrade, download and upload, scanning, GPS and threshold state
 * between components. Each starts at the default shown and changes only when some code writes it,
 * and none is volatile or guarded by a lock. The final constants beside them give the Bluetooth
 * serial UUID, the eco-bag scan reason codes and the relative paths of the cloud-store and
 * materials endpoints. gunupdateModel starts null, and REMOTE_VERSION and REMOTE_UPLOADURL start
 * empty, so readers must handle the case where no upgrade is known.
 */
package com.selderix.yundainside.util;

import com.selderix.yundainside.model.DownloadStatusEnum;
import com.selderix.yundainside.model.GunupdateResponseModleNew;
import com.selderix.yundainside.model.UploadStatusEnum;
import com.selderix.yundainside.model.db.UserProfileDbModel;

import java.util.UUID;

/**
 * Process-wide state shared by the screens, runners and services. Nothing here is persisted; the
 * values live as long as the process.
 */
public class Common {

    /** 当前登录用户 */
    public static UserProfileDbModel loginUser = new UserProfileDbModel();

    /** 新版升级信息，null 表示没有可用的升级 */
    public static GunupdateResponseModleNew gunupdateModel = null;

    /** 基础数据下载状态，同一时间只允许一个下载 */
    public static DownloadStatusEnum downloadStatus = DownloadStatusEnum.NONE;
    /** 扫描数据上传状态 */
    public static UploadStatusEnum uploadStatus = UploadStatusEnum.NONE;

    /** 扫描界面是否正在处理扫描 */
    public static boolean isScan = false;
    /** 屏幕是否亮着 */
    public static boolean isScreenOn = true;
    /** 手动上传，CoreService 下一轮立即上传 */
    public static boolean isManualUpload = false;
    /** 标记提示音只播放一次 */
    public static boolean isMarkVoice = true;
    /** 登录时是否换了网点 */
    public static boolean isChangedSite = false;
    /** 是否启用8.0新版拦截件 */
    public static boolean intercept_8 = false;
    /** 旧版升级：是否有新版本、是否强制升级 */
    public static boolean isNeed2Update = false;
    /**
     * Independent of isNeed2Update: each must be set on its own, and both start false.
     */
    public static boolean isUpdateForce = false;
    /** 新版升级检查结果：有可用升级 */
    public static boolean upgradeCheck = false;

    /** 重量阈值(kg)，超过时需确认 */
    public static int WeightThresholdValue = 300;
    /** CoreService 计时器计数 */
    public static int timerCounter = 0;
    /** GPS 上传周期(毫秒) */
    public static int gpsRepeatTime = 0;
    /** 单边尺寸阈值(cm)，达到时提示 */
    public static int sizeth = 100;
    /** 下次上传 GPS 的时间(毫秒) */
    public static long TimeGps = 0;
    /** 下次定时升级的时间(毫秒) */
    public static long TimingUpgradeTime = 0;

    /** 最近一次定位的纬度、经度 */
    public static double gpsLattitude = 0;
    /**
     * Both start at 0 and keep that value until a location fix is written here.
     */
    public static double gpsLongtitude = 0;

    /** 云仓、物资用户组 */
    public static String cloudStoreChoice = "201";
    /**
     * Group codes are held as text, so compare them with equals, not ==.
     */
    public static String matterChoice = "202";

    /** 旧版升级：服务器版本与下载地址 */
    public static String REMOTE_VERSION = "";
    /**
     * Both start as empty text rather than null, so an unset value shows up as an empty string.
     */
    public static String REMOTE_UPLOADURL = "";

    /** 蓝牙串口(SPP)服务 UUID */
    public static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** 环保袋扫描原因code(CMT_ID)，与 ScanType.getScanTypeByReasoncodeName 一致 */
    public static final String ecobagGrant = "1";                 // 发放扫描
    /**
     * Reason codes are text, not numbers, and are not consecutive: 3, 4, 14 and 17 to 19 have no
     * constant, and 610 and 611 stand apart from the rest.
     */
    public static final String ecobagAllot = "2";                 // 调拨扫描
    public static final String ecobagDestroy = "5";               // 破损扫描
    public static final String ecobagInstory = "6";               // 入库扫描
    public static final String ecobagInventory = "7";             // 盘点扫描
    public static final String ecobagSendRepair = "8";            // 寄修扫描
    public static final String ecobagScrap = "9";                 // 报废扫描
    public static final String ecobagRepair = "10";               // 分拨维修
    public static final String ecobagCheckAccept = "11";          // 验收扫描-供应商专用
    public static final String ecobagNewsInstorage = "12";        // 新品入库
    public static final String ecobagDistributionRepair = "13";   // 维修返回入库-分拨专用
    public static final String ecobagChipDamage = "15";           // 芯片破损
    public static final String ecobagkcustomers = "16";           // 营销大客户发放扫描
    public static final String ecobagRegister = "20";             // 注册扫描-23袋子专用
    public static final String ecobagArrivalInstorage = "610";    // 环保袋到达入库
    public static final String ecobagBagInstorage = "611";        // 入库扫描-23袋子专用

    /** 云仓、物资接口路径，接在 AppHelper 的地址后面 */
    public static final String url_boxTotalNum = "/boxTotalNum";
    /**
     * Each path begins with a slash, so the base address it is appended to needs no trailing
     * slash, or the joined URL gets two.
     */
    public static final String url_inBox = "/inBox";
    public static final String url_inDispatch = "/inDispatch";
    public static final String url_inTotalwareHouse = "/inTotalwareHouse";
    public static final String url_inUploadData = "/inUploadData";
    public static final String url_mappingBox = "/mappingBox";
    public static final String url_outBill = "/outBill";
    public static final String url_outBox = "/outBox";
    public static final String url_outUploadDataBind = "/outUploadDataBind";
    public static final String url_scanUpload = "/scanUpload";
    public static final String url_sendCheck = "/sendCheck";
}
