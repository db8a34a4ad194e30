/*
 * Drives a Bluetooth UHF RFID reader for a scan activity. A receiver for Bluetooth state changes
 * turns "adapter on" into a connection attempt. That attempt runs a short device scan and then
 * connects to the reader address kept in shared preferences, and connection status is reported
 * back to the activity. startInventory pulls tag batches from the reader on a worker thread and
 * hands each EPC to the activity on the UI thread, until a batch comes back empty or the run is
 * stopped. The volatile stop flag is shared by that loop, disconnect and the hardware key
 * callback, so any of them can end a run; freeConn undoes everything the constructor set up.
 */
package com.selderix.yundainside.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Button;

import com.rscja.deviceapi.RFIDWithUHFBLE;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.deviceapi.interfaces.ScanBTCallback;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.dialog.CommonDialog;
import com.wp.tool.AndroidCommonUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class UHFSenseAPI {

    public RFIDWithUHFBLE uhf;
    /**
     * True whenever no inventory loop should be running; written from the worker, UI and
     * key-callback threads, hence volatile.
     */
    private volatile boolean stop = true;
    /**
     * Handshake with the UI thread: the worker clears it before fetching a batch, and the UI
     * runnable sets it again once every EPC in that batch is delivered.
     */
    volatile boolean dataComplete = true;

    BTStatus btStatus;


    // 本地蓝牙适配器
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Held weakly so this helper does not keep a finished activity alive; each callback returns
     * early once it is cleared.
     */
    private WeakReference<BaseScanActivity> activityRef;

    public UHFSenseAPI(BaseScanActivity activity) {
        uhf = RFIDWithUHFBLE.getInstance();
        uhf.init(YunDaApplication.application);
        btStatus = new BTStatus();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        activityRef = new WeakReference<>(activity);
        // Registered against the application context, so it stays registered until freeConn
        // unregisters it.
        onInitReceiver();
    }

    private BroadcastReceiver receiver;

    private void onInitReceiver() {
        receiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // 蓝牙打开后自动连接
                    if (BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE))
                        connect();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        YunDaApplication.application.registerReceiver(receiver, filter);
    }

    public void connect() {
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Drops any existing link and ends a running inventory before reconnecting.
                    disconnect();
                    uhf.startScanBTDevices(new ScanBTCallback() {
                        @Override
                        public void getDevices(final BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                        }
                    });
                    try {
                        // Scans for two seconds with a callback that ignores found devices. If the
                        // sleep is interrupted, stopScanBTDevices is skipped but the connect below
                        // still runs.
                        Thread.sleep(2000);
                        uhf.stopScanBTDevices();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // With nothing saved, an empty address is passed to connect.
                    String address = Tool.readFromSharedPreferences("blueToothRFIDAddress", "");
                    uhf.connect(address, btStatus);

                }
            }).start();
        }
    }


    public void startInventory() {
        // Ends a loop that is already running; the new thread clears the flag again only after
        // getCount reports tags.
        if (!stop)
            stop = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BaseScanActivity current = activityRef.get();
                if (current == null) {
                    return;
                }
                int count = getCount();
                if (count <= 0) {
                    current.ecobagSyncComplete();
                } else {
                    dataComplete = true;
                    stop = false;
                    while (!stop) {
                        // Spins until the previous batch has been handed to the activity, so
                        // batches never overlap on the UI thread.
                        if (!dataComplete) {
                            continue;
                        }
                        dataComplete = false;
                        final List<UHFTAGInfo> uhftagInfo = uhf.getTagDataFromFlash();
                        if (uhftagInfo != null && uhftagInfo.size() > 0) {
                            if (CommonDialog.dialog != null && CommonDialog.dialog.isShowing()) {
                                // An open CommonDialog ends the run without calling
                                // ecobagSyncComplete.
                                stop = true;
                            } else {
                                current.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < uhftagInfo.size(); i++) {
                                            current.onRfidScanned("" + uhftagInfo.get(i).getEPC());
                                        }
                                        dataComplete = true;
                                    }
                                });
                            }
                        } else {
                            // An empty or null batch means the reader has nothing more to give, so
                            // the run finishes and the activity is told sync is complete.
                            stop = true;
                            current.ecobagSyncComplete();
                        }
                    }

                }
            }
        }).start();

    }

    /**
     * 停止扫描并断开连接
     */
    public void disconnect() {
        stop = true;
        uhf.disconnect();

    }

    /**
     * 获取总数
     */
    private int getCount() {
        return uhf.getAllTagTotalFromFlash();
    }

    // 关闭连接
    public void freeConn() {
        try {
            if (uhf != null) {
                disconnect();
                uhf.free();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (bluetoothAdapter.isEnabled()) {
                            try {
                                // Disabling waits half a second on a background thread, after free
                                // has already returned.
                                Thread.sleep(500);
                                bluetoothAdapter.disable();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();

            }
            // Any exception is swallowed, so calling freeConn a second time, when the receiver is
            // already unregistered, has no visible effect.
            YunDaApplication.application.unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }


    /**
     * Connection callback from the reader library, re-posted to the UI thread. CONNECTED closes
     * the activity's progress dialog and shows a toast; every other status is ignored.
     */
    class BTStatus implements ConnectionStatusCallback<Object> {

        @Override
        public void getStatus(final ConnectionStatus connectionStatus, final Object o) {
            final BaseScanActivity current = activityRef.get();
            if (current == null) {
                return;
            }
            current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (connectionStatus == ConnectionStatus.CONNECTED) {
                        current.dismissCommonProgressDialog();
                        AndroidCommonUtil.showMessage("连接成功", YunDaApplication.application);
                    } else if (connectionStatus == ConnectionStatus.DISCONNECTED) {

                    }
                }
            });

        }
    }

    /**
     * 按键：扫描中则停止，否则触发同步按钮
     */
    public void onKeyClick(final Button btnsyn) {
        // The trigger key toggles: pressed during a run it sets stop, otherwise it clicks the
        // given sync button.
        uhf.setKeyEventCallback(new KeyEventCallback() {
            @Override
            public void onKeyDown(int i) {// 扫描按下
                if (!stop) {
                    stop = true;
                } else {
                    btnsyn.performClick();
                }
            }

            @Override
            public void onKeyUp(int i) {
            }
        });
    }


}
