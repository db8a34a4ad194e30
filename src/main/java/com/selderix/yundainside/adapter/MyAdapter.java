/*
 * List adapter that shows maps from the list as two-line rows, using the values under the keys one
 * and two, in reverse list order. It highlights rows whose color value equals 绿色. Views are
 * recycled through a holder kept in each view's tag.
 */
package com.selderix.yundainside.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selderix.yundainside.R;

import java.util.HashMap;
import java.util.List;

public class MyAdapter extends BaseAdapter {

    private Context context;//运行上下文
    private List<HashMap<String, String>> adapterData;//列表返回的条目
    private View itemView;

    public MyAdapter(Context _context, List<HashMap<String, String>> _adapterData) {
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
        // getItem uses the same reverse order that getView shows.
        return adapterData != null ? adapterData.get((getCount()-position-1)) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_two_item, null);
            holder = new ViewHolder();
            holder.text1 = convertView.findViewById(R.id.one);
            holder.text2 = convertView.findViewById(R.id.two);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position p reads index count − p − 1; with 3 entries, position 0 shows the last map and
        // position 2 shows the first.
        holder.text1.setText(adapterData.get(getCount()-position-1).get("one"));
        holder.text2.setText(adapterData.get(getCount()-position-1).get("two"));
        // The background is set in both branches because a recycled row would otherwise keep the
        // highlight of the row it showed last; any other color value, including a missing key,
        // gives white.
        if ("绿色" .equals(adapterData.get(getCount()-position-1).get("color"))) {
            convertView.setBackgroundColor(Color.parseColor("#ffffbf00"));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView text1;
        TextView text2;
    }
}
