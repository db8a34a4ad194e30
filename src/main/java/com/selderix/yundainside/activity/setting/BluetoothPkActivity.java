/*
 * Lets the user choose one Bluetooth device for "PK" and save its address and name. It turns the
 * adapter on, runs discovery when asked, and fills a deduplicated device list from system
 * broadcasts. Tapping a row copies the device into the address and name fields. Yes saves the
 * checkbox flag, address and name to shared preferences under the blueToothPK* keys, then closes
 * the screen. An unchecked box clears the fields and saves null values. onDestroy turns the
 * adapter off and unregisters the receiver.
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

import java.util.ArrayList;
import java.util.List;

/**
 * PK30蓝牙配对
 * 
 */
@ContentView(R.layout.activity_bluetooth_pk)
public class BluetoothPkActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.cb)
	private CheckBox cb;
	@ViewInject(R.id.tvMAC)
	private TextView tvMAC;
	@ViewInject(R.id.tvBluetoothName)
	private TextView tvBluetoothName;
	@ViewInject(R.id.llTitles)
	private LinearLayout llTitles;
	@ViewInject(R.id.lv)
	private ListView lv;
	@ViewInject(R.id.btnSearch)
	private Button btnSearch;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.btnYes)
	private Button btnYes;
	/**
	 * Registered in onInitReceiver and unregistered in onDestroy, so it receives broadcasts only
	 * while this screen exists.
	 */
	private BroadcastReceiver receiver;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(getString(R.string.MatchBluetooth_PK30, Common.loginUser.getUserName()));

		init();
	}

	/**
	 * 初始化各控件
	 */
	private void init() {
		// The receiver must be registered after onInitViews, because its callbacks use the list
		// adapter created there.
		onInitBluetooth();
		onInitViews();
		onInitReceiver();
	}

	/**
	 * 初始化控件
	 */
	private void onInitViews() {
		onInitListView();
		onInitCheckBox();
		// Restores the last saved device; an empty string is shown when none has been saved.
		tvMAC.setText(Tool.readFromSharedPreferences("blueToothPKAddress", ""));
		tvBluetoothName.setText(Tool.readFromSharedPreferences("blueToothPKName", ""));
	}

	/**
	 * 初始化列表
	 */
	private void onInitListView() {
		adapter = new BluetoothListAdapter(this, llTitles);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothDevice device = (BluetoothDevice) adapter.getItem(position);
				tvMAC.setText(device.getAddress());
				// Concatenating with "" turns a null device name into the text "null", so a
				// nameless device still passes the emptiness check in doYes.
				tvBluetoothName.setText(device.getName() + "");
			}
		});
	}

	/**
	 * 初始化CheckBox
	 */
	private void onInitCheckBox() {
		// Stored values are "0" or "1"; any other value leaves the checkbox in its layout default
		// state.
		String isCheck = Tool.readFromSharedPreferences("blueToothPKIscheck", "0");
		if ("0".equals(isCheck))
			cb.setChecked(false);
		else if ("1".equals(isCheck))
			cb.setChecked(true);
		// This is called by hand before the listener is attached, so an unchecked saved state
		// clears the fields just restored. setChecked above does not trigger it because no
		// listener is set yet.
		onCheckedChanged(cb, cb.isChecked());
		cb.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton obj, boolean isChecked) {
		if (obj == cb) {
			// Unchecking clears both fields; checking again does not bring them back.
			if (!isChecked) {
				tvMAC.setText("");
				tvBluetoothName.setText("");
			}
		}
	}

	/**
	 * 初始化蓝牙
	 */
	private void onInitBluetooth() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// enable only requests that Bluetooth turn on and returns at once; doSearch calls it again
		// before scanning.
		bluetoothAdapter.enable();
	}

	/**
	 * 初始化蓝牙广播接收器
	 */
	private void onInitReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {// 开始探索设备
					showCommonProgressDialog(R.string.MatchBluetooth_Searching);
					// Each new discovery empties the list and shows a progress dialog that stays
					// open until discovery finishes.
					adapter.clear();
				} else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {// 寻找到设备
					BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// add drops duplicates, because a device can be reported more than once in one
					// scan.
					adapter.add(bluetoothDevice);
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {// 探索结束
					dismissCommonProgressDialog();
				} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {// 配对状态更改
					// -1 is returned when the extra is missing and falls into the final branch.
					int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

					if (BluetoothDevice.BOND_NONE == state) {
						dismissCommonProgressDialog();
					} else if (BluetoothDevice.BOND_BONDING == state) {
						showCommonProgressDialog(R.string.MatchBluetooth_link_bluetooth);
					} else {
						// BOND_BONDED, the -1 default and any other value close the progress
						// dialog.
						dismissCommonProgressDialog();
					}
				}

			}
		};
		this.registerReceiver(receiver, getIntentFilter());
	}

	/**
	 * 获取意图过滤器
	 * 
	 * @return
	 */
	private IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		return intentFilter;
	}

	@OnClick({ R.id.btnSearch, R.id.btnBack, R.id.btnYes })
	@Override
	public void onClick(View v) {
		if (v == btnSearch) {
			doSearch();
		} else if (v == btnBack) {
			this.finish();
		} else if (v == btnYes) {
			doYes();
		}
	}

	/**
	 * 搜索设备
	 */
	private void doSearch() {
		bluetoothAdapter.enable();
		// Results do not come back from this call; they arrive as ACTION_FOUND broadcasts through
		// the receiver.
		bluetoothAdapter.startDiscovery();// 扫描蓝牙设备
	}

	/**
	 * 设置连接指定的蓝牙设备
	 */
	private void doYes() {
		if (cb.isChecked()) {
			String mac = tvMAC.getText().toString().trim();
			String name = tvBluetoothName.getText().toString().trim();
			// When the box is checked, both the address and the name must be non-empty after
			// trimming, otherwise a toast is shown and nothing is saved.
			if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(name)) {
				Toast.makeText(this, R.string.MatchBluetooth_toast_MACNotEmpty, Toast.LENGTH_SHORT).show();
				return;
			}
			onSave(mac, name);
		} else {
			// When the box is unchecked, null is saved for both the address and the name, with the
			// flag set to "0".
			onSave(null, null);
		}
	}

	/**
	 * 保存配置到本地
	 * 
	 * @param mac
	 *            ，mac地址
	 * @param name
	 *            ，蓝牙名称
	 */
	private void onSave(String mac, String name) {
		// The flag is taken from the checkbox at save time, so it always matches which branch of
		// doYes called this method.
		Tool.writeToSharedPreferences("blueToothPKIscheck", cb.isChecked() ? "1" : "0");
		Tool.writeToSharedPreferences("blueToothPKAddress", mac);
		Tool.writeToSharedPreferences("blueToothPKName", name);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The call key closes the screen without saving.
		if (KeyEvent.KEYCODE_CALL == keyCode) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The adapter is turned off and broadcasts are stopped before the base class cleans up.
		bluetoothAdapter.disable();
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 启动该页面
	 * 
	 * @param context
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, BluetoothPkActivity.class));
	}

	private class BluetoothListAdapter extends TitlesAdapter {

		/**
		 * Devices are kept in the order discovery reports them.
		 */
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

		public void clear() {
			devices.clear();
			this.notifyDataSetChanged();
		}

		public void add(BluetoothDevice device) {
			// contains relies on BluetoothDevice equality, which compares hardware addresses.
			if (!devices.contains(device)) {
				devices.add(device);
				this.notifyDataSetChanged();
			}
		}

		@Override
		protected void onSetValueForItem(List<TextView> list, Object obj) {
			BluetoothDevice device = (BluetoothDevice) obj;
			// Column 0 shows the name, which may be null for some devices, and column 1 shows the
			// address.
			list.get(0).setText(device.getName());
			list.get(1).setText(device.getAddress());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

}
