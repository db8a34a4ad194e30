/*
 * Adapter that shows a list of BusinessChoiceModle items as single-text cells, taking each cell's
 * text from the item's business value. Cell views are inflated from one layout and reused through
 * a view holder kept in the view's tag, and a null list gives zero cells.
 */
package com.selderix.yundainside.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.model.BusinessChoiceModle;

import java.util.List;

public class GrideviewAdapter extends BaseAdapter {
    private List<BusinessChoiceModle> dataList;
    private Context context;

    public GrideviewAdapter(List<BusinessChoiceModle> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first use the layout is inflated and its TextView looked up once; a recycled view
        // hands back the cached holder from its tag, so only the text is set each time.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_grideview_item, null);
            holder = new ViewHolder();
            holder.textView1 = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView1.setText(dataList.get(position).getBusiness());
        return convertView;
    }

    private class ViewHolder {
        TextView textView1;
    }
}
