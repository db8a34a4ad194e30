/*
 * Collects the string keys under which settings are saved and read, covering site and login data,
 * service addresses and ports, upgrade state, check timeouts and Bluetooth devices. A stored entry
 * is identified by the string value, not by the Java constant name, and several values differ from
 * their names: Key_UploadAddress, for instance, is stored as Key_UploadAddress1. Changing a value
 * leaves data saved under the old string unreachable. Two constants sharing one string in the same
 * store would read and write a single entry.
 */
package com.selderix.yundainside.util;

/**
 *  sp里KEY
 */

public class SharedPreferencesKey {

    /****** 网点编码****/
    public static final String Key_SiteNumber = "Key_SiteNumber";
    /****** 网点名称****/
    public static final String Key_SiteName = "Key_SiteName";

    /****** 员工编码****/
    public static final String Key_LoginStaffNum = "Key_LoginStaffNum";
    /****** 登录密码****/
    public static final String Key_LoginPassword = "Key_LoginPassword";
    /******登录网点编码 ***/
    public static final String Key_LoginSiteNum = "Key_LoginSiteNum";


    /******集包数量阈值****/
    public static final String Key_CountThreshold = "Key_CountThreshold";

    /******分组ID****/
    public static final String Key_GropId = "Key_GropId";

    /*****刷新间隔时间*****/
    public static final String Key_Period = "Key_Period";

    /*****上传地址*****/
    public static final String Key_UploadAddress = "Key_UploadAddress1";

    /******配置项****/
    public static final String Key_Function = "Key_Function";

    /**
     * The stored key is exactly the constant's own name, the pattern most entries in this class
     * follow.
     */
    public static final String Key_pkgRemindStatus = "Key_pkgRemindStatus";

    public static final String Key_pkgAutoMessageCheck = "Key_pkgAutoMessageCheck";

    /********是否启用云仓业务********/
    public static final String Key_cloudstoreAddress = "Key_cloudstoreAddress";

    /******前处理******/
    public static final String Key_PrintType = "Key_PrintType";
    /**
     * This key sits with Key_PrintType under the same 前处理 group comment.
     */
    public static final String Key_PrintPkgAddress = "Key_PrintPkgAddress";

    public static final String Key_EcobagRepair = "Key_EcobagRepair";

    /******前处理******/
    public static final String Key_MatrixSystem = "Key_MatrixSystem";//矩阵系统
    public static final String Key_PkgAutomatic = "Key_PkgAutomatic";//自动集包
    public static final String Key_NewProductAddress = "Key_NewProductAddress";//新品入库
    public static final String Key_TransBianfenAddress = "Key_TransBianfenAddress";//中转边分边扫
    public static final String Key_DdPkgErrCheckAddress = "Key_DdPkgErrCheckAddress";//单号校验收费
    public static final String Key_WeightsyncAddress = "Key_WeightsyncAddress";//称重同步
    /**
     * The stored string is camelCase "cjtCheckAddress", not the upper-case constant name, and keys
     * are case-sensitive, so lookups must use the constant.
     */
    public static final String CJTCHECKADDRESS = "cjtCheckAddress";//cjt是否已安装
    public static final String LANJIEJIANCHECKADDRESS = "lanjiejianCheckAddress";//拦截件校验
    public static final String Key_misclassCheckAddress = "Key_misclassCheckAddress";//错分校验
    /**
     * Stored as "loadCheckAddress"; this is separate from LOADCHECKOVERTIME below, which uses its
     * own lowercase string.
     */
    public static final String LOADCHECKADDRESS = "loadCheckAddress";//精准装卸车
    public static final String MATTERADDRESS = "matteraddress";  // 物料
    /**
     * The value "loadcheckOvertime" differs in letter case from LOADCHECKADDRESS's
     * "loadCheckAddress" as well as in suffix.
     */
    public static final String LOADCHECKOVERTIME = "loadcheckOvertime";  // 装卸车调用查询
    public static final String Key_pkgnextCheckAdddress = "Key_pkgnextCheckAdddress";  //判断是否班车或者只有先柜没有后柜的扫码状态
    public static final String Key_ProduceIP = "Key_ProduceIP";//生产补丁IP
    public static final String Key_ProducePort = "Key_ProducePort";//生产补丁Port
    public static final String Key_rockvirAddress = "Key_rockvirAddress";//rockvir是否可用
    public static final String Key_PkgCheck = "Key_PkgCheck";//所有网点单号经过校验
    public static final String Key_PkgCheckNewAddress = "Key_PkgCheckNewAddress";//新版校验
    public static final String Key_carnextAddress = "Key_carnextAddress";//先柜后柜 是否显示条码
    /**
     * Pairs with Key_WSKPort on the next line; each is stored under its own name.
     */
    public static final String Key_WSKIP = "Key_WSKIP";
    public static final String Key_WSKPort = "Key_WSKPort";//端口号
    public static final String Key_ExpYD = "Key_ExpYD";

    /**
     * Stored under the exact string "InitalSettingUpgradle", so any reader must use this spelling
     * or the constant.
     */
    public static final String InitalSettingUpgradle = "InitalSettingUpgradle"; //点击初始化自动升级标识符

    /**
     * This key and the next four are plain lowercase strings without the Key_ prefix.
     */
    public static final String TaskId = "taskId";
    public static final String VerId = "verId";
    public static final String VerName = "verName";
    public static final String updateState = "updateState";
    /**
     * "updateStateNew" and "updateState" are separate entries, so writing one does not change the
     * other.
     */
    public static final String updateStateNew = "updateStateNew";

    //用户自定义时间
    public static final String pkgcheckOvertimeSetting = "pkgcheckOvertimeSetting";
    /**
     * Stored as "markCheckTime", sharing the user-defined-time comment with
     * pkgcheckOvertimeSetting above.
     */
    public static final String markCheckTime = "markCheckTime";
    //是否限制当日登陆
    public static final String SiteOffSetting = "SiteOffSetting";
    //重量阈值
    public static final String WeightThresholdValueKey = "weightThresholdValueKey";
    //公司版版本号
    public static final String Key_CompanyVersion = "Key_CompanyVersion";

    public static final String Key_Profiled = "Key_Profiled";
    //cjt校验超时时间
    public static final String cjtCheckOvertime = "cjtCheckOvertime";
    //错分校验时间
    public static final String misclassCheckTime = "misclassCheckTime";
    //拦截数量
    public static final String Key_InterceptCount = "Key_InterceptCount";
    /**
     * Kept as a separate entry from Key_InterceptCount.
     */
    public static final String Key_InterceptWrongCount = "Key_InterceptWrongCount";
    //切换web_url
    public static final String Key_UpdateIP = "Key_UpdateIP";
    //切换Upgrade版本
    public static final String Key_UpgradeNewIP = "Key_UpgradeNewIP";
    /**
     * Port keys pair with the IP keys above: Key_UpdatePort goes with Key_UpdateIP, and the next
     * line goes with Key_UpgradeNewIP.
     */
    public static final String Key_UpdatePort = "Key_UpdatePort";
    public static final String Key_UpgradeNewPort = "Key_UpgradeNewPort";
    public static final String Key_SIM = "Key_SIM";
    /**
     * The stored string is "Key_pdaNumber", which differs in case from the constant name.
     */
    public static final String Key_PDA_NUMBER = "Key_pdaNumber";
    /**
     * The PRE_ constants drop that prefix from their stored strings, "autoUploadNumber" and
     * "autoUploadTime".
     */
    public static final String PRE_AUTO_UPLOAD_NUMBER = "autoUploadNumber";
    public static final String PRE_AUTO_UPLOAD_TIME = "autoUploadTime";
    /**
     * Stored as "pre_pad_number", which differs from both this constant's name and
     * Key_PDA_NUMBER's value, so the two PDA-number keys are independent entries.
     */
    public static final String PRE_PDA_NUMBER = "pre_pad_number";

    public static final String Key_gekoubindUploadAddress = "Key_gekoubindUploadAddress";
    /**
     * The stored string carries a trailing 1, "Key_configControl1".
     */
    public static final String Key_configControl = "Key_configControl1";

    //统一默认地址
    public static final String Key_QueryIP = "Key_QueryIP";
    /**
     * Pairs with Key_QueryIP under the default-address comment.
     */
    public static final String Key_QueryPort = "Key_QueryPort";

    public static final String Key_deletePhotoTime = "Key_deletePhotoTime";
    /**
     * A separate entry from Key_deletePhotoTime, which sits on the line above.
     */
    public static final String Key_deleteProblemPhotoTime = "Key_deleteProblemPhotoTime";
    public static final String Key_functionOp = "Key_functionOp";
    /**
     * The stored string carries a trailing 2, "Key_problemImgAddress2".
     */
    public static final String Key_problemImgAddress = "Key_problemImgAddress2";

    /**
     * The Bluetooth keys below mostly store camelCase strings that differ from their upper-case
     * constant names.
     */
    public final static String BLUE_TOOTH_PKAddress = "blueToothPKAddress";
    public final static String BLUE_TOOTH_PKName = "blueToothPKName";
    public final static String BLUE_TOOTH_PKIscheck = "blueToothPKIscheck";
    public final static String BLUE_TOOTH_RFIDName = "blueToothRFIDName";
    /**
     * Unlike its neighbours, this value repeats the upper-case constant name
     * "BLUE_TOOTH_RFIDType".
     */
    public final static String BLUE_TOOTH_RFIDType = "BLUE_TOOTH_RFIDType";
    public final static String BLUE_TOOTH_RFIDAddress = "blueToothRFIDAddress";
    //格口地标超时提醒
    public static final String Key_matrixOverTime = "Key_matrixOverTime";

    //集包机模式是否集包机模式及路数
    public static final String Key_LoadRoute = "Key_LoadRoute";
    //本地化switch控制
    public static final String Key_JuzhengUploadStatus = "Key_JuzhengUploadStatus";
    //退件站是否展示照片
    public static final String Key_ReturnpartsStatus = "Key_ReturnpartsStatus";
    /** 本地化全省本部开通标识 */
    public static final String Key_CjtStatus= "Key_CjtStatus";

    public static final String Key_CarOnline ="Key_CarOnline";

    public static final String Key_RepeatCheck="Key_RepeatCheck";

    //ExpIntercept9扫描参数专用记录更新时间
    public static final String ExpIntercept9UpdateTime="ExpIntercept9UpdateTime";
    //热敏密闭打印蓝牙参数
    public static final String Key_BluetoothPrintMAC="Key_BluetoothPrintMAC";
    //蓝牙戒指MAC
    public static final String Key_BluetoothRingMac="Key_BluetoothRingMac";
    //是否开启热敏开关
    public static final String Key_BluetoothMdIsOpen="Key_BluetoothMdIsOpen";
    //是否使用热敏蓝牙打印面单
    public static final String Key_BluetoothMdBluetooth="Key_BluetoothMdBluetooth";
    //是否开启热敏开关
    public static final String Key_BluetoothRmIsOpen="Key_BluetoothRmIsOpen";

    //密闭打印扫码枪蓝牙连接
    public static final String Key_BluetoothSign ="Key_BluetoothSign";
    //是否开启密闭打印扫码枪开关
    public static final String Key_BluetoothIsOpen="Key_BluetoothIsOpen";
    /**
     * Stored under its own name, separate from Key_BluetoothPrintMAC and Key_BluetoothRingMac.
     */
    public static final String Key_BluetoothMAC="Key_BluetoothMAC";
    /**
     * A separate entry from Key_BluetoothRmIsOpen and Key_BluetoothMdBluetooth.
     */
    public static final String Key_BluetoothRmBluetooth="Key_BluetoothRmBluetooth";
    //是否开启热敏蓝牙戒指开关
    public static final String Key_BluetoothRingIsOpen="Key_BluetoothRingIsOpen";


    //动态秤 是否开启
    public static final String Key_DynamicScalesIsOpen="Key_DynamicScalesIsOpen";
    //动态秤 蓝牙地址
    public static final String Key_DynamicScalesMac="Key_DynamicScalesMac";

    public static final String  Key_SoundType="Key_SoundType";

    public static final String Key_XianshiPower="Key_XianshiPower";

    public static final String SetVibrateTime = "SetVibrateTime";
    public static final String ExpInterceptUpdateTime = "ExpInterceptUpdateTime";
    public static final String ExpInterceptFourPoneUpdateTime = "ExpInterceptFourPoneUpdateTime";
    /**
     * Stored as "BluetoothRing" without the Key_ prefix, so it is a separate entry from
     * Key_BluetoothRingMac and Key_BluetoothRingIsOpen.
     */
    public static final String Bluetooth_Ring = "BluetoothRing";
}
