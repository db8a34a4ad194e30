/*
 * Defines the integer scan-operation codes and three lookups that turn codes into Chinese display
 * text. getScanTypeName maps an int code to its label through a switch over the constants declared
 * here, and falls back to 未知类型 plus the number. getScanTypeByReasoncodeName does the same for
 * string reason codes, and getExceptionName maps customer-exception codes. The class holds only
 * static members and cannot be instantiated, so callers use the constants and methods directly.
 */
package com.selderix.yundainside.util;

/**
 * 扫描类型
 */

public class ScanType {
    /** 留仓件扫描 */
    public static final int DetainScan = 2;

    /** 拆包扫描 */
    public static final int UnpackingScan = 4;
    /**
     * Shares the value 0 with WorkPaperScan, so the two cannot be told apart at runtime and
     * getScanTypeName(None) returns 工单扫描; a switch cannot hold both as separate cases.
     */
    public static final int None = 0;

    /** 问题件扫描 */
    public static final int ProblemScan = 1;//问题件扫描

    /** 工单扫描 */
    public static final int WorkPaperScan = 0;

    /** 问题件入库 */
    public static final int ProblemInstorageScan = 1101;

    /** 集包扫描 */
    public static final int CollectPackageScan = 3;

    /** 预售暂存 */
    public static final int PresaleTemporaryScan = 31;
    /** 环保袋扫描 */
    public static final int Ecobag = 64;
    /** 到达集包 */
    public static final int ArrivalCollectPackageScan = 7;
    /** 到达集包(自动) */
    public static final int ArrivalCollectPackageAutoScan = 701;
    /** 到件收入 */
    public static final int ArrivalInScan = 17;
    /** 到件收入(隔口)*/
    public static final int ArrivalInScanGeKou = 171;
    /**
     * Code 172 extends ArrivalInScan 17 with a trailing digit, like ArrivalInScanGeKou 171;
     * getScanTypeName labels it 到件收入北斗叫号.
     */
    public static final int ArrivalInScan_Complete = 172;

    /** 目的分拨CTJ拦截 */
    public static final int CTJInterceptScan = 19;
    /**
     * getScanTypeName labels 1900 as 始发分拨CTJ拦截, which keeps it distinct from CTJInterceptScan 19
     * (目的分拨CTJ拦截).
     */
    public static final int CTJStartInterceptScan = 1900;
    /** 隔离网拍照 */
    public static final int IsolationScan = 10001;

    /** 环保袋容器集包扫描 */
    public static final int EcobagPkg = 3000;
    /** 环保袋容器集包扫描自动*/
    public static final int EcobagPkgAuto = 3001;
    /** 异形件扫描 */
    public static final int SpecialPart = 2900;

    /** 退改件打印 */
    public static final int PrintRm = 6601;
    /**
     * Paired with PrintRm 6601; getScanTypeName labels 6602 as 补打面单.
     */
    public static final int PrintMd = 6602;
    /** 航空货代提货扫描 */
    public static final int ArrivalInAirPickup = 144;
    /** 中转发出 */
    public static final int TransferOutScan = 18;
    /**
     * No case in getScanTypeName matches 186, so it displays as 未知类型:186. The same holds for
     * MatrixSorting_Weight, MatrixSorting_NoWeight, CloudStoreSend, CloudStoreAccept,
     * matterInstore, UnloadScanViaSealNo and LoadingScanViaSealNo.
     */
    public static final int TransferOutStart = 186;
    /** 终端排班*/
    public static final int TerminalSchedul = 8989;

    /** 员工绑定/解绑 */
    public static final int Userbind = 889;
    /** C绑定 */
    public static final int TypeCWorkbind = 89;
    /** 新集包扫描 */
    public static final int CollectPackageNewScan = 303;
    /** 集包扫描（校验） */
    public static final int CollectPackageScanCheck = 301;
    /** 集包扫描（自动集包） */
    public static final int CollectPackageScanAuto = 302;

    /** DL集包扫描 */
    public static final int CollectPackageDlScan = 304;

    /** 矩阵分拣(称重) */
    public static final int MatrixSorting_Weight = 1001;
    /** 矩阵分拣(不称重) */
    public static final int MatrixSorting_NoWeight = 1002;

    /** 云仓送货提货扫描 */
    public static final int CloudStoreSend = 1999;
    /** 云仓到货收货扫描 */
    public static final int CloudStoreAccept = 1998;

    /**
     * getScanTypeName labels this code as 回流件扫描.
     */
    public static final int RefluxPiecesScan = 90;

    /** 汽运转航空 */
    public static final int TruckToAir = 83;

    /** 装车结束 */
    public static final int TruckLoadingEnd = 84;

    /** 卸车结束 */
    public static final int TruckUnloadingEnd = 85;

    /** 扫描去重 */
    public static final int ScanNoWeight = 293;

    /** 中转计泡 */
    public static final int CaclBubbleScan = 95;

    /** 卸车扫描 */
    public static final int UnloadingScan = 96;

    /** 装车 */
    public static final int LoadingScan = 97;

    /** 班车解锁*/
    public static final int TruckUnlockScan = 98;
    /** 班车上锁 */
    public static final int TruckLockScan = 99;

    /**航空称重扫描*/
    public static final int AirWeightScan = 44;
    /**扫描在前*/
    public static final int ScanAhead = 291;
    /**扫描在后*/
    public static final int ScanBehind = 292;
    /**汽运过称*/
    public static final int TruckWeightScan = 29;

    /**
     * Code 294 shares the 29x range with ScanAhead 291, ScanBehind 292 and ScanNoWeight 293, while
     * TruckWeightScan itself is 29; getScanTypeName labels it 汽运称重北斗叫号.
     */
    public static final int TruckWeightScan_Complete = 294;

    /** 自提件签收 */
    public static final int SignScan = 10;

    /**网点到站*/
    public static final int SiteArriveStation = 13;
    /**网点出站*/
    public static final int SiteOutStation = 23;
    /**格口查询*/
    public static final int GeKouQuery = 15;

    /** 物料入库 */
    public static final int matterInstore = 9990;
    /** 物料出库 */
    public static final int matterOutstore = 9991;
    /** 发货单入库 */
    public static final int matterInstore_bill = 9992;
    /** 箱号入库*/
    public static final int matterInstore_box = 9993;

    /** 分拨待卸 */
    public static final int UnloadScanViaSealNo = 961;
    /** 分拨现场卸车 */
    public static final int UnloadingScanWeight = 962;
    /** 隔口 */
    public static final int UnloadScanGeKou = 963;
    /** 卸车开始 */
    public static final int Unload_start = 964;
    /** 卸车结束 */
    public static final int Unload_end = 965;
    /** 卸车扫描北斗叫号 */
    public static final int Unload_complete = 966;

    /** 分拨待装 */
    public static final int LoadingScanViaSealNo = 971;
    /** 分拨装车校验 */
    public static final int LoadingScanCheck = 972;
    /** 分拨装车开始 */
    public static final int LoadingScan_start = 973;
    /** 分拨装车结束 */
    public static final int LoadingScan_end = 974;
    /** 装车完成 */
    public static final int LoadingScan_complete = 975;
    /** 末端装车绑定*/
    public static final int TerminalLoadBind = 976;
    /** 末端装车解绑*/
    public static final int TerminalLoadUnbind = 977;
    /** 串点装车 */
    public static final int LoadingBuncPointScan = 978;
    /** 串点车装车开始 */
    public static final int LoadingBuncPointScan_start = 9783;
    /** 串点车装车结束 */
    public static final int LoadingBuncPointScan_end = 9784;
    /** 串点车装车完成 */
    public static final int LoadingBuncPointScan_complete = 9785;

    /** 中转发出绑定 */
    public static final int TerminalTransferSendBind = 1830;
    /** 中转发出解绑 */
    public static final int TerminalTransferSendUnbind = 1831;
    /** 支线装车 */
    public static final int BranchLoad = 9709;
    /** 支线装车start */
    public static final int BranchLoadScan_start = 9710;
    /** 支线装车end */
    public static final int BranchLoadScan_end = 9711;

    /** 集包自动团队 */
    public static final int PkgautoTeam = 8901;

    /**
     * The private constructor blocks instantiation, so the class serves only as a holder for
     * static constants and lookups.
     */
    private ScanType() {}

    /**
     * 根据返回的数值来判断
     */
    public static String getScanTypeName(int scanType) {
        // Each case label is one of the static final int constants, so the labels must be distinct
        // compile-time values; a new constant that reused an existing value could not be added as
        // a case. For example, 972 returns 装车扫描(校验) and 12345 reaches the fallback below.
        switch (scanType) {
        case WorkPaperScan:
            return "工单扫描";
        case ProblemScan:
            return "问题件扫描";
        case DetainScan:
            return "留仓件扫描";
        case UnpackingScan:
            return "拆包扫描";
        case CollectPackageScan:
            return "集包扫描";
        case PresaleTemporaryScan:
            return "预售暂存";
        case ArrivalCollectPackageScan:
            return "到达集包";
        case ArrivalCollectPackageAutoScan:
            return "到达集包(自动)";
        case CTJInterceptScan:
            return "目的分拨CTJ拦截";
        case CTJStartInterceptScan:
            return "始发分拨CTJ拦截";
        case TransferOutScan:
            return "中转发出";
        // TransferOutAvaition is declared after this method, which is allowed because a static
        // final int with a literal initializer is a compile-time constant, so declaration order
        // does not matter for case labels.
        case TransferOutAvaition:
            return "航空货代扫描";
        case RefluxPiecesScan:
            return "回流件扫描";
        case SignScan:
            return "自提件签收";
        case EcobagPkg:
            return "环保袋集包";
        case EcobagPkgAuto:
            return "环保袋集包(自动)";
        case ArrivalInScan:
            return "到件收入";
        case ArrivalInScanGeKou:
            return "到件收入(隔口)";
        case ArrivalInScan_Complete:
            return "到件收入北斗叫号";

        case Ecobag:
            return "环保袋扫描";
        case ArrivalInAirPickup:
            return "航空货代提货扫描";
        case ProblemInstorageScan:
            return "问题件入库";
        case SpecialPart:
            return "异形件扫描";

        case PrintRm:
            return "退改件打印";
        case PrintMd:
            return "补打面单";
        case AirWeightScan:
            return "航空称重";
        case TransferOutScanWeight:
            return "中转发出(称重)";
        case TransferOutScanSupportValue:
            return "中转发出(保价)";
        case TransferOutBianfenScan:
            return "中转发出(边分边扫)";

        case CaclBubbleScan:
            return "中转计泡";
        case LoadingScan:
            return "装车扫描";
        case UnloadingScan:
            return "卸车扫描";
        case TruckLockScan:
            return "班车锁车";
        case TruckUnlockScan:
            return "班车解锁";
        case TruckToAir:
            return "汽运转航空";
        // TruckLoadingEnd (84) and LoadingScan_end (974) both yield 装车结束, just as
        // TruckUnloadingEnd (85) and Unload_end (965) both yield 卸车结束, so the label text alone
        // cannot show which code produced it.
        case TruckLoadingEnd:
            return "装车结束";
        case TruckUnloadingEnd:
            return "卸车结束";
        case ScanNoWeight:
            return "扫描去重";
        case ScanAhead:
            return "扫描在前";
        case ScanBehind:
            return "扫描在后";
        case TruckWeightScan:
            return "汽车普通称重";
        case TruckWeightScan_Complete:
            return "汽运称重北斗叫号";
        case GeKouQuery:
            return "格口查询";
        case SiteArriveStation:
            return "网点到站";
        case SiteOutStation:
            return "网点出站";
        // matterOutstore shows only 出库, and the bill and box variants have their own labels.
        // matterInstore (9990) has no case and shows 未知类型:9990.
        case matterOutstore:
            return "出库";
        case matterInstore_bill:
            return "扫描发货单入库";
        case matterInstore_box:
            return "扫描箱号入库";
        case TerminalSchedul:
            return "终端排班";
        case PkgautoTeam:
            return "集包自动团队";
        case Userbind:
            return "员工绑定/解绑";
        case TypeCWorkbind:
            return "C类工种绑定";
        case CollectPackageNewScan:
            return "新集包扫描";
        case CollectPackageScanAuto:
            return "集包扫描(自动)";
        case CollectPackageScanCheck:
            return "集包扫描(校验)";
        case CollectPackageDlScan:
            return "DL集包扫描";
        case UnloadingScanWeight:
            return "卸车扫描(称重)";
        case UnloadScanGeKou:
            return "卸车扫描(隔口)";
        case LoadingScanCheck:
            return "装车扫描(校验)";
        case LoadingScan_start:
            return "装车开始";
        case LoadingScan_end:
            return "装车结束";
        case LoadingScan_complete:
            return "装车完成";
        case Unload_start:
            return "卸车开始";
        case Unload_end:
            return "卸车结束";
        case Unload_complete:
            return "卸车扫描北斗叫号";
        case TerminalTransferSendBind:
            return "末端中转发出绑定";
        case TerminalTransferSendUnbind:
            return "末端中转发出解绑";
        case TerminalLoadBind:
            return "末端装车绑定";
        case TerminalLoadUnbind:
            return "末端装车解绑";
        case BranchLoad:
            return "支线装车";
        case BranchLoadScan_start:
            return "支线装车开始";
        case BranchLoadScan_end:
            return "支线装车结束";
        case IsolationScan:
            return "隔离网拍照";
        case LoadingBuncPointScan:
            return "串点车装车扫描";
        case LoadingBuncPointScan_start:
            return "串点车装车开始";
        case LoadingBuncPointScan_end:
            return "串点车装车结束";
        case LoadingBuncPointScan_complete:
            return "串点车装车完成";
        }
        // Reached for any value without a case, for example getScanTypeName(1001) returns
        // "未知类型:1001".
        return "未知类型:"+scanType;
    }
    /** 中转发出(称重) */
    public static final int TransferOutScanWeight = 181;
    /** 中转发出(保价) */
    public static final int TransferOutScanSupportValue = 182;
    /** 航空货代扫描 */
    public static final int TransferOutAvaition = 184;
    /** 中转发边分边扫 */
    public static final int TransferOutBianfenScan = 185;

    /**
     * 根据原因code获取扫描类型名称
     * @param reasonCodeName 原因code name
     * @return 扫描方式
     */
    public static String getScanTypeByReasoncodeName(String reasonCodeName) {
        // Every branch, default included, overwrites this value, so the initial value is never
        // returned.
        String tempScanTypeName = "";

        // A Java string switch compares with equals, so matches must be exact: "01" or " 1" fall
        // to default. A null argument throws NullPointerException before any case is tried.
        switch (reasonCodeName) {
            case "1":
                tempScanTypeName = "发放扫描";
                break;
            case "2":
                tempScanTypeName = "调拨扫描";
                break;
            // These reason codes are numbered separately from the int scan codes: "4" here means
            // 环保袋集包, while ScanType value 4 is UnpackingScan.
            case "4":
                tempScanTypeName = "环保袋集包";
                break;
            case "5":
                tempScanTypeName = "破损扫描";
                break;
            case "6":
                tempScanTypeName = "入库扫描";
                break;
            case "7":
                tempScanTypeName = "盘点扫描";
                break;
            case "8":
                tempScanTypeName = "寄修扫描";
                break;
            case "9":
                tempScanTypeName = "报废扫描";
                break;
            case "10":
                tempScanTypeName = "分拨维修";
                break;
            case "11":
                tempScanTypeName = "验收扫描-供应商专用";
                break;
            case "12":
                tempScanTypeName = "新品入库";
                break;
            case "13":
                tempScanTypeName = "维修返回入库-分拨专用";
                break;
            case "15":
                tempScanTypeName = "芯片破损";
                break;
            case "16":
                tempScanTypeName = "营销大客户发放扫描";
                break;
            case "20":
                tempScanTypeName = "注册扫描-23袋子专用";
                break;
            case "400":
                tempScanTypeName = "环保袋集包(自动)";
                break;
            case "610":
                tempScanTypeName = "环保袋到达入库";
                break;
            case "611":
                tempScanTypeName = "入库扫描-23袋子专用";
                break;
            default:
                // Uses the same 未知类型 prefix as getScanTypeName, with the raw code appended.
                tempScanTypeName = "未知类型:" + reasonCodeName;
                break;
        }

        return tempScanTypeName;

    }

    //客户异常反馈枚举
    public static String getExceptionName(String code) {

        String name = "";
        // There is no default branch, so an unknown code leaves name at its initial value. A null
        // code throws NullPointerException, as with any string switch.
        switch (code) {
            case "C1"://C1错发件退回
                name = "错发件退回";
                break;

            case "Y1"://Y1异形件
                name = "异形件";
                break;

            case "C2"://C2错发异形件
                name = "错发异形件";
                break;

        }
        // Unknown codes return the value set before the switch, not the 未知类型 text that the other
        // two lookups produce.
        return name;
    }


}
