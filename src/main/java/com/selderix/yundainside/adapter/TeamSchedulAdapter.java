/*
 * Shows TeamDBModle rows in item_schedul_team views with a checkbox and four text columns: user
 * number, name, job detail name and next station. Checked state lives on each model rather than on
 * the view, so recycled rows show the right state. A checkbox click flips the model's flag and
 * then calls CheckStatus.changed so the owner can react to the new selection. setDataList swaps in
 * a new list and redraws.
 */
package com.selderix.yundainside.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.model.db.TeamDBModle;

import java.util.List;

public class TeamSchedulAdapter extends BaseAdapter {

    private Context context;
    private List<TeamDBModle> dataList;
    /**
     * Optional; when null, clicks still update the models but nobody is told.
     */
    private CheckStatus checkStatus;

    public void setCheckStatus(CheckStatus checkStatus) {
        this.checkStatus = checkStatus;
    }

    public TeamSchedulAdapter(List<TeamDBModle> dataList, Context context) {

        this.dataList = dataList;
        this.context = context;

    }


    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int pos) {
        return dataList == null ? null : dataList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // The holder stored in the view tag caches the five child views so recycled rows skip
        // findViewById.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedul_team, null);
            viewHolder = new ViewHolder();
            viewHolder.cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheck);
            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            viewHolder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            viewHolder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listener can capture this row's model.
        final TeamDBModle modle = dataList.get(position);
        viewHolder.tv1.setText(modle.getUserNumber());
        viewHolder.tv2.setText(modle.getName());
        viewHolder.tv3.setText(modle.getJobdtlName());
        viewHolder.tv4.setText(modle.getNextStation());
        // Setting the box from the model does not trigger the model toggle, because the toggle
        // runs from an OnClickListener, which fires on user clicks and not on setChecked.
        viewHolder.cbCheck.setChecked(modle.isCheck());
        viewHolder.cbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped from the model's own value: a model at false becomes true
                // after one click. The CheckBox toggles itself on click too, so the two agree as
                // long as the box was bound from the model.
                if (modle.isCheck()) {
                    modle.setCheck(false);
                } else {
                    modle.setCheck(true);
                }
                if (checkStatus != null) {
                    checkStatus.changed();
                }
            }
        });
        return convertView;
    }


    class ViewHolder {

        CheckBox cbCheck;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
    }

    /**
     * Keeps the given list reference and notifies so all rows rebind from the new models.
     */
    public void setDataList(List<TeamDBModle> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Carries no data; the owner reads isCheck on its models to find the current selection.
     */
    public interface CheckStatus {

        void changed();
    }
}
