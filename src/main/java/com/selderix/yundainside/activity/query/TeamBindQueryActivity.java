/*
 * Shows team binding records in a titled list whose columns depend on scanType.
 * onInitTitlesListView builds the column headers for the current scan type, and generateShowData
 * turns one TeamDBModle record plus its sync state into a CommonBindColumn row. The two switches
 * must stay in step, because each row's values are matched to the headers by position and count.
 * For most scan types the job code is shown as a readable label through getjobdtilName. Tapping a
 * row opens QueryDetailActivity with the headers and that row, and launch starts the screen with
 * the scan type and a destination id as intent extras.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.selderix.yundainside.R;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.TeamDBModle;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.view.TitlesListView.BindColumn;
import com.selderix.yundainside.view.TitlesListView.Title;

import java.util.LinkedList;
import java.util.List;

public class TeamBindQueryActivity extends BaseQuery2Activity {

    @Override
    protected void onInitTitle() {
        // The title resource is formatted with the logged-in user's name, so Common.loginUser must
        // be set before this screen is shown.
        setTitle(getString(R.string.TeamTitle, Common.loginUser.getUserName()));
    }

    @Override
    protected void onInitTitlesListView() {

        // Headers are shown in list order, which is also the order generateShowData must use for
        // the values of each row.
        List<Title> titles = new LinkedList<Title>();
        // Scan types 3, 18, 185, 978, 97, 302, 303, 304 and 9709 all get the same seven columns;
        // only 96, 89, 8989 and the default case differ.
        switch (scanType) {
            case 3:
            case 18:
                titles.add(new Title("工种", 80, 0.0F));
                titles.add(new Title("B类工种", 130, 0.0F));
                titles.add(new Title("员工号", 130, 0.0F));
                titles.add(new Title("站点", 150, 0.0F));
                titles.add(new Title("片区编号", 100, 0.0F));
                titles.add(new Title("绑定时间", 150, 0.0F));
                titles.add(new Title("状态", 110, 0.0F));
                break;
            case 185:
                titles.add(new Title("工种", 80, 0.0F));
                titles.add(new Title("B类工种", 130, 0.0F));
                titles.add(new Title("员工号", 130, 0.0F));
                titles.add(new Title("站点", 150, 0.0F));
                titles.add(new Title("片区编号", 100, 0.0F));
                titles.add(new Title("绑定时间", 150, 0.0F));
                titles.add(new Title("状态", 110, 0.0F));
                break;
            case 978:
                titles.add(new Title("工种", 80, 0.0F));
                titles.add(new Title("B类工种", 130, 0.0F));
                titles.add(new Title("员工号", 130, 0.0F));
                titles.add(new Title("站点", 150, 0.0F));
                titles.add(new Title("片区编号", 100, 0.0F));
                titles.add(new Title("绑定时间", 150, 0.0F));
                titles.add(new Title("状态", 110, 0.0F));
                break;
            case 96:
                titles.add(new Title("工种", 80, 0.0F));
                titles.add(new Title("B类工种", 130, 0.0F));
                titles.add(new Title("员工号", 130, 0.0F));
                titles.add(new Title("站点", 150, 0.0F));
                titles.add(new Title("片区编号", 100, 0.0F));
                // Type 96 is the only listed type with an unload place column, placed before the
                // bind time to line up with getUnloadPlace in its row.
                titles.add(new Title("卸车位", 150, 0.0F));
                titles.add(new Title("绑定时间", 150, 0.0F));
                titles.add(new Title("状态", 110, 0.0F));
                break;
            case 97:
                titles.add(new Title("工种", 80, 0.0F));
                titles.add(new Title("B类工种", 130, 0.0F));
                titles.add(new Title("员工号", 130, 0.0F));
                titles.add(new Title("站点", 150, 0.0F));
                titles.add(new Title("片区编号", 100, 0.0F));
                titles.add(new Title("绑定时间", 150, 0.0F));
                titles.add(new Title("状态", 110, 0.0F));
                break;
            case 302:
                titles.add(new Title("工种", 80, 0.0F));
                titles.add(new Title("B类工种", 130, 0.0F));
                titles.add(new Title("员工号", 130, 0.0F));
                titles.add(new Title("站点", 150, 0.0F));
                titles.add(new Title("片区编号", 100, 0.0F));
                titles.add(new Title("绑定时间", 150, 0.0F));
                titles.add(new Title("状态", 110, 0.0F));
                break;
            case 303:
            case 304:
                titles.add(new Title("工种", 80, 0.0F));
                titles.add(new Title("B类工种", 130, 0.0F));
                titles.add(new Title("员工号", 130, 0.0F));
                titles.add(new Title("站点", 150, 0.0F));
                titles.add(new Title("片区编号", 100, 0.0F));
                titles.add(new Title("绑定时间", 150, 0.0F));
                titles.add(new Title("状态", 110, 0.0F));
                break;
            // Type 89 has no station column, so its rows carry six values and skip getNextStation.
            case 89:
                titles.add(new Title("工种", 80, 0.0F));
                titles.add(new Title("B类工种", 130, 0.0F));
                titles.add(new Title("员工号", 130, 0.0F));
                titles.add(new Title("片区编号", 100, 0.0F));
                titles.add(new Title("绑定时间", 150, 0.0F));
                titles.add(new Title("状态", 110, 0.0F));
                break;
            // Type 8989 uses a shift-based layout: area number, shift code and shift time come
            // before the employee number, and the second 工种 header holds the job detail name taken
            // from the record.
            case 8989:
                titles.add(new Title("工种", 80, 0.0F));
                titles.add(new Title("片区编号", 100, 0.0F));
                titles.add(new Title("班次编码", 100, 0.0F));
                titles.add(new Title("班次时间", 200, 0.0F));
                titles.add(new Title("员工号", 130, 0.0F));
                titles.add(new Title("工种", 130, 0.0F));
                titles.add(new Title("方向/组", 130, 0.0F));
                titles.add(new Title("绑定时间", 150, 0.0F));
                titles.add(new Title("状态", 110, 0.0F));
                break;
            case 9709:
                titles.add(new Title("工种", 80, 0.0F));
                titles.add(new Title("B类工种", 130, 0.0F));
                titles.add(new Title("员工号", 130, 0.0F));
                titles.add(new Title("站点", 150, 0.0F));
                titles.add(new Title("片区编号", 100, 0.0F));
                titles.add(new Title("绑定时间", 150, 0.0F));
                titles.add(new Title("状态", 110, 0.0F));
                break;
            // Any scanType not listed falls here and gets nine columns, which add the big bag
            // number and the unload place.
            default:
                titles.add(new Title("工种", 80, 0.0F));
                titles.add(new Title("B类工种", 130, 0.0F));
                titles.add(new Title("员工号", 130, 0.0F));
                titles.add(new Title("站点", 150, 0.0F));
                titles.add(new Title("片区编号", 100, 0.0F));
                titles.add(new Title("大包号", 150, 0.0F));
                titles.add(new Title("卸车位", 150, 0.0F));
                titles.add(new Title("绑定时间", 150, 0.0F));
                titles.add(new Title("状态", 110, 0.0F));
                break;

        }
        tlv.setTitles(titles);
        // A tap passes the current headers and the tapped row to the detail screen; the cast
        // expects every row in the list to be a BindColumn.
        tlv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                QueryDetailActivity.launch(context, tlv.getTitleList(), (BindColumn) tlv
                        .getItemAtPosition(position));

            }
        });
    }

    @Override
    protected void generateShowData(TeamDBModle item, String syncState) {
        // Each case must produce exactly as many values, in the same order, as the matching case
        // in onInitTitlesListView; for example, type 96 builds eight values to fill its eight
        // headers.
        switch (scanType) {
            case 3:
            case 18:
                // The first value is the login user's group ID, turned into a String by
                // concatenation with an empty string, and the job code is mapped to a label by
                // getjobdtilName.
                tlv.addRecord(new CommonBindColumn("" + Common.loginUser.getGroupID(), getjobdtilName(item.getJob_dtl()), item.getUserNumber(),
                        item.getNextStation(), item.getSelectionNum(), item.getBindTime(), syncState));
                break;
            case 185:
                tlv.addRecord(new CommonBindColumn("" + Common.loginUser.getGroupID(), getjobdtilName(item.getJob_dtl()), item.getUserNumber(),
                        item.getNextStation(), item.getSelectionNum(), item.getBindTime(), syncState));
                break;
            case 978:
                tlv.addRecord(new CommonBindColumn("" + Common.loginUser.getGroupID(), getjobdtilName(item.getJob_dtl()), item.getUserNumber(),
                        item.getNextStation(), item.getSelectionNum(), item.getBindTime(), syncState));
                break;
            case 96:
                tlv.addRecord(new CommonBindColumn("" + Common.loginUser.getGroupID(), getjobdtilName(item.getJob_dtl()), item.getUserNumber(),
                        item.getNextStation(), item.getSelectionNum(), item.getUnloadPlace(), item.getBindTime(), syncState));
                break;
            case 97:
                tlv.addRecord(new CommonBindColumn("" + Common.loginUser.getGroupID(), getjobdtilName(item.getJob_dtl()), item.getUserNumber(),
                        item.getNextStation(), item.getSelectionNum(), item.getBindTime(), syncState));
                break;
            case 302:
                tlv.addRecord(new CommonBindColumn("" + Common.loginUser.getGroupID(), getjobdtilName(item.getJob_dtl()), item.getUserNumber(),
                        item.getNextStation(), item.getSelectionNum(), item.getBindTime(), syncState));
                break;
            case 303:
            case 304:
                tlv.addRecord(new CommonBindColumn("" + Common.loginUser.getGroupID(), getjobdtilName(item.getJob_dtl()), item.getUserNumber(),
                        item.getNextStation(), item.getSelectionNum(), item.getBindTime(), syncState));
                break;
            case 89:
                // Type 89 shows the raw job code instead of a mapped label, and its six values
                // skip the station to fit its six headers.
                tlv.addRecord(new CommonBindColumn("" + Common.loginUser.getGroupID(),
                        item.getJob_dtl(),
                        item.getUserNumber(), item.getSelectionNum(),
                        item.getBindTime(), syncState));
                break;
            case 8989:

                // Starts empty so the row still gets a shift time cell when the times cannot be
                // split.
                String time = "";
                try {

                    // Keeps only the part after the first space of each time, so a start of "d
                    // 08:00" and an end of "d 16:00" give "08:00-16:00". A value with no space, or
                    // a null time, throws, and the catch then leaves the time empty.
                    time = item.getStartTime().split(" ", 2)[1] + "-" + item.getEndTime().split(" ", 2)[1];
                } catch (Exception e) {
                }

                // Values follow the 8989 headers; the leading "" + on the next station means a
                // null station shows as the text "null" instead of failing.
                tlv.addRecord(new CommonBindColumn("" + Common.loginUser.getGroupID(), item.getSelectionNum(), item.getShltCode(), time, item.getUserNumber(), item.getJobdtlName(),
                        "" + item.getNextStation(), item.getBindTime(), syncState));
                break;
            case 9709:
                tlv.addRecord(new CommonBindColumn("" + Common.loginUser.getGroupID(), getjobdtilName(item.getJob_dtl()),
                        item.getUserNumber(),
                        item.getNextStation(), item.getSelectionNum(),
                        item.getBindTime(), syncState));
                break;
            default:
                // The default row shows the raw job code and adds the bag package and the unload
                // place, giving nine values for the nine default headers.
                tlv.addRecord(new CommonBindColumn("" + Common.loginUser.getGroupID(), item.getJob_dtl(),
                        item.getUserNumber(), item.getNextStation(), item.getSelectionNum(),
                        item.getBagPkg(), item.getUnloadPlace(), item.getBindTime(), syncState));
                break;
        }
    }

    /**
     * Maps a job code to a Chinese label through a fixed switch, and any code not listed returns
     * "未知". Some labels are shared by two codes; for example, "E71" and "4" both give "收包".
     */
    public String getjobdtilName(String tag) {
        String name = "未知";
        // A switch on a String calls tag.hashCode(), so a null tag throws NullPointerException
        // instead of returning the default label.
        switch (tag) {
            case "A33":
                name = "卸车";
                break;
            case "E71":
                name = "收包";
                break;
            case "5":
                name = "装车搬货";
                break;
            case "G33":
                name = "细分分拣";
                break;
            case "G43":
                name = "小件细分";
                break;
            case "4":
                name = "收包";
                break;
            case "3":
                name = "细分分拣";
                break;
            case "6":
                name = "卸车搬货";
                break;
            case "A73":
                name = "装车";
                break;
            case "7":
                name = "看线排堵";
                break;
            case "G51":
                name = "拉回流";
                break;
        }
        return name;
    }

    /**
     * Puts the scan type and the destination id under the extras "extra_scantype" and
     * "extra_cmtid"; the scan type decides which columns and rows are shown.
     */
    public static void launch(Context context, int scanType, int destinationCmtId) {
        Intent i = new Intent(context, TeamBindQueryActivity.class);
        i.putExtra("extra_scantype", scanType);
        i.putExtra("extra_cmtid", destinationCmtId);
        context.startActivity(i);
    }

}
