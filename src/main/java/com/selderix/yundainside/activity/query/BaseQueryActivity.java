/*
 * Lists scanned records for one scan type and warehouse id over today, one or two days back, a
 * calendar date or a custom time span, labelled by upload status, for subclasses to render. The
 * query button reads the spinner and fetches scan rows through ScanDataBLL and cloud-store rows
 * through TmsCloudchamberTable. For several main types it adds rows of fixed sub scan type codes,
 * then picks one of three display paths by scan type. The calendar dialog and the time picker feed
 * back through the shared fields date and isStartClick and through the time buttons' text, and the
 * dialog starts the query by clicking the button itself.
 */
package com.selderix.yundainside.activity.query;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.db.TmsCloudchamberTable;
import com.selderix.yundainside.dialog.MyDatePickerDialog;
import com.selderix.yundainside.model.db.CloudchamberdbModle;
import com.selderix.yundainside.model.db.ScanDataDbModel;
import com.selderix.yundainside.util.CustomDatePicker;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for both: onClick serves the query and the two time buttons,
 * and onDateSet serves the calendar dialog.
 */
public class BaseQueryActivity extends BaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    public static final String Extra_ScanType = "extra_scantype";// 扫码类型
    public static final String Extra_CMTID = "extra_cmtid";//仓库id，ecb之类的id;
    /**
     * Filled from the launching Intent in onCreate, and 0 when an extra is absent. cmtid is the
     * warehouse filter, passed as a string for Ecobag queries and as an int for the rest.
     */
    protected int scanType, cmtid;
    private Spinner spinner;
    private Button btnQuery,btnStartTime,btnEndTime;
    protected TitlesListView tlv;
    private MyDatePickerDialog dlg;

    /**
     * Source of the scan-table rows. cloudchamberTable supplies cloud-store rows, which are shown
     * only for CloudStoreAccept.
     */
    private ScanDataBLL scanDataBll = new ScanDataBLL(this);
    private TmsCloudchamberTable cloudchamberTable = new TmsCloudchamberTable();
    /**
     * Day used by the non-custom spinner options. onClick sets it for positions 0 to 2, onDateSet
     * sets it for position 3, and the custom range at position 4 leaves it unchanged.
     */
    private Date date = null;
    private CustomDatePicker customDatePicker;
    /**
     * Tells the shared time picker's callback which button to write: true after the start button
     * was clicked, false after the end button.
     */
    private boolean isStartClick = true;
    private String startTime  = "" ,endTime = "";
    private LinearLayout llstart,llend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performancestatis);

        // Order matters: the extras are read before the hooks run, onInitView assigns tlv before
        // onInitTitlesListView and onInitTitlePanel4Full use it, and initDate creates the time
        // picker that the time buttons open.
        getParamsForActivity();
        onInitView();
        onInitTitle();
        onInitTitlesListView();
        tlv.onInitTitlePanel4Full();
        initDate();
    }

    private void onInitView() {
        final Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // The calendar dialog opens on today's date, and this activity is its listener, so a
        // picked date arrives in onDateSet.
        dlg = new MyDatePickerDialog(this, this, year, month, day);

        spinner = (Spinner) findViewById(R.id.spinner);
        btnQuery = (Button) findViewById(R.id.btnStatis);
        tlv = (TitlesListView) findViewById(R.id.tlv);
        btnStartTime = (Button) findViewById(R.id.btnstartTime);
        btnEndTime = (Button) findViewById(R.id.btnendTime);
        llstart = (LinearLayout) findViewById(R.id.ll_start);
        llend = (LinearLayout) findViewById(R.id.ll_end);
        // The start and end rows stay hidden until the spinner selects the custom range at
        // position 4.
        llstart.setVisibility(View.GONE);
        llend.setVisibility(View.GONE);

        btnQuery.setOnClickListener(this);
        btnStartTime.setOnClickListener(this);
        btnEndTime.setOnClickListener(this);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 4 shows the start and end rows. Position 3 opens the calendar dialog
                // unless it is already showing. Every other position only hides the rows.
                if(position == 4){
                    llstart.setVisibility(View.VISIBLE);
                    llend.setVisibility(View.VISIBLE);
                }else{
                    llstart.setVisibility(View.GONE);
                    llend.setVisibility(View.GONE);
                    if (position == 3 && !dlg.isShowing())
                        dlg.show();
                }

                // 重置旧选中位置，使重复选择同一项也能触发回调
                try{
                    // With the reset, choosing position 3 a second time reopens the calendar
                    // dialog; any exception from the reflection is swallowed.
                    Field field = AdapterView.class.getDeclaredField("mOldSelectedPosition");
                    field.setAccessible(true);
                    field.setInt(spinner, AdapterView.INVALID_POSITION);
                }catch (Exception e){}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Both buttons start with the current time as formatted by DateUtil.getDateTime1, so both
        // ends of the custom range begin at the same moment.
        startTime = DateUtil.getDateTime1(new Date());
        endTime = DateUtil.getDateTime1(new Date());
        btnStartTime.setText(startTime);
        btnEndTime.setText(endTime);
    }

    /**
     * 初始化日期时间选择器
    */
    private void initDate(){
        // The picker runs from a fixed start of 2018-10-01 00:00 up to the moment initDate runs,
        // with both bounds in the yyyy-MM-dd HH:mm pattern the picker takes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        String s = "2018-10-01 00:00";

        customDatePicker = new CustomDatePicker(this,  new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                if(isStartClick){
                    // Seconds are appended to the minute-precision result, so 2018-10-01 08:30
                    // becomes 2018-10-01 08:30:00. That text is what the next custom-range query
                    // reads.
                    btnStartTime.setText(time + ":00");
                }else{
                    btnEndTime.setText(time + ":00");
                }
            }
        }, s, now); // 日期格式：yyyy-MM-dd HH:mm

        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动
    }

    /**
     * 从Activity中获取扫描类型和云仓id等信息
     *
     * */
    private void getParamsForActivity() {
        Intent intent = getIntent();
        scanType = intent.getIntExtra(BaseQueryActivity.Extra_ScanType, 0);
        cmtid = intent.getIntExtra(BaseQueryActivity.Extra_CMTID, 0);
    }

    /**
     * Empty hook called from onCreate once the views exist; the title is set only by an override.
     */
    protected void onInitTitle() {
    }
    ;

    protected void onInitTitlesListView() {
    }
    ;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStatis) {

            //查询云仓相应扫码的数据
            List<ScanDataDbModel> getDbModles = null;
            List<ScanDataDbModel> getDbModlesForEcobag = null;
            List<CloudchamberdbModle> getDbModles_cloudStore = null;
            //查询 扫码表中的数据
            if (spinner.getSelectedItemPosition() ==4 ) {
                // The custom range reads its times from the button texts as last set by the
                // picker. Ecobag gets its own query and leaves getDbModles null. The cloud-store
                // query runs for every scan type, with scanType passed as a string.
                startTime = btnStartTime.getText().toString().trim();
                endTime = btnEndTime.getText().toString().trim();
                if(scanType == ScanType.Ecobag){//ecobag 扫码时,使用了orgcode做为仓库id
                    getDbModlesForEcobag = scanDataBll.getTimeslotScannedData_ecobag(scanType,cmtid + "",startTime, endTime);
                }else {
                    getDbModles = scanDataBll.getTimeslotScannedData(scanType, cmtid, startTime, endTime);
                }

                getDbModles_cloudStore = cloudchamberTable.getByTimeslot(startTime,endTime,scanType + "");
            } else {
                // Positions 0 to 2 step back whole days in milliseconds: 24*60*60*1000 is
                // 86,400,000 per day and two days is 172,800,000, both within int range. Position
                // 3 matches none of these and keeps the date that onDateSet stored.
                if (spinner.getSelectedItemPosition() == 0) {
                    date = new Date(System.currentTimeMillis());
                } else if (spinner.getSelectedItemPosition() == 1) {
                    date = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
                } else if (spinner.getSelectedItemPosition() == 2) {
                    date = new Date(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000);
                }
                // 通过日期和扫码类型以及仓库id，连扫码表
                if(scanType == ScanType.Ecobag){//ecobag 扫码时,使用了orgcode做为仓库id
                    getDbModlesForEcobag = scanDataBll.getScannedData1(scanType,cmtid + "",date);
                }else {
                    getDbModles = scanDataBll.getScannedData(scanType, cmtid, date);
                }

                //通过日期和扫码类型，连云仓表
                getDbModles_cloudStore = cloudchamberTable.getByTime(date,scanType + "");
            }

            // 合并相关子扫码类型的数据
            if(getDbModles != null && scanType == ScanType.UnloadingScan) {
                List<ScanDataDbModel> getDbModles_train = null;
                List<ScanDataDbModel> getDbModles_truck = null;
                List<ScanDataDbModel> getDbModles_tower = null;

                // Position 4 queries the custom time strings and any other position reuses date.
                // UnloadingScan adds codes 964, 965 and 966 through the lists named train, truck
                // and tower.
                if (spinner.getSelectedItemPosition() == 4) {
                    getDbModles_train = scanDataBll.getTimeslotScannedData(964, cmtid, startTime, endTime);
                    getDbModles_truck = scanDataBll.getTimeslotScannedData(965, cmtid, startTime, endTime);
                    getDbModles_tower = scanDataBll.getTimeslotScannedData(966, cmtid, startTime, endTime);

                } else {
                    getDbModles_train = scanDataBll.getScannedData(964, cmtid, date);
                    getDbModles_truck = scanDataBll.getScannedData(965, cmtid, date);
                    getDbModles_tower = scanDataBll.getScannedData(966, cmtid, date);
                }

                if (getDbModles_train != null)
                    getDbModles.addAll(getDbModles_train);
                if (getDbModles_truck != null)
                    getDbModles.addAll(getDbModles_truck);
                if (getDbModles_tower != null)
                    getDbModles.addAll(getDbModles_tower);


            }
            else if(getDbModles != null && scanType == ScanType.LoadingScan){
                List<ScanDataDbModel> getDbModles_train = null;
                List<ScanDataDbModel> getDbModles_truck = null;
                List<ScanDataDbModel> getDbModles_tower = null;

                // LoadingScan adds codes 973, 974 and 975 in the same way, choosing range or day
                // by the same spinner test.
                if (spinner.getSelectedItemPosition() == 4) {
                    getDbModles_train = scanDataBll.getTimeslotScannedData(973, cmtid, startTime, endTime);
                    getDbModles_truck = scanDataBll.getTimeslotScannedData(974, cmtid, startTime, endTime);
                    getDbModles_tower = scanDataBll.getTimeslotScannedData(975, cmtid, startTime, endTime);

                } else {
                    getDbModles_train = scanDataBll.getScannedData(973, cmtid, date);
                    getDbModles_truck = scanDataBll.getScannedData(974, cmtid, date);
                    getDbModles_tower = scanDataBll.getScannedData(975, cmtid, date);
                }

                if (getDbModles_train != null)
                    getDbModles.addAll(getDbModles_train);
                if (getDbModles_truck != null)
                    getDbModles.addAll(getDbModles_truck);
                if (getDbModles_tower != null)
                    getDbModles.addAll(getDbModles_tower);

            }
            else if(getDbModles != null && scanType == ScanType.BranchLoad ){

                List<ScanDataDbModel> getDbModles_Drug = null;
                List<ScanDataDbModel> getDbModles_M = null;
                // BranchLoad adds the two codes 9710 and 9711.
                if (spinner.getSelectedItemPosition() == 4) {
                    getDbModles_Drug = scanDataBll.getTimeslotScannedData(9710, cmtid, startTime, endTime);
                    getDbModles_M = scanDataBll.getTimeslotScannedData(9711, cmtid, startTime, endTime);
                } else {
                    getDbModles_Drug = scanDataBll.getScannedData(9710, cmtid, date);
                    getDbModles_M = scanDataBll.getScannedData(9711, cmtid, date);
                }

                if(getDbModles_Drug != null)
                    getDbModles.addAll(getDbModles_Drug);
                if(getDbModles_M != null)
                    getDbModles.addAll(getDbModles_M);

            }else if(getDbModles != null && scanType == ScanType.ArrivalInScan ){
                List<ScanDataDbModel> getDbModles_send = null;
                // ArrivalInScan adds the single code 172.
                if (spinner.getSelectedItemPosition() == 4) {
                    getDbModles_send = scanDataBll.getTimeslotScannedData(172, cmtid, startTime, endTime);

                } else {
                    getDbModles_send = scanDataBll.getScannedData(172, cmtid, date);
                }

                if(getDbModles_send != null)
                    getDbModles.addAll(getDbModles_send);
            }else if(getDbModles != null && scanType == ScanType.LoadingBuncPointScan){
                List<ScanDataDbModel> getDbModles_send = null;
                List<ScanDataDbModel> getDbModles_delivery = null;
                List<ScanDataDbModel> getDbModles_planning = null;
                // LoadingBuncPointScan adds codes 9783, 9784 and 9785.
                if (spinner.getSelectedItemPosition() == 4) {
                    getDbModles_send = scanDataBll.getTimeslotScannedData(9783, cmtid, startTime, endTime);
                    getDbModles_delivery = scanDataBll.getTimeslotScannedData(9784, cmtid, startTime, endTime);
                    getDbModles_planning = scanDataBll.getTimeslotScannedData(9785, cmtid, startTime, endTime);
                } else {
                    getDbModles_send = scanDataBll.getScannedData(9783, cmtid, date);
                    getDbModles_delivery = scanDataBll.getScannedData(9784, cmtid, date);
                    getDbModles_planning = scanDataBll.getScannedData(9785, cmtid, date);
                }

                if(getDbModles_send != null)
                    getDbModles.addAll(getDbModles_send);
                if(getDbModles_delivery != null)
                    getDbModles.addAll(getDbModles_delivery);
                if(getDbModles_planning != null)
                    getDbModles.addAll(getDbModles_planning);
            }else if(getDbModles != null && scanType == ScanType.TruckWeightScan){
                List<ScanDataDbModel> getDbModles_inside = null;
                // TruckWeightScan adds the single code 294.
                if (spinner.getSelectedItemPosition() == 4) {
                    getDbModles_inside = scanDataBll.getTimeslotScannedData(294, cmtid, startTime, endTime);

                } else {
                    getDbModles_inside = scanDataBll.getScannedData(294, cmtid, date);
                }

                if(getDbModles_inside != null)
                    getDbModles.addAll(getDbModles_inside);
            }
            else {

            }

            // The list is cleared before one of three paths fills it. A non-null scan list for any
            // type but CloudStoreAccept is shown even when empty, which leaves the list blank with
            // no message.
            tlv.clear();
            if (getDbModles != null && scanType != ScanType.CloudStoreAccept) { //不是云仓统计
                int uploadStatusCode;
                String status = "";
                for (ScanDataDbModel model : getDbModles) {
                    // Upload status 1 gets the uploaded label, -1 the failed label, 0 the
                    // not-uploaded label, and any other value the unknown label.
                    uploadStatusCode = model.getUploadStatus();
                    switch (uploadStatusCode) {
                        case 1:
                            status = "已上传";
                            break;
                        case -1:
                            status = "上传失败";
                            break;
                        case 0:
                            status = "未上传";
                            break;
                        default:
                            status = "未知";
                            break;
                    }

                    generateShowData(model, status);
                }
            } else if(getDbModles_cloudStore != null && getDbModles_cloudStore.size() > 0
                    && scanType == ScanType.CloudStoreAccept){

                // CloudStoreAccept shows only cloud-store rows and needs at least one of them. Its
                // upload flag is a string, where "1" and "0" get their own labels and any other
                // value gets the unknown label.
                String status = "";
                for (CloudchamberdbModle model : getDbModles_cloudStore) {
                    String uploadString = model.getUpload();
                    switch (uploadString) {
                        case "1":
                            status = "已上传";
                            break;
                        case "0":
                            status = "未上传";
                            break;
                        default:
                            status = "未知";
                            break;
                    }

                    generateShowCloudstoreData(model, status);
                }
            }else if(getDbModlesForEcobag != null && scanType == ScanType.Ecobag){ //ecobag 单独查询
                int uploadStatusCode;
                String status = "";
                for (ScanDataDbModel model : getDbModlesForEcobag) {
                    uploadStatusCode = model.getUploadStatus();
                    switch (uploadStatusCode) {
                        case 1:
                            status = "已上传";
                            break;
                        case -1:
                            status = "上传失败";
                            break;
                        case 0:
                            status = "未上传";
                            break;
                        default:
                            status = "未知";
                            break;
                    }

                    generateShowData(model, status);
                }
            }else {
                // Reached when no path applies, for example a null scan list, an empty cloud-store
                // list for CloudStoreAccept, or a null Ecobag list.
                AndroidCommonUtil.showMessage("未查询到扫描记录", context);
            }
        }else if(v.getId() == R.id.btnstartTime){
            // Records which end is being edited, then opens the picker at that button's current
            // text, so the callback writes back to the same button.
            isStartClick = true;
            startTime = btnStartTime.getText().toString().trim();
            customDatePicker.show(startTime);
        }else if(v.getId() == R.id.btnendTime){
            isStartClick = false;
            endTime = btnEndTime.getText().toString().trim();
            customDatePicker.show(endTime);
        }
    }

    /**
     * Does nothing here; scan rows reach tlv only through an override that builds them from the
     * model and its status label.
     */
    protected void generateShowData(ScanDataDbModel model, String status) {}

    /**
     * Does nothing here; cloud-store rows are rendered only by an override.
     */
    protected void generateShowCloudstoreData(CloudchamberdbModle model, String status) {}

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Calendar.getInstance keeps the current time of day, and set replaces only the year,
        // month and day. performClick then runs the query through onClick, where position 3 keeps
        // this date.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        date = cal.getTime();
        btnQuery.performClick();
    }

    /**
     * 转换扫描网点，默认直接返回原值
     * */
    protected String  translateToSiteName(String siteName){
       // Returns its argument unchanged here; an override may map it to another name.
       return  siteName;
    }
}
