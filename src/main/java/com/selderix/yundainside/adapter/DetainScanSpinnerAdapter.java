/*
 * Spinner adapter for ProblemDbModel items that shows each item's name both in the closed spinner
 * and in the drop-down list; layouts and view recycling come from BaseSpinnerAdapter.
 */
package com.selderix.yundainside.adapter;

import android.widget.TextView;

import com.selderix.yundainside.model.db.ProblemDbModel;

import java.util.List;

public class DetainScanSpinnerAdapter extends BaseSpinnerAdapter<ProblemDbModel> {


    public DetainScanSpinnerAdapter() {
    }

    public DetainScanSpinnerAdapter(List<ProblemDbModel> models) {
        super(models);
    }

    @Override
    protected void onSetContent(TextView tv, ProblemDbModel problemDbModel, int position) {
        tv.setText(problemDbModel.getName());
    }

    @Override
    protected void onSetContentInDropDown(TextView tv, ProblemDbModel problemDbModel, int position) {
        tv.setText(problemDbModel.getName());
    }
}
