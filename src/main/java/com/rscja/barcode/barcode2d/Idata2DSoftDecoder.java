/*
 * Wraps a native 2D soft decoder behind a single, eagerly created instance. open builds a Handler
 * on the main Looper and hands it to the decoder manager object, and startScan posts a delayed
 * timeout message and starts decoding. The handler turns message 4080 into a BarcodeEntity for
 * decodeCallback, or stops the scan on message 4081. The AtomicBoolean idle admits one scan at a
 * time: startScan clears it, and a result, stopScan, close or a failed start sets it again. An
 * optional scan LED is set up on open, blinked on each successful decode and freed on close.
 */
package com.rscja.barcode.barcode2d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.deviceapi.DeviceConfiguration;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.scanner.led.ScanLed;
import com.rscja.scanner.led.ScanLedManage;
import com.rscja.utility.LogUtility;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class Idata2DSoftDecoder extends BarcodeDecoder {
    Context context;
    static String TAG = "Idata2DSoftDecoder";
    private static Idata2DSoftDecoder instance = new Idata2DSoftDecoder();
    private com.idata.scanner.decoder.b scannerManager;
    private DecodeCallback decodeCallback = null;
    private ScanHandler scanHandler = null;
    /**
     * Scan timeout in milliseconds, ten seconds until setTimeOut changes it; read when startScan
     * posts message 4081.
     */
    private int timeoutMillis = 10 * 1000;
    private long decodeStartTime = System.currentTimeMillis();
    private AtomicBoolean idle = new AtomicBoolean(true);//为true空闲
    private ScanLed scanLed = null;

   private Idata2DSoftDecoder() {
    }

    /**
     * Cancels any pending timeout, calls a() on the manager and drops it, then marks the decoder
     * idle and closed. The LED is freed but the field keeps it, so the next open reuses it with a
     * fresh init.
     */
    public synchronized void close() {
        LogUtility.myLogInfo(TAG, "close()");
        removeTimeoutMessages();
        if (scannerManager != null) {
            LogUtility.myLogInfo(TAG, "scanner.doClose()");
            scannerManager.a();
            scannerManager = null;
        }
        idle.set(true);
        setOpen(false);

        if(scanLed!=null){
            scanLed.free();
        }
    }

    /**
     * Returns true when already open and false for a null context. The handler is created once, on
     * the context's main Looper, and survives close, while the manager is rebuilt after close.
     * open reports the boolean from the manager's b(); only on true are the LED initialised and
     * the open flag set, and on false the manager is kept for the next attempt.
     */
    public synchronized boolean open(Context context) {
        if (isOpen()) {
            LogUtility.myLogInfo(TAG, "open() 扫描头已经打开!");
            return true;
        } else {
            this.context = context;
            LogUtility.myLogInfo(TAG, "open()");
            if (context == null) {
                return false;
            } else {
                if (scanHandler == null) {
                    LogUtility.myLogInfo(TAG, " mHandler = new ScanHandler())");
                    scanHandler = new Idata2DSoftDecoder.ScanHandler(context.getMainLooper());
                }


                if (scannerManager == null) {
                    LogUtility.myLogInfo(TAG, "scanner = new iSEScannerManager()");
                    scannerManager = new com.idata.scanner.decoder.b(context, scanHandler);
                }

                boolean ret = scannerManager.b();
                if(ret){
                    if(scanLed==null){
                        scanLed = ScanLedManage.getInstance().getScanLed();
                    }
                    if(scanLed!=null){
                        scanLed.init(context);
                    }
                    setOpen(true);
                }
                return  ret;
            }
        }
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.decodeCallback = callback;
    }

    /**
     * Goes through the static field g of the manager class rather than the instance, so it does
     * not check scannerManager; a return of 0 counts as success.
     */
    public boolean setParameter(int paramNum, int paramVal) {
        LogUtility.myLogDebug(TAG, "setParameter paramNum=" + paramNum + "  paramVal=" + paramVal);
        int reuslt = com.idata.scanner.decoder.b.g.setProperty(paramNum, paramVal);
        LogUtility.myLogDebug(TAG, "setParameter() reuslt=" + reuslt);
        return reuslt == 0;
    }

    /**
     * Takes 1 to 10 seconds, so 3 gives 3000 ms, and other values throw. Only scans started
     * afterwards use the new value.
     */
    public void setTimeOut(int timeOut) {
        LogUtility.myLogDebug(TAG, "setTimeOut timeOut=" + timeOut);
        if (timeOut < 1 || timeOut > 10) {
            throw new IllegalArgumentException("invalid argument!");
        }
        timeoutMillis = timeOut * 1000;
    }

    /**
     * Does nothing and returns false when not open or when a scan is already running. idle is
     * cleared and the timeout posted before the manager's c() is called. Both are undone when c()
     * returns false, so the next startScan is not blocked.
     */
    public synchronized boolean startScan() {
        LogUtility.myLogDebug(TAG, "idata startScan()");
        boolean ret = false;
        if (scannerManager != null) {
            if (idle.get()) {
                idle.set(false);
                sendTimeoutMessage();
                decodeStartTime = System.currentTimeMillis();
                LogUtility.myLogDebug(TAG, "scanner.doStart()  decodeStartTime=" + decodeStartTime);
                ret = scannerManager.c();
                if (!ret) {
                    LogUtility.myLogDebug(TAG, "idata startScan() fail");
                    removeTimeoutMessages();
                    idle.set(true);//错误状态要解除掉
                }
            } else {
                LogUtility.myLogDebug(TAG, "idata startScan()  <!!!!!!!!!!!!!!!>" + "  isIdle.get()=" + idle.get());
            }
        }

        return ret;
    }


    /**
     * Runs when the caller stops and also when timeout message 4081 fires. It cancels the timeout,
     * calls d() and marks the decoder idle; with no manager nothing happens and idle stays as it
     * was.
     */
    public synchronized void stopScan() {
        LogUtility.myLogDebug(TAG, "stopScan()");
        if (scannerManager != null) {
            removeTimeoutMessages();
            LogUtility.myLogDebug(TAG, "scanner.doStop()");
            scannerManager.d();
            idle.set(true);
        }
    }

    /**
     * Runs on the main Looper passed in open, so decode callbacks and LED blinks happen on that
     * thread.
     */
    class ScanHandler extends Handler {
        public ScanHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            long endTime = System.currentTimeMillis();
            // Measured from the most recent startScan.
            int decodeTime = (int) (endTime - decodeStartTime);
            if (LogUtility.isDebug()) {
                LogUtility.myLogDebug(TAG, "handleMessage StartTime" + decodeStartTime + "  endTime=" + endTime + "  decodeTime =" + decodeTime
                        + "   msg.what=" + msg.what);
            }
            switch (msg.what) {
                // Message 4080 carries a result: arg1 is the data length, arg2 the symbology and
                // obj the byte array, which is cut to arg1 bytes. A positive length reports result
                // code 1 with the data, and zero or a negative length reports -2. Either way the
                // decoder becomes idle again and the timeout is cancelled.
                case 4080:
                    idle.set(true);//解码完成后恢复空闲状态
                    removeTimeoutMessages();
                    int dataLen = msg.arg1;
                    if (dataLen > 0) {
                        byte[] data = (byte[]) msg.obj;
                        data = Arrays.copyOf(data, dataLen);
                        int symbology = msg.arg2;
                        if (LogUtility.isDebug()) {
                            LogUtility.myLogDebug(TAG, "handleMessage decode success dataLen=" + dataLen + "  symbology=" + symbology + "  data=" + new String(data));
                        }
                        if (decodeCallback != null) {


                            // The LED blinks only when a callback is registered to receive the
                            // result.
                            if(scanLed!=null){
                                scanLed.blink();
                            }
                            BarcodeEntity barcodeEntity = new BarcodeEntity();
                            barcodeEntity.setBarcodeBytesData(data);//不保证一定是string类型
                            barcodeEntity.setBarcodeData(new String(data, 0, data.length));
                            barcodeEntity.setDecodeTime(decodeTime);
                            barcodeEntity.setResultCode(1);
                            barcodeEntity.setBarcodeSymbology(symbology);
                            decodeCallback.onDecodeComplete(barcodeEntity);
                        } else {
                            LogUtility.myLogDebug(TAG, "scanCallbackListener == null");
                        }
                    } else {
                        LogUtility.myLogDebug(TAG, "handleMessage decode fail ");
                        if (decodeCallback != null) {
                            BarcodeEntity barcodeEntity = new BarcodeEntity(-2, decodeTime);
                            decodeCallback.onDecodeComplete(barcodeEntity);
                        } else {
                            LogUtility.myLogDebug(TAG, "scanCallbackListener == null");
                        }
                    }
                    break;

                // The timeout fired before any result arrived; stopScan ends the scan and
                // decodeCallback gets no report.
                case 4081:
                    LogUtility.myLogDebug(TAG, "handleMessage timeout ConstantUtil.BCRDR_MSG_DECODE_TIMEOUT");
                    stopScan();
                    break;
            }
        }
    }


    /**
     * Clears every queued 4081 message so that an old timeout cannot stop a later scan.
     */
    private void removeTimeoutMessages() {
        LogUtility.myLogDebug(TAG, "removeTimeOutMessages( )");
        if (scanHandler != null) {
            scanHandler.removeMessages(4081);
        }
    }

    /**
     * Posts 4081 after timeoutMillis; scanHandler is only set in open, so before open no timeout
     * is posted.
     */
    private void sendTimeoutMessage() {
        LogUtility.myLogDebug(TAG, "sendTimeOutMessages()");
        if (scanHandler != null) {
            scanHandler.sendEmptyMessageDelayed(4081, timeoutMillis);
        }
    }


    /**
     * Package-private; the instance exists from class load, so no locking is needed.
     */
    static Idata2DSoftDecoder getInstance() {
        return instance;
    }

    static {
        // The native library loads with the class, and only when the device configuration flag is
        // set.
        if (DeviceConfiguration.isLoadLibrary) {
            LogUtility.myLogInfo(TAG, "iSEdeocedApi begin!");
            System.loadLibrary("iSEdeocedApi");
            LogUtility.myLogInfo(TAG, "iSEdeocedApi end!");
        } else {
            LogUtility.myLogInfo(TAG, "不加载so");
        }

    }

    /**
     * 获取扫描头默认参数
     */
    public int getParameter2(int paramId, int defaultValue) {
        // Returns whatever the static g.getProperty gives for paramId and defaultValue, with no
        // open check.
        LogUtility.myLogDebug(TAG, "getParameter paramNum=" + paramId + "  paramVal=" + defaultValue);
        int reuslt = com.idata.scanner.decoder.b.g.getProperty(paramId, defaultValue);
        LogUtility.myLogDebug(TAG, "getParameter() reuslt=" + reuslt);
        return reuslt;
    }
}
