/*
 * Binds Bluetooth device entries into a CommonAdapter row, filling in the name, address and status
 * text. The status is coloured green when it reads 已连接 and a translucent red otherwise.
 */
package com.selderix.yundainside.adapter;

import android.content.Context;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.model.multipleBt.BthDevice;

import java.util.List;

public class BthMultipleDeviceAdapter extends CommonAdapter<BthDevice> {

    public BthMultipleDeviceAdapter(Context context, List<BthDevice> mData, int layoutId) {
        super(context, mData, layoutId);
    }

    @Override
    public void bindView(CommonViewHolder holder, BthDevice modle) {
        holder.setTextView(R.id.txtDeviceName, modle.getDeviceName());
        holder.setTextView(R.id.txtAddress, modle.getAddress());
        holder.setTextView(R.id.txtStatus, modle.getStatus());

        TextView txtStatus = holder.getView(R.id.txtStatus);
        // The colours are ARGB ints: 0xFF00FF00 has full alpha, while 0x88FF0000 has alpha 0x88,
        // so that red is partly transparent.
        if (modle.getStatus().equals("已连接")) {
            txtStatus.setTextColor(0xFF00FF00);
        } else {
            txtStatus.setTextColor(0x88FF0000);
        }
    }
}
