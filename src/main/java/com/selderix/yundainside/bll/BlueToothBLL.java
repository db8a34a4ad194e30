/*
 * Connects to a Bluetooth scale whose MAC address is saved in shared preferences and shows each
 * weight it sends in an EditText. open() enables the adapter, resolves the device and starts a
 * worker thread that calls connect(). connect() opens an RFCOMM socket, starts a writer thread
 * that keeps sending a request command for scale types 2, 3 and 6, then reads fixed-size packets
 * and posts each parsed weight through the handler. The volatile istrue flag is shared by the read
 * loop, the writer thread and close(); clearing it stops both loops. A failed connection is
 * retried by calling connect() again until tryTime runs out.
 */
package com.selderix.yundainside.bll;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.widget.EditText;

import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.util.BluetoothDeviceTool;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;
import com.wp.tool.ClassUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BlueToothBLL {
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private BluetoothAdapter mBluetoothAdapter;
    private byte[] buffer;
    /**
     * Must be the screen that owns weigh; it shows and hides the progress dialog and is finished
     * when the protocol does not match.
     */
    private BaseActivity context;
    private OutputStream outputStream;
    private Handler handler;

    private EditText weigh;

    /**
     * Other threads set this flag while the read loop and the writer thread read it, hence
     * volatile.
     */
    private volatile boolean istrue = true;
    /**
     * Selects the packet parser in BluetoothDeviceTool and, for 2, 3 and 6, which command the
     * writer thread sends.
     */
    private int scaleType = 0;
    private int bytes = 0;

    /**
     * Holds the latest parsed weight; a posted runnable reads it when it runs, not when it is
     * posted.
     */
    private String s = null;

    //尝试连接次数控制，如果连接异常，执行3次，3次结束就连接错误
    private int tryTime = 2;

    public BlueToothBLL(BaseActivity context, int scaleType, Handler handler, EditText weigh) {
        this.scaleType = scaleType;
        this.context = context;
        this.handler = handler;
        this.weigh = weigh;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void open() {
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        String str = Tool.readFromSharedPreferences("Key_BluetoothMAC", "");
        // An empty or malformed saved address fails checkBluetoothAddress and leaves device null,
        // which leads to the 请先设置蓝牙 message.
        device = BluetoothAdapter.checkBluetoothAddress(str) ? mBluetoothAdapter.getRemoteDevice(str) : null;
        context.showCommProgressDialog("蓝牙称连接中...");
        new Thread() {
            public void run() {
                if (device != null) {
                    try {
                        // Waits after enable() because enabling is asynchronous; if the adapter is
                        // still off, it is enabled again and a further 2 s wait follows.
                        Thread.sleep(1000);
                        if (!mBluetoothAdapter.isEnabled()) {
                            mBluetoothAdapter.enable();
                            Thread.sleep(2000);
                        }
                    } catch (InterruptedException e) {
                    }
                    // connect() runs on this worker thread and blocks it for as long as the scale
                    // is being read.
                    connect(device);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            context.dismissCommonProgressDialog();
                            AndroidCommonUtil.showMessage("没找到对应的蓝牙设备，请先设置蓝牙", context);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Opens the socket and keeps reading until istrue is cleared, the stream ends or the protocol
     * does not match, and returns only then.
     */
    protected void connect(BluetoothDevice device) {
        try {
            // Uses the standard Serial Port Profile UUID for an RFCOMM serial link.
            socket = device.createRfcommSocketToServiceRecord(UUID
                    .fromString("00001101-0000-1000-8000-00805F9B34FB"));
            socket.connect();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    context.dismissCommonProgressDialog();
                }

            });
            // A Thread can be started only once, so the NEW check keeps a retried connect from
            // starting the writer again.
            if ((scaleType == 2 || scaleType == 3 || scaleType == 6)
                    && blueWrThread.getState() == Thread.State.NEW) {
                blueWrThread.start();
            }

            InputStream inputStream = socket.getInputStream();
            buffer = new byte[512];
            String msg = null;
            int length = 100;
            int bytesRead = 0;
            int bytes = 0;
            // This first read only waits for incoming data; the bytes it puts into buffer are
            // never parsed.
            while (istrue && (bytes = inputStream.read(buffer)) > 0) {
                // 每次读满一个固定长度的数据包再解析
                msg = "";
                // Each packet is read until exactly length (100) bytes have arrived, since one
                // read may return fewer; a negative count means the stream closed and becomes an
                // IOException for the retry path.
                byte[] packet = new byte[length];
                bytes = 0;
                while (istrue && (bytes < length)) {
                    bytesRead = inputStream.read(packet, bytes, length - bytes);
                    if (bytesRead < 0) {
                        throw new IOException("stream ended");
                    }
                    bytes += bytesRead;

                    // Decodes all 100 bytes with the default charset; only the value built after
                    // the packet is full reaches the parser.
                    msg = new String(packet, 0, length);
                }
                s = BluetoothDeviceTool.processScalesData(scaleType,msg);
                // On a protocol mismatch the screen is closed and the loop is left; the finally
                // block clears istrue, which also stops the writer thread.
                if (s.equals("不匹配")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AndroidCommonUtil.showMessage("当前协议和电子称不匹配，请重新配对!", context);
                            context.finish();
                        }
                    });
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        weigh.setText(s);
                        weigh.invalidate();
                    }
                });


                // Pauses briefly before waiting for the next packet.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException closeError) {
                }
            }
            // Each retry is a nested call made after the failed socket is closed, and it runs
            // inside this call's catch.
            if (tryTime > 0) {
                tryTime--;
                connect(device);
            } else {
                buffer = new byte[512];
                MyLog.log(ClassUtil.getClassAndMethodName(getClass()), e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // After the last attempt, the shown weight is reset to 0.00 and the
                            // dialog is dismissed.
                            weigh.setText("0.00");
                            weigh.invalidate();
                            AndroidCommonUtil.showMessage("蓝牙连接失败", context);
                            context.dismissCommonProgressDialog();
                        } catch (Exception e) {
                        }
                    }

                });
            }
        } finally {
            // Runs on every exit (success, mismatch or error), so a finished connect also stops
            // the writer thread.
            istrue = false;
        }
    }

    // 按电子称类型不断发送读取指令
    private Thread blueWrThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // Writes the command in a tight loop with no pause while istrue holds; write errors
            // are ignored and the loop keeps going.
            while (istrue) {
                byte[] scaleData = null;
                if (scaleType == 2) {
                    scaleData = new byte[]{33, 65, 68, 48, 53, 3};
                } else if (scaleType == 3) {
                    scaleData = new byte[]{65, 84, 86, 49, 81, 48, 0x0d, 0x02, 65, 68, 0x00, 0x05, 0x03};
                } else if (scaleType == 6) {
                    scaleData = new byte[]{0x02, 65, 68, 0x00, 0x05, 0x03};
                }

                try {
                    OutputStream outputStream = socket.getOutputStream();
                    outputStream.write(scaleData);
                    outputStream.flush();
                } catch (IOException e) {
                }
            }
        }
    });

    /**
     * 用于关闭蓝牙连接
     */
    public void close() {
        // Clearing the flag first lets the read and write loops end; the streams and socket are
        // closed one second later on the handler's thread.
        istrue = false;
        handler.postDelayed(new Runnable() {
            public void run() {
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
                try {
                    if (socket != null) {
                        socket.getInputStream().close();
                    }
                } catch (IOException e) {
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        MyLog.log(ClassUtil.getClassName(BlueToothBLL.this.getClass()),e.getMessage());
                    }
                }
            }

        }, 1000);

    }

}
