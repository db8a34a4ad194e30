/*
 * Connects to the ring scanner over RFCOMM, exchanging CRC-framed messages built and parsed by
 * CRCVerifyUtils. open() waits for the adapter through a state receiver, just as BluetoothRingBll
 * does, and then runs connect() in a ConnectTask. connect() first tries a service-record socket on
 * Common.uuid and then the channel-1 fallback. Once connected, SendRunnable writes one request
 * frame, and ReadRunnable decodes incoming frames and forwards the data of order "02" frames to
 * the activity. Both threads share the socket field, and close() stops them, closes the socket,
 * unregisters the receiver and disables the adapter.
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
import android.util.Log;
import android.widget.Toast;

import com.selderix.yundainside.activity.BaseScanActivity;
import com.selderix.yundainside.dialog.CommonDialog;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.util.CRCVerifyUtils;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.ClassUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;

public class BluetoothRingBllNew {
    private WeakReference<BaseScanActivity> activity;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private OutputStream output;
    private InputStream input;
    private Thread sendThread;
    private Thread readThread;
    private BroadcastReceiver receiver;

    /**
     * Registration happens at construction, so close() must be called to unregister the receiver.
     */
    public BluetoothRingBllNew(BaseScanActivity activity) {
        this.activity = new WeakReference<BaseScanActivity>(activity);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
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
                    if (BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        open();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        activity.get().registerReceiver(receiver, filter);
    }

    /**
     * 打开获取蓝牙设备
     */
    public void open() {
        if (bluetoothAdapter.isEnabled()) {
            String mac = Tool.readFromSharedPreferences("Key_BluetoothRingMac", "");
            // 地址无效时 getRemoteDevice 会抛出异常
            device = BluetoothAdapter.checkBluetoothAddress(mac) ? bluetoothAdapter.getRemoteDevice(mac) : null;
            if (device != null) {
                // execute() uses the serial default executor, so a second open() queues behind a
                // running connect.
                new ConnectTask().execute();
            } else {
                // Nothing is shown to the user and the progress dialog is not dismissed here. The
                // failure is only logged.
                MyLog.log("[printBluetoothInfo]", "未找到该蓝牙设备");
            }
        } else {
            bluetoothAdapter.enable();
        }
    }

    /**
     * 打开连接蓝牙设备的 socket
     */
    private void connect() {
        boolean success = false;
        try {
            // Common.uuid selects the service record for the first attempt.
            socket = device.createRfcommSocketToServiceRecord(Common.uuid);
            socket.connect();
            success = true;
        } catch (IOException e) {
            MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
            // The failed socket is closed before the fallback replaces the field.
            closeSocket();
            try {
                // 通过反射在通道 1 上创建 RFCOMM socket 重试
                Method m = device.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                socket = (BluetoothSocket) m.invoke(device, Integer.valueOf(1));
                socket.connect();
                success = true;
            } catch (Exception e2) {
                MyLog.log(ClassUtil.getClassName(getClass()), e2.getMessage());
                // Both attempts have failed, so any send and read threads are stopped and a toast
                // is shown if the activity still exists.
                closeSocket();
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

                final BaseScanActivity act = activity.get();
                if (act != null)
                    act.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(act, "无线扫描仪连接失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
            }
        }
        // Both threads get their streams from the socket field, so it must hold the connected
        // socket before they start.
        if (success) {
            //创建发送数据线程
            sendThread = new Thread(new SendRunnable());
            //创建一个接受数据线程
            readThread = new Thread(new ReadRunnable());
            //启动发送数据
            sendThread.start();
            //启动接受数据
            readThread.start();
        }
    }

    /**
     * 关闭 蓝牙通讯相关对象以及取消注册广播
     */
    public void close() {
        // Closing the socket afterwards makes a blocking read throw, which ends ReadRunnable.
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

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
            }
        }
        try {
            activity.get().unregisterReceiver(receiver);
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
        }
        bluetoothAdapter.disable();
    }

    /**
     * The field is not cleared, and the next assignment in connect() replaces it.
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
     * 发送指令
     */
    private class SendRunnable implements Runnable {
        @Override
        public void run() {
            try {
                output = socket.getOutputStream();
                // Sends one request frame, built from "12" and "01", and the thread then ends.
                output.write(CRCVerifyUtils.ReqToBytes("12", "01"));
                output.flush();
            } catch (IOException e) {
                MyLog.log(ClassUtil.getClassName(BluetoothRingBllNew.this.getClass()), e.getMessage());
            }
        }
    }

    /**
     * 读取数据
     */
    private class ReadRunnable implements Runnable {

        @Override
        public void run() {
            try {
                while (!Thread.interrupted()) {
                    input = socket.getInputStream();
                    byte[] buffer = new byte[1024];
                    int byte_count;
                    while ((byte_count = input.read(buffer)) != -1) {
                        // Copies exactly byte_count bytes because bytesToMap parses the whole
                        // array it receives. A frame longer than 1024 bytes arrives split across
                        // reads.
                        byte[] newbuffer = new byte[byte_count];
                        for (int i = 0; i < byte_count; i++) {
                            newbuffer[i] = buffer[i];
                        }
                        HashMap<String, Object> map = CRCVerifyUtils.bytesToMap(newbuffer);
                        if (map == null) {
                            // An unparsable chunk is skipped, and reading goes on with the next
                            // chunk.
                            continue;
                        }
                        // The "datas" value is what is forwarded, and "order" selects whether it
                        // is.
                        final String newstr = (String) map.get("datas");
                        String order = (String) map.get("order");
                        // A map without "order" throws NullPointerException here, and the catch
                        // then ends the reader.
                        if (order.equals("02")) {
                            if (activity.get() != null)
                                activity.get().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Forwarded only when no dialog is showing and the screen
                                        // is on. Unlike BluetoothRingBll, Common.isScan is not
                                        // checked.
                                        if ((CommonDialog.dialog == null || !CommonDialog.dialog.isShowing())
                                                && Common.isScreenOn)
                                            activity.get().onScanned(newstr);
                                    }
                                });

                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the read thread, and nothing here reconnects.
                MyLog.log(ClassUtil.getClassName(BluetoothRingBllNew.this.getClass()), e.getMessage());
            }
        }
    }

    private class ConnectTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            bluetoothAdapter.cancelDiscovery();
            Log.e("SHAM", "开始连接蓝牙");
            connect();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread whether connect() succeeded or not.
            super.onPostExecute(aVoid);
            if (activity.get() != null) {
                activity.get().dismissCommonProgressDialog();
            }
        }
    }
}
