/*
 * Shows the box list of an InstorageBillResponseModle, passed in under the extra "object", as an
 * always-expanded two-level list where each child row can be checked. Check state is written
 * straight onto the model's DataList items from three places: child clicks, the adapter's checked
 * callback and the select-all box. The Query button sends the same changed model back under
 * "object" with result code 2. Screens that want that result start this one through launchResult
 * with request code 1.
 */
package com.selderix.yundainside.activity.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.adapter.BoxlistAdapter;
import com.selderix.yundainside.model.InstorageBillResponseModle;
import com.selderix.yundainside.util.Common;

import java.util.List;

@ContentView(R.layout.activity_box_list)
public class BoxListActivity extends BaseActivity implements View.OnClickListener, BoxlistAdapter.CheckState {

    @ViewInject(R.id.boxList)
    private ExpandableListView boxList;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnQuery)
    private Button btnQuery;
    @ViewInject(R.id.check)
    private CheckBox check;

    /**
     * The model is changed in place while the user checks rows and is returned whole by getData,
     * so its check flags are the only selection state.
     */
    private InstorageBillResponseModle responseModle;
    private BoxlistAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(getString(R.string.matter_boxListTitle, Common.loginUser.getUserName()));
        responseModle= (InstorageBillResponseModle) getIntent().getSerializableExtra("object");

        initView();
    }

    @Override
    @OnClick({R.id.btnBack, R.id.btnQuery})
    public void onClick(View view) {
        if (view == btnBack) {
            finish();
        } else if (view == btnQuery) {
            getData();
        }
    }

    public void initView() {

        adapter = new BoxlistAdapter(responseModle.getData(), this);
        boxList.setAdapter(adapter);
        adapter.setState(this);
        boxList.setGroupIndicator(null);
        // Every group is expanded at start-up; together with the group-click listener below, no
        // group can be collapsed.
        for (int i = 0; adapter.getGroupCount() > i; i++) {
            boxList.expandGroup(i);
        }
        boxList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // groups stay expanded
                return true;
            }
        });

        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all and deselect-all touch only items whose getYrk() is 0; all other
                // items keep their flag. For a group with items of yrk 0, 1, 0, checking the box
                // sets items one and three and leaves item two unchanged.
                if (isChecked) {
                    for (int i=0;i<responseModle.getData().size();i++){
                        List<InstorageBillResponseModle.ResponseData.DataList> dataLists = responseModle.getData().get(i).getDataList();
                        for (InstorageBillResponseModle.ResponseData.DataList lists:dataLists){
                            if (lists.getYrk()==0){
                                lists.setCheck(true);
                            }
                        }
                    }
                }else{
                    for (int i=0;i<responseModle.getData().size();i++){
                        List<InstorageBillResponseModle.ResponseData.DataList> dataLists = responseModle.getData().get(i).getDataList();
                        for (InstorageBillResponseModle.ResponseData.DataList lists:dataLists){
                            if (lists.getYrk()==0){
                                lists.setCheck(false);
                            }
                        }
                    }
                }
                // The model was changed directly, so the adapter must be told to redraw its
                // checkboxes from it.
                adapter.notifyDataSetChanged();
            }
        });


        boxList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The row view's tag is expected to be the adapter's ViewHolder. Its checkbox is
                // toggled first and its new state is then copied into the matching DataList item,
                // so the view and the model agree.
                BoxlistAdapter.ViewHolder item= (BoxlistAdapter.ViewHolder) v.getTag();
                item.checkBox.toggle();
                InstorageBillResponseModle.ResponseData.DataList dataList = responseModle.getData().get(groupPosition).getDataList().get(childPosition);
                dataList.setCheck(item.checkBox.isChecked());
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

    }

    public void getData() {

        // Returns the same model object, with the check flags as the user left them.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", responseModle);
        intent.putExtras(bundle);
        setResult(2, intent);
        finish();
    }

    @Override
    public void checked(int groupPosition, int childPosition, boolean state) {
        List<InstorageBillResponseModle.ResponseData> data = responseModle.getData();
        InstorageBillResponseModle.ResponseData responseData = data.get(groupPosition);
        List<InstorageBillResponseModle.ResponseData.DataList> dataList = responseData.getDataList();
        dataList.get(childPosition).setCheck(state);
    }

    public static void launchResult(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, BoxListActivity.class);
        intent.putExtras(bundle);
        // Request code 1; the caller receives the changed model in onActivityResult with result
        // code 2.
        activity.startActivityForResult(intent, 1);

    }
}
