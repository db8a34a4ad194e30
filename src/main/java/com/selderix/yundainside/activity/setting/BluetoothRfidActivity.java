/*
 * Lets the user choose a Bluetooth RFID reader and its type. The type is stored under
 * "BLUE_TOOTH_RFIDType" (0 for rbA100, 1 for rbXianshi), and the device address and name under
 * "blueToothRFIDAddress" and "blueToothRFIDName". Discovery fills the list through the broadcast
 * receiver, and tapping a row copies the address and name into tvMAC and tvBluetoothName; doYes
 * and the receiver read these as the selection. On confirm, the rbXianshi type is saved without
 * bonding. Otherwise a bonded device is saved at once, and an unbonded one gets createBond and is
 * saved by the receiver when bonding completes.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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

@ContentView(R.layout.activity_bluetooth_rfid)
public class BluetoothRfidActivity extends BaseActivity implements View.OnClickListener {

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

		// The type is an int preference defaulting to 0; a stored value other than 0 or 1 leaves
		// both radio buttons as the layout sets them.
		int rfid = Tool.readFromSharedPreferences("BLUE_TOOTH_RFIDType", 0);
		if (rfid == 0) {
			rbA100.setChecked(true);
		} else if (rfid == 1) {
			rbXianshi.setChecked(true);
		}
		// The saved address and name are shown, so confirming without a new selection reuses them.
		tvMAC.setText(Tool.readFromSharedPreferences("blueToothRFIDAddress", ""));
		tvBluetoothName.setText(Tool.readFromSharedPreferences("blueToothRFIDName", ""));
	}

	private void onInitListView() {
		adapter = new BluetoothListAdapter(this, llTitles);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothDevice device = (BluetoothDevice) adapter.getItem(position);
				tvMAC.setText(device.getAddress());
				// Concatenating with "" turns a null name into the text "null", which then passes
				// the non-empty name check in doYes.
				tvBluetoothName.setText("" + device.getName());
			}
		});
	}

	private void onInitBluetooth() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// enable() only requests that Bluetooth be turned on and returns before the radio is
		// ready; doSearch requests it again before discovering.
		bluetoothAdapter.enable();
	}

	private void onInitReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
					showCommonProgressDialog(R.string.MatchBluetooth_Searching);
					// A new discovery empties the list so earlier results are not kept.
					adapter.clear();
				} else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					adapter.add(device);
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
					dismissCommonProgressDialog();
				} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
					// A missing extra yields -1, which matches no bond state and reaches the
					// exception branch.
					int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
					if (BluetoothDevice.BOND_NONE == state) {
						dismissCommonProgressDialog();
					} else if (BluetoothDevice.BOND_BONDING == state) {
						showCommonProgressDialog(R.string.MatchBluetooth_link_bluetooth);
					} else if (BluetoothDevice.BOND_BONDED == state) {
						// The dialog is closed before the address check, so it closes on a bond
						// event for any device.
						dismissCommonProgressDialog();
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						// Only a bond for the address shown in tvMAC, compared case-insensitively,
						// is saved; bonds of other devices are ignored.
						if (device == null || !device.getAddress().equalsIgnoreCase(tvMAC.getText().toString().trim())) {
							return;
						}
						AndroidCommonUtil.showMessage("配对成功！", context);
						// The name comes from the broadcast device, not from tvBluetoothName, and
						// a null name is saved as "null"; onSave then finishes the screen.
						onSave(device.getAddress().trim(), device.getName() + "");
					} else {
						throw new IllegalStateException("配对状态异常！");
					}

				}
			}
		};
		// The receiver stays registered until onDestroy unregisters it.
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
		bluetoothAdapter.startDiscovery();
	}

	private void doYes() {
		String mac = tvMAC.getText().toString().trim();
		String name = tvBluetoothName.getText().toString().trim();
		// Both the address and the name must be non-empty, and the same toast is shown whichever
		// one is missing.
		if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(name)) {
			Toast.makeText(this, R.string.MatchBluetooth_toast_MACNotEmpty, Toast.LENGTH_SHORT).show();
			return;
		}
		// The rbXianshi type skips bonding entirely and saves the shown address and name as they
		// are.
		if (rbXianshi.isChecked()) {
			onSave(mac, name);
			return;
		}
		// getRemoteDevice throws IllegalArgumentException if the tvMAC text is not a valid
		// Bluetooth address.
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
		// During BOND_BONDING nothing happens here; the receiver saves once the pending bond
		// reaches BOND_BONDED.
		if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			// 如果未配对，则配对，配对成功，广播处理
			device.createBond();
		} else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
		} else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			// 如果已配对，保存数据，结束当前界面
			Toast.makeText(this, R.string.MatchBluetooth_toast_Bond, Toast.LENGTH_SHORT).show();
			onSave(mac, name);
		}
	}

	private void onSave(String _mac, String _name) {
		// If neither radio button is checked, the type preference is left unchanged, while the
		// address and name are still written.
		if (rbA100.isChecked()) {
			Tool.writeToSharedPreferences("BLUE_TOOTH_RFIDType", 0);
		} else if (rbXianshi.isChecked()) {
			Tool.writeToSharedPreferences("BLUE_TOOTH_RFIDType", 1);
		}
		Tool.writeToSharedPreferences("blueToothRFIDAddress", _mac);
		Tool.writeToSharedPreferences("blueToothRFIDName", _name);
		// Saving always ends the screen, so callers do not call finish themselves.
		finish();
	}

	/*-****************************************** 自定义方法： end **********************************************/
	/*-************************************ View 初始化 : start *******************************************/
	@ViewInject(R.id.tvMAC)
	private TextView tvMAC;
	@ViewInject(R.id.tvBluetoothName)
	private TextView tvBluetoothName;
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
		// The title is formatted with the logged-in user's name, so Common.loginUser must be set
		// before this screen opens.
		setTitle(getString(R.string.MatchBluetooth_Rfid, Common.loginUser.getUserName()));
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

	@ViewInject(R.id.rbA100)
	RadioButton rbA100;
	@ViewInject(R.id.rbXianshi)
	RadioButton rbXianshi;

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
		// Bluetooth is turned off on every exit from this screen; the receiver is unregistered
		// before super.onDestroy.
		bluetoothAdapter.disable();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Starts the screen with no extras; its initial state comes from shared preferences.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, BluetoothRfidActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Holds discovered devices in arrival order as the data behind the TitlesAdapter rows.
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
			return position;
		}

		public void clear() {
			devices.clear();
			this.notifyDataSetChanged();
		}

		public void add(BluetoothDevice device) {
			// Devices already listed are skipped, and the list redraws only when a device was
			// added.
			if (!devices.contains(device)) {
				devices.add(device);
				this.notifyDataSetChanged();
			}
		}

		@Override
		protected void onSetValueForItem(List<TextView> tvs, Object item) {
			BluetoothDevice device = ((BluetoothDevice) item);
			// The first text view of a row shows the raw name, which may be null, and the second
			// shows the address.
			tvs.get(0).setText(device.getName());
			tvs.get(1).setText(device.getAddress());
		}
	}

}
