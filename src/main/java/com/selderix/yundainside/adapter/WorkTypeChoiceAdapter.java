/*
 * Lists work groups as rows of group ID and group name from item_listview_worktype. A row is
 * chosen either by a click or by releasing the Enter key while it has focus, and both paths hand
 * that row's WorkGroupDBModel to the IOnClickItem listener. Both handlers are set again on every
 * bind, each capturing the model currently shown. addListener must be called before any row is
 * chosen, because both handlers call the listener directly.
 */
package com.selderix.yundainside.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.model.db.WorkGroupDBModel;

import java.util.List;

public class WorkTypeChoiceAdapter extends BaseAdapter {
    private Context context;
    private List<WorkGroupDBModel> models;
    private IOnClickItem mListener;

    public WorkTypeChoiceAdapter(Context context) {
        this.context = context;
    }

    public void setModels(List<WorkGroupDBModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models != null ? models.size() : 0;
    }

    @Override
    public WorkGroupDBModel getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder in the view tag caches the two text views so recycled rows skip findViewById.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_worktype, null);
            viewHolder = new ViewHolder();
            viewHolder.key = (TextView) convertView.findViewById(R.id.tv_Key);
            viewHolder.value = (TextView) convertView.findViewById(R.id.tv_Value);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final so both handlers below capture the model for this position rather than one from a
        // previous bind.
        final WorkGroupDBModel model = getItem(position);
        viewHolder.key.setText(model.getGroupID());
        viewHolder.value.setText(model.getGroupName());
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onClick(model);
            }
        });
        convertView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter is handled, so one press, which sends both a down and
                // an up event, picks the row once. Returning true consumes it, and other keys
                // return false so normal handling such as focus movement still runs.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    mListener.onClick(model);
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView key;
        TextView value;
    }

    /**
     * Stores a single listener; a later call replaces the earlier one.
     */
    public void addListener(IOnClickItem listener) {
        this.mListener = listener;
    }

    public interface IOnClickItem {
        void onClick(WorkGroupDBModel dbModel);
    }
}
