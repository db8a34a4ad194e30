/*
 * Abstract list adapter that builds each row in code as a horizontal LinearLayout with one
 * TextView column per child of a header ViewGroup, each as wide as its header cell, so columns
 * line up under the titles. Subclasses supply the item count and items and fill the columns in
 * onSetValueForItem. That method receives the row's column list and getItem(position). Column
 * count and widths are fixed when a row is first built and kept when it is recycled.
 */
package com.selderix.yundainside.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selderix.yundainside.R;

import java.util.LinkedList;
import java.util.List;

public abstract class TitlesAdapter extends BaseAdapter {

    /**
     * The list is in header order, so index 0 is the column under the first title.
     */
    protected abstract void onSetValueForItem(List<TextView> colsPerRow, Object itemObject);

    private Context context;

    /**
     * Its children set how many columns a row gets and how wide they are; when null, rows are
     * built with no columns.
     */
    private ViewGroup titles;

    public TitlesAdapter(Context context, ViewGroup titles) {
        super();
        this.context = context;
        this.titles = titles;
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {

        if (convertView == null) {
            LinearLayout wrapper = new LinearLayout(context);
            convertView = wrapper;
            wrapper.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            wrapper.setOrientation(LinearLayout.HORIZONTAL);
            wrapper.setGravity(Gravity.CENTER_VERTICAL);
            // Blocks focus from reaching the column views so the whole row takes focus and clicks.
            wrapper.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wrapper.setBackgroundResource(R.drawable.selector_lv_item_bg);
            ViewHolder holder = new ViewHolder();
            wrapper.setTag(holder);
            if (titles != null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // one column per title, each as wide as its title view
                for (int i = 0; i < titles.getChildCount(); i++) {
                    TextView tvCol = (TextView) inflater.inflate(R.layout.view_unit, wrapper, false);
                    // getWidth() returns 0 until the header has been laid out, so the header must
                    // be measured before the first row is built for columns to get their widths.
                    tvCol.setLayoutParams(new LinearLayout.LayoutParams(titles.getChildAt(i).getWidth(), LayoutParams.WRAP_CONTENT));
                    wrapper.addView(tvCol);
                    holder.colsPerRow.add(tvCol);
                }
            }
        }

        // Covers both new and recycled rows; a recycled row keeps the columns built for it at
        // creation.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.setValuesForItem(getItem(position));

        return convertView;
    }

    private class ViewHolder {
        private List<TextView> colsPerRow;

        public ViewHolder() {
            colsPerRow = new LinkedList<>();
        }

        private void setValuesForItem(Object itemObject) {
            onSetValueForItem(colsPerRow, itemObject);
        }
    }
}
