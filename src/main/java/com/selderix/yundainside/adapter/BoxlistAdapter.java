/*
 * Backs a two-level expandable list in which each group is one ResponseData shown by its material
 * code. Each child is an entry of that group's data list, shown as a box code with a stored or
 * not-stored line and a checkbox. Ticking a box writes the new state into the child item and
 * passes the group, the child and the state to an optional CheckState listener set through
 * setState. Children whose yrk value is 1 get a disabled checkbox and are reported as not
 * selectable.
 */
package com.selderix.yundainside.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.model.InstorageBillResponseModle;

import java.util.List;

public class BoxlistAdapter extends BaseExpandableListAdapter {

    private List<InstorageBillResponseModle.ResponseData> responseData;
    private Context context;
    private CheckState state;

    public BoxlistAdapter(List<InstorageBillResponseModle.ResponseData> responseData, Context context) {
        this.responseData = responseData;
        this.context = context;
    }

    /**
     * Callback for checkbox clicks; it receives the positions of the clicked child and the
     * checkbox state after the click.
     */
    public interface CheckState{
        void checked(int groupPosition, int childPosition, boolean isCheck);
    }

    public void setState(CheckState state){
        this.state = state;
    }

    // 获取一级标签数量
    @Override
    public int getGroupCount() {
        return responseData == null ? 0 : responseData.size();
    }

    // 获取二级标签的内容数量，就是每个一级标签对应的二级标签数量
    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero children are reported both when the group list is null and when this group's data
        // list is null.
        return responseData == null || responseData.get(groupPosition).getDataList() == null
                ? 0 : responseData.get(groupPosition).getDataList().size();
    }

    // 获取当前父级item的数据
    @Override
    public Object getGroup(int groupPosition) {
        return responseData == null ? null : responseData.get(groupPosition);
    }

    // 获取当前父级下面某个子级的数据
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return responseData == null || responseData.get(groupPosition).getDataList() == null
                ? null : responseData.get(groupPosition).getDataList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat from group to group; for example, the first child of every group has id
        // 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    // 获取父级显示的视图
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView textView;

        // Group rows are plain TextViews built in code, and a recycled one gets its text, size and
        // padding set again.
        if (convertView == null) {
            textView = new TextView(context);
        } else {
            textView = (TextView) convertView;
        }

        textView.setText(responseData.get(groupPosition).getMaterial_code());
        textView.setTextSize(16);
        textView.setPadding(10, 10, 10, 10);
        return textView;
    }

    // 获取子级显示的视图
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.boxlist_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_box);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row still has the text, check state and listener of the child it showed
        // before, so all three are set again below from this item.
        final InstorageBillResponseModle.ResponseData.DataList dataList = responseData.get(groupPosition).getDataList().get(childPosition);

        // Example: yrk 1 gives the box code followed by a second line reading 已入库, and any other
        // value gives 未入库.
        holder.textView.setText(dataList.getBox_code() + (dataList.getYrk() == 1 ? "\n已入库" : "\n未入库"));
        // 设置二级标签是否可用
        holder.checkBox.setEnabled(dataList.getYrk() == 1 ? false : true);

        holder.checkBox.setChecked(dataList.isCheck());
        // Reads the box's state after the toggle and stores it on the captured item, so a later
        // rebind shows the same tick, then reports it if a listener was set.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isCheck = ((CheckBox) v).isChecked();
                dataList.setCheck(isCheck);
                if (state != null) {
                    state.checked(groupPosition, childPosition, isCheck);
                }
            }
        });

        return convertView;
    }

    // 二级标签是否可以选中
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return responseData.get(groupPosition).getDataList().get(childPosition).getYrk() == 1 ? false : true;
    }

    public class ViewHolder {
        public TextView textView;
        public CheckBox checkBox;
    }

}
