/*
 * Binds a list of TeamDBModle rows into item_team_new views, each showing the user number with the
 * name under it, the job detail name, a scan count, a weight and an unbind button. Two flags fixed
 * at construction decide whether the scan-count and weight views are visible; they are reapplied
 * on every bind. A tap on unbind passes the row position to the UnBind callback set through
 * setUnBind. setModleList swaps in a new list and redraws.
 */
package com.selderix.yundainside.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selderix.yundainside.R;
import com.selderix.yundainside.model.db.TeamDBModle;

import java.util.List;

public class TeamNewAdapter extends BaseAdapter {
    private List<TeamDBModle> modleList;
    private UnBind unBind;
    private Context context;
    /**
     * By default the scan count is shown and the weight is hidden; only the four-argument
     * constructor changes these.
     */
    private boolean flagScanNum = true;
    private boolean flagWeight = false;



    /**
     * Keeps the given list reference and notifies so the list redraws; a null list gives zero rows
     * through getCount.
     */
    public void setModleList(List<TeamDBModle> modleList) {
        this.modleList = modleList;
        notifyDataSetChanged();
    }

    /**
     * Leaves both visibility flags at their defaults.
     */
    public TeamNewAdapter(List<TeamDBModle> modleList, Context context) {
        this.modleList = modleList;
        this.context = context;
    }

    public TeamNewAdapter(List<TeamDBModle> modleList, Context context, boolean flagScanNum, boolean flagWeight) {

        this.modleList = modleList;
        this.context = context;
        this.flagScanNum = flagScanNum;
        this.flagWeight = flagWeight;

    }

    public void setUnBind(UnBind unBind) {
        this.unBind = unBind;
    }

    @Override
    public int getCount() {
        return modleList == null ? 0 : modleList.size();
    }

    @Override
    public Object getItem(int pos) {
        return modleList == null ? null : modleList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are just positions, so they follow the row's place and not its content.
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        // A view is inflated and its children looked up only when there is nothing to recycle; the
        // holder kept in the tag lets reused rows skip findViewById.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_team_new, null);
            viewHolder = new ViewHolder();
            viewHolder.tvUser = (TextView) convertView.findViewById(R.id.tvUser);
            viewHolder.tvJobType = (TextView) convertView.findViewById(R.id.tvJobtype);
            viewHolder.tvScanNum = (TextView) convertView.findViewById(R.id.tvNum);
            viewHolder.tvUnbind = (TextView) convertView.findViewById(R.id.tvUnbind);
            viewHolder.tvWeight = (TextView) convertView.findViewById(R.id.tvWeight);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Visibility is set on every bind, not only at inflation, so a recycled row always matches
        // the flags.
        if (flagScanNum) {
            viewHolder.tvScanNum.setVisibility(View.VISIBLE);

        } else {
            viewHolder.tvScanNum.setVisibility(View.GONE);

        }

        if (flagWeight) {
            viewHolder.tvWeight.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvWeight.setVisibility(View.GONE);

        }

        TeamDBModle modle = modleList.get(position);

        // Example: user number 1001 with name Li shows "1001" then "(Li)" on the next line; a null
        // or empty name shows "(-)" instead.
        if (TextUtils.isEmpty(modle.getName())) {

            viewHolder.tvUser.setText(modle.getUserNumber() + "\n" + "(-)");
        } else {
            viewHolder.tvUser.setText(modle.getUserNumber() + "\n" + "(" + modle.getName() + ")");
        }


        viewHolder.tvJobType.setText(modle.getJobdtlName());
        // Appending "" turns the value into text; a bare int passed to setText would be read as a
        // string resource id.
        viewHolder.tvScanNum.setText(modle.getScanNum() + "");
        viewHolder.tvWeight.setText(modle.getWeight());


        // A new listener is set on each bind and captures this call's position, so a recycled
        // button reports the row it now shows. The callback is looked up at click time, so
        // setUnBind may be called after rows are on screen.
        viewHolder.tvUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (unBind != null) {
                    unBind.bindPosition(position);
                }

            }
        });


        return convertView;

    }

    class ViewHolder {

        TextView tvUser;
        TextView tvJobType;
        TextView tvScanNum;
        TextView tvUnbind;
        TextView tvWeight;
    }

    /**
     * Receives the adapter position only; the owner maps it to an item through its own list or
     * getItem.
     */
    public interface UnBind {

        void bindPosition(int position);
    }
}
