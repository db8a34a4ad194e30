/*
 * Lets the user pick a Bluetooth ring by scanning or by keeping the stored address, bonds with it,
 * and stores its address, enable flag and ring type in shared preferences. onCreate asks for the
 * adapter to be on, registers one receiver for discovery and bond broadcasts, and fills the views
 * from stored values. The search button starts discovery: the receiver clears the list when a scan
 * starts, adds each found device, and hides the progress bar when the scan ends. The confirm
 * button either saves and finishes at once for an already bonded device, or starts a bond whose
 * BOND_BONDED broadcast does the save and finish. The address shown in tvMAC is the state these
 * paths share.
 */
package com.selderix.yundainside.activity.setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.adapter.TitlesAdapter;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_bluetoothringmatch)
public class BluetoothRingMatchActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.lv)
	private ListView lv;
	@ViewInject(R.id.llTitles)
	private LinearLayout llTitles;
	@ViewInject(R.id.tvMAC)
	private TextView tvMAC;
	@ViewInject(R.id.btnSearch)
	private Button btnSearch;
	@ViewInject(R.id.pb_Search)
	private ProgressBar pbSearch;
	@ViewInject(R.id.cbEnableRing)
	private CheckBox cbEnableRing;
	@ViewInject(R.id.btnYes)
	private Button btnYes;
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.spinner_ring_type)
	private Spinner spinnerRingType;
	private BluetoothListAdapter adapter;

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Kept in a field so onDestroy can unregister the same instance that onInitReceiver
	 * registered.
	 */
	private BroadcastReceiver receiver;
	/**
	 * Spinner position, stored under "BluetoothRing" and restored into the spinner the next time a
	 * saved address exists.
	 */
	private int ringType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.MatchBluetoothRing, Common.loginUser.getUserName()));

		// The receiver is registered before initViews creates the list adapter; broadcasts reach
		// onReceive on the main thread only after onCreate returns, so the adapter exists by then.
		onInitBluetooth();
		onInitReceiver();
		initViews();
	}

	private void initViews() {
		onInitListView();
		onInitRingCheckBox();
		String mac = Tool.readFromSharedPreferences("Key_BluetoothRingMac", "");
		// The stored ring type is restored only when a non-empty address was saved before;
		// otherwise the spinner keeps its default position.
		if(!TextUtils.isEmpty(mac))
		{
			int rt = Tool.readFromSharedPreferences("BluetoothRing", 0);
			tvMAC.setText(mac);
			spinnerRingType.setSelection(rt);
		}
	}

	private void onInitBluetooth() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	
		// enable() only starts turning the adapter on and returns at once, so the adapter may
		// still be off for a moment afterwards.
		if (!bluetoothAdapter.isEnabled())// 开启蓝牙
			bluetoothAdapter.enable();

	}

	private void onInitListView() {
		adapter = new BluetoothListAdapter(this, llTitles);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Choosing a row only copies its address into tvMAC; no bond starts until the
				// confirm button is pressed.
				BluetoothDevice bd = (BluetoothDevice) adapter.getItem(position);
				tvMAC.setText(bd.getAddress());
			}
		});
	}

	private void onInitRingCheckBox() {
		String state = Tool.readFromSharedPreferences(
				"Key_BluetoothRingIsOpen", "0");
		// The flag is stored as a string, "0" for unchecked and "1" for checked, and the default
		// "0" covers a first run. Any other stored value throws, which stops the activity from
		// starting.
		if ("0".equals(state)) {
			this.cbEnableRing.setChecked(false);
		} else if ("1".equals(state)) {
			this.cbEnableRing.setChecked(true);
		} else {
			throw new IllegalStateException("0为不启用蓝牙指环，1为启用蓝牙指环");
		}
	}

	private void onInitReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent
						.getAction())) {
					pbSearch.setVisibility(View.VISIBLE);
					// Each new scan clears the list, so devices from an earlier search are not
					// shown again.
					adapter.clear();
				} else if (BluetoothDevice.ACTION_FOUND.equals(intent
						.getAction())) {
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					adapter.add(device);
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
						.equals(intent.getAction())) {
					pbSearch.setVisibility(View.GONE);
				} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
					// A missing extra gives -1, which matches none of the three bond states and
					// reaches the throw at the end of this chain.
					int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
					if (BluetoothDevice.BOND_NONE == state) {
						//取消配对请求框
						dismissCommonProgressDialog();
					} else if (BluetoothDevice.BOND_BONDING == state) {
						//弹出配对请求框
						showCommonProgressDialog(R.string.MatchBluetooth_link_bluetooth);
					} else if (BluetoothDevice.BOND_BONDED == state) {
						//取消配对请求框
						dismissCommonProgressDialog();
						// On a finished bond, the address comes from the broadcast's device. A bond
						// of any other device than the one in tvMAC is ignored.
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						if (device == null || !device.getAddress().equalsIgnoreCase(tvMAC.getText().toString().trim())) {
							return;
						}
						onSave(device.getAddress());
						AndroidCommonUtil.showMessage("配对成功！",context);
						finish();
					} else {
						throw new IllegalStateException("配对状态异常！");
					}
				}
			}
		};

		registerReceiver(receiver, getIntentFilter());
	}

	/**
	 * These are the four actions onReceive handles; an action left out here would never reach it.
	 */
	private IntentFilter getIntentFilter() {
		IntentFilter it = new IntentFilter();
		it.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		it.addAction(BluetoothDevice.ACTION_FOUND);
		it.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		it.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		return it;
	}

	@OnClick({ R.id.btnSearch, R.id.btnBack, R.id.btnYes })
	@Override
	public void onClick(View v) {
		if (v == btnSearch) {
			if (!bluetoothAdapter.isEnabled())// 开启蓝牙
				bluetoothAdapter.enable();

			// Results arrive asynchronously through the receiver, not from this call.
			bluetoothAdapter.startDiscovery();
		} else if (v == btnBack) {
			// Discovery runs on the shared adapter and outlives this screen, so it is cancelled
			// before leaving and before bonding.
			bluetoothAdapter.cancelDiscovery();
			BluetoothRingMatchActivity.this.finish();
		} else if (v == btnYes) {
			bluetoothAdapter.cancelDiscovery();
			onOk();
		}
	}

	/**
	 * Written on the UI thread and polled by BTTask's background loop, hence volatile. It becomes
	 * true either when onAutoBond reports success or when BTTask's 15-second limit passes.
	 */
	private volatile boolean isBonding = false;

	/**
	 * With the ring enabled, a non-empty address is required and the next step depends on the
	 * device's bond state. With the ring disabled, the flag "0" and a null address are saved
	 * without any bonding.
	 */
	private void onOk() {
		if (true == cbEnableRing.isChecked()) {
			String mac = tvMAC.getText().toString().trim();

			if (TextUtils.isEmpty(mac) == true) {
				Toast.makeText(this, R.string.MatchBluetooth_toast_MACNotEmpty,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The ring type is saved before bonding, so it stays stored even if the bond later
			// fails.
			ringType = spinnerRingType.getSelectedItemPosition();
			Tool.writeToSharedPreferences("BluetoothRing", ringType);
			BluetoothDevice bd = bluetoothAdapter.getRemoteDevice(mac);
			if (bd.getBondState() == BluetoothDevice.BOND_NONE) {
				//启动配对超时检查并发起配对
				new BTTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				isBonding = onAutoBond(bd);
			} else if (bd.getBondState() == BluetoothDevice.BOND_BONDING) {
				// A bond already under way only shows the dialog; its BOND_BONDED broadcast
				// completes the flow through the receiver.
				showCommonProgressDialog(R.string.MatchBluetooth_link_bluetooth);
			} else if (bd.getBondState() == BluetoothDevice.BOND_BONDED) {
				onSave(bd.getAddress());
				AndroidCommonUtil.showMessage("配对成功！",context);
				finish();
			}
		} else {
			onSave(null);
			finish();
		}
	}

	/**
	 * Calls setPin and then createBond on the device through reflection. Any exception is logged,
	 * and the method returns the value of the last call that completed, or false if neither did.
	 */
	private boolean onAutoBond(BluetoothDevice device) {
		Boolean isPairs = false;
		try {

			Method setPin = BluetoothDevice.class.getMethod("setPin",
					new Class[] { byte[].class });
			isPairs = (Boolean) setPin.invoke(device, new Object[] { "0000".getBytes() });

			Method createBond = BluetoothDevice.class
					.getMethod("createBond", new Class[0]);
			isPairs = (Boolean) createBond.invoke(device, new Object[0]);
		} catch (Exception localException) {
			MyLog.log("onAutoBond", localException.getMessage());
		}
		return isPairs;
	}

	/**
	 * The flag is taken from the checkbox at the moment of saving, so it always matches the path
	 * that called this method.
	 */
	private void onSave(String mac) {
		Tool.writeToSharedPreferences("Key_BluetoothRingIsOpen",
				true == cbEnableRing.isChecked() ? "1" : "0");
		Tool.writeToSharedPreferences("Key_BluetoothRingMac", mac);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		bluetoothAdapter.disable();
		unregisterReceiver(receiver);
	}

	public static void launch(Context context) {
		Intent i = new Intent(context, BluetoothRingMatchActivity.class);
		context.startActivity(i);
	}

	/**
	 * List model for the scan results. add ignores a device already present, so repeated
	 * ACTION_FOUND broadcasts for the same device give one row.
	 */
	private class BluetoothListAdapter extends TitlesAdapter {
		private List<BluetoothDevice> devices;

		private BluetoothListAdapter(Context context, ViewGroup llTitles) {
			super(context, llTitles);

			devices = new ArrayList<>();
		}

		@Override
		protected void onSetValueForItem(List<TextView> txtVlist, Object item) {
			BluetoothDevice device = (BluetoothDevice) item;
			txtVlist.get(0).setText(device.getName());
			txtVlist.get(1).setText(device.getAddress());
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
			notifyDataSetChanged();
		}

		public void add(BluetoothDevice device) {
			if (devices.contains(device) == false) {
				devices.add(device);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * 异步任务检查蓝牙是否配对结束
	 */
	private class BTTask extends AsyncTask<String, String, String> {
		Long startTime;
		Long endTime;

		@Override
		protected void onPreExecute() {
			startTime = System.currentTimeMillis();
		}

		@Override
		protected String doInBackground(String... params) {
			// Polls without pausing until isBonding is true. For example, with startTime at 1000
			// ms, the first check after 16000 ms sets isBonding to true and ends the loop.
			do {
				endTime = System.currentTimeMillis();
				if (endTime - startTime > 15 * 1000) {
					isBonding = true;
				}
			} while (isBonding == false);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread once the loop ends, closing any pairing dialog still open.
			dismissCommonProgressDialog();
		}
	}
}
