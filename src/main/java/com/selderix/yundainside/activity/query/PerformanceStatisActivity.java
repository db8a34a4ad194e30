/*
 * Shows a three-column performance summary per scan type, either for one day or for a time range.
 * The two data sources are both queried, and the login user's group decides which one is shown.
 * The spinner picks the period: positions 0 to 2 fix the day relative to now. Position 3 opens a
 * date dialog whose onDateSet stores the day in the shared date field and then fires the
 * statistics button. Position 4 reveals start and end buttons that open a minute-precision picker.
 * onCreate must read the admin extra before setting the title, and must create both pickers before
 * any click reaches onClick.
 */
package com.selderix.yundainside.activity.query;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.bll.ScanDataBLL;
import com.selderix.yundainside.db.TmsMatterTable;
import com.selderix.yundainside.dialog.MyDatePickerDialog;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.PerformanceStatisDBModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.CustomDatePicker;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.ScanType;
import com.selderix.yundainside.view.TitlesListView;
import com.wp.tool.AndroidCommonUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 绩效统计查询
 *
 */
@ContentView(R.layout.activity_performancestatis)
public class PerformanceStatisActivity extends BaseActivity implements
        View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * 是否管理员
     */
    public static final String Extra_IsAdmin = "Extra_IsAdmin";

    @ViewInject(R.id.tlv)
    private TitlesListView tlv;// 查询结果
    @ViewInject(R.id.btnStatis)
    private Button btnStatis;// 统计

    /**
     * Read from the launch intent in onCreate; it only changes the title text.
     */
    private boolean isAdmin;
    /**
     * Day queried for spinner positions 0 to 3. Positions 0 to 2 overwrite it on each click, while
     * position 3 reuses the value last stored by onDateSet.
     */
    private Date date;
    @ViewInject(R.id.btnstartTime)
    private Button btnstartTime;//开始时间
    @ViewInject(R.id.btnendTime)
    private Button btnendTime;//结束时间
    @ViewInject(R.id.ll_end)
    private LinearLayout llEnd;//结束时间

    @ViewInject(R.id.ll_start)
    private LinearLayout llStart;//开始时间
    @ViewInject(R.id.spinner)
    private Spinner spinner;//spinner
    /**
     * Tells the shared minute picker's callback which button to fill; the start and end clicks set
     * it just before opening the picker.
     */
    private boolean isStartClick = true;
    private ScanDataBLL scanDataBll = new ScanDataBLL(this);
    private TmsMatterTable table = new TmsMatterTable();
    private CustomDatePicker customDatePicker;
    private MyDatePickerDialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onInitTitle, which branches on this flag; it defaults to false when the
        // extra is absent.
        isAdmin = this.getIntent().getBooleanExtra(Extra_IsAdmin, false);
        onInitTitle();
        onInitTitlesListView();
        initView();
        initDate();
    }


    /**
     * title
     */
    private void onInitTitle() {
        if (isAdmin)
            this.setTitle(getString(R.string.PerformanceStatis,
                    "系统管理员"));
        else
            this.setTitle(getString(R.string.PerformanceStatis,
                    Common.loginUser.getUserName()));
        tlv.onInitTitlePanel4Full();
    }

    /**
     * TitlesListView
     */
    private void onInitTitlesListView() {
        // Three headings, matching the three values each row in onClick supplies: scan type name,
        // count and upload figure.
        List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
        titles.add(new TitlesListView.Title(
                getString(R.string.PerformanceStatis_Title1), 0, 1f));
        titles.add(new TitlesListView.Title(
                getString(R.string.PerformanceStatis_Title2), 110, 0f));
        titles.add(new TitlesListView.Title(
                getString(R.string.PerformanceStatis_Title3), 100, 0f));
        tlv.setTitles(titles);
    }

    private void initView() {
        //初始化dialog
        final Calendar now = Calendar.getInstance();
        int mYear = now.get(Calendar.YEAR);
        int mMonth = now.get(Calendar.MONTH);
        int mDay = now.get(Calendar.DAY_OF_MONTH);
        // Starts on today's date, and its callback is this activity's onDateSet.
        dlg = new MyDatePickerDialog((Context) this,
                this, mYear, mMonth, mDay);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 4 is the free time range and the only one that shows the start and end
                // buttons; every other position hides them.
                if (i == 4) {
                    llEnd.setVisibility(View.VISIBLE);
                    llStart.setVisibility(View.VISIBLE);
                } else {
                    llEnd.setVisibility(View.GONE);
                    llStart.setVisibility(View.GONE);
                    // Position 3 asks for a specific day; the isShowing check keeps a second
                    // dialog from opening while one is still up.
                    if (i == 3&&!dlg.isShowing()) {
                        dlg.show();
                    }
                }
                // Resetting the remembered previous position makes reselecting the same item fire
                // this listener again, so choosing position 3 twice reopens the dialog. If the
                // reflective access throws, the exception is swallowed and a reselect simply does
                // nothing.
                try {
                    //强制在点击Spinner控件时激发onItemSelected事件
                    Field field = AdapterView.class.getDeclaredField("mOldSelectedPosition");
                    field.setAccessible(true);
                    field.setInt(spinner, AdapterView.INVALID_POSITION);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Both range buttons start at the current time, and their text is later passed unchanged
        // as the range bounds.
        btnstartTime.setText(DateUtil.getDateTime1(new Date()));
        btnendTime.setText(DateUtil.getDateTime1(new Date()));

    }

    private void initDate() {
        // 获得当前日期对象
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = format.format(new Date());
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                if (isStartClick) {
                    // The picker returns minutes only, so seconds are appended: a pick ending in
                    // 08:30 becomes 08:30:00.
                    btnstartTime.setText(time + ":00");
                } else {
                    btnendTime.setText(time + ":00");

                }
            }
        }, "2018-10-01 00:00", now); // 日期格式：yyyy-MM-dd HH:mm
        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动
    }

    @OnClick({R.id.btnstartTime, R.id.btnendTime, R.id.btnStatis}) // 多个id之间用逗号隔开
    @Override
    public void onClick(View view) {
        if (view == btnStatis) {
            List<PerformanceStatisDBModel> result1;//运转绩效对应记录
            List<PerformanceStatisDBModel> result2;//配任务绩效对应记录
            // Range mode passes the button texts straight to both sources, so their format is what
            // the two range queries receive.
            if (spinner.getSelectedItemPosition() == 4) {
                String startTime = btnstartTime.getText().toString().trim();
                String endTime = btnendTime.getText().toString().trim();
                result1 = scanDataBll.getTimeslotPerfomanceStatis(startTime, endTime);
                result2 = table.getTimeslotPerfomanceStatis(startTime, endTime);

            } else {

                if (spinner.getSelectedItemPosition() == 0) {
                    date = new Date(System.currentTimeMillis());
                } else if (spinner.getSelectedItemPosition() == 1) {
                    // One day back is 24 * 3600 * 1000 = 86,400,000 ms; position 2 goes back
                    // 172,800,000 ms, still below the int limit of 2,147,483,647.
                    date = new Date(System.currentTimeMillis() - 24 * 3600 * 1000);
                } else if (spinner.getSelectedItemPosition() == 2) {
                    date = new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000);
                }
                // For position 3 no branch above assigns date, so the query uses the day stored by
                // onDateSet.
                result1 = scanDataBll.getPerfomanceStatis(date);
                result2 = table.getPerfomanceStatis(date);
            }

            // Old rows are cleared before either branch adds rows, so an empty result leaves the
            // table empty and only shows the message.
            tlv.clear();
            // Users whose group equals Common.matterChoice see result2 from TmsMatterTable;
            // everyone else sees result1 from ScanDataBLL.
            if (Common.loginUser.getGroupID().equals(Common.matterChoice)) {
                if (result2 != null && result2.size() > 0) {
                    for (PerformanceStatisDBModel statisDBModel : result2) {
                        tlv.addRecord(new CommonBindColumn(
                                ScanType.getScanTypeName(statisDBModel
                                        .getScanType()),
                                String.valueOf(statisDBModel.getCount()),
                                String.valueOf(statisDBModel.getUpload())));
                    }
                } else {
                    AndroidCommonUtil.showMessage("未查询到扫描记录", context);
                }
            } else {
                if (result1 != null && result1.size() > 0) {
                    for (PerformanceStatisDBModel statisDBModel : result1) {
                        // Ecobag rows are labelled by the name of their reason code instead of by
                        // the scan type name.
                        if (statisDBModel.getScanType() == ScanType.Ecobag) {
                            tlv.addRecord(new CommonBindColumn(
                                    ScanType.getScanTypeByReasoncodeName(statisDBModel
                                            .getReasonCode()),
                                    String.valueOf(statisDBModel.getCount()),
                                    String.valueOf(statisDBModel.getUpload())));
                        } else {
                            tlv.addRecord(new CommonBindColumn(
                                    ScanType.getScanTypeName(statisDBModel
                                            .getScanType()),
                                    String.valueOf(statisDBModel.getCount()),
                                    String.valueOf(statisDBModel.getUpload())));
                        }

                    }
                } else {
                    AndroidCommonUtil.showMessage("未查询到扫描记录", context);
                }
            }
        } else if (view == btnstartTime) {
            isStartClick = true;
            String endTime = btnstartTime.getText().toString().trim();
            // Opens the picker preset to this button's current text; the pick comes back through
            // the handler built in initDate.
            customDatePicker.show(endTime);
        } else if (view == btnendTime) {
            isStartClick = false;
            String endTime = btnendTime.getText().toString().trim();
            customDatePicker.show(endTime);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only delegates to the superclass; no key is handled here.
        return super.dispatchKeyEvent(event);
    }

    /**
     * 跳转
     *
     * @param isAdmin
     */
    public static void launch(Context context, boolean isAdmin) {
        // The flag travels as the Extra_IsAdmin extra that onCreate reads.
        Intent intent = new Intent(context, PerformanceStatisActivity.class);
        intent.putExtra(Extra_IsAdmin, isAdmin);
        context.startActivity(intent);
    }


    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar ca = Calendar.getInstance();
        // Only year, month and day are replaced, so the time of day stays that of now; the month
        // is zero-based, as DatePicker supplies it.
        ca.set(year, month, day);
        date = ca.getTime();
        // Runs the query through onClick, which uses the date just stored because the spinner is
        // on position 3.
        btnStatis.performClick();

    }
}
