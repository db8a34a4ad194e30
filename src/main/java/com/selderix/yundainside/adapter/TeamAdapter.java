/*
 * Adapter listing TeamDBModle entries, each with a checkbox, the name, the user number and a
 * station line built from the next-station code and the station name. setModleList swaps in a
 * whole new list and refreshes. A checkbox click flips the check flag on the shown entry, so the
 * selection is kept on the models and survives view recycling.
 */
package com.selderix.yundainside.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.model.db.TeamDBModle;

import java.util.List;

public class TeamAdapter extends BaseAdapter {
    private Context context;
    private List<TeamDBModle> modleList;

    public TeamAdapter(List<TeamDBModle> _modleList, Context _context) {
        this.context = _context;
        this.modleList = _modleList;
    }

    public void setModleList(List<TeamDBModle> _modleList) {
        modleList = _modleList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modleList == null ? 0 : modleList.size();
    }

    @Override
    public Object getItem(int position) {
        return modleList == null ? null : modleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_team, null);
            holder = new ViewHolder();
            holder.cbCheck = convertView.findViewById(R.id.cbCheck);
            holder.tvCpk = convertView.findViewById(R.id.tvCpk);
            holder.etUserNumber = convertView.findViewById(R.id.etUserNumber);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.etStation = convertView.findViewById(R.id.etStation);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // The item is captured as final so that the click listener created below refers to this
        // row's model.
        final TeamDBModle modle = modleList.get(position);
        String stationCode = modle.getNextStation();
        String stationName = modle.getStationName();
        holder.tvName.setText(modle.getName());
        holder.etUserNumber.setText(modle.getUserNumber());
        // Example: code A12 and name East give A12(East), and a null value is concatenated as the
        // text null.
        holder.etStation.setText(stationCode + "(" + stationName + ")");
        // The checkbox is set from the model before the listener is attached, so a recycled row
        // does not show the previous entry's tick.
        holder.cbCheck.setChecked(modle.isCheck());
        holder.cbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag instead of reading the widget; the two stay in step
                // because the box was just set from this flag and toggles itself once on click.
                if (modle.isCheck()) {
                    modle.setCheck(false);
                } else {
                    modle.setCheck(true);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        CheckBox cbCheck;
        TextView tvCpk;
        EditText etUserNumber;
        TextView tvName;
        EditText etStation;


    }

}
