/*
 * Opens one shared writable SQLite database for the app and defines every local table it uses,
 * including scan records, sites, users, barcode allocation and disable ranges, export intercept
 * lists, team members, location, GPS and rule lists. Callers go through getDatabase, whose first
 * call builds the helper on the application context; the framework then runs onCreate on a new
 * file, or onUpgrade when the stored version is below 34. onCreate builds the whole schema in one
 * pass. onUpgrade never reads the version numbers: it probes sqlite_master through isTableExists
 * and isColumnExists, so each create or alter step runs only when its target is missing. The
 * private create helpers serve both paths, so fresh and upgraded databases share the same table
 * definitions, and closeDatabase drops the shared handle so the next getDatabase opens a new one.
 */
package com.selderix.yundainside.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selderix.yundainside.YunDaApplication;

/**
 * 数据库操作工具类
 */
public class DBTool extends SQLiteOpenHelper {

    /**
     * Single handle shared by every caller; it is null before the first getDatabase and again
     * after closeDatabase, and is set nowhere else.
     */
    private static SQLiteDatabase database;

    /**
     * File name inside the app's database directory. Opening under a different name makes the
     * helper start an empty database and run onCreate, instead of upgrading the existing file.
     */
    private static final String DBName = "yundainside.db";

    // 构造函数
    private DBTool(Context context) {
        // 上下文，数据库名称，工厂，数据库版本
        super(context, DBName, null, 34);
    }

    /**
     * 获取数据库
     *
     * @return 可写的数据库
     */
    public static SQLiteDatabase getDatabase() {
        // The helper is built only while no handle is cached. Its getWritableDatabase call is what
        // makes the framework run onCreate or onUpgrade, so the schema is complete before the
        // handle is returned. Later calls skip this block and return the cached object, so closing
        // should go through closeDatabase: this field keeps whatever object it holds until that
        // method nulls it.
        if (database == null) {
            // The context comes from a static field on the application class, so this relies on
            // that field being set before the first database access. Only the opened database is
            // kept; the helper object is discarded after this call.
            database = new DBTool(YunDaApplication.application)
                    .getWritableDatabase();
        }
        // Every caller gets the same instance until closeDatabase clears it.
        return database;
    }

    /**
     * 关闭数据库
     */
    public static void closeDatabase() {
        // A second call is harmless: after the first call the field is null and this test skips
        // the block.
        if (database != null) {
            database.close();
            // Clearing the field is what lets the next getDatabase open a fresh connection instead
            // of returning the closed one.
            database = null;
        }
    }

    /**
     * 创建数据表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 扫描表
        db.execSQL("CREATE TABLE tmsScanData(" +
                "[ID] \t\t\t\tINTEGER \t\tNOT NULL \tPRIMARY KEY," +
                "[ScanType]         INTEGER         NOT NULL    DEFAULT 0," +
                "[ScanSite]         NVARCHAR(20)    NOT NULL    DEFAULT ''," +
                "[ScanUser]         NVARCHAR(20)    NOT NULL    DEFAULT ''," +
                "[ScanTime]         DATETIME        NOT NULL    DEFAULT (datetime('now','localtime'))," +
                "[TruckLineNo]      NVARCHAR(40)    NULL        DEFAULT ''," +
                "[TruckNo]          NVARCHAR(40)    NULL        DEFAULT ''," +
                "[TransPerdCd]          NVARCHAR(40)    NULL        DEFAULT ''," +
                "[ScanHawb]       \tNVARCHAR(20)    NOT NULL    DEFAULT '',"
                + "[ScanBatch]      \tNVARCHAR(20)    NULL        DEFAULT ''," +
                "[StartSiteID]      NVARCHAR(20)    NULL        DEFAULT ''," +
                "[PriorSiteID]      NVARCHAR(20)    NULL        DEFAULT ''," +
                "[NextSiteID]       NVARCHAR(20)    NULL        DEFAULT ''," +
                "[DestSiteID]       NVARCHAR(20)    NULL        DEFAULT ''," +
                "[PackageNo]        NVARCHAR(20)    NULL        DEFAULT ''," +
                "[SealsNo]          NVARCHAR(20)    NULL        DEFAULT ''," +
                "[ProdType]          NVARCHAR(20)    NULL        DEFAULT ''," +
                "[ReasonCode]       NVARCHAR(20)    NULL        DEFAULT ''," +
                "[ReasonMemo]       NVARCHAR(100)   NULL        DEFAULT ''," +
                "[Weight]           NUMERIC(18,2)   NULL        DEFAULT 0," +
                "[SignType]         NVARCHAR(20)    NULL        DEFAULT ''," +
                "[SignCustomer]     NVARCHAR(40)    NULL        DEFAULT ''," +
                "[SignComments]     NVARCHAR(100)   NULL        DEFAULT ''," +
                "[PhotoFullPath]    NVARCHAR(100)   NULL        DEFAULT ''," +
                "[GroupNo]          NVARCHAR(20)    NULL        DEFAULT ''," +
                "[BusinessMan]      NVARCHAR(20)    NULL        DEFAULT ''," +
                "[Length]           INTEGER         NULL        DEFAULT 0," +
                "[Width]            INTEGER         NULL        DEFAULT 0," +
                "[Height]           INTEGER         NULL        DEFAULT 0," +
                "[Volume]           NVARCHAR(20)    NULL        DEFAULT ''," +
                "[GoodsType]        NVARCHAR(20)    NULL        DEFAULT ''," +
                "[TransType]        NVARCHAR(20)    NULL        DEFAULT ''," +
                "[SubScanHawb]      NVARCHAR(20)    NULL        DEFAULT '',[TransScanHawb]    NVARCHAR(40)    NULL        DEFAULT ''," +
                "[WeightType]       NVARCHAR(20)    NULL        DEFAULT ''," +
                "[VolumeType]       NVARCHAR(20)    NULL        DEFAULT ''," +
                "[MessageType]      NVARCHAR(20)    NULL        DEFAULT ''," +
                "[MessageNumber]    NVARCHAR(40)    NULL        DEFAULT ''," +
                "[DestZone]         NVARCHAR(20)    NULL        DEFAULT ''," +
                "[WORK_GRP]         NVARCHAR(20)    NULL        DEFAULT ''," +
                "[WORK_POS]         NVARCHAR(20)    NULL        DEFAULT ''," +
                "[WORK_GK]          NVARCHAR(20)    NULL        DEFAULT ''," +
                "[CMT_ID]           INTEGER         NULL        DEFAULT 0," +
                "[UDF_04]          NVARCHAR(20)    NULL        DEFAULT ''," +
                "[UDF_05]          NVARCHAR(20)    NULL        DEFAULT ''," +
                "[ContId]          NVARCHAR(40)    NULL        DEFAULT ''," +
                "[UploadStatus]     INTEGER         NOT NULL    DEFAULT 0," +
                "[ImageUploadStatus] INTEGER        NOT NULL    DEFAULT 0," +
                "[UploadTime]       NVARCHAR(20)    NULL        DEFAULT ('')," +
                "[UploadErrMsg]     NVARCHAR(100)   NULL        DEFAULT '')");

        // 网点信息表
        db.execSQL("CREATE TABLE tmsSite([ID]            INTEGER         NOT NULL   PRIMARY KEY," +
                "[SiteID]        NVARCHAR(20)    NOT NULL    DEFAULT ''," +
                "[SiteName]      NVARCHAR(50)    NULL        DEFAULT ''," +
                "[SiteType]      NVARCHAR(10)    NULL        DEFAULT '')");

        // 给网点的id建索引
        db.execSQL("CREATE INDEX [IX_id] ON  [tmsSite] ([SiteID])");

        // 用户表
        db.execSQL("CREATE TABLE tmsUserProfile(" +
                "[ID]       \t\tINTEGER         NOT NULL\tPRIMARY KEY," +
                "[USERID]     \t\tNVARCHAR(20)    NOT NULL    DEFAULT ''," +
                "[USERNAME]    \t\tNVARCHAR(40)    NULL        DEFAULT ''," +
                "[Password]    \t\tNVARCHAR(20)    NULL        DEFAULT ''," +
                "[SiteID]     \t\tNVARCHAR(20)    NULL        DEFAULT ''," +
                "[UserType]    \t\tNVARCHAR(10)   \tNULL  \t\tDEFAULT ''," +
                "[UserRight]   \t\tNVARCHAR(10) \tNULL  \t\tDEFAULT ''," +
                "[GroupID]  \t\tNVARCHAR(10)  \tNULL \t\tDEFAULT ''," +
                "[LastLoginTime]\tDATETIME      \tNULL        DEFAULT '')");

        // 问题件
        db.execSQL("CREATE TABLE tmsProblemType(" +
                "[ID]            INTEGER        NOT NULL    PRIMARY KEY, " +
                "[ProblemCode]   NVARCHAR(20)   NOT NULL    DEFAULT '', " +
                "[ProblemDesc]   NVARCHAR(50)   NULL        DEFAULT '', " +
                "[ProblemType]   INTEGER        NULL        DEFAULT 0 )");

        // 下载问题件POD
        db.execSQL("CREATE TABLE tmsAbsignInfo(" +
                "[ID]            INTEGER        NOT NULL   \tPRIMARY KEY," +
                "[ProblemCode]   NVARCHAR(20)   NOT NULL   \tDEFAULT ''," +
                "[ProblemDesc]   NVARCHAR(50)   NULL       \tDEFAULT ''," +
                "[ProblemType]   INTEGER        NULL        DEFAULT 0 )");

        // 集团信息
        db.execSQL("CREATE TABLE tmsGroupTable(" +
                "[ID]            INTEGER         NOT NULL    PRIMARY KEY," +
                "[GroupID]       NVARCHAR(20)    NULL        DEFAULT ''," +
                "[GroupName]     NVARCHAR(40)    NULL        DEFAULT '')");

        // 权限
        db.execSQL("CREATE TABLE tmsJobRightsTable(" +
                "[ID]            INTEGER         NOT NULL    PRIMARY KEY," +
                "[GroupID]       NVARCHAR(20)    NULL        DEFAULT ''," +
                "[ScanType]      NVARCHAR(40)    NULL        DEFAULT ''," +
                "[ScanTypeName]  NVARCHAR(40)    NULL        DEFAULT ''," +
                "[CMT_ID]        NVARCHAR(40)    NULL        DEFAULT ''," +
                "[CMT_NAME]      NVARCHAR(40)    NULL        DEFAULT '')");

        //只能查询哪些网点的欠款
        db.execSQL("CREATE TABLE tmsOweCompanyList(" +
                "[ID]            INTEGER         NOT NULL    PRIMARY KEY," +
                "[SiteID]        NVARCHAR(20)    NULL        DEFAULT ''," +
                "[SiteFlag]      NVARCHAR(10)    NULL        DEFAULT '')");

        // 条形码调拨
        createCodeDistributeTable(db);

        // 条形码是否已使用
        createCodeIsUsedTable(db);

        // 汽飞专线
        createTruckToAirTable(db);

        // 网点是否站点
        createSiteIsDistributionTable(db);

        // 条形码检核
        createBarcodeCheckTable(db);

        // 出口拦截
        createExpInterceptTable(db);

        // 原包云仓
        createCloudchamber(db);

        //登录信息 存储登录人员信息以便登录界面快捷登录
        createLogininformationTable(db);

        // 停用条形码
        createCodeDisableTable(db);

        // 出口拦截（新）
        createExpInterceptNewTable(db);
        // 销售类提示信息表
        createTipsTable(db);

        //原包材料
        createMatterTable(db);

        // 出口拦截 4+1
        createExpInterceptFourPOneTable(db);

        // 排班表
        createScanScheduleTable(db);

        //团队信息表
        createTeamTable(db);

        //获取位置表
        createLocationTable(db);

        //gps信息表
        createGPSInfoTable(db);

        //岗位表
        createRecordSiteTable(db);

        // areacode表
        createAreaCodeTable(db);

        // 计费类型表
        createbillMarkTipsTable(db);

        // 下载包件路由
        createPkgRouteTable(db);

        // 下载市场部商业客户
        createMarketCompanyTable(db);

        // 下载条形码检核规则
        createBarcodeRuleTable(db);

        // 指定条形码分拨表 索引优化
        db.execSQL("CREATE  INDEX if not exists [StartAndEnd] ON  [tmsBarcodeDistributeTable] ([startNumber],[endNumber]) ");

        // 出口拦截条形码 索引优化
        db.execSQL("CREATE  INDEX if not exists [EXPBILL] ON  [tmsExpInterceptTable] ([billCode]) ");
        // Indexes on billCode let a lookup of one bill in each intercept table use the index
        // instead of a full scan. They come after all the create helpers because an index on a
        // table that does not exist yet fails. onCreate runs inside a transaction opened by the
        // framework, so a failing statement anywhere in it leaves no partial schema behind. The
        // "if not exists" clause lets onUpgrade repeat these exact statements without error.
        db.execSQL("CREATE  INDEX if not exists [EXPNewBILL] ON  [tmsExpInterceptNewTable] ([billCode]) ");
        // Same billCode index for the 4+1 intercept table, which createExpInterceptFourPOneTable
        // has already built above.
        db.execSQL("CREATE  INDEX if not exists [EXPFourPOneBILL] ON  [tmsExpInterceptFourPOneTable] ([billCode]) ");

    }

    /**
     * 升级数据库：补建缺失的表和字段
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 条形码调拨
        if (!isTableExists(db,"tmsBarcodeDistributeTable")) {
            // oldVersion and newVersion are never read. Each step tests the live schema instead,
            // so an upgrade from any earlier version, or a repeated run, only adds what is
            // missing. The framework runs this method in a transaction and records version 34 only
            // when it returns, so an exception rolls back every step and the next open retries the
            // whole method. This table must exist before the StartAndEnd index at the end is
            // built.
            createCodeDistributeTable(db);
        }
        // 条形码是否已使用
        if (!isTableExists(db,"tmsBarcodeIsUsedTable")) {
            // Same check-then-create pattern: the helper issues a plain CREATE TABLE without "if
            // not exists", so the existence probe is what keeps it from failing on a table that is
            // already there.
            createCodeIsUsedTable(db);
        }
        // 汽飞专线
        if (!isTableExists(db,"tmsTruckToAirTable")) {
            // Created only when absent; an existing table keeps its rows.
            createTruckToAirTable(db);
        }
        // 网点是否站点
        if (!isTableExists(db,"tmsSiteIsDistributionTable")) {
            createSiteIsDistributionTable(db);
        }
        // 条形码检核
        if (!isTableExists(db,"tmsBarcodeCheckTable")) {
            // Missing tables are created with the current definition, so they need none of the
            // column patches below.
            createBarcodeCheckTable(db);
        }
        // 出口拦截
        if (!isTableExists(db,"tmsExpInterceptTable")) {
            // Must exist before the EXPBILL index at the end of this method is created.
            createExpInterceptTable(db);
        }


        // 扫描表增加字段
        if (!isColumnExists(db,"tmsScanData","UDF_04")) {
            // ALTER TABLE ADD COLUMN appends the column at the end of the table. Rows already
            // present read NULL for it, not the '' default that onCreate declares, so code reading
            // older scan rows can meet NULL here.
            db.execSQL("alter table tmsScanData add UDF_04 NVARCHAR(20)");
        }
        if (!isColumnExists(db,"tmsScanData","UDF_05")) {
            // isColumnExists passes the name to LIKE, where the underscore in UDF_05 matches any
            // single character. The probe therefore matches this exact name or any same-length
            // variant of it.
            db.execSQL("alter table tmsScanData add UDF_05 NVARCHAR(20)");
        }
        if (!isColumnExists(db,"tmsScanData","TransPerdCd")) {
            // The declared length here differs from the 40 in onCreate, but SQLite does not
            // enforce NVARCHAR lengths, so both schemas store the same text in full.
            db.execSQL("alter table tmsScanData add TransPerdCd NVARCHAR(20)");
        }
        if (!isColumnExists(db,"tmsScanData","ProdType")) {
            // NVARCHAR with no length still gets TEXT affinity, the same as the sized columns.
            db.execSQL("alter table tmsScanData add ProdType NVARCHAR");
        }
        if (!isColumnExists(db,"tmsScanData","ContId")) {
            // Existing scan rows read NULL for ContId after this; rows inserted later without a
            // value also get NULL, because no default is given.
            db.execSQL("alter table tmsScanData add ContId NVARCHAR(40)");
        }

        // 新建表 云仓
        if (!isTableExists(db,"tmsCloudchamberTable")) {
            // Created only when missing; a table made by an earlier run keeps its rows untouched.
            createCloudchamber(db);
        }

        // 新建表 登录信息
        if (!isTableExists(db,"tmsLoginUserProfile")) {
            // Built with the same columns as tmsUserProfile, so both tables can be read with the
            // same column names.
            createLogininformationTable(db);
        }

        // 停用条形码
        if (!isTableExists(db,"tmsBarcodeDisableTable")) {
            // Holds start and end code ranges with a text status; created only when missing.
            createCodeDisableTable(db);
        }

        // 出口拦截（新）
        if (!isTableExists(db,"tmsExpInterceptNewTable")) {
            // This table must exist before the EXPNewBILL index at the end of the method.
            createExpInterceptNewTable(db);
        }
        // 销售类提示信息表
        if (!isTableExists(db,"tmsTipsTable")) {
            // Created only when missing; no column patches follow for it.
            createTipsTable(db);
        }

        // 原包材料
        if (!isTableExists(db,"tmsMatterTable")) {
            // Table step first, column step after: a table just created here already declares
            // scanTime, so the probe below finds it and skips the ALTER.
            createMatterTable(db);
        }
        // 原包材料表补充 scanTime 字段
        if(!isColumnExists(db,"tmsMatterTable","scanTime")) {
            // Runs only for a tmsMatterTable built from an older definition without scanTime; its
            // existing rows read NULL in the new column.
            db.execSQL("alter table tmsMatterTable add scanTime NVARCHAR");
        }

        // 出口拦截 4+1
        if (!isTableExists(db,"tmsExpInterceptFourPOneTable")) {
            // This table must exist before the EXPFourPOneBILL index at the end of the method.
            createExpInterceptFourPOneTable(db);
        }
        // 排班表
        if (!isTableExists(db,"tmsScanDataSchedule")) {
            // A freshly created schedule table already declares ProdType, TransPerdCd and ContId,
            // so the three probes below find them and add nothing.
            createScanScheduleTable(db);
        }
        // 排班表增加字段

        if (!isColumnExists(db,"tmsScanDataSchedule","ProdType")) {
            // Together with the matching tmsScanData steps above, this keeps ProdType, TransPerdCd
            // and ContId present in both scan-shaped tables.
            db.execSQL("alter table tmsScanDataSchedule add ProdType NVARCHAR");
        }
        if (!isColumnExists(db,"tmsScanDataSchedule","TransPerdCd")) {
            // Declared as NVARCHAR(20), while createScanScheduleTable uses 40; the length is not
            // enforced, so stored values are the same.
            db.execSQL("alter table tmsScanDataSchedule add TransPerdCd NVARCHAR(20)");
        }
        if (!isColumnExists(db,"tmsScanDataSchedule","ContId")) {
            // Rows that existed before this ALTER read NULL for ContId.
            db.execSQL("alter table tmsScanDataSchedule add ContId NVARCHAR(40)");
        }

        //团队信息表
        if (!isTableExists(db,"tmsTeamMembersTable")) {
            // createTeamTable already declares every column probed below, so for a table created
            // on this line none of those ALTERs run.
            createTeamTable(db);
        }
        // Each probe runs whether or not the table was just created. Only a table from an older
        // definition gets the columns it lacks, in this order, appended at the end.
        if (!isColumnExists(db, "tmsTeamMembersTable", "startTime")) {
            // Added without a default, so old rows read NULL rather than the '' declared in
            // createTeamTable.
            db.execSQL("alter table tmsTeamMembersTable add startTime NVARCHAR");
        }
        if (!isColumnExists(db, "tmsTeamMembersTable", "endTime")) {
            db.execSQL("alter table tmsTeamMembersTable add endTime NVARCHAR");
        }
        if (!isColumnExists(db, "tmsTeamMembersTable", "shltCode")) {
            // Old rows read NULL for shltCode after this; the same goes for profType and
            // jobdtlName below.
            db.execSQL("alter table tmsTeamMembersTable add shltCode NVARCHAR");
        }
        if (!isColumnExists(db, "tmsTeamMembersTable", "profType")) {
            db.execSQL("alter table tmsTeamMembersTable add profType NVARCHAR");
        }
        if (!isColumnExists(db, "tmsTeamMembersTable", "jobdtlName")) {
            // The probe is a case-insensitive substring test on the CREATE text, so jobdtlName is
            // looked for as text; job_dtl does not contain it.
            db.execSQL("alter table tmsTeamMembersTable add jobdtlName NVARCHAR");
        }
        if (!isColumnExists(db, "tmsTeamMembersTable", "scanNum")) {
            // scanNum is added with a default. SQLite applies an added column's default to rows
            // already present, so old rows read '0', matching the '0' in createTeamTable.
            db.execSQL("alter table tmsTeamMembersTable add scanNum NVARCHAR DEFAULT '0'");
        }
        if (!isColumnExists(db, "tmsTeamMembersTable", "departureVoucher")) {
            // Old rows read NULL for departureVoucher.
            db.execSQL("alter table tmsTeamMembersTable add departureVoucher NVARCHAR");
        }if (!isColumnExists(db, "tmsTeamMembersTable", "UDF_05")) {
            // The underscore in UDF_05 is a LIKE wildcard in the probe, as in the scan table check
            // above.
            db.execSQL("alter table tmsTeamMembersTable add UDF_05 NVARCHAR");
        }if (!isColumnExists(db, "tmsTeamMembersTable", "weight")) {
            // LIKE ignores ASCII case, so any column spelled Weight in any case would also satisfy
            // this probe.
            db.execSQL("alter table tmsTeamMembersTable add weight NVARCHAR");
        } if (!isColumnExists(db, "tmsTeamMembersTable", "unBingType")) {
            // Existing rows read the declared default instead of NULL, so unBingType starts at
            // zero for them.
            db.execSQL("alter table tmsTeamMembersTable add unBingType INTEGER DEFAULT '0'");
        }


        //获取位置表
        if (!isTableExists(db,"tmsLocationTable")) {
            // Created only when missing; holds latitude, longitude and height as text.
            createLocationTable(db);
        }

        //gps信息表
        if (!isTableExists(db,"tmsGPSInfoTable")) {
            // A newly created GPS table already declares macAddress, so the probe below skips the
            // ALTER for it.
            createGPSInfoTable(db);
        }
        //岗位表
        if (!isTableExists(db,"tmsRecordSiteTable")) {
            // Created only when missing.
            createRecordSiteTable(db);
        }
        //增加gps信息表的macAddress字段
        if (!isColumnExists(db,"tmsGPSInfoTable","macAddress")) {
            // Only a GPS table built without macAddress gets it here; its old rows read NULL.
            db.execSQL("alter table tmsGPSInfoTable add macAddress NVARCHAR");
        }

        //创建areacode表
        if (!isTableExists(db,"tmsAreaCodeTable")) {
            // Created only when missing.
            createAreaCodeTable(db);
        }

        // 计费类型表
        if (!isTableExists(db,"tmsBillMarkTipsTable")) {
            // Created only when missing.
            createbillMarkTipsTable(db);
        }

        // 下载包件路由
        if (!isTableExists(db,"tmsPkgRouteTable")) {
            // Created only when missing.
            createPkgRouteTable(db);
        }

        // 下载市场部商业客户
        if (!isTableExists(db,"tmsMarketCompanyTable")) {
            // Created only when missing.
            createMarketCompanyTable(db);
        }

        // 下载条形码检核规则
        if (!isTableExists(db,"tmsBarcodeRuleTable")) {
            // Last table step, so every table the index statements below depend on now exists.
            createBarcodeRuleTable(db);
        }


        // 指定条形码分拨表 索引优化
        db.execSQL("CREATE  INDEX if not exists [StartAndEnd] ON  [tmsBarcodeDistributeTable] ([startNumber],[endNumber]) ");

        // 出口拦截条形码 索引优化
        db.execSQL("CREATE  INDEX if not exists [EXPBILL] ON  [tmsExpInterceptTable] ([billCode]) ");
        // Re-issued on every upgrade; "if not exists" skips an index already present, and each
        // target table is guaranteed by the create-if-missing steps earlier in this method.
        db.execSQL("CREATE  INDEX if not exists [EXPNewBILL] ON  [tmsExpInterceptNewTable] ([billCode]) ");
        // Same as above for the 4+1 intercept table.
        db.execSQL("CREATE  INDEX if not exists [EXPFourPOneBILL] ON  [tmsExpInterceptFourPOneTable] ([billCode]) ");
    }

    // 条形码是否已使用
    private void createCodeIsUsedTable(SQLiteDatabase db){
        // ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the rowid, so an insert
        // that omits ID gets the next free number. The same holds for every table here. state is
        // NOT NULL with the text default '0', so an insert that omits it still stores '0'.
        db.execSQL("CREATE TABLE tmsBarcodeIsUsedTable(" +
                "[ID]\t\t\tINTEGER         NOT NULL    PRIMARY KEY," +
                "[code]\t\t\tNVARCHAR(20)    NOT NULL    DEFAULT ''," +
                "[state]\t\tNVARCHAR(10)    NOT NULL    DEFAULT '0'," +
                "[udf]\t\t\tNVARCHAR(40)    NULL        DEFAULT '')");
    }


    // 条形码调拨
    private void createCodeDistributeTable(SQLiteDatabase db){
        // startNumber and endNumber are text, so range comparisons on them, including those served
        // by the StartAndEnd index, use text order. For example, '9' sorts after '10' unless the
        // codes have equal length. startTime and endTime default to the text '0' when not given.
        db.execSQL("CREATE TABLE tmsBarcodeDistributeTable(" +
                "[ID]\t\t\tINTEGER         NOT NULL   PRIMARY KEY," +
                "[startNumber]\tNVARCHAR(40)    NOT NULL    DEFAULT ''," +
                "[endNumber]\tNVARCHAR(40)    NOT NULL    DEFAULT ''," +
                "[startTime]\tNVARCHAR(40)    NOT NULL    DEFAULT '0'," +
                "[endTime]      NVARCHAR(40)    NOT NULL    DEFAULT '0'," +
                "[udf]\t\t\tNVARCHAR(40)    NULL        DEFAULT '')");
    }





    // 指定条形码
    private void createCodeDistributeNewTable(SQLiteDatabase db){
        // UNIQUE takes the place of NOT NULL on startNumber. A second row with the same non-null
        // startNumber fails with a constraint error, while NULL values are allowed and never
        // collide with each other.
        db.execSQL("CREATE TABLE tmsBarcodeDistributeNewTable(" +
                "[ID]\t\t\tINTEGER         NOT NULL   PRIMARY KEY," +
                "[startNumber]\tNVARCHAR(40)    UNIQUE    DEFAULT ''," +
                "[endNumber]\tNVARCHAR(40)    NOT NULL    DEFAULT ''," +
                "[startTime]\tNVARCHAR(40)    NOT NULL    DEFAULT '0'," +
                "[endTime]      NVARCHAR(40)    NOT NULL    DEFAULT '0'," +
                "[udf]\t\t\tNVARCHAR(40)    NULL        DEFAULT '')");
    }


    // 汽飞专线
    private void createTruckToAirTable(SQLiteDatabase db){
        // Maps a distribution center to an air code. Both are NOT NULL with default '', and state
        // defaults to the text '0'.
        db.execSQL("CREATE TABLE tmsTruckToAirTable(" +
                "[ID]\t\t\t\t\tINTEGER         NOT NULL    PRIMARY KEY," +
                "[distributionCenter]\tNVARCHAR(20)    NOT NULL    DEFAULT ''," +
                "[airCode]\t\t\t\tNVARCHAR(20)    NOT NULL    DEFAULT ''," +
                "[state]\t\t\t\tNVARCHAR(10)    NOT NULL    DEFAULT '0'," +
                "[udf]\t\t\t\t\tNVARCHAR(40)    NULL        DEFAULT '')");
    }
    // 网点是否站点
    private void createSiteIsDistributionTable(SQLiteDatabase db){
        // Holds one site code per row; NOT NULL with default '', so an insert without it stores an
        // empty code.
        db.execSQL("CREATE TABLE tmsSiteIsDistributionTable(" +
                "[ID]\t\t\t\t\tINTEGER         NOT NULL    PRIMARY KEY," +
                "[siteCode]\t\t\t\tNVARCHAR(20)    NOT NULL    DEFAULT ''," +
                "[udf]\t\t\t\t\tNVARCHAR(40)    NULL        DEFAULT '')");
    }

    // 条形码检核
    private void createBarcodeCheckTable(SQLiteDatabase db){
        // back is NOT NULL with default '0', while name may be NULL. The leading spaces inside the
        // string are ignored by the SQL parser.
        db.execSQL("CREATE TABLE tmsBarcodeCheckTable(" +
                "[ID]            INTEGER          NOT NULL   PRIMARY KEY," +
                "   [code]      NVARCHAR(20)    NOT NULL    DEFAULT ''," +
                "               [name]      NVARCHAR(100)   NULL    DEFAULT ''," +
                "                [back]      NVARCHAR(100)    NOT NULL        DEFAULT '0'" +
                "             )");
    }

    // 出口拦截
    private void createExpInterceptTable(SQLiteDatabase db){
        // billCode and type are NOT NULL with default '', so only UDF can hold NULL. The EXPBILL
        // index is built on billCode.
        db.execSQL("CREATE TABLE tmsExpInterceptTable(" +
                "[ID]            INTEGER          NOT NULL     PRIMARY KEY," +
                "[billCode]        NVARCHAR(30)    NOT NULL        DEFAULT ''," +
                "        [type]        NVARCHAR(20)    NOT NULL        DEFAULT ''," +
                "        [UDF]      NVARCHAR(10)    NULL        DEFAULT ''" +
                "               )");
    }


    // 出口拦截（新）
    private void createExpInterceptNewTable(SQLiteDatabase db){
        // All three custom columns are NOT NULL with default '', so inserts that skip them store
        // empty strings. billCode carries the EXPNewBILL index.
        db.execSQL("CREATE TABLE tmsExpInterceptNewTable(" +
                "[ID]            INTEGER          NOT NULL     PRIMARY KEY," +
                "[billCode]        NVARCHAR(30)    NOT NULL        DEFAULT ''," +
                "        [type]        NVARCHAR(20)    NOT NULL        DEFAULT ''," +
                "        [custom_1]        NVARCHAR(10)    NOT NULL        DEFAULT ''," +
                "        [custom_2]        NVARCHAR(10)    NOT NULL        DEFAULT ''," +
                "        [custom_3]        NVARCHAR(10)    NOT NULL        DEFAULT ''," +
                "        [UDF]      NVARCHAR(20)    NULL        DEFAULT ''" +
                "               )");
    }


    // 出口拦截 4+1
    private void createExpInterceptFourPOneTable(SQLiteDatabase db){
        // Same shape as tmsExpInterceptTable, with shorter declared lengths that SQLite does not
        // enforce. billCode carries the EXPFourPOneBILL index.
        db.execSQL("CREATE TABLE tmsExpInterceptFourPOneTable(" +
                "[ID]            INTEGER          NOT NULL     PRIMARY KEY," +
                "[billCode]        NVARCHAR(20)    NOT NULL        DEFAULT ''," +
                "        [type]        NVARCHAR(10)    NOT NULL        DEFAULT ''," +
                "        [UDF]      NVARCHAR(10)    NULL        DEFAULT ''" +
                "               )");
    }
    // 岗位表
    private void createRecordSiteTable(SQLiteDatabase db){
        // Same column set as the new intercept table, except that site replaces billCode; no index
        // is built on it.
        db.execSQL("CREATE TABLE tmsRecordSiteTable(" +
                "[ID]            INTEGER          NOT NULL     PRIMARY KEY," +
                "[site]        NVARCHAR(30)    NOT NULL        DEFAULT ''," +
                "        [type]        NVARCHAR(20)    NOT NULL        DEFAULT ''," +
                "        [custom_1]        NVARCHAR(10)    NOT NULL        DEFAULT ''," +
                "        [custom_2]        NVARCHAR(10)    NOT NULL        DEFAULT ''," +
                "        [custom_3]        NVARCHAR(10)    NOT NULL        DEFAULT ''," +
                "        [UDF]      NVARCHAR(20)    NULL        DEFAULT ''" +
                "               )");
    }

    // 销售类提示信息
    private void createTipsTable(SQLiteDatabase db){
        // tips is declared NVARCHAR without a length and may be NULL; every other column is NOT
        // NULL with default ''.
        db.execSQL("CREATE TABLE tmsTipsTable(" +
                "[ID]            INTEGER          NOT NULL     PRIMARY KEY," +
                "[type]        NVARCHAR(30)    NOT NULL        DEFAULT ''," +
                "        [custom_1]        NVARCHAR(20)    NOT NULL        DEFAULT ''," +
                "        [custom_2]        NVARCHAR(20)    NOT NULL        DEFAULT ''," +
                "        [custom_3]        NVARCHAR(20)    NOT NULL        DEFAULT ''," +
                "        [tips]      NVARCHAR    NULL        DEFAULT ''" +
                "               )");
    }

    // 云仓
    private void createCloudchamber(SQLiteDatabase db){
        // checkBox is declared INT, which still gets integer affinity and defaults to 0. The
        // counts and times are stored as text, so numeric or date ordering on them needs an
        // explicit CAST.
        db.execSQL("CREATE TABLE tmsCloudchamberTable(" +
                "[ID]            INTEGER          NOT NULL     PRIMARY KEY," +
                "[scanType]        NVARCHAR(30)    NOT NULL        DEFAULT ''," +
                "        [billCode]        NVARCHAR(30)    NOT NULL        DEFAULT ''," +
                "        [boxCode]        NVARCHAR(30)     NULL        DEFAULT ''," +
                "        [acceptStation]        NVARCHAR(30)     NULL        DEFAULT ''," +
                "        [gkNumber]        NVARCHAR(30)     NULL        DEFAULT ''," +
                "        [totalNumber]       NVARCHAR(30)     NULL        DEFAULT ''," +
                "         [scanNumber]       NVARCHAR(30)     NULL        DEFAULT ''," +
                "         [checkBox]       INT             NULL        DEFAULT 0," +
                "        [spare1]        NVARCHAR(30)     NULL        DEFAULT ''," +
                "        [spare2]        NVARCHAR(30)     NULL        DEFAULT ''," +
                "        [temperaTime]        NVARCHAR(20)     NULL        DEFAULT ''," +
                "        [uploadTime]        NVARCHAR(20)     NULL        DEFAULT ''," +
                "        [scanTime]        NVARCHAR(20)     NULL        DEFAULT ''," +
                "        [tempera]        NVARCHAR(10)     NULL        DEFAULT ''," +
                "        [upload]      NVARCHAR(10)    NULL        DEFAULT ''" +
                "               )");
    }
    // 登录表
    private void createLogininformationTable(SQLiteDatabase db){
        // Column for column the same as tmsUserProfile, so a row can be copied between the two
        // without mapping.
        db.execSQL("CREATE TABLE tmsLoginUserProfile(" +
                "[ID]       \t\tINTEGER         NOT NULL\tPRIMARY KEY," +
                "[USERID]     \t\tNVARCHAR(20)    NOT NULL    DEFAULT ''," +
                "[USERNAME]    \t\tNVARCHAR(40)    NULL        DEFAULT ''," +
                "[Password]    \t\tNVARCHAR(20)    NULL        DEFAULT ''," +
                "[SiteID]     \t\tNVARCHAR(20)    NULL        DEFAULT ''," +
                "[UserType]    \t\tNVARCHAR(10)   \tNULL  \t\tDEFAULT ''," +
                "[UserRight]   \t\tNVARCHAR(10) \tNULL  \t\tDEFAULT ''," +
                "[GroupID]  \t\tNVARCHAR(10)  \tNULL \t\tDEFAULT ''," +
                "[LastLoginTime]\tDATETIME      \tNULL        DEFAULT '')");
    }
    // 条形码停用
    private void createCodeDisableTable(SQLiteDatabase db){
        // status is text with default '0', and the ranges are text, so the ordering note for
        // tmsBarcodeDistributeTable applies here too.
        db.execSQL("CREATE TABLE tmsBarcodeDisableTable(" +
                "[ID]\t\t\tINTEGER         NOT NULL   PRIMARY KEY," +
                "[startNumber]\tNVARCHAR(40)    NOT NULL    DEFAULT ''," +
                "[endNumber]\tNVARCHAR(40)    NOT NULL    DEFAULT ''," +
                "[status]      NVARCHAR(40)    NOT NULL    DEFAULT '0'," +
                "[udf]\t\t\tNVARCHAR(40)    NULL        DEFAULT '')");
    }

    // 原包材料
    private void createMatterTable(SQLiteDatabase db){
        // Apart from ID, ScanType is the only NOT NULL column, so the others accept an explicit
        // NULL despite their '' defaults. scanTime is declared here, which is why the onUpgrade
        // probe skips its ALTER for tables created from this definition.
        db.execSQL("CREATE TABLE tmsMatterTable(" +
                "[ID]\t\t\t\tINTEGER         NOT NULL    PRIMARY KEY," +
                "[ScanType]         INTEGER         NOT NULL    DEFAULT 0," +
                "[orderNo]\t         NVARCHAR      DEFAULT ''," +
                "[bill]\t\t\t\tNVARCHAR        DEFAULT ''," +
                "[materialCode]\t\tNVARCHAR        DEFAULT ''," +
                "[materialTitle]\tNVARCHAR        DEFAULT ''," +
                "[boxCode]\t\t\tNVARCHAR     DEFAULT ''," +
                "[wareHouse]\t\tNVARCHAR      DEFAULT ''," +
                "[scanTime]\t\tNVARCHAR      DEFAULT ''," +
                "[state]\t\t\tINTEGER        DEFAULT ''" +
                ")");
    }

    // 排班表
    private void createScanScheduleTable(SQLiteDatabase db){
        // The column list matches tmsScanData one for one, including the local-time default on
        // ScanTime and the NOT NULL upload status flags that start at 0.
        db.execSQL("CREATE TABLE tmsScanDataSchedule(" +
                "[ID] \t\t\t\tINTEGER \t\tNOT NULL \tPRIMARY KEY," +
                "[ScanType]         INTEGER         NOT NULL    DEFAULT 0," +
                "[ScanSite]         NVARCHAR(20)    NOT NULL    DEFAULT ''," +
                "[ScanUser]         NVARCHAR(20)    NOT NULL    DEFAULT ''," +
                "[ScanTime]         DATETIME        NOT NULL    DEFAULT (datetime('now','localtime'))," +
                "[TruckLineNo]      NVARCHAR(40)    NULL        DEFAULT ''," +
                "[TruckNo]          NVARCHAR(40)    NULL        DEFAULT ''," +
                "[TransPerdCd]          NVARCHAR(40)    NULL        DEFAULT ''," +
                "[ScanHawb]       \tNVARCHAR(20)    NOT NULL    DEFAULT '',"
                + "[ScanBatch]      \tNVARCHAR(20)    NULL        DEFAULT ''," +
                "[StartSiteID]      NVARCHAR(20)    NULL        DEFAULT ''," +
                "[PriorSiteID]      NVARCHAR(20)    NULL        DEFAULT ''," +
                "[NextSiteID]       NVARCHAR(20)    NULL        DEFAULT ''," +
                "[DestSiteID]       NVARCHAR(20)    NULL        DEFAULT ''," +
                "[PackageNo]        NVARCHAR(20)    NULL        DEFAULT ''," +
                "[SealsNo]          NVARCHAR(20)    NULL        DEFAULT ''," +
                "[ProdType]          NVARCHAR(20)    NULL        DEFAULT ''," +
                "[ReasonCode]       NVARCHAR(20)    NULL        DEFAULT ''," +
                "[ReasonMemo]       NVARCHAR(100)   NULL        DEFAULT ''," +
                "[Weight]           NUMERIC(18,2)   NULL        DEFAULT 0," +
                "[SignType]         NVARCHAR(20)    NULL        DEFAULT ''," +
                "[SignCustomer]     NVARCHAR(40)    NULL        DEFAULT ''," +
                "[SignComments]     NVARCHAR(100)   NULL        DEFAULT ''," +
                "[PhotoFullPath]    NVARCHAR(100)   NULL        DEFAULT ''," +
                "[GroupNo]          NVARCHAR(20)    NULL        DEFAULT ''," +
                "[BusinessMan]      NVARCHAR(20)    NULL        DEFAULT ''," +
                "[Length]           INTEGER         NULL        DEFAULT 0," +
                "[Width]            INTEGER         NULL        DEFAULT 0," +
                "[Height]           INTEGER         NULL        DEFAULT 0," +
                "[Volume]           NVARCHAR(20)    NULL        DEFAULT ''," +
                "[GoodsType]        NVARCHAR(20)    NULL        DEFAULT ''," +
                "[TransType]        NVARCHAR(20)    NULL        DEFAULT ''," +
                "[SubScanHawb]      NVARCHAR(20)    NULL        DEFAULT '',"
                + "[TransScanHawb]    NVARCHAR(40)    NULL        DEFAULT ''," +
                "[WeightType]       NVARCHAR(20)    NULL        DEFAULT ''," +
                "[VolumeType]       NVARCHAR(20)    NULL        DEFAULT ''," +
                "[MessageType]      NVARCHAR(20)    NULL        DEFAULT ''," +
                "[MessageNumber]    NVARCHAR(40)    NULL        DEFAULT ''," +
                "[DestZone]         NVARCHAR(20)    NULL        DEFAULT ''," +
                "[WORK_GRP]         NVARCHAR(20)    NULL        DEFAULT ''," +
                "[WORK_POS]         NVARCHAR(20)    NULL        DEFAULT ''," +
                "[WORK_GK]          NVARCHAR(20)    NULL        DEFAULT ''," +
                "[CMT_ID]           INTEGER         NULL        DEFAULT 0," +
                "[UDF_04]          NVARCHAR(20)    NULL        DEFAULT ''," +
                "[UDF_05]          NVARCHAR(20)    NULL        DEFAULT ''," +
                "[ContId]          NVARCHAR(40)    NULL        DEFAULT ''," +
                "[UploadStatus]     INTEGER         NOT NULL    DEFAULT 0," +
                "[ImageUploadStatus] INTEGER        NOT NULL    DEFAULT 0," +
                "[UploadTime]       NVARCHAR(20)    NULL        DEFAULT ('')," +
                "[UploadErrMsg]     NVARCHAR(100)   NULL        DEFAULT '')");

    }

    // 团队信息表
    private void createTeamTable(SQLiteDatabase db) {
        // status and unBingType are declared INTEGER(20); SQLite ignores the size and gives them
        // integer affinity. scanNum is text defaulting to '0', the same default onUpgrade uses
        // when it adds that column.
        db.execSQL("CREATE TABLE tmsTeamMembersTable(" +
                "[ID]\t\t\tINTEGER         NOT NULL   PRIMARY KEY," +
                "[scanType]       INTEGER      NOT NULL    DEFAULT 0," +
                "[teamType]\tNVARCHAR(40)    NOT NULL    DEFAULT ''," +
                "[job_dtl]\t      NVARCHAR(40)    NULL    DEFAULT ''," +
                "[userNumber]\tNVARCHAR(40)    NOT NULL    DEFAULT ''," +
                "[name]\t      NVARCHAR(40)    NULL    DEFAULT ''," +
                "[cpk]      FLOAT    NOT NULL    DEFAULT ''," +
                "[selectionNum]\t      NVARCHAR(40)    NULL    DEFAULT ''," +
                "[unloadPlace]\t      NVARCHAR(40)    NULL    DEFAULT ''," +
                "[departureVoucher]\t      NVARCHAR(40)    NULL    DEFAULT ''," +
                "[bagPkg]\t      NVARCHAR(40)    NULL    DEFAULT ''," +
                "[UDF_05]\t      NVARCHAR(20)    NULL    DEFAULT ''," +
                "[weight]\t      NVARCHAR(20)    NULL    DEFAULT ''," +
                "[bindTime]\t      NVARCHAR(40)    NULL    DEFAULT ''," +
                "[startTime]\t      NVARCHAR(40)    NULL    DEFAULT ''," +
                "[endTime]\t      NVARCHAR(40)    NULL    DEFAULT ''," +
                "[shltCode]\t      NVARCHAR(40)    NULL    DEFAULT ''," +
                "[profType]\t      NVARCHAR(40)    NULL    DEFAULT ''," +
                "[jobdtlName]\t      NVARCHAR(40)    NULL    DEFAULT ''," +
                "[status]\t      INTEGER(20)    NULL    DEFAULT 0," +
                "[unBingType]\t      INTEGER(20)    NULL    DEFAULT 0," +
                "[scanNum]\t     NVARCHAR(20)    NULL    DEFAULT '0'," +
                "[stationName]\t      NVARCHAR(40)    NULL    DEFAULT ''," +
                "[nextStation]\t\t\tNVARCHAR(40)    NULL        DEFAULT '')");
    }

    // 获取位置表
    private void createLocationTable(SQLiteDatabase db) {
        // Coordinates are stored as text and every column may be NULL when one is inserted
        // explicitly.
        db.execSQL("CREATE TABLE tmsLocationTable(" +
                "[ID]\t\t\tINTEGER         NOT NULL   PRIMARY KEY," +
                "[latitude]\tNVARCHAR(40)        DEFAULT ''," +
                "[longitude]\tNVARCHAR(40)      DEFAULT ''," +
                "[highitude]      NVARCHAR(40)    DEFAULT ''," +
                "[udf]\t\t\tNVARCHAR(40)     DEFAULT '')");
    }

    // GPS信息表
    private void createGPSInfoTable(SQLiteDatabase db) {
        // RecordTime defaults to the device's local time at insert, as a text datetime, so rows
        // inserted without it are stamped automatically. UploadStatus is text here, unlike the
        // integer flag in tmsScanData.
        db.execSQL("CREATE TABLE tmsGPSInfoTable(" +
                "[ID]             INTEGER       NOT NULL    PRIMARY KEY," +
                "   [SiteID]        NVARCHAR(20)    NULL        DEFAULT ''," +
                " [UserID]        NVARCHAR(20)    NULL        DEFAULT ''," +
                "    [Latitude]      NVARCHAR(20)    NULL        DEFAULT ''," +
                " [Longitude]     NVARCHAR(20)    NULL        DEFAULT ''," +
                "     [Altitude]      NVARCHAR(20)    NULL        DEFAULT ''," +
                "    [macAddress]      NVARCHAR(20)    NULL        DEFAULT ''," +
                "    [RecordTime]    DATETIME        NULL        DEFAULT (datetime('now','localtime'))," +
                "[scantype]    NVARCHAR(20)    NULL        DEFAULT ('')," +
                " [UploadStatus]  NVARCHAR(100)   NULL        DEFAULT ''" +
                "  )");
    }
    // 地区代码
    private void createAreaCodeTable(SQLiteDatabase db){
        // areaCode, areaName and both custom columns are NOT NULL with default ''; only UDF can
        // hold NULL.
        db.execSQL("CREATE TABLE tmsAreaCodeTable(" +
                "[ID]            INTEGER          NOT NULL     PRIMARY KEY," +
                "[areaCode]        NVARCHAR(30)    NOT NULL        DEFAULT ''," +
                "        [areaName]        NVARCHAR(20)    NOT NULL        DEFAULT ''," +
                "        [custom_1]        NVARCHAR(10)    NOT NULL        DEFAULT ''," +
                "        [custom_2]        NVARCHAR(10)    NOT NULL        DEFAULT ''," +
                "        [UDF]      NVARCHAR(20)    NULL        DEFAULT ''" +
                "               )");
    }

    // 计费类型表
    private void createbillMarkTipsTable(SQLiteDatabase db){
        // priority is stored as text, so sorting by it follows text order: '10' sorts before '9'.
        db.execSQL("CREATE TABLE tmsBillMarkTipsTable(" +
                "[ID]            INTEGER          NOT NULL     PRIMARY KEY," +
                "[priority]        NVARCHAR(10)    NOT NULL        DEFAULT ''," +
                "        [type]        NVARCHAR(10)    NOT NULL        DEFAULT ''," +
                "        [tipsType]        NVARCHAR(10)    NOT NULL        DEFAULT ''," +
                "        [scanType]        NVARCHAR(20)    NOT NULL        DEFAULT ''," +
                "        [custom_1]        NVARCHAR(20)    NOT NULL        DEFAULT ''," +
                "        [custom_2]        NVARCHAR(20)    NOT NULL        DEFAULT ''," +
                "        [tips]      NVARCHAR    NULL        DEFAULT ''" +
                "               )");
    }
    // 下载包件路由表
    private void createPkgRouteTable(SQLiteDatabase db){
        // Every column but custom_2 is NOT NULL with default ''.
        db.execSQL("CREATE TABLE tmsPkgRouteTable(" +
                "[ID]            INTEGER          NOT NULL     PRIMARY KEY," +
                "[station]        NVARCHAR(10)    NOT NULL        DEFAULT ''," +
                "        [route]        NVARCHAR(30)    NOT NULL        DEFAULT ''," +
                "        [custom_1]        NVARCHAR(20)    NOT NULL        DEFAULT ''," +
                "        [custom_2]      NVARCHAR    NULL        DEFAULT ''" +
                "               )");
    }
    // 下载市场部商业客户
    private void createMarketCompanyTable(SQLiteDatabase db){
        // SiteID is required with default ''; SiteName and ClienteleCode may be NULL.
        db.execSQL("CREATE TABLE tmsMarketCompanyTable(" +
                "[ID]            INTEGER          NOT NULL     PRIMARY KEY," +
                "[SiteID]        NVARCHAR(10)    NOT NULL    DEFAULT ''," +
                "[SiteName]      NVARCHAR(30)    NULL        DEFAULT ''," +
                "[ClienteleCode]      NVARCHAR    NULL        DEFAULT ''" +
                ")");
    }

    // 下载条形码检核规则表
    private void createBarcodeRuleTable(SQLiteDatabase db){
        // orderLength and checkLength are text, so numeric use needs conversion by the reader.
        // checkRule has no declared length.
        db.execSQL("CREATE TABLE tmsBarcodeRuleTable(" +
                "[ID]            INTEGER          NOT NULL     PRIMARY KEY," +
                "[orderType]        NVARCHAR(10)    NOT NULL    DEFAULT ''," +
                "[orderLength]      NVARCHAR(10)    NULL        DEFAULT ''," +
                "[section]      NVARCHAR(50)    NULL        DEFAULT ''," +
                "[checkLength]      NVARCHAR(10)    NULL        DEFAULT ''," +
                "[checkRule]      NVARCHAR    NULL        DEFAULT ''" +
                ")");
    }
    /*
     *判断某张表是否存在
     *  @param tabName 表名
     * @return 是否存在
     */
    private boolean isTableExists(SQLiteDatabase db,String tabName){
        // Declared outside the try so that finally can close it on every exit, including the early
        // return true inside the try.
        Cursor cursor = null;
        // An empty name returns false without a query; a null name throws from isEmpty instead.
        if (tabName.isEmpty()) return false;
        try {
            // COUNT always yields exactly one row. Table names are unique, so the count is 0 or 1.
            // type='table' keeps indexes and views out of the match, and = compares names exactly,
            // so the name must be spelled with the same case as in its CREATE statement.
            String sql = "SELECT COUNT(1) AS c FROM sqlite_master WHERE type='table' and name =?";
            cursor = db.rawQuery(sql, new String[] { tabName });
            // On a fresh cursor moveToNext moves to the first row; this is always present here
            // because of the COUNT.
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    // finally still runs after this return and closes the cursor.
                    return true;
                }
            }
        } catch (Exception e) {
            // A failed query closes the cursor here and falls through to false, so a table that
            // cannot be probed is reported as missing.
            if (cursor!= null && !cursor.isClosed()){
                cursor.close();
            }
        }  finally {
            // Also reached on the normal path; the isClosed test keeps the close in the catch
            // block from being repeated.
            if (cursor!= null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return false;
    }

    /**
     *判断某张表中是否存在某字段
     *
     * @param tableName 表名
     * @param columnName 列名
     *
     * @return 是否存在
     */
    private boolean isColumnExists(SQLiteDatabase db,String tableName, String columnName) {
        // Empty names short-circuit to false, which makes onUpgrade go ahead with its ALTER.
        if (tableName.isEmpty() || columnName.isEmpty()) return false;
        boolean bResult = false;
        Cursor cursor = null;
        try {
            // Searches the table's stored CREATE statement in sqlite_master rather than listing
            // columns. SQLite rewrites that stored text on ALTER TABLE ADD COLUMN, so added
            // columns are found too. LIKE ignores ASCII case and treats % and _ as wildcards, so
            // any text containing the name counts: probing Time against a table with [bindTime]
            // would report true.
            String dml = "SELECT * FROM sqlite_master WHERE name=? AND sql like ?";
            cursor = db.rawQuery(dml, new String[] { tableName, "%"+columnName+"%" });
            // A matching row means the name occurs in that table's definition; no match leaves
            // bResult false.
            if (cursor != null && cursor.moveToFirst()) {
                bResult = true;
            }
        } catch (Exception e) {
            // On a failed query the result stays false, so the column is reported as absent.
            if (cursor!= null && !cursor.isClosed()){
                cursor.close();
            }
        } finally {
            if (cursor!= null && !cursor.isClosed()){
                cursor.close();
            }
        }
        // True only when the query ran and matched at least one row.
        return bResult;
    }
}
