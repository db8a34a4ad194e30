package com.selderix.yundainside.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 *         万能通用ViewHolder
 *
 */
public final class CommonViewHolder {


    /**
     * 控件集合
     */
    private SparseArray<View> views;

    /**
     * 当前位置
     */
    private int mPosition;

    /**
     * 当前convertView
     */
    private View mConvertView;

    /**
     * 私有化构造
     *
     * @param context
     * @param layoutResId
     * @param position
     * @param parent
     */
    private CommonViewHolder(Context context, int layoutResId, int position, ViewGroup parent) {
        // The position is set when the view is first inflated and updated when it is reused.
        this.mPosition = position;
        this.views = new SparseArray<>();
        // The layout is inflated with no parent, so its root's layout_* attributes have no parent
        // to apply to.
        this.mConvertView = LayoutInflater.from(context).inflate(layoutResId, null);
        // The holder sits in the tag so getViewHolder can recover it from a recycled convertView.
        this.mConvertView.setTag(this);
    }

    /**
     * 获取通用的VH实例
     *
     * @param context
     * @param layoutResId
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public static CommonViewHolder getViewHolder(Context context, int layoutResId, int position, View convertView, ViewGroup parent) {
        // A non-null convertView must have been built here, or the cast of its tag fails.
        if (convertView == null) {
            return new CommonViewHolder(context, layoutResId, position, parent);
        } else {
            // A recycled view returns its old holder, updated to report the current position.
            CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
            holder.mPosition = position;
            return holder;
        }
    }


    /**
     * 获取控件
     *
     * @param viewId
     * @param <V>
     * @return
     */
    public <V extends View> V getView(int viewId) {
        // Views are cached by id, so findViewById runs once per id for each row view.
        View view = views.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            views.put(viewId, view);
        }

        // Unchecked cast. The caller's target type must match the view's real class, or a
        // ClassCastException occurs at the assignment.
        return (V) view;
    }

    public void setEditText(int viewId, String text) {
        EditText et = getView(viewId);
        et.setText(text);
    }

    public void setTextView(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    public void setImageViewResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
    }

    /**
     * 获取 ConvertView
     *
     * @return
     */
    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 获取当前 Position
     *
     * @return
     */
    public int getPosisiton() {
        return mPosition;
    }
}
