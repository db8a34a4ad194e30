package com.selderix.yundainside.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.rscja.deviceapi.RFIDWithUHFBLE;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.ScanBTCallback;
import com.selderix.yundainside.YunDaApplication;
import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.dialog.CommonDialog;
import com.wp.tool.AndroidCommonUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The A100 RFID reader (BLUE_TOOTH_RFIDType 0), paired in BluetoothRfidActivity and driven through
 * the same reader SDK as UHFSenseAPI: open connects to the saved address, syncData reads the tags
 * stored in the reader's flash and hands each EPC to the activity, stop ends the reading,
 * stopDestroy releases the reader.
 */
public class UHFA100API {

    public RFIDWithUHFBLE uhf;
    private volatile boolean stop = true;
    private volatile boolean dataComplete = true;

    private BTStatus btStatus;

    // 本地蓝牙适配器
    private BluetoothAdapter bluetoothAdapter;

    private WeakReference<BaseScanActivity> activityRef;

    private BroadcastReceiver receiver;

    public UHFA100API(BaseScanActivity activity) {
        uhf = RFIDWithUHFBLE.getInstance();
        uhf.init(YunDaApplication.application);
        btStatus = new BTStatus();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        activityRef = new WeakReference<>(activity);
        // As in UHFSenseAPI: registered on the application context, unregistered by stopDestroy.
        onInitReceiver();
    }

    private void onInitReceiver() {
        receiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // 蓝牙打开后自动连接
                    if (BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE))
                        open();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        YunDaApplication.application.registerReceiver(receiver, filter);
    }

    /**
     * 连接A100
     */
    public void open() {
        // With Bluetooth off, this only asks for it to be enabled; the state receiver calls open()
        // again once the adapter reports on.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    stop = true;
                    uhf.disconnect();
                    uhf.startScanBTDevices(new ScanBTCallback() {
                        @Override
                        public void getDevices(final BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                        }
                    });
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    uhf.stopScanBTDevices();
                    String address = Tool.readFromSharedPreferences("blueToothRFIDAddress", "");
                    uhf.connect(address, btStatus);
                }
            }).start();
        }
    }

    /**
     * 同步数据：读取A100缓存的标签
     */
    public void syncData() {
        if (!stop) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = uhf.getAllTagTotalFromFlash();
                if (count <= 0) {
                    complete();
                    return;
                }
                dataComplete = true;
                stop = false;
                // One batch at a time: dataComplete holds the next read until the UI thread has
                // passed every EPC of the current batch on.
                while (!stop) {
                    if (!dataComplete) {
                        continue;
                    }
                    dataComplete = false;
                    final List<UHFTAGInfo> uhftagInfo = uhf.getTagDataFromFlash();
                    if (uhftagInfo == null || uhftagInfo.size() == 0) {
                        // No more tags in flash.
                        stop = true;
                    } else if (CommonDialog.dialog != null && CommonDialog.dialog.isShowing()) {
                        // A showing common dialog stops the reading; this batch is not delivered.
                        stop = true;
                    } else {
                        final BaseScanActivity activity = activityRef.get();
                        if (activity == null) {
                            stop = true;
                            break;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < uhftagInfo.size(); i++) {
                                    activity.onRfidScanned("" + uhftagInfo.get(i).getEPC());
                                }
                                dataComplete = true;
                            }
                        });
                    }
                }
                // The reading ended, by itself or through stop(): the activity is told either way.
                complete();
            }
        }).start();
    }

    private void complete() {
        final BaseScanActivity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.ecobagSyncComplete();
                }
            });
        }
    }

    /**
     * 停止读取
     */
    public void stop() {
        stop = true;
    }

    /**
     * 页面销毁：停止读取、断开并释放A100
     */
    public void stopDestroy() {
        try {
            stop = true;
            if (uhf != null) {
                uhf.disconnect();
                uhf.free();
            }
            YunDaApplication.application.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Only CONNECTED acts: it closes the connecting dialog and shows a success message.
     */
    class BTStatus implements ConnectionStatusCallback<Object> {

        @Override
        public void getStatus(final ConnectionStatus connectionStatus, final Object o) {
            final BaseScanActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (connectionStatus == ConnectionStatus.CONNECTED) {
                        activity.dismissCommonProgressDialog();
                        AndroidCommonUtil.showMessage("连接成功", YunDaApplication.application);
                    }
                }
            });
        }
    }
}
