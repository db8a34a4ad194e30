/*
 * Shows a table inside a horizontally scrolling view: a row of header buttons built from Title
 * entries sits above a ListView whose rows are LinearLayouts with one TextView per header. Each
 * row copies its column widths from the measured widths of the header buttons. Each record fills
 * its row by writing into the ViewHolder's colsPerRow list through BindColumn.mapping. The
 * record-changing methods notify the adapter after they change the list. Item clicks on the
 * ListView are passed on to the listener given to setOnItemClickListener.
 */
package com.selderix.yundainside.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.util.Tool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * 前置标题,列表数据显示(HorizontalScrollView)
 */
public class TitlesListView extends HorizontalScrollView implements AdapterView.OnItemClickListener {

	/** 标题项 */
	private List<Button> titles;

	/** 数据 */
	private List<BindColumn> records;

	/** 标题项 */
	private List<Title> titleList;

	/** 标题数据结构 */
	public static class Title implements Serializable {

		private static final long serialVersionUID = 1L;

		/** 标题(显示文字) */
		private String name;

		/** 标题宽度 */
		private int width;

		/** 标题权重 */
		private float weight;

		public Title(String name, int width, float weight) {
			this.name = name;
			// The width is given in dip and converted to pixels once here; setWidth stores its
			// argument unconverted, so it expects pixels.
			this.width = Tool.dip2px(width);
			this.weight = weight;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public float getWeight() {
			return weight;
		}

		public void setWeight(float weight) {
			this.weight = weight;
		}
	}

	/** 设置ListView数据接口类 */
	public interface BindColumn {

		/** 设置数据 */
		void mapping(ViewHolder holder);
	}

	/**
	 * Filled by ViewUtils.inject in init from the inflated view_titleslistview layout, and null
	 * until then.
	 */
	@ViewInject(R.id.llTitles)
	private LinearLayout llTitles;

	@ViewInject(R.id.lv)
	public ListView lv;

	private TitlesListViewAdapter adapter;

	/** 单击监听 */
	private AdapterView.OnItemClickListener onItemClickListener;

	public TitlesListView(Context context) {
		super(context);
		init(context);
	}

	public TitlesListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TitlesListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	// 初始化视图
	private void init(Context context) {
		// Inflation and injection must come before the two init calls, because both use the
		// injected llTitles and lv fields.
		setOverScrollMode(OVER_SCROLL_NEVER);
		LayoutInflater.from(context).inflate(R.layout.view_titleslistview, this);
		ViewUtils.inject(this);

		// 初始化标题
		onInitTitlePanel();

		// 初始化数据显示
		onInitListView();
	}

	/**
	 * The header row's minimum width is the full screen width in portrait and half of it
	 * otherwise; for example, a reported width of 1920 gives 960.
	 */
	public void onInitTitlePanel() {
		Configuration configuration = YunDaApplication.getContext().getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			llTitles.setMinimumWidth(Tool.getScreenWidth());
		} else {
			llTitles.setMinimumWidth(Tool.getScreenWidth() / 2);
		}
	}

	public void onInitTitlePanel4Full() {
		llTitles.setMinimumWidth(Tool.getScreenWidth());
	}

	// 初始化数据显示
	private void onInitListView() {
		adapter = new TitlesListViewAdapter();
		lv.setAdapter(adapter);
		lv.setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * <p>
	 * 设置标题
	 * 
	 * @param titles
	 *            标题集合
	 */
	public void setTitles(List<Title> titles) {
		this.titleList = titles;
		if (titles != null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			// The button list is created once and only ever appended to, so a second call adds
			// another set of buttons to llTitles, while titleList holds only the newest list.
			if (this.titles == null) {
				this.titles = new LinkedList<Button>();
			}

			for (int index = 0; index < titles.size(); index++) {
				Button tv = (Button) inflater.inflate(R.layout.view_title_titleslistview, llTitles, false);
				tv.setGravity(Gravity.CENTER);
				tv.setText(titles.get(index).name);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
				// The width is in pixels from Title, and the weight lets the LinearLayout share
				// leftover space; rows later copy the measured result, not these params.
				params.width = titles.get(index).width;
				params.weight = titles.get(index).weight;
				tv.setLayoutParams(params);

				this.titles.add(tv);
				llTitles.addView(tv);
			}
		}
	}

	/** 获取标题集合 */
	public List<Title> getTitleList() {
		return this.titleList;
	}

	/**
	 * <p>
	 * 设置数据
	 * 
	 * @param records
	 *            数据集合
	 */
	public void setRecords(List<BindColumn> records) {
		// A null list is ignored and the old records stay. The list is kept by reference, so the
		// adapter reads the caller's list directly.
		if (records != null) {
			this.records = records;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * <p>
	 * 添加数据
	 * 
	 * @param record
	 *            每条数据
	 */
	public void addRecord(BindColumn record) {
		if (record != null) {
			if (this.records == null) {
				this.records = new ArrayList<BindColumn>();
			}
			// Single records go to the top at index 0, whereas addRecords appends at the end.
			this.records.add(0, record);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * <p>
	 * 添加数据
	 * 
	 * @param records
	 *            多条数据
	 */
	public void addRecords(List<BindColumn> records) {
		if (records != null) {
			if (this.records == null) {
				this.records = new ArrayList<BindColumn>();
			}
			// Appends at the end and notifies the adapter.
			this.records.addAll(records);
			adapter.notifyDataSetChanged();
		}
	}

	public void clear() {
		if (records != null) {
			records.clear();
			adapter.notifyDataSetChanged();
		}
	}

	/** 删除元素 */
	public void remove(int position) {
		// Out-of-range positions are ignored. Checked state is kept by position, so it is cleared
		// first, which stops the check mark from passing to the record that moves into this
		// position.
		if (records != null && position >= 0 && position < records.size()) {
			lv.setItemChecked(position, false);
			records.remove(position);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes the first record whose column at index equals s, and returns its position or -1.
	 * Every record must be a CommonBindColumn because of the cast. For example, with column values
	 * "A", "B", "B" and s = "B", position 1 is removed and 1 is returned. Unlike remove(int), this
	 * does not clear the checked state.
	 */
	public int remove(String s, int index) {
		int position = -1;
		if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				CommonBindColumn column = (CommonBindColumn) records.get(i);
				if (s.equals(column.getAtIndex(index))) {
					position = i;
					break;
				}
			}

			if (position >= 0) {
				records.remove(position);
				adapter.notifyDataSetChanged();
			}
		}

		return position;
	}

	/** 获取当前选中项 */
	public int getChoicePostion() {
		return lv.getCheckedItemPosition();
	}

	/** 设置单击监听 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		// A null listener is ignored, so any earlier listener stays. The ListView gets this view
		// as its listener, and onItemClick forwards each click.
		if (onItemClickListener != null) {
			this.onItemClickListener = onItemClickListener;
			lv.setOnItemClickListener(this);
		}
	}

	private class TitlesListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null records list counts as zero rows, so getItem runs only once records exists.
			return records == null ? 0 : records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is built only when there is no recycled view, with one TextView per header
			// button that exists at that moment. FOCUS_BLOCK_DESCENDANTS keeps the children from
			// taking focus, so taps reach the ListView as item clicks.
			if (convertView == null) {
				LinearLayout ll = new LinearLayout(getContext());
				convertView = ll;
				ll.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setGravity(Gravity.CENTER_VERTICAL);
				ll.setDescendantFocusability(LinearLayout.FOCUS_BLOCK_DESCENDANTS);
				ll.setBackgroundResource(R.drawable.selector_lv_item_bg);

				// 数据ViewHolder
				ViewHolder holder = new ViewHolder();
				ll.setTag(holder);

				// 设置每个ViewItem
				if (titles != null) {
					LayoutInflater inflater = LayoutInflater.from(getContext());
					for (int i = 0; i < titles.size(); i++) {
						TextView tv = (TextView) inflater.inflate(R.layout.view_unit, ll, false);
						tv.setGravity(Gravity.CENTER);
						holder.colsPerRow.add(tv);
						// 填充列
						ll.addView(tv);
					}
				}
			}

			// 根据标题宽度,调整每列宽度
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			// This also runs for recycled rows, so the columns follow the current header widths;
			// getMeasuredWidth is 0 until the headers have been measured.
			if (titles != null) {
				for (int i = 0; i < titles.size(); i++) {
					adjustForColumn((View) titles.get(i), holder.colsPerRow.get(i));
				}
			}

			// 填充数据
			holder.setValuesForItem((BindColumn) getItem(position));
			return convertView;
		}

		/** 按标题宽度调整列宽 */
		private void adjustForColumn(View header, View column) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) column.getLayoutParams();
			layoutParams.width = header.getMeasuredWidth();
			column.setLayoutParams(layoutParams);
		}
	}

	// 数据Holder
	public static class ViewHolder {

		/**
		 * The private constructor means that only code inside TitlesListView can create holders.
		 */
		private ViewHolder() {

		}

		public List<TextView> colsPerRow = new LinkedList<TextView>();

		public void setValuesForItem(BindColumn cols) {
			cols.mapping(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(parent, view, position, id);
		}
	}

	public Object getItemAtPosition(int position) {
		return lv.getItemAtPosition(position);
	}

	public int getCount() {
		return lv.getCount();
	}

	/**
	 * Uses the same match rule as remove(String, int) but removes nothing; s must not be null,
	 * since s.equals is called on it.
	 */
	public boolean containsInColumn(String s, int index) {
		boolean found = false;
		if (records != null && records.size() > 0) {
			for (int i = 0; i < records.size(); i++) {
				CommonBindColumn column = (CommonBindColumn) records.get(i);
				if (s.equals(column.getAtIndex(index))) {
					found = true;
					break;
				}
			}
		}

		return found;
	}
}
