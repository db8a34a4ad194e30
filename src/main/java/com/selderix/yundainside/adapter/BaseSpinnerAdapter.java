/*
 * Spinner adapter base that holds a list of items and inflates two layouts, one for the closed
 * spinner and one for its drop-down rows. It hands each row's TextView and item to the two
 * abstract hooks that subclasses implement. Item ids are plain positions, and the count stays zero
 * until a list is supplied.
 */
package com.selderix.yundainside.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaApplication;

import java.util.List;

public abstract class BaseSpinnerAdapter<S> extends BaseAdapter {
    private List<S> models;

    public BaseSpinnerAdapter() {
    }

    public BaseSpinnerAdapter(List<S> models) {
        this.models = models;
    }

    /**
     * Stores the given list reference as it is and then notifies, so the spinner asks again for
     * its count and rows.
     */
    public void setModels(List<S> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == models ? 0 : models.size();
    }

    @Override
    public S getItem(int i) {
        return models.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (null == view) {
            view = LayoutInflater.from(YunDaApplication.application)
                    .inflate(R.layout.adapter_spinner, viewGroup, false);
        }
        // The root of the inflated layout is cast straight to TextView, so both spinner layouts
        // must have a TextView as their root.
        onSetContent((TextView) view, getItem(i), i);
        return view;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        if (null == view) {
            view = LayoutInflater.from(YunDaApplication.application)
                    .inflate(R.layout.adapter_spinner_dropdown, viewGroup, false);
        }
        onSetContentInDropDown((TextView) view, getItem(i), i);
        return view;
    }

    protected abstract void onSetContent(TextView tv, S s, int position);

    protected abstract void onSetContentInDropDown(TextView tv, S s, int position);
}
