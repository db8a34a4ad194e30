/*
 * Lets the user turn a Bluetooth device setting on or off, find a device by discovery, pair with
 * it, and save the choice. onCreate enables the adapter, builds the views from the stored
 * "Key_BluetoothIsOpen" flag and "Key_BluetoothMAC" address, then registers a receiver for
 * discovery and bond-state broadcasts. Search starts discovery, and the receiver fills the list
 * with each found device. Tapping a row copies its address into tvMAC. Confirm validates the
 * address and spinner, then either saves at once if already paired or starts pairing. In that case
 * the receiver saves and closes when the matching device reports the final bond code. onDestroy
 * unregisters the receiver and disables the adapter.
 */
package com.selderix.yundainside.activity.setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.adapter.TitlesAdapter;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_matchbluetooth)
public class MatchBluetoothActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.tvMAC)
    private TextView tvMAC;

    @ViewInject(R.id.spinner)
    private Spinner spinner;

    @ViewInject(R.id.btnSearch)
    private Button btnSearch;

    @ViewInject(R.id.llTitles)
    private LinearLayout llTitles;

    @ViewInject(R.id.lv)
    private ListView lv;

    @ViewInject(R.id.btnYes)
    private Button btnYes;

    @ViewInject(R.id.cb)
    private CheckBox cb;
    /**
     * receiver is kept in a field so onDestroy can unregister the same instance registered in
     * onInitReceiver.
     */
    private BluetoothListAdapter adapter;
    private BluetoothAdapter bluetoothAdapter;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title needs Common.loginUser to be set already.
        setTitle(getString(R.string.MatchBluetooth, Common.loginUser.getUserName()));
        init();
    }

    private void init() {
        // The adapter is fetched and enabled first, because doSearch, doYes and onDestroy use
        // bluetoothAdapter without fetching it again. The receiver is registered last, after the
        // list adapter it fills exists.
        onInitBluetooth();
        onInitViews();
        onInitReceiver();
    }

    private void onInitViews() {
        onInitListView();
        onInitCheckBox();
        // This runs after onInitCheckBox, which clears tvMAC when the box starts unchecked. So the
        // saved address is shown in either state.
        tvMAC.setText(Tool.readFromSharedPreferences("Key_BluetoothMAC", ""));
        // Position 1 is the first choice doYes accepts, since it rejects positions below 1.
        spinner.setSelection(1);
    }

    private void onInitListView() {
        adapter = new BluetoothListAdapter(this, llTitles);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a row only fills tvMAC. Nothing is saved or paired until the confirm
                // button is pressed.
                BluetoothDevice device = (BluetoothDevice) adapter.getItem(position);
                tvMAC.setText(device.getAddress());
            }
        });
    }

    private void onInitCheckBox() {
        String isOpenBluetooth = Tool.readFromSharedPreferences("Key_BluetoothIsOpen", "0");
        // The stored flag must be "0" or "1". The default "0" covers a missing key, and any other
        // stored value throws.
        if ("0".equals(isOpenBluetooth)) {
            cb.setChecked(false);
        } else if ("1".equals(isOpenBluetooth)) {
            cb.setChecked(true);
        } else {
            throw new IllegalStateException("0为不启用蓝牙电子秤，1为启用蓝牙电子秤");
        }
        // The handler is called by hand before the listener is attached, so the spinner and tvMAC
        // match the stored state without a change event firing.
        onCheckedChanged(cb, cb.isChecked());
        cb.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == cb) {
            // Checking enables the spinner. Unchecking disables it and clears any chosen address.
            if (isChecked) {
                spinner.setEnabled(true);
            } else {
                tvMAC.setText("");
                spinner.setEnabled(false);
            }
        }
    }

    private void onInitBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.enable();
    }

    private void onInitReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A new discovery shows the searching dialog and empties the list, so results from
                // an earlier search are not mixed in.
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                    showCommonProgressDialog(R.string.MatchBluetooth_Searching);
                    adapter.clear();
                } else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Duplicates within one discovery are dropped by the adapter's add.
                    adapter.add(device);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                    dismissCommonProgressDialog();
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                    // A missing bond-state extra gives -1, which falls to the last branch and
                    // throws like any code other than 10, 11 or 12.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    if (10 == bondState) {
                        dismissCommonProgressDialog();
                    } else if (11 == bondState) {
                        showCommonProgressDialog(R.string.MatchBluetooth_link_bluetooth);
                    } else if (12 == bondState) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Bond broadcasts for any device arrive here. Only the device whose
                        // trimmed address matches tvMAC, ignoring case, is saved. Any other device
                        // just closes the dialog.
                        if (device == null || !device.getAddress().trim()
                                .equalsIgnoreCase(tvMAC.getText().toString().trim())) {
                            dismissCommonProgressDialog();
                            return;
                        }
                        // The address is saved before finish(), while the checkbox still reads
                        // checked, so onSave writes flag "1" with it.
                        onSave(device.getAddress().trim());
                        dismissCommonProgressDialog();
                        AndroidCommonUtil.showMessage("配对成功！", context);
                        finish();
                    } else {
                        throw new IllegalStateException("配对状态异常！");
                    }
                }
            }
        };
        // Registering with the four actions from getIntentFilter is what lets discovery and
        // bonding results reach this screen.
        registerReceiver(receiver, getIntentFilter());
    }

    private IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        return intentFilter;
    }

    @OnClick({R.id.btnSearch, R.id.btnBack, R.id.btnYes})
    @Override
    public void onClick(View v) {
        if (v == btnSearch) {
            doSearch();
        } else if (v == btnBack) {
            finish();
        } else if (v == btnYes) {
            doYes();
        }
    }

    private void doSearch() {
        bluetoothAdapter.enable();
        bluetoothAdapter.startDiscovery();
    }

    private void doYes() {
        // When the box is checked, an address and a spinner choice of 1 or higher are both
        // required. The spinner is only validated here.
        if (cb.isChecked()) {
            String mac = tvMAC.getText().toString().trim();
            if (TextUtils.isEmpty(mac)) {
                Toast.makeText(this, R.string.MatchBluetooth_toast_MACNotEmpty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (spinner.getSelectedItemPosition() < 1) {
                Toast.makeText(this, R.string.MatchBluetooth_toast_BalanceSign, Toast.LENGTH_SHORT).show();
                return;
            }
            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);
            // Not paired: createBond starts pairing, and the result arrives later through the
            // receiver. Already paired: the address is saved and the screen closes at once.
            if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                bluetoothDevice.createBond();
            } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
                // 配对中,等待配对结果广播
            } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                onSave(mac);
                Toast.makeText(this, R.string.MatchBluetooth_toast_Bond, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Unchecked confirm writes flag "0" and a null address, turning the setting off.
            onSave(null);
            finish();
        }
    }

    private void onSave(String MAC) {
        // The flag comes from the checkbox at call time, so callers must not change cb before
        // calling this.
        String mode = cb.isChecked() ? "1" : "0";
        Tool.writeToSharedPreferences("Key_BluetoothIsOpen", mode);
        Tool.writeToSharedPreferences("Key_BluetoothMAC", MAC);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The call key closes the screen without saving, the same as the back button.
        if (keyCode == KeyEvent.KEYCODE_CALL) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class BluetoothListAdapter extends TitlesAdapter {
        private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

        public BluetoothListAdapter(Context context, ViewGroup llTitles) {
            super(context, llTitles);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        public void clear() {
            devices.clear();
            notifyDataSetChanged();
        }

        public void add(BluetoothDevice device) {
            // contains() uses BluetoothDevice.equals, so a device reported twice is listed once.
            // Only a real addition refreshes the view.
            if (!devices.contains(device)) {
                devices.add(device);
                notifyDataSetChanged();
            }
        }

        @Override
        protected void onSetValueForItem(List<TextView> tvs, Object objItem) {
            BluetoothDevice device = (BluetoothDevice) objItem;
            // A device may report no name, in which case the first column is left empty.
            tvs.get(0).setText(device.getName());
            tvs.get(1).setText(device.getAddress());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    @Override
    protected void onDestroy() {
        // The adapter is disabled on leaving even if it was on before this screen opened. The
        // receiver is unregistered before super.onDestroy.
        bluetoothAdapter.disable();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 页面启动
     */
    public static void launch(Context context) {
        // No extras are needed, because all starting state comes from shared preferences.
        context.startActivity(new Intent(context, MatchBluetoothActivity.class));
    }
}
