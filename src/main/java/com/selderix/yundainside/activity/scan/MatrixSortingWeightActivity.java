package com.selderix.yundainside.activity.scan;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.view.TitlesListView;

/**
 * The layout comes from the xUtils ContentView annotation, and each ViewInject field is bound by
 * id from it.
 */
@ContentView(R.layout.activity_matrixsort_weight)
public class MatrixSortingWeightActivity extends BaseScanActivity implements View.OnClickListener {

    /**
     * These ids are bound as TextView. Binding works for EditText views too, since EditText
     * extends TextView.
     */
    @ViewInject(R.id.etWeight)
    private TextView tvWeight;
    @ViewInject(R.id.etLength)
    private TextView tvLength;
    @ViewInject(R.id.etWidth)
    private TextView tvWidth;
    @ViewInject(R.id.etHeight)
    private TextView tvHeight;
    @ViewInject(R.id.etVolume)
    private TextView tvVolume;
    @ViewInject(R.id.cb_barcode)
    private CheckBox cbBarcode;
    @ViewInject(R.id.tvBlueToothState)
    private TextView tvBluetoothState;
    @ViewInject(R.id.tv_departureVoucher)
    private EditText tvDepartureVoucher;
    @ViewInject(R.id.etSiteNum)
    private EditText etSiteNum;
    @ViewInject(R.id.tvSiteName)
    private TextView tvSiteName;
    @ViewInject(R.id.etBillNum)
    private EditText etBillNum;
    @ViewInject(R.id.etGiveCode)
    private EditText etGiveCode;
    @ViewInject(R.id.etGiveStation)
    private EditText etGiveStation;
    @ViewInject(R.id.tvCount)
    private TextView tvCount;
    @ViewInject(R.id.tlv)
    private TitlesListView tlv;
    @ViewInject(R.id.btnDelete)
    private Button btnDel;
    @ViewInject(R.id.btnAdd)
    private Button btnAdd;
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    /**
     * The xUtils OnClick annotation routes these three buttons here, and buttons are compared by
     * identity with the injected fields.
     */
    @OnClick({R.id.btnBack, R.id.btnAdd, R.id.btnDelete})
    @Override
    public void onClick(View v) {
        if(v == btnAdd){

        }else if(v == btnDel){

        }
    }


    @Override
    public void onScanned(String data) {
        // Scan handling is left entirely to the base class.
        super.onScanned(data);
    }

    /**
     * Starts the screen with no extras.
     */
    public static void launch(Context activity) {
        Intent byIntent = new Intent(activity, MatrixSortingWeightActivity.class);
        activity.startActivity(byIntent);

    }
}
