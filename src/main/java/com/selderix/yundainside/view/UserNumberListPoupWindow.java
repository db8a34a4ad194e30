/*
 * A drop-down popup that lists strings in a single-column TitlesListView. When a row is tapped, it
 * reports the row's position to an OnclickPosition callback and then closes. The rows come either
 * from the business-man values of ScanDataDbModel entries or from a plain string list, chosen by
 * the constructor. The rows are rebuilt each time the popup opens.
 */
package com.selderix.yundainside.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.selderix.yundainside.R;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.ScanDataDbModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserNumberListPoupWindow extends PopupWindow {

	private TitlesListView listView;
	/**
	 * This buffer is reused: it is emptied and refilled on each show, then handed to setRecords,
	 * so the list view holds this same list.
	 */
	private List<TitlesListView.BindColumn> bindColumns = new ArrayList<TitlesListView.BindColumn>();
	private OnclickPosition onclickPosition;
	private List<ScanDataDbModel> list;
	private List<String> stringList;
	private String title = "";

	public UserNumberListPoupWindow(Context cxt, List<ScanDataDbModel> list) {
		super(cxt);
		this.list = list;
		title = "员工号绑定";
		initView(cxt);
	}

	public UserNumberListPoupWindow(Context cxt, List<String> list, String title) {
		super(cxt);
		this.stringList = list;
		this.title = title;
		initView(cxt);
	}

	public void setOnclickPosition(OnclickPosition onclickPosition) {
		this.onclickPosition = onclickPosition;
	}

	private void initView(Context cxt) {
		View view = View.inflate(cxt, R.layout.pop_list, null);
		setContentView(view);
		// 设置宽度
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置高度
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Setting a background drawable lets a touch outside the popup dismiss it, together with
		// setOutsideTouchable.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);
		listView = (TitlesListView) view.findViewById(R.id.lv_list);
		List<TitlesListView.Title> titles = new LinkedList<TitlesListView.Title>();
		// A single header column, 200 dip wide with weight 0.
		titles.add(new TitlesListView.Title(this.title, 200, 0));
		listView.setTitles(titles);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Without a callback, a click does nothing and the popup stays open.
				if(onclickPosition != null){
					onclickPosition.clickPosition(position);
					dismissPop();
				}
				
			}
		});
	}

	/**
	 * Each call toggles the popup: if it is showing it is dismissed, otherwise the rows are
	 * rebuilt and it opens below parentView.
	 */
	public void showPopWindow(View parentView) {
		if (!isShowing()) {
			// After the first show, the list view's records are bindColumns itself, so both clear
			// calls empty the same list.
			listView.clear();
			bindColumns.clear();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					bindColumns.add(new CommonBindColumn(list.get(i).getBusinessMan()));
				}
			}

			if (stringList != null) {
				for (int i = 0; i < stringList.size(); i++) {
					bindColumns.add(new CommonBindColumn(stringList.get(i)));
				}
			}

			listView.setRecords(bindColumns);
			showAsDropDown(parentView);
		} else {
			this.dismiss();
		}
	}

	public void dismissPop() {
		if (isShowing())
			this.dismiss();
	}

	public interface OnclickPosition {

		public void clickPosition(int position);
	}

}
