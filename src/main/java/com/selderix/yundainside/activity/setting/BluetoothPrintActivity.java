/*
 * Lets the user pick a Bluetooth printer and a print type, pairs with the chosen device when
 * needed, and stores its MAC address and the type index in shared preferences. onCreate turns the
 * adapter on, builds the device list and radio buttons from saved values, then registers one
 * receiver. Search starts discovery, whose broadcasts fill the list, and tapping a row copies its
 * address into tvMAC. Yes either saves at once for an already bonded device or calls createBond,
 * after which the bond-state broadcast saves and closes the screen; onDestroy turns Bluetooth off
 * and unregisters the receiver.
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
import android.widget.RadioGroup;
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

@ContentView(R.layout.activity_bluetooth_print)
public class BluetoothPrintActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.tvMAC)
	private TextView tvMAC;

	@ViewInject(R.id.lv)
	private ListView lv;

	@ViewInject(R.id.btnSearch)
	private Button btnSearch;

	@ViewInject(R.id.btnYes)
	private Button btnYes;

	@ViewInject(R.id.rg)
	private RadioGroup rg;

	@ViewInject(R.id.rb_jiabo)
	private RadioButton rbJabo;

	@ViewInject(R.id.rb_zike)
	private RadioButton rbZike;

	@ViewInject(R.id.rb_sipu)
	private RadioButton rbSipu;

	@ViewInject(R.id.rb_fushi)
	private RadioButton rbFusi;

	@ViewInject(R.id.llTitles)
	private LinearLayout llTitles;

	@ViewInject(R.id.btnBack)
	private Button btnBack;

	/**
	 * Holds the devices shown in lv; filled only by the receiver's found broadcasts and emptied
	 * each time a discovery starts.
	 */
	private BluetoothListAdapter adapter;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Registered in onInitReceiver and unregistered in onDestroy, so it stays live after Yes
	 * returns and can finish a bond started there.
	 */
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is formatted with the logged-in user's name, so Common.loginUser must already
		// be set when this screen opens.
		this.setTitle(this.getString(R.string.MatchBluetooth_printDevice,
				Common.loginUser.getUserName()));
		this.init();
	}

	/**
	 * Views are built before the receiver is registered because the receiver writes to adapter and
	 * reads tvMAC.
	 */
	private void init() {
		this.onInitBluetooth();
		this.onInitViews();
		this.onInitReceiver();
	}

	private void onInitViews() {
		this.onInitListView();
		// Index 0 to 3 selects one of the four radio buttons; the default 4, or any other value,
		// selects rbZike. Example: with nothing saved the value is 4, rbZike is checked, and a
		// later save stores 1, not 4.
		int value = Tool.readFromSharedPreferences(
				"Key_PrintType", 4);
		// Pre-fills the last saved MAC so Yes can re-save or re-pair without a new search; empty
		// when nothing was stored.
		this.tvMAC.setText(Tool.readFromSharedPreferences(
				"Key_BluetoothPrintMAC", ""));
		
		if (value == 0) {
			this.rbJabo.setChecked(true);
		} else if (value == 1) {
			this.rbZike.setChecked(true);
		} else if (value == 2) {
			this.rbSipu.setChecked(true);
		} else if (value == 3) {
			this.rbFusi.setChecked(true);
		} else {
			this.rbZike.setChecked(true);
		}
	}

	private void onInitListView() {
		this.adapter = new BluetoothListAdapter(this, this.llTitles);
		this.lv.setAdapter(this.adapter);
		// Tapping a row only copies the device's address into tvMAC; nothing is paired or saved
		// until Yes.
		this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BluetoothDevice bd = (BluetoothDevice) BluetoothPrintActivity.this.adapter
						.getItem(position);
				BluetoothPrintActivity.this.tvMAC.setText(bd.getAddress());
			}
		});
	}

	private void onInitBluetooth() {
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// enable only requests power-on and returns before Bluetooth is actually on.
		this.bluetoothAdapter.enable();
	}

	private void onInitReceiver() {
		this.receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Registered without a handler, so it runs on the main thread and may touch views
				// directly.
				if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent
						.getAction())) {
					BluetoothPrintActivity.this
							.showCommonProgressDialog(R.string.MatchBluetooth_Searching);
					// Clearing on start keeps the list to devices seen in the current search.
					BluetoothPrintActivity.this.adapter.clear();
				} else if (BluetoothDevice.ACTION_FOUND.equals(intent
						.getAction())) {
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					BluetoothPrintActivity.this.adapter.add(device);
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
						.equals(intent.getAction())) {
					BluetoothPrintActivity.this.dismissCommonProgressDialog();
				} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
						.equals(intent.getAction())) {
					int state = intent.getIntExtra(
							BluetoothDevice.EXTRA_BOND_STATE, -1);
					// Pairing that fails or is cancelled ends in BOND_NONE, so only the progress
					// dialog is closed and the screen stays open.
					if (BluetoothDevice.BOND_NONE == state) {
						BluetoothPrintActivity.this.dismissCommonProgressDialog();
					} else if (BluetoothDevice.BOND_BONDING == state) {
						BluetoothPrintActivity.this
								.showCommonProgressDialog(R.string.MatchBluetooth_link_bluetooth);
					} else if (BluetoothDevice.BOND_BONDED == state) {
						BluetoothDevice device = intent
								.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						// Bond events arrive for any device; only the one matching tvMAC, compared
						// trimmed and case-insensitively, is saved, so upper- and lower-case hex
						// forms of one address match.
						if (!device.getAddress().trim().equalsIgnoreCase(
								BluetoothPrintActivity.this.tvMAC.getText().toString().trim())) {
							BluetoothPrintActivity.this.dismissCommonProgressDialog();
							return;
						}
						// Saves the radio selection as it is when the bond completes, not as it
						// was when Yes was pressed.
						BluetoothPrintActivity.this.onSave(device.getAddress()
								.trim());
						BluetoothPrintActivity.this.dismissCommonProgressDialog();
						AndroidCommonUtil.showMessage("配对成功！", context);
						BluetoothPrintActivity.this.finish();
					} else {
						// Any other state value, including the -1 returned when the extra is
						// absent, throws from inside the receiver.
						throw new IllegalStateException("配对状态异常！");
					}
				}
			}
		};
		// Registered on the activity itself, so onDestroy must unregister it before the activity
		// goes away.
		this.registerReceiver(this.receiver, this.getIntentFilter());
	}

	private IntentFilter getIntentFilter() {
		IntentFilter ift = new IntentFilter();
		ift.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		ift.addAction(BluetoothDevice.ACTION_FOUND);
		ift.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		ift.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		return ift;
	}

	/**
	 * One handler serves the three buttons bound by the annotation; the clicked view is told apart
	 * by identity.
	 */
	@Override
	@OnClick({ R.id.btnYes, R.id.btnSearch, R.id.btnBack })
	public void onClick(View v) {
		if (v == this.btnSearch) {
			this.doSearch();
		} else if (v == this.btnBack) {
			this.finish();
		} else if (v == this.btnYes) {
			this.doYes();
		}
	}

	private void doSearch() {
		// Discovery needs the adapter on; if power-on has not finished, startDiscovery returns
		// false and no discovery broadcasts follow.
		this.bluetoothAdapter.enable();
		this.bluetoothAdapter.startDiscovery();
	}

	private void doYes() {
		String mac = this.tvMAC.getText().toString().trim();
		// An empty MAC never reaches getRemoteDevice; the user gets a toast and stays on the
		// screen.
		if (TextUtils.isEmpty(mac)) {
			Toast.makeText(this, R.string.MatchBluetooth_toast_MACNotEmpty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// getRemoteDevice throws IllegalArgumentException when the text is not a valid Bluetooth
		// address.
		BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(mac);
		// Unbonded starts pairing and leaves the screen open for the receiver to finish; an
		// already bonded device is saved and the screen closes here.
		if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			device.createBond();
		} else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
			// pairing in progress; the bond state broadcast finishes it
		} else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			this.onSave(mac);
			Toast.makeText(this, R.string.MatchBluetooth_toast_Bond,
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	/**
	 * Writes the MAC, then maps the checked radio button to 0 to 3; with none checked, 4 is
	 * stored, which onInitViews shows as rbZike.
	 */
	private void onSave(String mac) {
		Tool.writeToSharedPreferences("Key_BluetoothPrintMAC", mac);
		if (this.rbJabo.isChecked()) {
			Tool.writeToSharedPreferences("Key_PrintType", 0);
		} else if (this.rbZike.isChecked()) {
			Tool.writeToSharedPreferences("Key_PrintType", 1);
		} else if (this.rbSipu.isChecked()) {
			Tool.writeToSharedPreferences("Key_PrintType", 2);
		} else if (this.rbFusi.isChecked()) {
			Tool.writeToSharedPreferences("Key_PrintType", 3);
		} else {
			Tool.writeToSharedPreferences("Key_PrintType", 4);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The call key closes the screen and is consumed; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Bluetooth is switched off on every exit from this screen, whether or not pairing
		// succeeded.
		this.bluetoothAdapter.disable();
		this.unregisterReceiver(this.receiver);
		super.onDestroy();
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, BluetoothPrintActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Feeds lv from an in-memory device list; TitlesAdapter supplies the row views that
	 * onSetValueForItem fills.
	 */
	private class BluetoothListAdapter extends TitlesAdapter {

		private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

		public BluetoothListAdapter(Context context, ViewGroup llTitles) {
			super(context, llTitles);
		}

		@Override
		public int getCount() {
			return this.devices.size();
		}

		@Override
		public Object getItem(int position) {
			return this.devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids change after clear and later adds.
			return position;
		}

		public void clear() {
			this.devices.clear();
			this.notifyDataSetChanged();
		}

		public void add(BluetoothDevice device) {
			// Deduplicates with BluetoothDevice.equals, so a device reported more than once during
			// a search appears once.
			if (!this.devices.contains(device)) {
				this.devices.add(device);
				this.notifyDataSetChanged();
			}
		}

		@Override
		protected void onSetValueForItem(List<TextView> itemViews,
				Object itemObject) {
			BluetoothDevice device = (BluetoothDevice) itemObject;
			// getName can be null for a device that has not reported a name; the first view then
			// shows no text.
			itemViews.get(0).setText(device.getName());
			itemViews.get(1).setText(device.getAddress());
		}

	}

}
