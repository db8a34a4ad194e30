/*
 * Adapter that displays a list of Bitmaps in list order, one ImageView per row; a null list yields
 * no rows and makes getItem return null. Row views are inflated once from a layout and reused
 * through a holder kept in the view's tag.
 */
package com.selderix.yundainside.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selderix.yundainside.R;

import java.util.List;

public class TakephotoAdapter extends BaseAdapter {
    private List<Bitmap> bitmapList;
    private Context context;

    public TakephotoAdapter(List<Bitmap> bitmapList,Context context){
        this.bitmapList = bitmapList;
        this.context = context;
    }
    @Override
    public int getCount() {
        return bitmapList == null ? 0 : bitmapList.size();
    }

    @Override
    public Object getItem(int position) {
        return bitmapList == null ? null : bitmapList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo,null);
            hold = new ViewHold();
            hold.iv = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(hold);
        }else {
            hold = (ViewHold) convertView.getTag();
        }

            // Each bind sets the bitmap again, since a recycled ImageView still holds the image of
            // the row it showed before.
            Bitmap bitmap = bitmapList.get(position);
            hold.iv.setImageBitmap(bitmap);

        return convertView;
    }
    public class ViewHold{
        ImageView iv;
    }
}
