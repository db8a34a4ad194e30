/*
 * Shows a fixed contacts screen whose layout, back button and click binding are wired by xUtils
 * annotations, and whose only action closes the screen.
 */
package com.selderix.yundainside.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;

@ContentView(R.layout.activity_contacts)
public class ContactsActivity extends BaseActivity implements View.OnClickListener {

  @ViewInject(R.id.btnBack)
  private Button btnBack;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(R.string.contacts);
  }

  @Override
  @OnClick({R.id.btnBack})
  public void onClick(View view) {
    // Compares by identity with the injected field, so the injection must have run before any
    // click arrives.
    if (view == btnBack) {
      finish();
    }
  }

  public static void launch(Context context) {
    context.startActivity(new Intent(context, ContactsActivity.class));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returns true without inflating anything, so no menu items are added.
    return true;
  }
}
