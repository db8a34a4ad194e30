package com.selderix.yundainside.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.view.PickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date-time picker dialog (layout custom_date_picker): year, month, day, hour and minute wheels
 * limited to the range [startDate, endDate], both "yyyy-MM-dd HH:mm". tv_select hands the chosen
 * time to ResultHandler.handle as "yyyy-MM-dd HH:mm"; tv_cancle closes the dialog.
 */
public class CustomDatePicker {

	public interface ResultHandler {
		void handle(String time);
	}

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	private final ResultHandler handler;
	private final boolean canAccess;
	private Dialog dialog;
	private PickerView yearPv, monthPv, dayPv, hourPv, minutePv;
	private TextView hourText, minuteText;

	/** Range bounds: year, month (1-12), day, hour, minute. */
	private final int[] start = new int[5];
	private final int[] end = new int[5];
	/** The current selection, same layout as start/end. */
	private final int[] sel = new int[5];

	public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		this.handler = resultHandler;
		Date startTime = parse(startDate);
		Date endTime = parse(endDate);
		canAccess = startTime != null && endTime != null && startTime.before(endTime);
		if (!canAccess) {
			return;
		}
		split(startTime, start);
		split(endTime, end);
		initDialog(context);
	}

	private static Date parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			// parse() reads the leading "yyyy-MM-dd HH:mm" and ignores any ":ss" that follows.
			return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	private static void split(Date date, int[] into) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		into[0] = c.get(Calendar.YEAR);
		into[1] = c.get(Calendar.MONTH) + 1;
		into[2] = c.get(Calendar.DAY_OF_MONTH);
		into[3] = c.get(Calendar.HOUR_OF_DAY);
		into[4] = c.get(Calendar.MINUTE);
	}

	private void initDialog(Context context) {
		dialog = new Dialog(context, R.style.time_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_date_picker);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		yearPv = (PickerView) dialog.findViewById(R.id.year_pv);
		monthPv = (PickerView) dialog.findViewById(R.id.month_pv);
		dayPv = (PickerView) dialog.findViewById(R.id.day_pv);
		hourPv = (PickerView) dialog.findViewById(R.id.hour_pv);
		minutePv = (PickerView) dialog.findViewById(R.id.minute_pv);
		hourText = (TextView) dialog.findViewById(R.id.hour_text);
		minuteText = (TextView) dialog.findViewById(R.id.minute_text);

		dialog.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (handler != null) {
					handler.handle(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
							sel[0], sel[1], sel[2], sel[3], sel[4]));
				}
			}
		});

		PickerView[] views = {yearPv, monthPv, dayPv, hourPv, minutePv};
		for (int i = 0; i < views.length; i++) {
			final int field = i;
			views[i].setOnSelectListener(new PickerView.OnSelectListener() {
				@Override
				public void onSelect(String text) {
					sel[field] = Integer.parseInt(text);
					refresh();
				}
			});
		}
		showSpecificTime(false);
	}

	/** Shows (true) or hides the hour and minute wheels; hidden, the time part of show()'s time is kept. */
	public void showSpecificTime(boolean show) {
		if (!canAccess) {
			return;
		}
		int visibility = show ? View.VISIBLE : View.GONE;
		hourPv.setVisibility(visibility);
		minutePv.setVisibility(visibility);
		hourText.setVisibility(visibility);
		minuteText.setVisibility(visibility);
	}

	public void setIsLoop(boolean isLoop) {
		if (!canAccess) {
			return;
		}
		yearPv.setIsLoop(isLoop);
		monthPv.setIsLoop(isLoop);
		dayPv.setIsLoop(isLoop);
		hourPv.setIsLoop(isLoop);
		minutePv.setIsLoop(isLoop);
	}

	/**
	 * Opens the dialog at the given time ("yyyy-MM-dd HH:mm", trailing seconds ignored), moved into
	 * the allowed range; an unreadable time opens at the end of the range.
	 */
	public void show(String time) {
		if (!canAccess) {
			return;
		}
		Date date = parse(time);
		if (date == null) {
			System.arraycopy(end, 0, sel, 0, 5);
		} else {
			split(date, sel);
			if (compare(sel, start) < 0) {
				System.arraycopy(start, 0, sel, 0, 5);
			} else if (compare(sel, end) > 0) {
				System.arraycopy(end, 0, sel, 0, 5);
			}
		}
		refresh();
		dialog.show();
	}

	private static int compare(int[] a, int[] b) {
		for (int i = 0; i < 5; i++) {
			if (a[i] != b[i]) {
				return a[i] < b[i] ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Rebuilds every wheel from the year down: each field's range depends on whether the fields
	 * above it sit on the start or end bound, and the selection is pulled into that range.
	 */
	private void refresh() {
		int[] max = {end[0], 12, 31, 23, 59};
		boolean atStart = true;
		boolean atEnd = true;
		PickerView[] views = {yearPv, monthPv, dayPv, hourPv, minutePv};
		for (int i = 0; i < 5; i++) {
			int low = atStart ? start[i] : (i == 1 || i == 2 ? 1 : 0);
			int high;
			if (atEnd) {
				high = end[i];
			} else if (i == 2) {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(sel[0], sel[1] - 1, 1);
				high = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			} else {
				high = max[i];
			}
			if (sel[i] < low) {
				sel[i] = low;
			}
			if (sel[i] > high) {
				sel[i] = high;
			}
			List<String> items = new ArrayList<String>();
			for (int v = low; v <= high; v++) {
				items.add(i == 0 ? String.valueOf(v) : String.format(Locale.CHINA, "%02d", v));
			}
			views[i].setData(items);
			views[i].setSelected(sel[i] - low);
			views[i].setCanScroll(items.size() > 1);
			atStart = atStart && sel[i] == start[i];
			atEnd = atEnd && sel[i] == end[i];
		}
	}
}
