/*
 * Manages Bluetooth links to several weighing scales for a MultipleBTActivity. It scans and lists
 * devices, pairs them, opens RFCOMM sockets and streams weight readings back to the activity. A
 * receiver registered in the constructor fills the device list during discovery and resumes a
 * connect once a bond requested by clickConnect completes. Each successful connect takes one UUID
 * from a pool of four, records a BtDeviceSocket, posts MSG_CODE_CONNECT to the handler and starts
 * a command-writing thread and a reading thread on that socket; closeSocketByAdd returns the UUID
 * and stops that pair. Frames are decoded through BluetoothDeviceTool using a protocol type
 * detected once and shared by all scales, and results reach the activity by runnables posted on
 * textView.
 */
package com.selderix.yundainside.bll;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.zennemex.library.core.DisplayException;
import com.selderix.yundainside.activity.MultipleBTActivity;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.multipleBt.BtDeviceSocket;
import com.selderix.yundainside.model.multipleBt.BthDevice;
import com.selderix.yundainside.util.Actions;
import com.selderix.yundainside.util.BluetoothDeviceTool;
import com.selderix.yundainside.util.ToastTool;
import com.wp.tool.ClassUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BtMultipleWeightBll {

    /**
     * Stays null when the device has no Bluetooth module; initBt then returns without enabling
     * anything.
     */
    private BluetoothAdapter btAdapter;
    /**
     * Held weakly so this object does not keep the activity alive; every use calls activity.get()
     * directly, with no null check.
     */
    private WeakReference<MultipleBTActivity> activity;
    /**
     * Pool of free service UUIDs. Index 0 is the next one connectLocked uses; it is removed only
     * after a successful connect and re-added by closeSocketByAdd, so the pool size is the number
     * of further scales that can still connect.
     */
    private List<UUID> lstUUIDs;
    /**
     * 搜索到的可配对设备
     */
    private List<BthDevice> lstDevices;
    /**
     * 已连接的设备
     */
    private List<BtDeviceSocket> lstSocket;
    /**
     * 已连接设备的Mac
     */
    private List<String> lstConnected;
    /**
     * Used here only to post runnables onto the UI thread; its text is never set in this class.
     */
    private TextView textView;
    /**
     * Receives a MSG_CODE_CONNECT message after each successful connection.
     */
    private Handler handler;
    /**
     * Slot id and index of the most recent clickConnect. The bond receiver and the failure
     * callbacks read these fields rather than parameters, so a later click replaces the values
     * used by a pairing still in progress.
     */
    private int mId, mIndex;
    /**
     * Threads of the most recently started connection only; each BtDeviceSocket also keeps its own
     * pair.
     */
    private Thread commandThread, readThread;
    /**
     * Scale protocol detected from the first frame; -1 means not detected yet. One value is shared
     * by every connected scale and is reset in close or after an unrecognized frame.
     */
    private int scaleType = -1;

    /** Serializes connects, so two of them never take the same UUID from the pool. */
    private final Object connectLock = new Object();

    /**
     * 用于连接电子秤的蓝牙服务UUID
     */
    public static final String SPP_UUID_1 = "00001104-0000-1000-8000-00805F9B34FB";

    public static final String SPP_UUID_2 = "00001103-0000-1000-8000-00805F9B34FB";

    public static final String SPP_UUID_3 = "00001102-0000-1000-8000-00805F9B34FB";

    public static final String SPP_UUID_4 = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * Used as msg.what; obj carries the device address, arg1 the typeWith value and arg2 the slot
     * id.
     */
    public static final int MSG_CODE_CONNECT = 4;

    /**
     * 第一个称重与第二个称重
     */
    public static final int TheFirst = 11;
    public static final int TheSecond = 12;

    /**
     * Builds the UUID pool in the order of the four constants, so the first connection uses
     * SPP_UUID_1. It then prepares the adapter and registers the receiver on the activity.
     */
    public BtMultipleWeightBll(MultipleBTActivity activity, TextView textView, Handler handler) {
        this.activity = new WeakReference<MultipleBTActivity>(activity);
        lstUUIDs = new ArrayList<UUID>();
        //添加 4组UUID，最多只能同时连接4个电子秤
        lstUUIDs.add(UUID.fromString(SPP_UUID_1));
        lstUUIDs.add(UUID.fromString(SPP_UUID_2));
        lstUUIDs.add(UUID.fromString(SPP_UUID_3));
        lstUUIDs.add(UUID.fromString(SPP_UUID_4));

        lstDevices = new ArrayList<>();
        lstSocket = new ArrayList<>();
        lstConnected = new ArrayList<>();
        this.textView = textView;
        this.handler = handler;
        initBt();
        onInitReceiver();
    }

    /**
     * 初始化蓝牙设备
     */
    private void initBt() {
        // getDefaultAdapter returns null when there is no Bluetooth hardware. enable() only starts
        // switching the adapter on asynchronously, which is why searchBt may still find it
        // disabled and ask the user to retry.
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            //表示没有蓝牙模块
            ToastTool.showToast(activity.get(), "设备蓝牙模块异常");
            return;
        } else if (!btAdapter.isEnabled()) {
            //有蓝牙但并没有打开,打开蓝牙
            btAdapter.enable();
        }

    }

    /**
     * Returns the live list, not a copy; searchBt and the receiver change it and then call
     * adapterWeightDevices.notifyDataSetChanged.
     */
    public List<BthDevice> getLstDevices() {
        return lstDevices;
    }

    /**
     * 注册蓝牙广播接收事件
     */
    private void onInitReceiver() {
        // onReceive acts on FOUND, DISCOVERY_FINISHED and BOND_STATE_CHANGED; scan-mode and
        // adapter-state broadcasts are received but match no branch there.
        IntentFilter filter = new IntentFilter();
        //注册蓝牙广播接收事件
        //接收找到的蓝牙设备
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        //接收蓝牙设备配对状态改变
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        //接收扫描模式改变
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        //接收蓝牙开关状态改变
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        //接收完成搜索
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        //注册广播接收
        activity.get().registerReceiver(searchDevices, filter);
    }

    //搜索蓝牙
    public void searchBt() {
        //蓝牙没打开则无法进行搜索操作
        if (!btAdapter.isEnabled()) {
            // Only this branch tells the activity the search stopped; the user has to start the
            // search again once the adapter is on.
            ToastTool.showToast(activity.get(), "蓝牙打开中，请稍后再试!");
            activity.get().updateBtSearch(false);
            return;
        }
        //蓝牙处于关闭状态
        if (btAdapter.getState() == BluetoothAdapter.STATE_OFF) {
            ToastTool.showToast(activity.get(), "请先打开蓝牙");
            return;
        }
        //停止正在进行的搜索
        if (btAdapter.isDiscovering()) {
            // Cancelling first lets the startDiscovery call at the end begin a fresh scan instead
            // of joining the running one.
            btAdapter.cancelDiscovery();
        }

        //清空列表
        lstDevices.clear();
        // The list is emptied and shown empty before bonded devices are re-added, so stale entries
        // from an earlier scan disappear.
        activity.get().adapterWeightDevices.notifyDataSetChanged();

        //获取所有已配对蓝牙,添加到列表
        Object[] bondedDevices = btAdapter.getBondedDevices().toArray();
        // Bonded devices are listed first. One whose address equals the activity's first or second
        // scale address is marked "已连接", any other as "已配对"; unbonded devices are added later by
        // the ACTION_FOUND handler.
        for (Object device : bondedDevices) {
            BluetoothDevice btDevice = (BluetoothDevice) device;

            if (btDevice.getAddress().equals(activity.get().mSecondBtWeightAdd) ||
                    btDevice.getAddress().equals(activity.get().mFirstBtWeightAdd)) {
                lstDevices.add(new BthDevice(btDevice.getName(), btDevice.getAddress(), "已连接"));
            } else {
                lstDevices.add(new BthDevice(btDevice.getName(), btDevice.getAddress(), "已配对"));
            }
            activity.get().adapterWeightDevices.notifyDataSetChanged();
        }

        // Runs asynchronously: results arrive in searchDevices as ACTION_FOUND broadcasts and end
        // with ACTION_DISCOVERY_FINISHED.
        btAdapter.startDiscovery();
    }

    /**
     * 点击连接电子秤
     */
    public void clickConnect(final String address, int id, final int index) {
        // Stored in fields because the pairing path finishes in the bond receiver, which has no
        // access to these parameters.
        mId = id;
        mIndex = index;
        activity.get().showCommProgressDialog("正在连接电子秤...");
        //停止搜索
        if (btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }

        //获取远程蓝牙设备
        final BluetoothDevice btDev = btAdapter.getRemoteDevice(address);
        try {
            // 1、如果该蓝牙设备的绑定状态为未绑定，则建立绑定关系，在接收绑定操作的广播中进行进一步的操作
            if (btDev.getBondState() == BluetoothDevice.BOND_NONE) {
                // Unbonded device: createBond is called by reflection on a background thread. A
                // true result only means pairing has started, yet the address is recorded in
                // lstConnected at that point; the actual connect happens when BOND_BONDED arrives.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean bool = false;
                        try {
                            // Static flag the receiver checks before connecting on BOND_BONDED.
                            Actions.broadcasetStatus = 2;
                            Method creMethod = btDev.getClass().getMethod("createBond");
                            //通过调用createBond()方法就能进行主动配对
                            bool = (Boolean) (creMethod.invoke(btDev));
                        } catch (Exception ex) {
                            // A reflection failure simply leaves bool false; nothing is shown to
                            // the user from this thread.
                            bool = false;
                        }
                        if (bool) {
                            // lstConnected is kept free of duplicates: the address is added only
                            // when absent.
                            boolean isHasConnect = false;
                            for (String s : lstConnected) {
                                if (s.equals(address)) {
                                    isHasConnect = true;
                                    break;
                                }
                            }

                            if (!isHasConnect) {
                                lstConnected.add(address);
                            }
                        }
                    }
                }).start();

                // 2、如果该蓝牙设备的绑定状态为绑定完成，则建立连接，可以进行读写操作
            } else if (btDev.getBondState() == BluetoothDevice.BOND_BONDED) {
                // Bonded device: connect blocks on socket I/O, so it runs on its own thread and
                // reads mId and mIndex when it starts. In BOND_BONDING neither branch runs, so the
                // call only shows the progress dialog.
                new Thread(new Runnable() {
                    public void run() {
                        // 建立连接
                        boolean bool = connect(btDev, mId, mIndex);

                        //连接成功,记录设备地址
                        if (bool) {

                            boolean isHasConnect = false;
                            for (String s : lstConnected) {
                                if (s.equals(address)) {
                                    isHasConnect = true;
                                    break;
                                }
                            }

                            if (!isHasConnect) {
                                lstConnected.add(address);
                            }
                        }

                    }
                }).start();


            }
        } catch (Exception e) {
            // Reached only for failures on the calling thread; exceptions inside the two started
            // threads never get here.
            activity.get().getHandler1().post(new Runnable() {
                @Override
                public void run() {
                    ToastTool.showToast(activity.get(), "蓝牙秤连接失败");
                    activity.get().onWeightData("0.00", mId);
                    activity.get().dismissCommonProgressDialog();

                }
            });

            MyLog.log("BtMultiple", e.getMessage());
        }
    }

    /**
     * 连接蓝牙秤
     *
     * @param btDev    设备
     * @param id       设备id点击对应的
     * @param typeWith 是第一个还是第二个秤
     * @return 是否连接成功
     */
    public boolean connect(BluetoothDevice btDev, int id, final int typeWith) {
        // connectLock is held through the whole blocking socket connect, so a second scale waits
        // until the first succeeds or fails.
        synchronized (connectLock) {
            return connectLocked(btDev, id, typeWith);
        }
    }

    /**
     * Order: drop a stale record for this address or slot, check the pool, open the socket (with a
     * channel-1 fallback), then save the record, notify the handler and start reading.
     */
    private boolean connectLocked(BluetoothDevice btDev, int id, final int typeWith) {
        BluetoothSocket socket = null;
        BluetoothDevice device = btDev;
        boolean bool = true;

        //该设备已有socket记录并已被关闭
        boolean hasConnect = false;
        // First pass, by address. A still-connected socket ends the call with a toast and false. A
        // dropped one is closed through closeSocketByAdd, which returns its UUID, and hasConnect
        // skips the second pass. If isConnected throws, hasConnect stays false.
        for (int i = 0; i < lstSocket.size(); i++) {
            if (lstSocket.get(i).getAddress().equals(btDev.getAddress())) {

                try {
                    if (lstSocket.get(i).getSocket().isConnected()) {
                        textView.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.get().dismissCommonProgressDialog();
                                ToastTool.showToast(activity.get(), "该电子秤已连接");
                            }
                        });
                        // Returns without touching the pool, so clickConnect records nothing for
                        // this attempt.
                        return false;
                    } else {
                        //要重新连接的设备 连接异常
                        closeSocketByAdd(lstSocket.get(i).getAddress());
                        hasConnect = true;
                    }

                } catch (Exception e) {
                    hasConnect = false;
                }
                break;
            }
        }

        // Second pass, by slot id: another scale already holding this slot is closed so the new
        // scale replaces it. The loop breaks right after closing because closeSocketByAdd can
        // remove the entry from lstSocket.
        if (!hasConnect) {
            //找到已经连接出现错误的设备
            for (int i = 0; i < lstSocket.size(); i++) {
                if (lstSocket.get(i).getId() == id) {
                    //要重新连接的设备 连接异常
                    try {
                        closeSocketByAdd(lstSocket.get(i).getAddress());
                    } catch (Exception e) {

                    }
                    break;
                }
            }
        }

        // All four UUIDs are in use, so no new socket is opened.
        if (lstUUIDs.size() <= 0) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    ToastTool.showToast(activity.get(), "可用的UUID已用完,无法连接更多设备");
                }
            });

            return false;
        }

        try {
            // Resets the progress dialog on the UI thread shortly after the attempt begins;
            // ReadWeightRunnable dismisses it once reading starts.
            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.get().dismissCommonProgressDialog();
                    activity.get().showCommProgressDialog("正在连接电子秤...");
                }
            }, 10);

            // The head UUID is only read here; it is removed after success, so a failed attempt
            // leaves the pool unchanged.
            UUID uuid = lstUUIDs.get(0);
            socket = device.createRfcommSocketToServiceRecord(uuid);
            // Blocks until the link is up or an IOException is thrown.
            socket.connect();

        } catch (IOException e) {
            MyLog.log("BtMultipleWeightBll.connect", e.getMessage());
            // The failed socket is closed before the fallback, which connects directly to RFCOMM
            // channel 1 instead of looking up the UUID. Even on fallback success, the saved record
            // still takes lstUUIDs.get(0), so one pool entry is used either way.
            closeSocketQuietly(socket);

            try {
                Method m = device.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                socket = (BluetoothSocket) m.invoke(device, 1);
                socket.connect();
            } catch (Exception e1) {
                // 连接电子秤失败
                activity.get().getHandler1().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastTool.showToast(activity.get(), "蓝牙电子秤连接失败！");
                        activity.get().onWeightData("0.00", mId);
                        activity.get().dismissCommonProgressDialog();
                    }
                });
                MyLog.log("BtMultipleWeightBll.connect", e.getMessage());
                closeSocketQuietly(socket);
                // Marks the failure so the save-and-notify block below is skipped.
                bool = false;
            }

        }

        // 成功后保存信息
        if (bool) {

            // Locks the same monitor as closeSocketByAdd, so these list edits do not interleave
            // with a close. The UUID stored in the record is the one removed from the pool, so
            // closing this record returns exactly that UUID.
            synchronized (this) {
                BtDeviceSocket deviceSocket = new BtDeviceSocket(device.getAddress(), lstUUIDs.get(0), socket);
                deviceSocket.setId(id);

                //保存连接并移除使用的UUID
                lstSocket.add(deviceSocket);
                lstUUIDs.remove(0);
            }

            //通知UI更新
            Message msg = new Message();
            msg.what = MSG_CODE_CONNECT;
            msg.obj = device.getAddress();
            // arg1 carries the index from clickConnect, arg2 the slot id the activity uses to
            // place the reading.
            msg.arg1 = typeWith;
            msg.arg2 = id;
            handler.sendMessage(msg);

            // Looks up the record just added, by address, and starts its threads.
            startReadData(device.getAddress());
        }
        return bool;
    }

    /**
     * Ignores null, which is the case when createRfcommSocketToServiceRecord itself threw; close
     * failures are only logged.
     */
    private void closeSocketQuietly(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            MyLog.log("BtMultipleWeightBll.connect", e.getMessage());
        }
    }


    /**
     * 广播接收事件处理
     */
    private BroadcastReceiver searchDevices = new BroadcastReceiver() {
        // Registered without a handler, so it runs on the main thread.
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            //接收蓝牙搜索
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //搜索到新设备
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                //只处理未配对的设备
                if (btDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                    // Bonded devices were listed by searchBt, so only unbonded ones are added
                    // here, once per address, since discovery can report the same device more than
                    // once.
                    boolean isHaveDevice = false;
                    //获取可配对的设备

                    for (BthDevice tempBtDevice : lstDevices) {
                        if (tempBtDevice.getAddress().equals(btDevice.getAddress())) {
                            isHaveDevice = true;
                            break;
                        }
                    }
                    if (!isHaveDevice) {
                        //设备不存在列表中
                        lstDevices.add(new BthDevice(btDevice.getName(), btDevice.getAddress(), "未配对"));
                    }

                    activity.get().adapterWeightDevices.notifyDataSetChanged();

                }

                //搜索完成
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Clears the activity's searching flag and resets its search control when the scan
                // ends.
                activity.get().isSearching = false;
                activity.get().updateBtSearch(false);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // Connects only when clickConnect set the flag to 2. The flag is static
                        // and not reset here, so the connect uses whatever mId and mIndex hold
                        // when the broadcast arrives.
                        if (Actions.broadcasetStatus == 2) {
                            new Thread(new Runnable() {
                                public void run() {
                                    connect(device, mId, mIndex);
                                }
                            }).start();
                        }
                        break;
                    //绑定状态变更为none时一般为解绑或配对失败
                    case BluetoothDevice.BOND_NONE:
                        // Pairing was cancelled or failed, so the connecting dialog is closed.
                        activity.get().dismissCommonProgressDialog();
                        break;
                }

            }
        }
    };

    /**
     * 关闭socket资源 以及读取数据的线程
     */
    public void close() {
        // Closes every recorded socket but interrupts only the latest thread pair held in the
        // fields; other scales' threads end when their blocked reads or writes fail on the closed
        // sockets. It then disables the adapter and unregisters the receiver.
        try {
            //断开所有的socket连接
            for (BtDeviceSocket deviceSocket : lstSocket) {
                if (deviceSocket.getSocket() != null) {
                    deviceSocket.getSocket().close();
                }
            }

            //断开读取连接
            if (commandThread != null) {
                if (commandThread.isAlive()) {
                    commandThread.interrupt();
                }

                commandThread = null;
            }

            if (readThread != null) {
                if (readThread.isAlive()) {
                    readThread.interrupt();
                }

                readThread = null;
            }

            //关闭蓝牙
            btAdapter.disable();

            //注销广播接收者
            activity.get().unregisterReceiver(searchDevices);
        } catch (IOException e) {
            MyLog.log("BtMultipleWeightBll.close", e.getMessage());
        }

        // Set after the try, so the protocol is detected again on the next connect even if a close
        // threw.
        scaleType = -1;
    }

    /**
     * 通过addr关闭对应设备
     *
     * @param addr 设备地址
     */
    public synchronized void closeSocketByAdd(String addr) {
        // Each record with this address gives its UUID back and has its socket closed. It leaves
        // lstSocket and is shown as "已配对" again only when it has a command thread, that is, after
        // startReadData ran for it.
        try {
            for (int i = 0; i < lstSocket.size(); i++) {
                BtDeviceSocket socket = lstSocket.get(i);
                if (socket.getAddress().equals(addr)) {

                    //将使用的UUID添加
                    lstUUIDs.add(socket.getUuid());

                    //释放socket资源
                    if (socket.getSocket() != null) {
                        // Closing comes before the interrupts because a thread blocked in socket
                        // I/O only wakes when the socket fails; the interrupt flag alone is
                        // checked just between loop passes.
                        socket.getSocket().close();
                    }

                    //断开读取连接，还有对应的线程连接
                    if (socket.getCommandThread() != null) {

                        if (socket.getCommandThread().isAlive()) {
                            socket.getCommandThread().interrupt();
                        }

                        if (socket.getReadThread() != null) {
                            if (socket.getReadThread().isAlive()) {
                                socket.getReadThread().interrupt();
                            }
                        }

                        //清除线程
                        socket.setCommandThread(null);
                        socket.setReadThread(null);

                        //将连接状态修改为配对状态
                        for (BthDevice device : lstDevices) {
                            if (socket.getAddress().equals(device.getAddress())) {
                                device.setStatus("已配对");
                                break;
                            }
                        }

                        //从连接的socket列表移除
                        lstSocket.remove(socket);
                    }
                }

            }

        } catch (IOException e) {
            MyLog.log("BtMultipleWeightBll.closeSocketByAdd", e.getMessage());
        }
    }

    /**
     * 开始读取数据
     */
    private void startReadData(String deviceAdd) {
        // Finds the record connectLocked just saved; with no match, no threads start.
        try {
            BtDeviceSocket deviceSocket = null;
            for (BtDeviceSocket socket : lstSocket) {
                if (socket.getAddress().equals(deviceAdd)) {
                    deviceSocket = socket;
                    break;
                }
            }
            if (deviceSocket == null) {
                return;
            }

            // Two threads per scale: one keeps sending commands, the other parses replies. The
            // fields keep only this latest pair; earlier pairs stay reachable through their
            // records.
            commandThread = new Thread(new CommandRunnable(deviceSocket));
            readThread = new Thread(new ReadWeightRunnable(deviceSocket));
            commandThread.start();
            readThread.start();

            // Stored after start so closeSocketByAdd can find and interrupt them; its removal of
            // the record depends on the command thread being set.
            deviceSocket.setCommandThread(commandThread);
            deviceSocket.setReadThread(readThread);
        } catch (Exception e) {
        }
    }

    /**
     * 处理发送命令数据
     */
    private class CommandRunnable implements Runnable {
        private BtDeviceSocket deviceSocket;

        public CommandRunnable(BtDeviceSocket deviceSocket) {
            this.deviceSocket = deviceSocket;
        }

        /**
         * Writes the three fixed frames back to back in a tight loop with no delay. It stops when
         * interrupted or when a write fails on a closed socket, and the failure is only logged.
         */
        public void run() {
            byte[] CommBuff1 =
                    new byte[]{(byte) 0x21, (byte) 'A',
                            (byte) 'D', (byte) '0', (byte) 0x35,
                            (byte) 0x03};

            byte[] CommBuff2 =
                    new byte[]{(byte) 'A', (byte) 'T',
                            (byte) 'V', (byte) '1', (byte) 0x51, (byte) 0x30, (byte) 0x0D, (byte) 0x02, (byte) 'A', (byte) 'D',
                            (byte) 0x00, (byte) 0x05, (byte) 0x03};
            byte[] CommBuff3 =
                    new byte[]{(byte) 0x02, (byte) 'A',
                            (byte) 'D', (byte) 0x00, (byte) 0x05, (byte) 0x03};

            try {
                OutputStream os = deviceSocket.getSocket().getOutputStream();
                // Thread.interrupted also clears the flag, so the check is only meaningful once
                // per pass.
                while (!Thread.interrupted()) {
                    os.write(CommBuff1);
                    os.flush();
                    os.write(CommBuff2);
                    os.flush();
                    os.write(CommBuff3);
                    os.flush();
                }
            } catch (IOException e) {
                MyLog.log(ClassUtil.getClassName(BtMultipleWeightBll.this.getClass()), e.getMessage());
            }
        }
    }

    /**
     * 处理读取数据
     */
    private class ReadWeightRunnable implements Runnable {

        private BtDeviceSocket deviceSocket;

        public ReadWeightRunnable(BtDeviceSocket deviceSocket) {
            this.deviceSocket = deviceSocket;
        }


        /**
         * Dismisses the connecting dialog as soon as the reader starts, before any frame arrives.
         */
        public void run() {
            activity.get().dismissCommonProgressDialog();
            // 读取电子秤
            byte[] buffer = new byte[512];
            try {
                final int id = deviceSocket.getId();
                InputStream is = deviceSocket.getSocket().getInputStream();
                // Each pass first reads whatever is available into buffer, which is not used
                // afterwards, then collects exactly 30 more bytes as one frame.
                while (!Thread.interrupted() &&
                        (is.read(buffer) > 0)) {
                    String weight = "";
                    byte[] buff = new byte[30];
                    int len = 0;
                    // len adds up partial reads until 30 bytes are in. For example, reads of 12
                    // and then 18 bytes give len 12, then 30, and the loop ends.
                    while (!Thread.interrupted() && (len < buff.length)) {
                        len += is.read(buff, len, buff.length - len);
                        // Rebuilt on every pass with all 30 bytes in the platform default charset;
                        // only the value after the last pass is decoded.
                        weight = new String(buff, 0, 30);
                    }

                    // Detected from the first frame of whichever scale reads first; the shared
                    // result is then used for every scale.
                    if (scaleType == -1) {
                        scaleType = BluetoothDeviceTool.validate(weight);
                    }

                    // 0 means validate did not recognize the frame: the slot shows 0.00, detection
                    // is reset, and the thrown DisplayException is caught below, which shows a
                    // toast and closes this scale.
                    if (scaleType == 0) {

                        textView.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.get().onWeightData("0.00", id);
                            }
                        });

                        scaleType = -1;
                        throw new DisplayException("未知电子秤类型！");
                    } else {
                        // Decoded with the shared type and shown under this record's slot id.
                        final String result = BluetoothDeviceTool.processScalesDataNew(scaleType, weight);
                        textView.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.get().onWeightData(result, id);
                            }
                        });
                    }
                }
            } catch (IOException e) {
                // The socket was closed or dropped: on the UI thread the slot shows 0.00 and the
                // record is closed, which returns its UUID to the pool.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.get().dismissCommonProgressDialog();
                        activity.get().onWeightData("0.00", deviceSocket.getId());
                        closeSocketByAdd(deviceSocket.getAddress());
                    }
                });


                MyLog.log(ClassUtil.getClassName(BtMultipleWeightBll.this.getClass()), e.getMessage());

            } catch (Exception e) {
                // Any other failure, including an unrecognized scale type, does the same cleanup
                // plus a toast.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.get().dismissCommonProgressDialog();
                        activity.get().onWeightData("0.00", deviceSocket.getId());
                        Toast.makeText(activity.get(), "连接电子秤失败", Toast.LENGTH_SHORT).show();
                        closeSocketByAdd(deviceSocket.getAddress());
                    }
                });
                MyLog.log(ClassUtil.getClassName(BtMultipleWeightBll.this.getClass()), e.getMessage());
            }
        }
    }


}
