/*
 * Connects to a Bluetooth ring scanner over an RFCOMM serial socket and passes each text chunk it
 * reads to the hosting scan activity. The constructor registers a receiver for adapter state
 * changes. If open() runs while the adapter is off, it only enables the adapter, and the later
 * STATE_ON broadcast calls open() again. open() then reads the stored MAC and starts a
 * ConnectTask, which runs connect() off the main thread, retries on failure and then starts a
 * ReadRunnable. close() shuts the stream, the read thread, the socket and the receiver, and
 * disables the adapter.
 */
package com.selderix.yundainside.bll;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.model.MsgEvent;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.ClassUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class BluetoothRingBll {
    /**
     * Each use calls get(), which yields null once the activity has been collected, so this object
     * does not keep the activity alive.
     */
    private WeakReference<BaseScanActivity> activity;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private Thread readThread;
    private BroadcastReceiver receiver;
    /**
     * Retries left for connect(). Starting at 2, it allows up to three socket attempts. Nothing in
     * this class resets it, so after it reaches zero a later open() gets a single attempt.
     */
    private int tryTime = 2;
    /**
     * When true, ConnectTask posts a MsgEvent("BluetoothRing", true) on EventBus after each
     * connect attempt finishes.
     */
    private boolean isCaclBubbleScanActivity = false;

    /***
     * 构造
     * @param activity
     */
    public BluetoothRingBll(BaseScanActivity activity) {
        this.activity = new WeakReference<BaseScanActivity>(activity);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Runs after the activity field is set, because registration goes through activity.get().
        onInitReceiver();

    }

    public BluetoothRingBll(BaseScanActivity activity, boolean isCaclBubbleScanActivity) {
        this.activity = new WeakReference<BaseScanActivity>(activity);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.isCaclBubbleScanActivity = isCaclBubbleScanActivity;
        onInitReceiver();
    }

    /***
     * 初始化蓝牙广播接收器
     */
    private void onInitReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // ERROR is the fallback value, so an intent without the state extra never
                    // matches STATE_ON.
                    if (BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        // Completes the enable-then-connect sequence that open() starts when the
                        // adapter was off.
                        open();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the activity, and close() unregisters it from the same activity.
        activity.get().registerReceiver(receiver, filter);
    }

    /**
     * 打开获取蓝牙设备
     */
    public void open() {
        if (bluetoothAdapter.isEnabled()) {
            String mac = Tool.readFromSharedPreferences("Key_BluetoothRingMac", "");
            // An invalid MAC, including the empty default, shows a toast and dismisses the
            // progress dialog instead of connecting. Both are posted to the activity's handler so
            // they run on its thread.
            if (RegexTool.isValidMac(mac)) {
                device = bluetoothAdapter.getRemoteDevice(mac);
                if (device != null) {
                    // The thread pool executor keeps this blocking connect from queuing behind
                    // other AsyncTasks on the default serial executor.
                    new ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                activity.get().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.get(), "请确定指环蓝牙地址是否正确", Toast.LENGTH_SHORT).show();
                        activity.get().dismissCommonProgressDialog();
                    }
                });
                return;
            }
        } else {
            // enable() returns before the adapter is on. The connection happens when the receiver
            // sees STATE_ON.
            bluetoothAdapter.enable();
        }
    }

    /**
     * 打开连接蓝牙设备的 socket
     */
    private void connect() {
        boolean success = false;
        //固定的UUID
        final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until the link is up or throws.
            socket.connect();
            success = true;
        } catch (final Exception e) {
            MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
            // A reader left from an earlier connection is stopped before a retry builds a new
            // socket.
            if (readThread != null) {
                if (readThread.isAlive()) {
                    readThread.interrupt();
                }
                readThread = null;
            }
            MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
            try {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                // Each failure decrements the counter and recurses. With tryTime 2, the third
                // failure (tryTime now 0) shows the toast. A recursive call that succeeds starts
                // its own reader, and this frame's success stays false, so only one reader starts.
                if (tryTime > 0) {
                    tryTime--;
                    connect();
                } else {
                    // If the activity is gone, the method gives up without a toast.
                    final BaseScanActivity current = activity.get();
                    if (current == null) {
                        return;
                    }
                    if (current.getHandler() != null) {
                        current.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(current, "无线扫描仪连接失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                // Reached when closing the failed socket throws; the method then stops the reader
                // and reports failure without retrying.
                MyLog.log(ClassUtil.getClassName(getClass()), ex.getMessage());
                if (readThread != null) {
                    if (readThread.isAlive()) {
                        readThread.interrupt();
                    }
                    readThread = null;
                }
                if (activity.get().getHandler() != null) {
                    activity.get().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity.get(), "无线扫描仪连接失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
        // Only this invocation's own success starts a reader.
        if (success) {
            //创建一个接受数据线程
            readThread = new Thread(new ReadRunnable());
            //启动接受数据
            readThread.start();
        }
    }

    /**
     * 关闭 蓝牙通讯相关对象以及取消注册广播
     */
    public void close() {
        // Closing the stream first makes a blocking read in ReadRunnable throw, because
        // interrupting the thread alone does not unblock a stream read.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
            }
        }
        if (readThread != null) {
            if (readThread.isAlive()) {
                readThread.interrupt();
            }
            readThread = null;
        }


        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
            }
        }
        try {
            // Kept in a try block because unregistering a receiver that is not registered throws,
            // for example on a second close().
            activity.get().unregisterReceiver(receiver);
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
        }
        // After this, the next open() only enables the adapter and waits for the broadcast.
        bluetoothAdapter.disable();
    }

    /**
     * 读取数据
     */
    private class ReadRunnable implements Runnable {

        /**
         * Set when reading throws, which also ends run().
         */
        boolean isErr = false;

        @Override
        public void run() {
            try {
                while (!Thread.interrupted() && !isErr) {
                    // The inner loop reads until end of stream. The outer loop repeats until the
                    // thread is interrupted or an error occurs.
                    inputStream = socket.getInputStream();
                    byte[] buffer = new byte[1024];
                    int byte_count;
                    while ((byte_count = inputStream.read(buffer)) != -1) {
                        // Each read is one chunk, decoded with the default charset and trimmed. A
                        // code split across two reads reaches onScanned as two results, and
                        // whitespace-only chunks are dropped.
                        final String result = new String(buffer, 0, byte_count).trim();
                        if (!TextUtils.isEmpty(result)){
                            if (activity.get() != null)
                            activity.get().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // While a dialog is showing, a result is passed on only if
                                    // isCjtBusiness() and isCjt are both true. In every case
                                    // Common.isScreenOn must be true and Common.isScan false.
                                    if (CommonDialog.dialog != null && CommonDialog.dialog.isShowing()) {
                                        // 对话框显示时仅在特定业务下处理扫描结果
                                        if (activity.get().isCjtBusiness() && Common.isScreenOn &&
                                                !Common.isScan && activity.get().isCjt) {
                                            activity.get().onScanned(result.trim());
                                        }
                                    } else if (Common.isScreenOn && !Common.isScan) {
                                        activity.get().onScanned(result.trim());
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                isErr = true;
                MyLog.log(ClassUtil.getClassName(BluetoothRingBll.this.getClass()), e.getMessage());
            }
        }
    }

    /**
     * doInBackground runs connect() on a worker thread, and onPostExecute runs on the main thread
     * afterwards.
     */
    private class ConnectTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // An ongoing device discovery slows RFCOMM connects, so it is cancelled first.
            bluetoothAdapter.cancelDiscovery();
            connect();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (activity.get() != null) {
                // Dismissed whether connect() succeeded or not, since failures are reported by
                // toast.
                activity.get().dismissCommonProgressDialog();
            }
            if (isCaclBubbleScanActivity) {
                EventBus.getDefault().post(new MsgEvent("BluetoothRing", true));
            }
        }
    }
}
