/*
 * Instorage menu with two scan screens, dispatch and box, each opened from its button. The back
 * button does not call finish itself. It hands control to the base class's onPressBackOrS1Key.
 */
package com.selderix.yundainside.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.activity.scan.InstorageBoxScanActivity;
import com.selderix.yundainside.activity.scan.InstorageDispatchScanActivity;
import com.selderix.yundainside.util.Common;

@ContentView(R.layout.activity_matter_instorage_menu)
public class MatterInstorageMenuActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.btnDispatch)
    private Button btnDispatch;
    @ViewInject(R.id.btnBox)
    private Button btnBox;
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(getString(R.string.matter_inStorageTitle, Common.loginUser.getUserName()));
    }

    /**
     * Each id listed here must have a branch below. This menu has no key shortcuts.
     */
    @OnClick({R.id.btnDispatch, R.id.btnBox, R.id.btnBack})
    @Override
    public void onClick(View v) {
        if (v == btnDispatch) {
            InstorageDispatchScanActivity.launch(context);
        } else if (v == btnBox) {
            InstorageBoxScanActivity.launch(context);
        } else if (v == btnBack) {
            // Back goes through the shared base-class handler, so this menu exits however that
            // handler decides.
            onPressBackOrS1Key();
        }
    }


    public static void launch(Context context) {
        context.startActivity(new Intent(context, MatterInstorageMenuActivity.class));
    }
}
