/*
 * Lets the user choose a Bluetooth print device and saves the choice in shared preferences. The
 * flag "Key_BluetoothRmIsOpen" is stored as "1" or "0" from the checkbox, and the address is
 * stored under "Key_BluetoothRmBluetooth". A search starts discovery, and the broadcast receiver
 * fills the device list. Tapping a row copies its address into tvMAC, which both doYes and the
 * receiver read as the chosen device. On confirm, a device that is already bonded is saved at
 * once; an unbonded one gets createBond and is saved later by the receiver when the bond
 * completes.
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

/**
 * 蓝牙打印设备配对
 */
@ContentView(R.layout.activity_bluetooth_print_rm)
public class BluetoothPrintRmActivity extends BaseActivity implements View.OnClickListener {

	/*-****************************************** 自定义方法： start **********************************************/
	/**
	 * 初始化
	 */
	private void init() {
		onInitBluetooth();
		onInitViews();
		onInitReceiver();
	}

	private void onInitViews() {
		onInitListView();
		onInitCheckBox();
		// Shows the previously saved address, or empty if none, so confirming without picking a
		// row reuses it.
		tvMAC.setText(Tool.readFromSharedPreferences("Key_BluetoothRmBluetooth", ""));
	}

	private void onInitListView() {
		adapter = new BluetoothListAdapter(this, llTitles);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The address text in tvMAC is the only record of the selection; the device object
				// itself is not kept.
				BluetoothDevice device = (BluetoothDevice) adapter.getItem(position);
				tvMAC.setText(device.getAddress());
			}
		});
	}

	private void onInitCheckBox() {
		// The flag is stored as text; any value other than "0" or "1" leaves the checkbox in its
		// layout default.
		String bluetoothModule = Tool.readFromSharedPreferences("Key_BluetoothRmIsOpen", "0");
		if ("0".equals(bluetoothModule)) {
			cb.setChecked(false);
		} else if ("1".equals(bluetoothModule)) {
			cb.setChecked(true);
		}
	}

	private void onInitBluetooth() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// enable() only asks the system to turn Bluetooth on and returns before the radio is
		// ready, so doSearch asks again before each discovery.
		bluetoothAdapter.enable();
	}

	private void onInitReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
					showCommonProgressDialog(R.string.MatchBluetooth_Searching);
					// Each new discovery empties the list, so rows from an earlier search do not
					// linger.
					adapter.clear();
				} else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// add skips devices already listed, since a device can be reported more than
					// once during one discovery.
					adapter.add(device);
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
					dismissCommonProgressDialog();
				} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
					// The -1 default, used when the extra is missing, matches none of the three
					// bond states and so reaches the exception branch below.
					int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
					if (BluetoothDevice.BOND_NONE == state) {
						dismissCommonProgressDialog();
					} else if (BluetoothDevice.BOND_BONDING == state) {
						showCommonProgressDialog(R.string.MatchBluetooth_link_bluetooth);
					} else if (BluetoothDevice.BOND_BONDED == state) {
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						// Bond broadcasts are system-wide, so an event for any other device only
						// closes the progress dialog; the address is compared case-insensitively
						// with the trimmed tvMAC text.
						if (device == null || !device.getAddress().equalsIgnoreCase(tvMAC.getText().toString().trim())) {
							dismissCommonProgressDialog();
							return;
						}
						// The address comes from the broadcast, and only the device in tvMAC gets
						// here. onSave runs before finish so the preferences are written while the
						// checkbox can still be read.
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
		// The receiver stays registered for the life of the screen and is unregistered in
		// onDestroy.
		registerReceiver(receiver, getIntentFilter());
	}

	private IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		return filter;
	}

	/**
	 * 按钮点击：搜索、返回、确定
	 */
	@OnClick({ R.id.btnSearch, R.id.btnBack, R.id.btnYes })
	@Override
	public void onClick(View view) {
		if (view == btnSearch) {
			doSearch();
		} else if (view == btnBack) {
			finish();
		} else if (view == btnYes) {
			doYes();
		}
	}

	private void doSearch() {
		bluetoothAdapter.enable();
		// Discovery results arrive asynchronously through the receiver as started, found and
		// finished events.
		bluetoothAdapter.startDiscovery();
	}

	private void doYes() {
		// With the checkbox unchecked no device is needed; onSave(null) stores "0" and a null
		// address.
		if (cb.isChecked()) {
			String mac = tvMAC.getText().toString().trim();
			if (TextUtils.isEmpty(mac)) {
				Toast.makeText(this, R.string.MatchBluetooth_toast_MACNotEmpty, Toast.LENGTH_SHORT).show();
				return;
			}
			// getRemoteDevice throws IllegalArgumentException if the tvMAC text is not a valid
			// Bluetooth address.
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
			// In the BOND_BONDING state nothing is done here; the receiver saves and finishes once
			// the pending bond reaches BOND_BONDED.
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				// 如果未配对，则配对，配对成功，广播处理
				device.createBond();
			} else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
			} else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				// 如果已配对，保存数据，结束当前界面
				onSave(mac);
				Toast.makeText(this, R.string.MatchBluetooth_toast_Bond, Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			onSave(null);
			finish();
		}
	}

	private void onSave(String mac) {
		// The flag is read from the checkbox at the moment of saving, whether that happens on
		// confirm or when the bond completes.
		Tool.writeToSharedPreferences("Key_BluetoothRmIsOpen", cb.isChecked() ? "1" : "0");
		Tool.writeToSharedPreferences("Key_BluetoothRmBluetooth", mac);
	}

	/*-****************************************** 自定义方法： end **********************************************/
	/*-************************************ View 初始化 : start *******************************************/
	@ViewInject(R.id.cb)
	private CheckBox cb;
	@ViewInject(R.id.tvMAC)
	private TextView tvMAC;
	@ViewInject(R.id.lv)
	private ListView lv;
	@ViewInject(R.id.btnSearch)
	private Button btnSearch;
	@ViewInject(R.id.btnYes)
	private Button btnYes;

	/*-************************************ View 初始化 : end *******************************************/
	/*-************************************ overwrite : start *******************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title resource is formatted with the logged-in user's name, so Common.loginUser must
		// be set before this screen opens.
		setTitle(getString(R.string.MatchBluetooth_printDevice, Common.loginUser.getUserName()));
		init();
	}

	/*-************************************ overwrite : end *******************************************/
	/*-******************************* Bluetooth fields : start ***************************************************/
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothListAdapter adapter;
	private BroadcastReceiver receiver;
	@ViewInject(R.id.llTitles)
	private LinearLayout llTitles;
	@ViewInject(R.id.btnBack)
	private Button btnBack;

	/*-******************************* Bluetooth fields : end ***************************************************/

	/*-************************************* onKeyDown ： start ************************************************************************************/

	/**
	 * 按下键码 5 时关闭当前Activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*-************************************* onKeyDown ： end ************************************************************************************/

	@Override
	protected void onDestroy() {
		// Bluetooth is switched off whenever this screen is destroyed, whatever its state was
		// before it opened; the receiver is unregistered before super.onDestroy.
		bluetoothAdapter.disable();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Starts the screen with no extras; all initial state comes from shared preferences.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, BluetoothPrintRmActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Keeps discovered devices in arrival order; TitlesAdapter builds the rows, and this class
	 * supplies the data and fills each row.
	 */
	private class BluetoothListAdapter extends TitlesAdapter {
		private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

		public BluetoothListAdapter(Context context, ViewGroup titles) {
			super(context, titles);
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, since devices have no numeric key.
			return position;
		}

		public void clear() {
			devices.clear();
			// notifyDataSetChanged makes the ListView redraw; add notifies only when a device was
			// actually added.
			this.notifyDataSetChanged();
		}

		public void add(BluetoothDevice device) {
			if (!devices.contains(device)) {
				devices.add(device);
				this.notifyDataSetChanged();
			}
		}

		@Override
		protected void onSetValueForItem(List<TextView> tvs, Object item) {
			BluetoothDevice device = ((BluetoothDevice) item);
			// The first text view of a row shows the name, which can be null for a device that
			// reported none, and the second shows the address.
			tvs.get(0).setText(device.getName());
			tvs.get(1).setText(device.getAddress());
		}
	}

}
