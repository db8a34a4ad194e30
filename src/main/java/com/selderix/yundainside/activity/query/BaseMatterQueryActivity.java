/*
 * Base screen for querying locally stored matter records by scan type and time. The title, columns
 * and row rendering are left to subclasses through hook methods. onCreate reads the scan type and
 * cmtid from the intent, binds the views, runs the title and column hooks, then prepares a
 * date-time picker for a custom range. A spinner picks the period: positions 0 to 2 mean now, one
 * day back and two days back; 3 opens a date dialog whose result re-runs the query; 4 reveals
 * start and end buttons for an explicit range. Each query clears the table and passes every
 * returned record to generateShowData with a status label.
 */
package com.selderix.yundainside.activity.query;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.db.TmsMatterTable;
import com.selderix.yundainside.dialog.MyDatePickerDialog;
import com.selderix.yundainside.model.db.MatterDbModle;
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

public class BaseMatterQueryActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Intent extra keys. A launcher using other strings leaves scanType and cmtid at their default
     * of 0.
     */
    public static final String Extra_CMTID = "extra_cmtid";
    public static final String Extra_ScanType = "extra_scantype";

    protected int scanType;
    protected int cmtid;

    private Button btnQuery;
    private Button btnStartTime;
    private Button btnEndTime;

    private LinearLayout llstart;
    private LinearLayout llend;
    protected TitlesListView tlv;
    private Spinner spinner;
    private MyDatePickerDialog dlg;

    /**
     * The day passed to getByTime. It is set by positions 0 to 2 or by onDateSet, and left as is
     * for position 3, so it is null only before either has run.
     */
    private Date date = null;
    /**
     * Tells the picker callback which button receives the chosen time; it is set just before each
     * picker is shown.
     */
    private boolean isStartClick = true;
    private String startTime = "";
    private String endTime = "";

    private TmsMatterTable tmsMatterTable = new TmsMatterTable();
    private CustomDatePicker customDatePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performancestatis);

        // Order matters: scanType must be read before the hooks switch on it, and onInitView must
        // assign tlv before onInitTitlesListView and onInitTitlePanel4Full use it.
        getParamsForActivity();
        onInitView();
        onInitTitle();
        onInitTitlesListView();
        tlv.onInitTitlePanel4Full();

        initDate();

    }

    private void onInitView() {
        // The date dialog opens on today. Calendar.MONTH is zero-based, the same convention
        // onDateSet receives back.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        dlg = new MyDatePickerDialog(this, this, year, month, day);
        spinner = (Spinner) findViewById(R.id.spinner);
        btnQuery = (Button) findViewById(R.id.btnStatis);
        tlv = (TitlesListView) findViewById(R.id.tlv);
        btnStartTime = (Button) findViewById(R.id.btnstartTime);
        btnEndTime = (Button) findViewById(R.id.btnendTime);
        llstart = (LinearLayout) findViewById(R.id.ll_start);
        llend = (LinearLayout) findViewById(R.id.ll_end);
        // The range rows stay hidden until the spinner reaches position 4.
        llstart.setVisibility(View.GONE);
        llend.setVisibility(View.GONE);

        btnQuery.setOnClickListener(this);
        btnStartTime.setOnClickListener(this);
        btnEndTime.setOnClickListener(this);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 4) {
                    llstart.setVisibility(View.VISIBLE);
                    llend.setVisibility(View.VISIBLE);
                } else {
                    llstart.setVisibility(View.GONE);
                    llend.setVisibility(View.GONE);
                    if (position == 3) {
                        // This is the only place the dialog is shown, so onDateSet follows a
                        // selection of position 3.
                        if (!dlg.isShowing()) {
                            dlg.show();
                        }
                    }
                }

                // 重置上次选中位置，使重复选择同一项也能触发回调
                try {
                    // Clears AdapterView's private record of the last selection so that choosing
                    // the same item again still fires onItemSelected, e.g. picking position 3
                    // twice reopens the dialog. If the field cannot be reached, the exception is
                    // swallowed and reselection simply fires nothing.
                    Field field = AdapterView.class.getDeclaredField("mOldSelectedPosition");
                    field.setAccessible(true);
                    field.setInt(spinner, AdapterView.INVALID_POSITION);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        startTime = DateUtil.getDateTime1(new Date());
        endTime = DateUtil.getDateTime1(new Date());
        btnStartTime.setText(startTime);
        btnEndTime.setText(endTime);
    }

    private void initDate() {
        String format = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        String time4End = sdf.format(new Date());

        customDatePicker = new CustomDatePicker(BaseMatterQueryActivity.this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                if (isStartClick) {
                    // The picker returns minute precision, so seconds are appended, e.g. "14:30"
                    // becomes "14:30:00".
                    btnStartTime.setText(time + ":00");
                } else {
                    btnEndTime.setText(time + ":00");
                }
            }
        }, "2018-10-01 00:00", time4End);
        customDatePicker.showSpecificTime(true);
        customDatePicker.setIsLoop(true);
    }

    private void getParamsForActivity() {
        scanType = getIntent().getIntExtra(Extra_ScanType, 0);
        cmtid = getIntent().getIntExtra(Extra_CMTID, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStatis) {
            List<MatterDbModle> list = null;
            // The range is taken from the button texts: either the initial DateUtil value or the
            // last picked time.
            if (spinner.getSelectedItemPosition() == 4) {
                startTime = btnStartTime.getText().toString().trim();
                endTime = btnEndTime.getText().toString().trim();
                // 自定义时间段查询

                list = tmsMatterTable.getByTimeslot(scanType, startTime, endTime);
            } else {
                if (spinner.getSelectedItemPosition() == 0) {
                    date = new Date(System.currentTimeMillis());
                } else if (spinner.getSelectedItemPosition() == 1) {
                    // 24*60*60*1000 = 86,400,000 ms is one day, and 172,800,000 ms is two days.
                    // Both fit in an int, so the product does not overflow before being subtracted
                    // from the long.
                    date = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
                } else if (spinner.getSelectedItemPosition() == 2) {
                    date = new Date(System.currentTimeMillis() - 48 * 60 * 60 * 1000);
                }
                // Position 3 reassigns nothing and reuses the day set by onDateSet.
                list = tmsMatterTable.getByTime(scanType, date);
            }
            // Cleared first so that each query replaces the rows instead of appending to them.
            tlv.clear();
            // Only a null list shows the message; an empty list leaves the table blank without
            // one.
            if (list != null) {
                for (MatterDbModle model : list) {
                    String isSuccess = "未知";
                    // State 0 is labelled 暂存, 1 is labelled 已上传, and any other value keeps 未知.
                    switch (model.getState()) {
                        case 0:
                            isSuccess = "暂存";
                            break;
                        case 1:
                            isSuccess = "已上传";
                            break;
                    }
                    generateShowData(model, isSuccess);
                }
            } else {
                AndroidCommonUtil.showMessage("未查询到扫描记录", context);
            }

        } else if (v.getId() == R.id.btnstartTime) {
            isStartClick = true;
            startTime = btnStartTime.getText().toString().trim();
            // The picker opens at whatever time the button currently shows.
            customDatePicker.show(startTime);
        } else if (v.getId() == R.id.btnendTime) {
            isStartClick = false;
            endTime = btnEndTime.getText().toString().trim();
            customDatePicker.show(endTime);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Setting only year, month and day keeps the current time of day. performClick then runs
        // the query with position 3 still selected, so this date is used unchanged.
        Calendar calObj = Calendar.getInstance();
        calObj.set(year, monthOfYear, dayOfMonth);
        date = calObj.getTime();
        btnQuery.performClick();
    }

    /**
     * Hook called from onCreate after the views are bound; subclasses set the screen title here.
     */
    protected void onInitTitle(){

    }

    protected void onInitTitlesListView(){

    }

    /**
     * Returns the code unchanged unless a subclass overrides it.
     */
    protected String translateToSiteName(String code) {
        return code;
    }

    /**
     * Called once per queried record, after the table has been cleared.
     */
    protected void generateShowData(MatterDbModle matterDbModle, String isSuccess){

    }
}
