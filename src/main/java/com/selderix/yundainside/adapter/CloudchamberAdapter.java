/*
 * List adapter that shows each map in the list as two text lines, the values under the keys one
 * and two. It shows the list in reverse order, so the last entry appears at the top. Rows are
 * inflated once and recycled through a view holder stored in the view's tag.
 */
package com.selderix.yundainside.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selderix.yundainside.R;

import java.util.HashMap;
import java.util.List;

/**
 * Description: (云仓箱号列表)
 */
public class CloudchamberAdapter extends BaseAdapter {

    private Context context;//运行上下文
    private List<HashMap<String, String>> adapterData;//列表返回的条目

    public CloudchamberAdapter(Context _context, List<HashMap<String, String>> _adapterData) {
        this.context = _context;
        this.adapterData = _adapterData;
    }

    @Override
    public int getCount() {
        return adapterData != null ? adapterData.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // getItem reads the list in reverse order, matching getView.
        return adapterData != null ? adapterData.get(getCount() - position - 1) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_two_item, null);
            holder = new MyViewHolder();
            holder.text1 = convertView.findViewById(R.id.one);
            holder.text2 = convertView.findViewById(R.id.two);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        // Position p maps to index count − p − 1; with 5 entries, position 0 shows index 4 and
        // position 4 shows index 0. A key missing from the map gives null from the map.
        holder.text1.setText(adapterData.get(getCount() - position - 1).get("one"));
        holder.text2.setText(adapterData.get(getCount() - position - 1).get("two"));

        return convertView;
    }

    /**
     * Holds the two TextViews found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    class MyViewHolder {
        TextView text1;
        TextView text2;
    }
}
