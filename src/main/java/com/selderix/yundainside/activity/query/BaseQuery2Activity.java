/*
 * Shows team binding records for one scan type on a chosen day or time span, labelled by status,
 * for subclasses to render. A spinner picks today, one or two days back, a calendar date or a
 * custom span, and the query button loads rows from TmsTeamTable, labels each one and passes it to
 * generateShowData. The empty protected hooks leave titles, columns and row rendering to
 * subclasses. State moves through shared fields: the calendar dialog stores date and then clicks
 * the query button itself, and the time picker writes into whichever time button isStartClick
 * names.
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
import com.selderix.yundainside.db.TmsTeamTable;
import com.selderix.yundainside.dialog.MyDatePickerDialog;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.util.CustomDatePicker;
import com.selderix.yundainside.util.DateUtil;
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
public class BaseQuery2Activity extends BaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    public static final String Extra_ScanType = "extra_scantype";// 扫码类型
    public static final String Extra_CMTID = "extra_cmtid";//仓库id，ecb之类的id;
    /**
     * Read from the launching Intent in onCreate, and 0 when an extra is absent; scanType is
     * passed to every query.
     */
    protected int scanType, cmtid;
    private Spinner spinner;
    private Button btnQuery,btnStartTime,btnEndTime;
    protected TitlesListView tlv;
    private MyDatePickerDialog dlg;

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
    private TmsTeamTable tmsTeamTable = new TmsTeamTable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_query2);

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
        // Uses BaseQueryActivity's key constants, which hold the same strings as this class's own
        // keys.
        scanType = intent.getIntExtra(BaseQueryActivity.Extra_ScanType, 0);
        cmtid = intent.getIntExtra(BaseQueryActivity.Extra_CMTID, 0);
    }

    protected void onInitTitle() {
    }
    ;

    protected void onInitTitlesListView() {
    }
    ;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStatis) {

            //查询绑定数据
            List<TeamDBModle> getDbModles = null;
            //自定义时间段
            if (spinner.getSelectedItemPosition() ==4 ) {
                startTime = btnStartTime.getText().toString().trim();
                endTime = btnEndTime.getText().toString().trim();
                getDbModles = tmsTeamTable.getTimeslotTeamData(scanType, startTime, endTime);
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
                // 通过日期和扫码类型查询
                getDbModles = tmsTeamTable.getTeamData(scanType,date);
            }

            // The list is cleared first. A null result shows a message, while an empty list leaves
            // the list blank and shows none.
            tlv.clear();
            if (getDbModles != null) {
                int uploadStatusCode;

                String status = "";
                for (TeamDBModle model : getDbModles) {
                    uploadStatusCode = model.getStatus();
                    // Status 0 gets the bound label, 1 the unbound label and any other value the
                    // unknown label; the label goes to generateShowData together with its model.
                    switch (uploadStatusCode) {

                        case 0:
                            status = "已绑定";
                            break;
                        case 1:
                            status = "已解绑";
                            break;

                        default:
                            status = "未知";
                            break;
                    }

                    generateShowData(model, status);
                }
            } else {
                AndroidCommonUtil.showMessage("未查询到扫描记录", context);
            }
        }else if(v.getId() == R.id.btnstartTime){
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
     * Does nothing here; rows reach tlv only through an override that builds them from the model
     * and its status label.
     */
    protected void generateShowData(TeamDBModle model, String status) {}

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
}
