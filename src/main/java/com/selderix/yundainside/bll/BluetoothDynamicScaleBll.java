/*
 * Connects to a dynamic scale whose MAC address is stored in shared preferences, using an
 * AsyncTask to run the blocking RFCOMM connect. After connecting, one thread sends a single
 * request built by CRCVerifyUtils. A second thread reads chunks, parses each one with
 * bytesToMapDynamic and passes the map to the activity's getBluetoothData. When the task finishes,
 * the activity's sendBluetoothData is called and the handler gets message 1. The state receiver
 * calls open() again when the adapter turns on, while close() stops the threads, closes the
 * socket, unregisters the receiver and turns the adapter off.
 */
package com.selderix.yundainside.bll;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.util.CRCVerifyUtils;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.ClassUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

//开启蓝牙-》连接蓝牙-》启动数据发送线程-》启动数据接收线程
public class BluetoothDynamicScaleBll {
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice device;
    private BluetoothSocket socket;

    private Thread sendThread;
    private OutputStream output;

    private Thread readThread;
    private InputStream input;

    private BroadcastReceiver receiver;

    private WeakReference<BaseScanActivity> activity;

    /**
     * Remaining connect retries; with 1, a connect makes at most two attempts while the count
     * lasts.
     */
    private int tryTime = 1;

    /**
     * Set by open() and close() and read by the read thread to tell a deliberate close from a
     * dropped link.
     */
    private boolean isClose;

    //耗时操作需要在蓝牙连接后操作
    private Handler handler;

    public BluetoothDynamicScaleBll(BaseScanActivity activity) {
        this.activity = new WeakReference<>(activity);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        onInitReceiver();
    }

    public BluetoothDynamicScaleBll(BaseScanActivity activity, Handler handler) {
        this.activity = new WeakReference<>(activity);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler;
        onInitReceiver();
    }

    /**
     * 广播接收器，用来处理蓝牙改变后会到操作
     */
    private void onInitReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                        && BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                    open();
                }
            }
        };
        // 注册蓝牙状态变化广播接收器
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered in the constructor, so the activity must be non-null at construction and
        // close() must run to unregister.
        activity.get().registerReceiver(receiver, mFilter);
    }

    /**
     * 打开蓝牙
     */
    public void open() {
        isClose = false;
        if (bluetoothAdapter.isEnabled()) {
            String mac = Tool.readFromSharedPreferences("Key_DynamicScalesMac", "");
            device = bluetoothAdapter.getRemoteDevice(mac);
            if (device == null) {
                MyLog.log("[printBluetoothInfo]", "未找到该蓝牙设备");
            } else {
                // The AsyncTask runs connect in the background and then calls onPostExecute on the
                // UI thread.
                ConnectTask connectTask = new ConnectTask();
                connectTask.execute();
            }
        } else {
            // enable() is asynchronous; the receiver calls open() again once the adapter is on.
            bluetoothAdapter.enable();
        }
    }

    /**
     * 连接蓝牙
     */
    private void connect() {
        try {
            socket = device.createRfcommSocketToServiceRecord(Common.uuid);
            socket.connect();

            // 启动通信线程
            sendThread = new Thread(new SendRunnable());
            readThread = new Thread(new ReadRunnable());
            sendThread.start();
            readThread.start();
        } catch (IOException e) {
            // The failed socket and any threads are cleaned up before a retry, so a retry starts
            // from nothing.
            MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
            closeSocket();
            if (readThread != null) {
                if (readThread.isAlive())
                    readThread.interrupt();
                readThread = null;
            }

            if (sendThread != null) {
                if (sendThread.isAlive())
                    sendThread.interrupt();
                sendThread = null;
            }

            // Example: with tryTime 1, the first failure leaves 0 and retries; a second failure
            // shows the toast.
            if (tryTime > 0) {
                tryTime = tryTime - 1;
                connect();
            } else {
                // If the activity is already gone, the failure is only logged.
                final BaseScanActivity current = activity.get();
                if (current == null) {
                    return;
                }
                current.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(current, "动态蓝牙秤连接失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    }

    /**
     * Closes the socket but leaves the field set; close errors are only logged.
     */
    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
            }
        }
    }

    /**
     * 关闭蓝牙
     */
    public void close() {
        // isClose is set before the socket is closed, so the read thread's resulting exception is
        // only logged and no reconnect dialog is shown.
        isClose = true;

        if (readThread != null) {
            if (readThread.isAlive()) {
                readThread.interrupt();
            }
            readThread = null;
        }

        if (sendThread != null) {
            if (sendThread.isAlive()) {
                sendThread.interrupt();
            }
            sendThread = null;
        }
        if (socket != null)
            try {
                socket.close();
            } catch (IOException e) {
                MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
            }
        try {
            activity.get().unregisterReceiver(receiver);
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
        }
        bluetoothAdapter.disable();
    }

    /**
     * Fetches the output stream on every call and needs a connected socket; write failures are
     * only logged.
     */
    public void writeData(byte[] message) {
        try {
            output = socket.getOutputStream();
            output.write(message);
            output.flush();
        } catch (IOException e) {
            MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
        }
    }

    /**
     * 向蓝牙发送线程
     */
    private class SendRunnable implements Runnable {

        @Override
        public void run() {
            // Sends one request and then the thread ends.
            writeData(CRCVerifyUtils.ReqToBytes("01"));
        }
    }

    private class ReadRunnable implements Runnable {
        @Override
        public void run() {
            try {
                while (!Thread.interrupted()) {
                    //连接成功后，从输入流中获取输入信息
                    input = socket.getInputStream();

                    byte[] buffer = new byte[1024];
                    //循环读取
                    int len;
                    while ((len = input.read(buffer)) != -1) {
                        // Only the len bytes just read are copied, so the parser never sees stale
                        // data from earlier reads.
                        byte[] buf = new byte[len];
                        for (int i = 0; i < len; i++) {
                            buf[i] = buffer[i];
                        }
                        HashMap<String, String> str = CRCVerifyUtils.bytesToMapDynamic(buf);
                        if (str == null) {
                            // An unparseable chunk is skipped and reading continues.
                            continue;
                        }

                        // Called on the read thread, not the UI thread.
                        activity.get().getBluetoothData(str);
                    }
                }
            } catch (Exception e) {
                MyLog.log(ClassUtil.getClassName(BluetoothDynamicScaleBll.this.getClass()), e.getMessage());
                // On an unexpected drop, the socket is closed and the activity gets null to signal
                // lost data. A dialog posted on the activity's handler then offers reconnection
                // through open().
                if (!isClose) {
                    closeSocket();
                    activity.get().getBluetoothData(null);
                    activity.get().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            activity.get().showCommonDialog("蓝牙连接异常断开，是否重新连接？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE)
                                        open();
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * onPostExecute runs on the UI thread after connect returns, whether or not it succeeded, and
     * then triggers sendBluetoothData and message 1.
     */
    private class ConnectTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            bluetoothAdapter.cancelDiscovery();
            connect();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (activity.get() != null) {
                activity.get().dismissCommonProgressDialog();
                activity.get().sendBluetoothData();
                if (handler != null)
                    handler.sendEmptyMessage(1);
            }

        }
    }

}
