/*
 * Assigns each request or event constant an int code by pre-incrementing the counter CODE_INI
 * inherited from EventCode. Java runs static initializers top to bottom when the class is first
 * initialized, so the constants take consecutive values in the order they are declared. The codes
 * are not literals, so a constant's number depends on the counter's value when this class is
 * initialized and on its position in the list. Callers can compare a received code against these
 * fields with ==. Because the initializers are not constant expressions, the fields cannot serve
 * as switch case labels.
 */
package com.selderix.yundainside;

import com.zendalin.core.eventmanager.EventCode;

public class YunDaEventCode extends EventCode {
	/**
	 * The first constant takes CODE_INI plus one. For example, if the counter held 100 when this
	 * class is initialized, Http_CheckVerison becomes 101, Http_LOGIN 102 and
	 * Http_DownloadWorkGroup 103.
	 */
	public static final int Http_CheckVerison = ++CODE_INI;
	public static final int Http_LOGIN = ++CODE_INI;
	public static final int Http_DownloadWorkGroup = ++CODE_INI;
	public static final int Http_DownloadJobRights = ++CODE_INI;
	public static final int Http_ThreeCodeQuery = ++CODE_INI;
	public static final int Http_DBGKQuery = ++CODE_INI;//大半架扫描
	public static final int Http_UnloadDBGKQuery = ++CODE_INI;//大半架卸车
	public static final int Http_ArriveDBGKQuery = ++CODE_INI;//大半架到达
	public static final int Http_DownloadAbnormalSign = ++CODE_INI;
	/**
	 * SystemExit sits among the HTTP codes but draws from the same counter, so it is numbered
	 * exactly like its neighbours.
	 */
	public static final int SystemExit = ++CODE_INI;
	public static final int Http_DownloadCompyList = ++CODE_INI;
	public static final int Http_SyncTime = ++CODE_INI;
	public static final int Http_DownloadErComp = ++CODE_INI;
	public static final int Http_DownloadProblem = ++CODE_INI;
	public static final int Http_DownloadUsersProfile = ++CODE_INI;
	public static final int Http_Basedata_Upgrade = ++CODE_INI;
	public static final int Http_Upload_ScanData = ++CODE_INI;
	public static final int Http_Download_BarcodeDistribute = ++CODE_INI;
	public static final int Http_Download_SiteIsDistribution = ++CODE_INI;
	public static final int Http_Download_BarcodeIsUsed = ++CODE_INI;
	public static final int Http_Download_TruckToAir = ++CODE_INI;
	public static final int Http_Basedata_Upgrade_Timing = ++CODE_INI;
	public static final int Http_Basedata_Upgrade_Timing2 = ++CODE_INI;
	public static final int Http_Deliver_State_Query = ++CODE_INI;//预包查询
	public static final int Http_Send_GK_Query = ++CODE_INI;//网点发货
	public static final int Http_Truck_Weight_GK_Query = ++CODE_INI;//网点卡车重量调整
	public static final int Http_Multiple_Login = ++CODE_INI;//重复登陆
	public static final int Http_Pkgcoll_Automatic = ++CODE_INI;//包扫描
	public static final int Http_Pkgcoll_Check = ++CODE_INI;//发货
	public static final int Http_Barcode_check = ++CODE_INI;
	public static final int Http_Barcode_intercept = ++CODE_INI;
	public static final int Http_Voucher_Check = ++CODE_INI;//票签核对
	public static final int Http_Userbind_Updata = ++CODE_INI;//重复绑定
	public static final int Http_NewCheckVerison = ++CODE_INI;//更新检查
	public static final int Http_upgradleState = ++CODE_INI;//更新状态上传
	public static final int Http_WorkTypeChoice = ++CODE_INI;//工作站点和功能选择
	

	/**
	 * Blank lines do not break the sequence: this constant is simply one above
	 * Http_WorkTypeChoice.
	 */
	public static final int Http_CloudAcceptBill=++CODE_INI;// 云提
	public static final int Http_CloudAcceptBoxNumber=++CODE_INI;// 箱号云提实时查询
	public static final int Http_CloudAcceptUploaddata=++CODE_INI;
	public static final int Http_CloudSendBoxNumber=++CODE_INI;// 云发
	public static final int Http_Terminal=++CODE_INI;				//下载终端机配置参数
	public static final int Http_ArrearsCheck=++CODE_INI;				//欠款核对
	public static final int Http_UserCheckIN=++CODE_INI;				//外协用户绑定
	public static final int Http_UserCheckOut=++CODE_INI;				//外协用户解绑
	public static final int Http_MissclassCheck=++CODE_INI;
	public static final int Http_UpgradeNew=++CODE_INI;				//版本信息
	public static final int Http_UpgradeStateNew=++CODE_INI;
	public static final int Http_LoadCheck=++CODE_INI;				//装车扫描
	public static final int Http_Ljjssjy = ++CODE_INI;// 集包上传
	public static final int Http_BarcodeDisable=++CODE_INI;
	public static final int Http_EcobagPkgcoll_Automatic=++CODE_INI;//空框扫描
	public static final int Http_InterceptNew=++CODE_INI;//手持标记件
	public static final int Http_Tips=++CODE_INI;//提示信息接口
	public static final int Http_Instorage_Dispatch = ++CODE_INI;// 入仓调度
	public static final int Http_ParentWareHouse = ++CODE_INI;// 仓库信息
	public static final int Http_MatterUpdata = ++CODE_INI;
	public static final int Http_Instorage_Box = ++CODE_INI;// 箱入仓
	public static final int Http_Outsrotage_Bill = ++CODE_INI;
	public static final int Http_Outsrotage_Box = ++CODE_INI;// 箱出仓
	public static final int Http_Outsrotage_UpdataBind = ++CODE_INI;
	public static final int Http_InterceptFourPone = ++CODE_INI;// 四级标记件
	/**
	 * Http_Ljjssjy2 shares its label with Http_Ljjssjy but is a separate, later number, so the two
	 * cannot be told apart by label alone and code must compare against the right field.
	 */
	public static final int Http_Ljjssjy2 = ++CODE_INI;// 集包上传
	public static final int Http_NoHead=++CODE_INI;				//末端网点无头件
	public static final int Http_TeamBind =++CODE_INI;				//外协车队绑定
	public static final int Http_pkgNext =++CODE_INI;				//包送下一站
	public static final int Http_carLineinfo =++CODE_INI;				//线路信息
	public static final int Http_teamBindAll =++CODE_INI;				//车队绑定
	public static final int Http_PrintPkg =++CODE_INI;				//打印包三单
	public static final int Http_Weightsync =++CODE_INI;				//称重上传
	public static final int Http_Pkgcoll_NewCheck =++CODE_INI;				//发货核对
	public static final int Http_TransBianfen=++CODE_INI;
	public static final int Http_CarOnline =++CODE_INI;				//到车离线
	  /**
	   * The change in indentation carries no meaning; these constants continue the same
	   * consecutive run.
	   */
	  public static final int Http_CODBill =++CODE_INI;	        //COD票签
	  public static final int Http_Location =++CODE_INI;	        //位置上传
		public static final int Http_UploadGps=++CODE_INI;            //gps上载
		public static final int Http_CheckParam=++CODE_INI;			//电子称配置参数查询
		public static final int Http_LoadRouteParam=++CODE_INI;		//路由标签打印模板参数下载
		public static final int Http_DownloadRecordSite=++CODE_INI;					//站点打印
		public static final int Http_DownloadAreaCode=++CODE_INI;					//八位区域码
		public static final int Http_DownloadMarkTips = ++CODE_INI;
		public static final int Http_DownloadPkgRoute = ++CODE_INI;
		public static final int Http_DownloadResponse = ++CODE_INI;
		public static final int Http_ConfigControl = ++CODE_INI;//是否使用新的快件数据结构
	  public static final int Http_BarcodeRule = ++CODE_INI;
	  /**
	   * As the last constant it holds the highest value from this class. Adding a new code after
	   * it keeps every existing value, while inserting or removing a line above shifts all later
	   * codes by one, which matters wherever a code is stored or shared between builds.
	   */
	  public static final int Http_EcobagRepair = ++CODE_INI;
	
}
