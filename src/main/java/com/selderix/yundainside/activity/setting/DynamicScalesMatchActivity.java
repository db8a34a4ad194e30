/*
 * Lets the user pick a Bluetooth dynamic scale and choose whether it is enabled. The user runs a
 * discovery, taps a found device to copy its address into the MAC field, then confirms. Both
 * choices are stored in shared preferences: the enable flag as "1" or "0", and the MAC. Confirming
 * with the box checked looks the device up by that address. An already bonded device is saved at
 * once; otherwise bonding is started, and the broadcast receiver saves and closes the screen when
 * the bond completes for the same address. Bluetooth is switched on at creation and switched off,
 * with the receiver unregistered, in `onDestroy`.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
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

@ContentView(R.layout.activity_dynamicscalesmatch)
public class DynamicScalesMatchActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.btnSearch)
    private Button btnSearch;

    @ViewInject(R.id.btnYes)
    private Button btnYes;

    @ViewInject(R.id.cbEnableScales)
    private CheckBox cbEnableScales;

    @ViewInject(R.id.tvMAC)
    private TextView tvMAC;

    @ViewInject(R.id.llTitles)
    private LinearLayout llTitles;

    @ViewInject(R.id.lv)
    private ListView lv;

    private BluetoothListAdapter adapter;

    /**
     * Default adapter, fetched in `onInitBluetooth` and used by search, confirm and `onDestroy`.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Registered at the end of `onCreate` and unregistered in `onDestroy`; these two calls must
     * stay paired.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.MatchBluetoothDynamicScales, Common.loginUser.getUserName()));
        // The list adapter is created before the receiver is registered, because every receiver
        // branch that touches the list uses it.
        onInitBluetooth();
        onInitListView();
        onInitRingCheckBox();
        onInitReceiver();
    }

    private void onInitBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            // `enable()` only asks the system to turn the radio on and returns before it is ready.
            // The search button checks and requests it again.
            bluetoothAdapter.enable();
        }
    }

    private void onInitListView() {
        adapter = new BluetoothListAdapter(this, llTitles);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping only fills the MAC field; nothing is saved until the confirm button.
                BluetoothDevice device = (BluetoothDevice) adapter.getItem(position);
                tvMAC.setText(device.getAddress());
            }
        });
    }

    private void onInitRingCheckBox() {
        // "0" (also the default when nothing is stored) unchecks the box, and "1" checks it. Any
        // other stored value throws and aborts `onCreate`. `onSave` writes only these two values.
        String ringState = Tool.readFromSharedPreferences("Key_DynamicScalesIsOpen", "0");
        if ("0".equals(ringState)) {
            cbEnableScales.setChecked(false);
        } else if ("1".equals(ringState)) {
            cbEnableScales.setChecked(true);
        } else {
            throw new IllegalStateException("0为不启用动态蓝牙秤，1为启用动态蓝牙秤");
        }
    }

    private void onInitReceiver() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                /**
                 * 开始搜索蓝牙设备
                 */
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                    // Each new discovery empties the previous results before devices are reported.
                    showCommonProgressDialog(R.string.MatchBluetooth_Searching);
                    adapter.clear();

                }
                /**
                 * 搜索到设备
                 */
                else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Duplicate reports of the same device are filtered inside `adapter.add`.
                    adapter.add(device);

                }
                /**
                 * 停止搜索蓝牙设备
                 */
                else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                    dismissCommonProgressDialog();
                }
                /**
                 * 配对状态
                 */
                else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                    // -1 is the default when the extra is absent. It matches none of the three
                    // states, so it reaches the throw below.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    if (BluetoothDevice.BOND_NONE == bondState) {
                        // No bond: the dialog is closed and nothing is saved.
                        dismissCommonProgressDialog();
                    } else if (BluetoothDevice.BOND_BONDING == bondState) {
                        showCommonProgressDialog(R.string.MatchBluetooth_link_bluetooth);
                    } else if (BluetoothDevice.BOND_BONDED == bondState) {
                        // This takes the device from the broadcast and saves it only when it is
                        // the one in the MAC field. Other devices that finish bonding are ignored.
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device == null
                                || !device.getAddress().equalsIgnoreCase(tvMAC.getText().toString().trim())) {
                            dismissCommonProgressDialog();
                            return;
                        }
                        onSave(device.getAddress());
                        dismissCommonProgressDialog();
                        AndroidCommonUtil.showMessage("配对成功！", context);
                        finish();
                    } else {
                        // Any other bond state throws from inside `onReceive`.
                        throw new IllegalStateException("配对状态异常！");
                    }
                }
            }
        };
        registerReceiver(receiver, getIntentFilter());
    }

    private IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // These are exactly the four actions `onReceive` branches on.
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        return filter;
    }

    @OnClick({ R.id.btnSearch, R.id.btnBack, R.id.btnYes })
    public void onClick(View v) {
        if (v == btnSearch) {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
            // Discovery results arrive asynchronously through the receiver, starting with
            // `ACTION_DISCOVERY_STARTED`.
            bluetoothAdapter.startDiscovery();
        } else if (v == btnBack) {
            finish();
        } else if (v == btnYes) {
            if (cbEnableScales.isChecked()) {// 启用动态蓝牙秤
                String mac = tvMAC.getText().toString().trim();
                if (TextUtils.isEmpty(mac)) {
                    // 0 is `Toast.LENGTH_SHORT`.
                    Toast.makeText(this, R.string.MatchBluetooth_toast_MACNotEmpty, 0).show();
                    return;
                }
                // `getRemoteDevice` throws `IllegalArgumentException` unless the text is a valid
                // Bluetooth address in upper-case colon form. Tapped devices supply their own
                // address.
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {// 配对
                    // Bonding completes asynchronously. The receiver's `BOND_BONDED` branch then
                    // saves the address and finishes, but only if it still matches the MAC field.
                    device.createBond();
                } else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {// 正在配对
                    // A bond already in progress: only the dialog is shown, and the receiver does
                    // the rest.
                    showCommonProgressDialog(R.string.MatchBluetooth_link_bluetooth);
                } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {// 已配对
                    onSave(device.getAddress());
                    AndroidCommonUtil.showMessage("配对成功！", context);
                    finish();
                }
            } else {
                // Disabling stores "0" together with a null MAC.
                onSave(null);
                finish();
            }
        }
    }

    private void onSave(String mac) {
        // The flag comes from the checkbox at call time, not from an argument. Example: the box is
        // checked and the device at the MAC in the field bonds, so "1" and that address are
        // written.
        Tool.writeToSharedPreferences("Key_DynamicScalesIsOpen", (cbEnableScales.isChecked() ? "1" : "0"));
        Tool.writeToSharedPreferences("Key_DynamicScalesMac", mac);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bluetooth is turned off on leaving this screen, whatever its state was when the screen
        // opened.
        bluetoothAdapter.disable();
        unregisterReceiver(receiver);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, DynamicScalesMatchActivity.class);
        context.startActivity(intent);
    }

    private class BluetoothListAdapter extends TitlesAdapter {

        private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

        private BluetoothListAdapter(Context context, ViewGroup parent) {
            super(context, parent);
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
            // `contains` uses `BluetoothDevice.equals`, so a device reported twice by
            // `ACTION_FOUND` is listed once. Each new device redraws the list at once.
            if (!devices.contains(device)) {
                devices.add(device);
                notifyDataSetChanged();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected void onSetValueForItem(List<TextView> textViews, Object obj) {
            BluetoothDevice device = (BluetoothDevice) obj;
            // `getName` can be null for unnamed devices, and `TextView` shows null text as empty.
            textViews.get(0).setText(device.getName());
            textViews.get(1).setText(device.getAddress());
        }
    }

}
