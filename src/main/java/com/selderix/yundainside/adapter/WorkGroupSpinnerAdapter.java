/*
 * Spinner adapter that lists WorkGroupDBModel group names, using adapter_spinner for the closed
 * selection and adapter_spinner_dropdown for entries in the open list. Both layouts are inflated
 * through the application context from YunDaApplication, and the root of each must be a TextView
 * because it is cast directly. setModels swaps in a new list and redraws.
 */
package com.selderix.yundainside.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.model.db.WorkGroupDBModel;

import java.util.List;

public class WorkGroupSpinnerAdapter extends BaseAdapter {
    private List<WorkGroupDBModel> models;

    public void setModels(List<WorkGroupDBModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
    }

    /**
     * The spinner only asks for positions below getCount, which is 0 while models is null.
     */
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
        // Inflated with the parent for layout params but not attached, since the spinner attaches
        // the view itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(YunDaApplication.application).inflate(R.layout.adapter_spinner, parent,
                    false);
        }
        WorkGroupDBModel model = getItem(position);
        ((TextView) convertView).setText(model.getGroupName());
        return convertView;
    }

    /**
     * Builds the rows of the open list with a separate layout, so they can look different from the
     * closed selection.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(YunDaApplication.application).inflate(R.layout.adapter_spinner_dropdown,
                    parent, false);
        }
        WorkGroupDBModel model = getItem(position);
        ((TextView) convertView).setText(model.getGroupName());

        return convertView;
    }
}
