/*
 * Connects over Bluetooth RFCOMM to a scale whose MAC address is stored in shared preferences,
 * then runs two threads on the socket. One thread repeatedly writes fixed command bytes, and the
 * other reads 30-byte frames and shows the processed weight in the given TextView. open() either
 * turns the adapter on or starts a blocking connect on a new thread. The receiver registered at
 * construction calls open() again once the adapter reports STATE_ON, so enabling and connecting
 * chain together. close() and close1() tear down the streams, threads and socket and reset the
 * detected scale type, and isClose tells the workers that a failure came from that teardown.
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
import android.widget.TextView;
import android.widget.Toast;

import com.zennemex.library.core.DisplayException;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.util.BluetoothDeviceTool;
import com.selderix.yundainside.util.RegexTool;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.ClassUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.UUID;

public class BluetoothBll2 {

    /**
     * Scale type, where -1 means not yet detected; it is set once from the first frame of a
     * connection, 0 stops reading, and both close methods put it back to -1 so the next connection
     * detects it again.
     */
    private int scaleType = -1;
    /**
     * Remaining connect retries; each failed attempt takes one, so with 3 a call to connect makes
     * at most four attempts while the count lasts.
     */
    private int tryTime = 3;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice device;
    private BluetoothSocket socket;

    private OutputStream outputStream;
    private Thread commandThread;
    private Thread readThread;

    private InputStream inputStream;
    /**
     * Held weakly so this object does not keep the activity from being collected.
     */
    private WeakReference<BaseActivity> activity;
    private TextView editText;

    private BroadcastReceiver receiver;

    //耗时操作需要在蓝牙连接后操作
    private Handler handler;

    /**
     * Volatile because open() and the close methods write it on the caller's thread while connect
     * and the read thread read it on worker threads.
     */
    private volatile boolean isClose;

    /**
     * 构造函数
     *
     * @param activity Activity
     * @param editText 需要显示重量的View
     */
    public BluetoothBll2(BaseActivity activity, TextView editText) {
        // The constructor registers the receiver at once, so the activity must be non-null here
        // and close() or close1() must run later to unregister it.
        this.activity = new WeakReference<>(activity);
        this.editText = editText;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        onInitReceiver();
    }

    /**
     * 带Handler的构造函数，连接结束后发送消息1
     */
    public BluetoothBll2(BaseActivity activity, TextView editText, Handler handler) {
        this.activity = new WeakReference<>(activity);
        this.editText = editText;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler;
        onInitReceiver();
    }

    /**
     * 广播接收器，用来处理蓝牙改变后会到操作
     */
    private void onInitReceiver() {
        // 注册蓝牙状态变化广播接收器
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // Reacts only to the adapter reaching STATE_ON; the Integer.MIN_VALUE default keeps an
        // intent without the extra from matching.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                        && BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                    open();
                }
            }
        };
        activity.get().registerReceiver(receiver, mFilter);
    }

    /**
     * 打开蓝牙
     */
    public void open() {
        // Cleared first so that a later connect failure is again retried and a dropped link is
        // again reported by the read thread.
        isClose = false;
        if (bluetoothAdapter.isEnabled()) {
            // An empty or malformed address fails the check below, and the user gets a toast
            // instead of a connection attempt.
            String mac = Tool.readFromSharedPreferences("Key_BluetoothMAC", "");
            if (!RegexTool.isValidMac(mac)) {
                // Posted through the view so the toast and dialog dismissal run on the UI thread
                // whichever thread called open().
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.get(), "请确定电子秤蓝牙地址是否正确", Toast.LENGTH_SHORT).show();
                        activity.get().dismissCommonProgressDialog();
                    }
                });
                return;
            }

            device = bluetoothAdapter.getRemoteDevice(mac);
            if (device == null) {
                Toast.makeText(activity.get(), "请先配对蓝牙！", Toast.LENGTH_SHORT).show();
                activity.get().dismissCommonProgressDialog();
            } else {
                // The blocking connect runs on its own thread; when it returns, whether it
                // succeeded or used up its retries, the progress dialog is dismissed and the
                // handler gets message 1.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Discovery is cancelled first because an ongoing discovery slows down a
                        // new connection.
                        bluetoothAdapter.cancelDiscovery();
                        connect();
                        if (activity.get() != null) {
                            activity.get().dismissCommonProgressDialog();
                            if (handler != null)
                                handler.sendEmptyMessage(1);
                        }
                    }
                }).start();
            }

        } else {
            // enable() is asynchronous; the connection continues when the receiver sees STATE_ON
            // and calls open() again.
            bluetoothAdapter.enable();
        }

    }

    /**
     * 关闭蓝牙
     */
    public void close() {
        // Set before anything is closed, so the read thread's IOException caused by this teardown
        // does not show the reconnect dialog and connect does not retry.
        isClose = true;

        // Closing the streams first ends reads or writes blocked in the worker threads, which
        // interrupt() alone does not do.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
            }
        }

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

        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
            }
        }
        // Unregistering a receiver that is not registered throws, so a second close only logs.
        try {
            activity.get().unregisterReceiver(receiver);
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
        }
        bluetoothAdapter.disable();

        // Reset so the next connection detects the scale type from its first frame again.
        scaleType = -1;
    }

    /**
     * Same teardown as close(), but the adapter is left on.
     */
    public void close1() {
        isClose = true;

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
            }
        }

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

        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
            }
        }
        try {
            activity.get().unregisterReceiver(receiver);
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
        }

        scaleType = -1;
    }

    /**
     * 使用UUID连接蓝牙，并开启读写操作
     */
    private void connect() {
        // Any previous socket and worker threads are dropped before reconnecting, so only one
        // reader and one writer ever use the socket.
        try {
            if (socket != null) {
                socket.close();
                socket = null;
                Thread.sleep(50);
            }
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
            // SPP串口服务的UUID，这个连接过程是阻塞的，需在子线程中使用。
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            socket = device.createRfcommSocketToServiceRecord(uuid);
            // Blocks until the link is up or throws, which sends control to the retry path below.
            socket.connect();
            //接受命令并发送， 必须启用新线程否则会导致Activity主线程堵塞
            commandThread = new Thread(new CommandRunnable());

            // 接受来自蓝牙秤的数据，必须启用新线程
            readThread = new Thread(new ReadWeightRunnable());

            // Each worker fetches its own stream from the socket, so both start only after connect
            // has succeeded.
            commandThread.start();
            readThread.start();
        } catch (Exception e) {
            MyLog.log(ClassUtil.getClassName(getClass()), e.getMessage());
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

            // Retries happen immediately by recursion, with no delay. The recursion depth is
            // bounded by tryTime. A connect that failed because close() ran is not retried.
            if (isClose) {
                return;
            }
            // Example: with tryTime 3, failures leave 2, 1 and then 0 and retry each time; the
            // fourth failure shows the toast.
            if (tryTime > 0) {
                tryTime = tryTime - 1;
                connect();
            } else {
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.get(), "蓝牙秤连接失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * 获取蓝牙秤的数据
     */
    private class ReadWeightRunnable implements Runnable {
        /**
         * Each outer pass first reads up to 512 bytes and ignores their content, then collects
         * exactly 30 bytes as one frame, decodes it with the platform charset, and posts the
         * processed weight to the view.
         */
        @Override
        public void run() {
            //接受电子秤数据的字节数组
            byte[] bytes = new byte[512];
            String weight;
            try {
                //连接成功后，从输入流中获取输入信息
                inputStream = socket.getInputStream();
                //循环读取
                while (!Thread.interrupted() && inputStream.read(bytes) > 0) {
                    weight = "";
                    byte[] buffer = new byte[30];
                    int readCount = 0;
                    // Reads may return partial data: chunks of 12 and then 18 bytes bring
                    // readCount to 12 and then 30, and the loop exits.
                    while (!Thread.interrupted() && readCount < 30) {
                        int count = inputStream.read(buffer, readCount, 30 - readCount);
                        // End of stream in the middle of a frame is turned into an IOException so
                        // it goes through the disconnect handling.
                        if (count < 0)
                            throw new IOException("end of stream");
                        readCount += count;
                        weight = new String(buffer, 0, 30);
                    }
                    // Detected only once per connection; later frames reuse the stored type.
                    if (scaleType == -1)
                        scaleType = BluetoothDeviceTool.validate(weight);
                    if (scaleType == 0) {
                        //0：未知的电子称类型
                        editText.post(new Runnable() {
                            @Override
                            public void run() {
                                editText.setText("0.00");
                            }
                        });
                        // The view is reset to 0.00 before this exception ends the read loop.
                        throw new DisplayException("未知电子秤类型！");
                    }

                    // Final so the posted Runnable can capture it.
                    final String result = BluetoothDeviceTool.processScalesDataNew(scaleType, weight);
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            editText.setText(result);
                        }
                    });

                }

            } catch (IOException e) {
                // Unless close() caused the failure, the link is treated as dropped: the weight is
                // reset and the user is asked whether to reconnect, and the positive button calls
                // open().
                MyLog.log(ClassUtil.getClassName(BluetoothBll2.this.getClass()), e.getMessage());
                if (!isClose) {
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            editText.setText("0.00");
                        }
                    });
                    editText.post(new Runnable() {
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
            } catch (Exception e) {
                // Any other exception ends reading and shows its message as a toast.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.get(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * 向蓝牙秤发送指令
     */
    private class CommandRunnable implements Runnable {
        @Override
        public void run() {
            // Sends the three fixed sequences in order, flushing after each, and repeats with no
            // pause until the thread is interrupted or a write fails. A failure such as the stream
            // being closed by close() ends the thread and is only logged.
            byte[] actions_PrintResult = {0x21, 0x41, 0x44, 0x30, 0x35, 0x03};
            byte[] actions_WriteRAMRegister = {0x41, 0x54, 0x56, 0x31, 0x51, 0x30, 0x0D, 0x02, 0x41, 0x44, 0x00, 0x05, 0x03};
            byte[] actions_SendData = {0x02, 0x41, 0x44, 0x00, 0x05, 0x03};
            try {
                // 连接成功，从输出流中获取输出信息
                outputStream = socket.getOutputStream();
                while (!Thread.interrupted()) {
                    outputStream.write(actions_PrintResult);
                    outputStream.flush();
                    outputStream.write(actions_WriteRAMRegister);
                    outputStream.flush();
                    outputStream.write(actions_SendData);
                    outputStream.flush();
                }
            } catch (Exception e) {
                MyLog.log(ClassUtil.getClassName(BluetoothBll2.this.getClass()), e.getMessage());
            }
        }
    }

    /**
     * Runs connect on a background thread and dismisses the progress dialog on the UI thread
     * afterwards.
     */
    private class ConnectTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            bluetoothAdapter.cancelDiscovery();
            connect();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (activity.get() != null)
                activity.get().dismissCommonProgressDialog();
        }
    }

}
