/*
 * Generic list adapter base that owns the data list and a layout id. On each getView it obtains a
 * CommonViewHolder, which inflates the layout only when no recycled view is given and caches child
 * view lookups by id. It then calls the subclass's bindView with that holder and the item at the
 * position. The add and remove methods change the list in place and refresh the view.
 */
package com.selderix.yundainside.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *         万能Adapter
 *
 *         继承该类必改的:
 *         1.修改泛型 D
 *         2.实现方法 bindView()
 */
public abstract class CommonAdapter<D> extends BaseAdapter {
    
    /**
     * 上下文
     */
    protected Context mContext;
    
    
    
    /**
     * 数据源
     */
    protected List<D> mData;
    
    /**
     * layoutId
     */
    protected int layoutResId;

    /**
     * inflater
     */
    protected LayoutInflater inflater;
    
    public CommonAdapter(Context mContext, List<D> mData, int layoutId) {
        this.mContext = mContext;
        this.mData = mData;
        this.layoutResId = layoutId;
        this.inflater = LayoutInflater.from(mContext);
    }
    
    
    public void add(D d) {
        // Adding to a null list first creates an empty ArrayList, so the adapter can start without
        // any data.
        if (mData == null) {
            mData = new ArrayList<>();
        }
        
        mData.add(d);
        notifyDataSetChanged();
    }
    
    public void remove(int index) {
        if (mData != null) {
            mData.remove(index);
            notifyDataSetChanged();
        }
    }
    
    public void remove(D d) {
        if (mData != null) {
            // Removes the first element equal to d, if there is one; the notification is sent even
            // when nothing matched.
            mData.remove(d);
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }
    
    @Override
    public D getItem(int i) {
        return mData == null ? null : mData.get(i);
    }
    
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        CommonViewHolder vh = CommonViewHolder.getViewHolder(mContext, layoutResId, i, convertView, viewGroup);
        bindView(vh, getItem(i));
        return vh.getConvertView();
    }

    /**
     * 数据绑定
     *
     * @param holder
     * @param modle
     */
    public abstract void bindView(CommonViewHolder holder, D modle);
}
