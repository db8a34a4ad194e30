/*
 * Manages classic Bluetooth serial connections from a MultipleBTActivity to several ring devices,
 * using a pool of four service UUIDs so that each open socket holds one UUID. searchBt fills
 * lstDevices from bonded devices and then from discovery broadcasts, and the activity's adapter
 * displays that list. clickConnect records the ring id and index, then either starts bonding or
 * connects directly; when bonding completes, the registered receiver calls connect using those
 * stored values. connect opens an RFCOMM socket, reports success to the handler and starts a
 * reader thread that forwards received text to the activity's onScanned. The lists are shared
 * between the main thread, the broadcast receiver and worker threads, and close unregisters the
 * receiver that the constructor registered.
 */
package com.selderix.yundainside.bll;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.selderix.yundainside.activity.MultipleBTActivity;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.multipleBt.BtDeviceSocket;
import com.selderix.yundainside.model.multipleBt.BthDevice;
import com.selderix.yundainside.util.Actions;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.ToastTool;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BtMultipleRingBll {

	// SPP(Serial Port Protocol)
	public final static String SPP_UUID_1 = "00001101-0000-1000-8000-00805F9B34FB";
	public final static String SPP_UUID_2 = "00001102-0000-1000-8000-00805F9B34FB";
	public final static String SPP_UUID_3 = "00001103-0000-1000-8000-00805F9B34FB";
	public final static String SPP_UUID_4 = "00001104-0000-1000-8000-00805F9B34FB";

	public final static int TheFirst = 11;
	public final static int TheSecond = 12;

	/**
	 * Held weakly, but every use dereferences activity.get() directly, so each call assumes the
	 * activity is still reachable.
	 */
	private WeakReference<MultipleBTActivity> activity;

	/** UUID列表，共支持4个 */
	private List<UUID> lstUUIDs;

	/** 扫描到的蓝牙设备列表 */
	private List<BthDevice> lstDevices;

	/** 已连接的socket */
	private List<BtDeviceSocket> lstSocket;

	/** 连接的MAC */
	private List<String> lstConnected;

	/**
	 * mId and mIndex keep the values from the most recent clickConnect; the bond-state receiver
	 * reads them when bonding finishes, so a second click made before that point changes which id
	 * and index the first device receives.
	 */
	private int mId;

	private int mIndex;

	/** 接收连接结果的Handler */
	private Handler handler;

	/**
	 * In this message, obj is the device address, arg1 the index passed in and arg2 the ring id.
	 */
	public static final int MSG_CODE_CONNECT = 1;

	private BluetoothAdapter btAdapter;

	/**
	 * Fills the UUID pool in a fixed order, so connect hands out SPP_UUID_1 first; registering the
	 * receiver here is undone only by close.
	 */
	public BtMultipleRingBll(MultipleBTActivity activity, Handler handler) {
		this.activity = new WeakReference<MultipleBTActivity>(activity);
		lstUUIDs = new ArrayList<UUID>();
		lstUUIDs.add(UUID.fromString(SPP_UUID_1));
		lstUUIDs.add(UUID.fromString(SPP_UUID_2));
		lstUUIDs.add(UUID.fromString(SPP_UUID_3));
		lstUUIDs.add(UUID.fromString(SPP_UUID_4));
		lstDevices = new ArrayList<BthDevice>();
		lstSocket = new ArrayList<BtDeviceSocket>();
		lstConnected = new ArrayList<String>();
		this.handler = handler;
		initBt();
		onInitReceiver();
	}

	/**
	 * 初始化蓝牙
	 */
	private void initBt() {
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			ToastTool.showToast(activity.get(), "设备蓝牙模块异常");
			return;
		}
		if (btAdapter.isEnabled() == false) {
			// enable() returns before the radio is on, which is why searchBt checks isEnabled
			// again before it scans.
			btAdapter.enable();
		}
	}

	/**
	 * 获取蓝牙设备列表
	 * 
	 * @return
	 */
	public List<BthDevice> getLstDevices() {
		return lstDevices;
	}

	/**
	 * 监听蓝牙状态和开始搜索广播
	 */
	private void onInitReceiver() {
		// The receiver handles found, discovery-finished and bond-state actions; the scan-mode and
		// state-changed actions arrive but match no branch.
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		activity.get().registerReceiver(searchDevices, intent);
	}

	/**
	 * 搜索处理接收器
	 */
	private BroadcastReceiver searchDevices = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Discovery adds unbonded devices only, because searchBt already lists bonded
				// ones; the address check stops repeated ACTION_FOUND events from adding
				// duplicates.
				if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					boolean exists = false;
					for (BthDevice dev : lstDevices) {
						if (dev.getAddress().equals(device.getAddress())) {
							exists = true;
							break;
						}
					}
					if (exists == false)
						lstDevices.add(new BthDevice(device.getName(), device.getAddress(), "未配对"));
					activity.get().adapterDevices.notifyDataSetChanged();
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// 搜索停止，更新搜索状态
				activity.get().isSearching = false;
				activity.get().updateBtSearch(false);
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				switch (device.getBondState()) {
				case BluetoothDevice.BOND_NONE:
					// Removes the address string by equality, so a device whose bond is removed
					// drops out of the positions that closeConnect uses.
					lstConnected.remove(device.getAddress());
					activity.get().dismissCommonProgressDialog();
					break;
				case BluetoothDevice.BOND_BONDED:
					// clickConnect sets this flag before createBond, so a bond completed through
					// this class leads to a connect; connect blocks in socket.connect(), so it
					// runs on a new thread.
					if (Actions.broadcasetStatus == 1) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								if (connect(device, mId, mIndex) == false)
									lstConnected.remove(device.getAddress());
							}
						}).start();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 蓝牙搜索
	 */
	public void searchBt() {
		boolean isOn = btAdapter.isEnabled();
		if (isOn == false) {
			ToastTool.showToast(activity.get(), "蓝牙打开中，请稍后再试!");
			activity.get().updateBtSearch(false);
			return;
		}
		// The adapter has already reported enabled at this point, so this state check rarely
		// fires.
		if (btAdapter.getState() == BluetoothAdapter.STATE_OFF) {
			ToastTool.showToast(activity.get(), "请先打开蓝牙");
			return;
		}
		// 停止正在进行的搜索
		if (btAdapter.isDiscovering())
			btAdapter.cancelDiscovery();
		// 清空设备
		lstDevices.clear();
		activity.get().adapterDevices.notifyDataSetChanged();
		// 获取已配对的蓝牙设备
		Object[] bthDevices = btAdapter.getBondedDevices().toArray();
		for (Object object : bthDevices) {
			BluetoothDevice dev = (BluetoothDevice) object;
			// Bonded devices whose address matches the activity's first or second stored address
			// are marked as connected; other bonded ones are marked as paired.
			if (dev.getAddress().equals(activity.get().mSecondBtAdd) || dev.getAddress().equals(activity.get().mFirstBtAdd))
				lstDevices.add(new BthDevice(dev.getName(), dev.getAddress(), "已连接"));
			else
				lstDevices.add(new BthDevice(dev.getName(), dev.getAddress(), "已配对"));
			activity.get().adapterDevices.notifyDataSetChanged();
		}
		// Discovery runs asynchronously; results arrive as ACTION_FOUND, and
		// ACTION_DISCOVERY_FINISHED resets the activity's search state.
		btAdapter.startDiscovery();
	}

	/**
	 * 点击连接开始配对
	 * 
	 * @param btAdd
	 */
	@SuppressLint("InlinedApi")
	public void clickConnect(final String btAdd, int id, int index) {
		mId = id;
		mIndex = index;
		activity.get().showCommProgressDialog("正在连接指环...");
		// 在配对之前停止搜索
		if (btAdapter.isDiscovering())
			btAdapter.cancelDiscovery();
		final BluetoothDevice btDev = btAdapter.getRemoteDevice(btAdd);
		try {
			// While the device is in the BOND_BONDING state, neither branch runs, and the progress
			// dialog stays up until a later bond broadcast.
			if (btDev.getBondState() == BluetoothDevice.BOND_NONE) {
				// 开始绑定
				new Thread(new Runnable() {

					@Override
					public void run() {
						boolean result = false;
						try {
							Actions.broadcasetStatus = 1;
							// Called through reflection; true means bonding has started, not
							// finished. The socket connection happens later, in the BOND_BONDED
							// case of the receiver.
							Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
							result = (Boolean) createBondMethod.invoke(btDev);
						} catch (Exception e) {
							MyLog.log("BtMultiple", e.getMessage());
						}
						if (result == false) {
							// UI work is posted to the activity's handler because this code runs
							// on a worker thread.
							activity.get().getHandler().post(new Runnable() {

								@Override
								public void run() {
									ToastTool.showToast(activity.get(), "蓝牙连接失败");
									activity.get().dismissCommonProgressDialog();
								}
							});
						}
						if (result) {
							boolean exists = false;
							for (String str : lstConnected) {
								if (str.equals(btAdd)) {
									exists = true;
									break;
								}
							}
							if (exists == false)
								lstConnected.add(btAdd);
						}
					}
				}).start();
			} else if (btDev.getBondState() == BluetoothDevice.BOND_BONDED) {// 已绑定
				new Thread(new Runnable() {

					@Override
					public void run() {
						boolean result = connect(btDev, mId, mIndex);
						if (result) {
							// 已连接设备列表存放address
							boolean exists = false;
							for (String str : lstConnected) {
								if (str.equals(btAdd)) {
									exists = true;
									break;
								}
							}
							if (exists == false)
								lstConnected.add(btAdd);
						}
					}
				}).start();
			}
		} catch (Exception e) {
			activity.get().getHandler().post(new Runnable() {

				@Override
				public void run() {
					ToastTool.showToast(activity.get(), "蓝牙连接失败");
					activity.get().dismissCommonProgressDialog();
				}
			});
			MyLog.log("BtMultiple", e.getMessage());
		}
	}

	/** 蓝牙连接方法 */
	public synchronized boolean connect(BluetoothDevice btDev, int id, int index) {
		// Example: device A holds id 11 on UUID_1, leaving the pool as [2,3,4]. Connecting device
		// B as id 11 closes A's socket and appends UUID_1, giving [2,3,4,1], and B then takes
		// UUID_2. Only the first match is released, because of the break.
		for (int i = 0; i < lstSocket.size(); i++) {
			if (lstSocket.get(i).getAddress().equals(btDev.getAddress())) {
				try {
					// 断开已连接设备
					lstSocket.get(i).getSocket().close();
				} catch (IOException e) {
				}
				// 添加回到UUIDs
				lstUUIDs.add(lstSocket.get(i).getUuid());
				// 移除已连接
				lstSocket.remove(i);
				break;
			} else if (lstSocket.get(i).getId() == id) {
				try {
					// 断开已连接设备
					lstSocket.get(i).getSocket().close();
				} catch (IOException e) {
				}
				// 添加回到UUIDs
				lstUUIDs.add(lstSocket.get(i).getUuid());
				// 移除已连接
				lstSocket.remove(i);
				break;
			}
		}
		// The pool is empty once four sockets are held.
		if (lstUUIDs.size() <= 0) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					ToastTool.showToast(activity.get(), "可用的UUID已用完,无法连接更多设备");
				}
			});
			return false;
		}
		UUID curUid = lstUUIDs.get(0);
		BluetoothSocket socket = null;
		boolean flag = false;
		try {
			socket = btDev.createRfcommSocketToServiceRecord(curUid);
			socket.connect();
			flag = true;
		} catch (IOException e) {
			MyLog.log("BtMultipleRingBll.connect", e.getMessage());
			// The failed socket is closed before the fallback so the two attempts never hold open
			// sockets at the same time.
			closeQuietly(socket);
			// 备用连接方法
			try {
				// The fallback ignores curUid and connects to channel 1 directly, yet on success
				// the record still stores curUid and removes it from the pool.
				socket = (BluetoothSocket) btDev.getClass().getMethod("createRfcommSocket", new Class[] { int.class }).invoke(btDev, 1);
				socket.connect();
				flag = true;
			} catch (Exception e1) {
				closeQuietly(socket);
				activity.get().getHandler().post(new Runnable() {

					@Override
					public void run() {
						ToastTool.showToast(activity.get(), "蓝牙指环连接失败！");
						activity.get().dismissCommonProgressDialog();
					}
				});
				MyLog.log("BtMultipleRingBll.connect", e1.getMessage());
			}
		}
		if (flag == true) {
			BtDeviceSocket btSocket = new BtDeviceSocket(btDev.getAddress(), curUid, socket);
			btSocket.setId(id);
			lstSocket.add(btSocket);
			// Removes the same head element that get(0) returned above.
			lstUUIDs.remove(0);
			Message message = new Message();
			message.what = MSG_CODE_CONNECT;
			message.obj = btDev.getAddress();
			message.arg1 = index;
			// 已连接的指环id
			message.arg2 = id;
			handler.sendMessage(message);
			// 读取蓝牙数据开启线程
			startReadData(btDev.getAddress());
		}
		return flag;
	}

	/** 关闭指定位置蓝牙 */
	public void closeConnect(int pos) {
		// 是否有已连接设备
		if (lstConnected.size() <= 0) {
			ToastTool.showToast(activity.get(), "没有已连接设备");
			return;
		}
		// Example: with two connected addresses and pos 2, the size 2 is less than 3, so the
		// device is reported as not connected.
		if (lstConnected.size() < pos + 1) {
			ToastTool.showToast(activity.get(), "该设备未连接");
			return;
		}
		// 取出已连接MAC
		String address = lstConnected.get(pos);
		try {
			for (BtDeviceSocket socket : lstSocket) {
				if (socket.getSocket() != null) {
					// 找出指定MAC的scoket
					if (socket.getAddress().equals(address)) {
						socket.getSocket().close();
						lstConnected.remove(address);
						for (BthDevice dev : lstDevices) {
							if (dev.getAddress().equals(address)) {
								dev.setStatus("未连接");
								break;
							}
						}
						activity.get().adapterDevices.notifyDataSetChanged();
						break;
					}
				}
			}
		} catch (IOException ex) {
			MyLog.log("BtMultipleRingBll.closeConnect", ex.getMessage());
		}
	}

	/** 关闭所有 */
	public void close() {
		try {
			for (BtDeviceSocket socket : lstSocket) {
				if (socket.getSocket() != null) {
					socket.getSocket().close();
				}
			}
			btAdapter.disable();
			activity.get().unregisterReceiver(searchDevices);
		} catch (IOException ex) {
			MyLog.log("BtMultipleRingBll.close", ex.getMessage());
		}
	}

	/**
	 * 根据蓝牙地址关闭socket
	 * 
	 * @param address
	 */
	public void closeSocketByAdd(String address) {
		try {
			for (int i = 0; i < lstSocket.size(); i++) {
				BtDeviceSocket socket = lstSocket.get(i);
				if (socket.getAddress().equals(address)) {
					lstSocket.remove(socket);
					// The index is decremented after the removal so the element that shifted into
					// position i is checked as well; every socket for the address is released and
					// its UUID returned to the pool.
					i--;
					lstUUIDs.add(socket.getUuid());
					if (socket.getSocket() != null) {
						socket.getSocket().close();
					}
				}
			}
		} catch (IOException ex) {
			MyLog.log("BtMultipleRingBll.closeSocketByAdd", ex.getMessage());
		}

	}

	/**
	 * Close errors are ignored so that a failed first attempt can still move on to the fallback.
	 */
	private void closeQuietly(BluetoothSocket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** 开始读取蓝牙数据 */
	private void startReadData(String address) {
		try {
			// Only the first socket with the address gets a reader thread; id is captured so each
			// message is tagged with the ring that sent it.
			for (final BtDeviceSocket socket : lstSocket) {
				if (socket.getAddress().equals(address)) {
					final int id = socket.getId();
					final InputStream is = socket.getSocket().getInputStream();
					new Thread(new Runnable() {

						@Override
						public void run() {
							MyLog.log("BtMultipleRingBll.startReadData", "开启线程接收蓝牙数据-->" + id);
							boolean flag = true;
							while (flag) {
								// Each read returns at most 1024 bytes, which are decoded as UTF-8
								// and trimmed; for example, five bytes "ABC" plus CR LF become
								// "ABC". A read of -1 or an exception, such as one caused by
								// closing the socket, ends the loop and the thread.
								byte[] buffer = new byte[1024];
								int length = -1;
								try {
									length = is.read(buffer);
									if (length != -1) {
										final String barcode = new String(buffer, 0, length, "UTF-8").trim();
										activity.get().getHandler().post(new Runnable() {

											@Override
											public void run() {
												// 有提示对话框时不处理
												if ((CommonDialog.dialog == null || CommonDialog.dialog.isShowing() == false) && Common.isScreenOn) {
													activity.get().onScanned(barcode.trim(), id);
												}
											}
										});
									} else {
										flag = false;
									}
								} catch (Exception ex) {
									MyLog.log("BtMultipleRing.startReadData", ex.getMessage());
									flag = false;
								}
							}
						}
					}).start();
					break;
				}
			}
		} catch (Exception ex) {
		}
	}

}
