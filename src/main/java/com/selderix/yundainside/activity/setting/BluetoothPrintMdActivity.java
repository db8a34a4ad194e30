/*
 * Lets the user switch a Bluetooth device setting on or off with cb and, when on, search for, pick
 * and pair with a device before its MAC is saved. The setting lives in two shared-preference keys,
 * Key_BluetoothMdIsOpen as "1" or "0" and Key_BluetoothMdBluetooth as the address, both written
 * together by onSave. Discovery and bond broadcasts pass through one receiver into the list and
 * into the save step. The receiver and the powered-on adapter live from onCreate to onDestroy.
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

@ContentView(R.layout.activity_bluetooth_print_md)
public class BluetoothPrintMdActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.tvMAC)
	private TextView tvMAC;

	@ViewInject(R.id.lv)
	private ListView lv;

	@ViewInject(R.id.btnSearch)
	private Button btnSearch;

	@ViewInject(R.id.btnYes)
	private Button btnYes;

	@ViewInject(R.id.cb)
	private CheckBox cb;

	@ViewInject(R.id.llTitles)
	private LinearLayout llTitles;

	@ViewInject(R.id.btnBack)
	private Button btnBack;

	/**
	 * Holds the devices shown in lv; the receiver clears it when discovery starts and adds to it
	 * on each found broadcast.
	 */
	private BluetoothListAdapter adapter;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Kept as a field so onDestroy can unregister the same instance that onInitReceiver
	 * registered.
	 */
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(this.getString(R.string.MatchBluetooth_printDevice,
				Common.loginUser.getUserName()));
		this.init();
	}

	/**
	 * The receiver touches adapter and tvMAC, so it is registered only after onInitViews has set
	 * them up.
	 */
	private void init() {
		this.onInitBluetooth();
		this.onInitViews();
		this.onInitReceiver();
	}

	private void onInitViews() {
		this.onInitListView();
		this.onInitCheckBox();
		// Shows the last saved address so Yes can re-save it without a new search; empty when none
		// was stored.
		this.tvMAC.setText(Tool.readFromSharedPreferences(
				"Key_BluetoothMdBluetooth", ""));
	}

	private void onInitListView() {
		this.adapter = new BluetoothListAdapter(this, this.llTitles);
		this.lv.setAdapter(this.adapter);
		// Selecting a row only fills tvMAC; pairing and saving wait for Yes.
		this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BluetoothDevice bd = (BluetoothDevice) BluetoothPrintMdActivity.this.adapter
						.getItem(position);
				BluetoothPrintMdActivity.this.tvMAC.setText(bd.getAddress());
			}
		});
	}

	private void onInitCheckBox() {
		String isOpen = Tool.readFromSharedPreferences(
				"Key_BluetoothMdIsOpen", "0");
		if ("0".equals(isOpen)) {
			this.cb.setChecked(false);
		} else if ("1".equals(isOpen)) {
			this.cb.setChecked(true);
		}
	}

	private void onInitBluetooth() {
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// enable only requests power-on and returns before the adapter is ready.
		this.bluetoothAdapter.enable();
	}

	private void onInitReceiver() {
		this.receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent
						.getAction())) {
					BluetoothPrintMdActivity.this
							.showCommonProgressDialog(R.string.MatchBluetooth_Searching);
					BluetoothPrintMdActivity.this.adapter.clear();
				} else if (BluetoothDevice.ACTION_FOUND.equals(intent
						.getAction())) {
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					BluetoothPrintMdActivity.this.adapter.add(device);
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
						.equals(intent.getAction())) {
					BluetoothPrintMdActivity.this
							.dismissCommonProgressDialog();
				} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
						.equals(intent.getAction())) {
					int state = intent.getIntExtra(
							BluetoothDevice.EXTRA_BOND_STATE, -1);
					// A failed or cancelled pairing ends in BOND_NONE, so the dialog closes and
					// the user can try again.
					if (BluetoothDevice.BOND_NONE == state) {
						BluetoothPrintMdActivity.this
								.dismissCommonProgressDialog();
					} else if (BluetoothDevice.BOND_BONDING == state) {
						BluetoothPrintMdActivity.this
								.showCommonProgressDialog(R.string.MatchBluetooth_link_bluetooth);
					} else if (BluetoothDevice.BOND_BONDED == state) {
						BluetoothDevice device = intent
								.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						// Bond broadcasts are system-wide; a device other than the one in tvMAC,
						// compared trimmed and case-insensitively, only closes the dialog.
						if (!device.getAddress().trim().equalsIgnoreCase(
								BluetoothPrintMdActivity.this.tvMAC.getText()
										.toString().trim())) {
							BluetoothPrintMdActivity.this.dismissCommonProgressDialog();
							return;
						}
						// Pairing starts only from the checked branch of doYes, but cb is read
						// again here, so its state at this moment is what gets stored.
						BluetoothPrintMdActivity.this.onSave(device
								.getAddress().trim());
						BluetoothPrintMdActivity.this
								.dismissCommonProgressDialog();
						AndroidCommonUtil.showMessage("配对成功！", context);
						BluetoothPrintMdActivity.this.finish();
					} else {
						// Any other state value, including the -1 default for a missing extra,
						// throws from inside the receiver.
						throw new IllegalStateException("配对状态异常！");
					}
				}
			}
		};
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
		this.bluetoothAdapter.enable();
		// If the adapter has not finished powering on, startDiscovery returns false and the list
		// stays as it was.
		this.bluetoothAdapter.startDiscovery();
	}

	private void doYes() {
		// Checked needs a MAC and a bonded device before saving; unchecked skips Bluetooth, so
		// onSave(null) stores "0" with a null address and the screen closes.
		if (this.cb.isChecked()) {
			String mac = this.tvMAC.getText().toString().trim();
			if (TextUtils.isEmpty(mac)) {
				Toast.makeText(this, R.string.MatchBluetooth_toast_MACNotEmpty,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// getRemoteDevice throws IllegalArgumentException when the text is not a valid
			// Bluetooth address.
			BluetoothDevice device = this.bluetoothAdapter
					.getRemoteDevice(mac);
			// Unbonded starts pairing and waits for the receiver to save; an already bonded device
			// is saved and the screen closes at once.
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
		} else {
			this.onSave(null);
			this.finish();
		}
	}

	/**
	 * Both keys are written on every save; mac is passed to Tool.writeToSharedPreferences as
	 * given, null included.
	 */
	private void onSave(String mac) {
		Tool.writeToSharedPreferences("Key_BluetoothMdIsOpen", this.cb
				.isChecked() ? "1" : "0");
		Tool.writeToSharedPreferences("Key_BluetoothMdBluetooth", mac);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The call key closes the screen and is consumed; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Bluetooth is switched off whenever this screen is destroyed, even after a successful
		// pairing.
		this.bluetoothAdapter.disable();
		this.unregisterReceiver(this.receiver);
		super.onDestroy();
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, BluetoothPrintMdActivity.class);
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
			// The position doubles as the id, so ids shift after a clear.
			return position;
		}

		public void clear() {
			this.devices.clear();
			this.notifyDataSetChanged();
		}

		public void add(BluetoothDevice device) {
			// Uses BluetoothDevice.equals to skip devices already listed, so repeated found
			// broadcasts add one row.
			if (!this.devices.contains(device)) {
				this.devices.add(device);
				this.notifyDataSetChanged();
			}
		}

		@Override
		protected void onSetValueForItem(List<TextView> itemViews,
				Object itemObject) {
			BluetoothDevice device = (BluetoothDevice) itemObject;
			// A device without a reported name gives null here, leaving the first view empty.
			itemViews.get(0).setText(device.getName());
			itemViews.get(1).setText(device.getAddress());
		}

	}

}
