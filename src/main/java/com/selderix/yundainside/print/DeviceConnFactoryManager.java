/*
 * Manages one Bluetooth label-printer connection for a screen, choosing among four printer SDKs by
 * the integer saved under Key_PrintType (0 to 3) and the MAC saved under Key_BluetoothPrintMAC.
 * connect() opens the link on a new thread, and each connect method reports its outcome by posting
 * a code to handler. The handler updates isOpenPort, shows a message and dismisses the activity's
 * progress dialog on its own thread. print() refuses to run until that flag is set, then builds a
 * TSC or CPCL label from a bag record and sends it through the SDK object that the matching
 * connect method created. close() and close1() reread the type to release that object, and close()
 * also switches the adapter off.
 */
package com.selderix.yundainside.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.gprinter.command.LabelCommand;
import com.gprinter.io.BluetoothPort;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.printer.sdk.PrinterInstance;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.model.PrintPkgResponseModle;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.util.Tool;
import com.wp.tool.AndroidCommonUtil;

import forbarcode.printer.LabelMobilePrinter;
import forbarcode.printer.LabelPrinter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.Vector;

import zpCPCLSDK.zpCPCLSDK.zp_cpcl_BluetoothPrinter;

public class DeviceConnFactoryManager {

    /**
     * These are codes posted to handler. print() also returns PRINTER_COMMAND_ERROR and
     * CONN_PRINTER, so its results share this numbering, with 0 meaning sent and -1 meaning an
     * unknown printer type.
     */
    private static final int CONN_STATE_CONNECTED = 1;
    private static final int CONN_STATE_FAILED = 2;
    private static final int CONN_STATE_DISCONNECT = 3;
    private static final int PRINTER_COMMAND_ERROR = 4;
    private static final int CONN_PRINTER = 5;

    /**
     * Shared by all four connect paths to switch Bluetooth on; connectFushi and connectL51 also
     * use it to resolve the MAC to a device.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Each of these SDK handles is assigned only by its own connect method and used only by the
     * matching print and close methods.
     */
    private BluetoothSocket bluetoothSocket;

    private zp_cpcl_BluetoothPrinter zpSDK;

    private PrinterInstance siPuPrinter;

    private LabelPrinter mPrinter;

    /**
     * Written on the handler's thread and read by print() and isConnected(). It becomes true only
     * after a CONN_STATE_CONNECTED message has been handled, not when a connect call returns.
     */
    private boolean isOpenPort;

    public BluetoothPort mPort;

    private CompListBLL compListBLL;

    /**
     * Held weakly, so a pending connection does not keep a finished screen reachable.
     */
    private WeakReference<BaseActivity> activity;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs this manager. Connect threads post here, so flag changes, messages and dialog
     * dismissal all happen on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message that arrives after the screen is gone is dropped.
            BaseActivity current = activity.get();
            if (current == null) {
                return;
            }
            // CONN_PRINTER also clears the flag. PRINTER_COMMAND_ERROR only shows a message and
            // leaves the connection marked open.
            switch (msg.what) {
                case CONN_STATE_CONNECTED:
                    isOpenPort = true;
                    AndroidCommonUtil.showMessage("连接成功",activity.get());
                    break;
                case CONN_STATE_FAILED:
                    isOpenPort = false;
                    AndroidCommonUtil.showMessage("连接失败",activity.get());
                    break;
                case CONN_STATE_DISCONNECT:
                    isOpenPort = false;
                    AndroidCommonUtil.showMessage("断开",activity.get());
                    break;
                case PRINTER_COMMAND_ERROR:
                    AndroidCommonUtil.showMessage("打印机异常",activity.get());
                    break;
                case CONN_PRINTER:
                    isOpenPort = false;
                    AndroidCommonUtil.showMessage("蓝牙未连接",activity.get());
                    break;
            }
            // Runs for every message, including codes outside the switch, so the activity's
            // progress dialog is dismissed whatever the outcome.
            current.dismissCommonProgressDialog();
        }
    };

    public DeviceConnFactoryManager(BaseActivity activity,CompListBLL compListBLL) {
        this.activity = new WeakReference<BaseActivity>(activity);
        this.compListBLL =compListBLL;
    }

    public void connect(){
        // Cleared before the attempt, so print() refuses to send until the new connection reports
        // success.
        isOpenPort = false;
        // The default 4 matches no branch below. With no saved type the thread ends without
        // connecting, and no message is posted to dismiss the dialog.
        final int type = Tool.readFromSharedPreferences("Key_PrintType", 4);
        final String macAddr = Tool.readFromSharedPreferences("Key_BluetoothPrintMAC", "");
        // Bluetooth connects block, so they run off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (type == 0) {
                    openPort(macAddr);
                }else if (type == 1) {
                    connectZike(macAddr);
                }
                else if (type == 2) {
                    connectL51(macAddr);
                }
                else if (type == 3) {
                    connectFushi(macAddr);
                }
            }
        }).start();
    }

    /**
     * Reflects only results the handler has already processed, so it can lag a connect that has
     * just finished.
     */
    public boolean isConnected(){
        return isOpenPort;
    }

    public void openPort(String macAddr) {
        // The SDK calls back on connection events. Success, failure and disconnect become handler
        // messages; connecting and command-check events are ignored.
        mPort = new BluetoothPort(macAddr, new CallbackListener() {
            @Override
            public void onSuccess(Command command) {
                handler.sendEmptyMessage(CONN_STATE_CONNECTED);
            }

            @Override
            public void onFailure() {
                handler.sendEmptyMessage(CONN_STATE_FAILED);
            }

            @Override
            public void onConnecting() {

            }

            @Override
            public void onCheckCommand() {

            }

            @Override
            public void onDisconnect() {
                handler.sendEmptyMessage(CONN_STATE_DISCONNECT);
            }
        }, Command.TSC);
        // enable() only starts switching the radio on, so the thread waits 1.5 s before opening.
        // Each connect method uses the same wait.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The outcome arrives later through the callback above, not from this call.
        mPort.openPort();
    }

    public void connectFushi(String macAddr) {
        try {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
                Thread.sleep(1500);
            }
            // A malformed MAC throws IllegalArgumentException here, which the catch below turns
            // into CONN_STATE_FAILED.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddr);
            // Uses the standard Serial Port Profile UUID for an RFCOMM link.
            bluetoothSocket = device
                    .createRfcommSocketToServiceRecord(UUID
                            .fromString("00001101-0000-1000-8000-00805F9B34FB"));
            // Blocks until linked or throws IOException. On an exception the catch closes the
            // socket and posts failure.
            bluetoothSocket.connect();
            if (bluetoothSocket.isConnected()) {
                // printFushi sends through this wrapper, so it is created before
                // CONN_STATE_CONNECTED lets print() through.
                mPrinter = new LabelMobilePrinter(bluetoothSocket.getInputStream(), bluetoothSocket.getOutputStream());
                handler.sendEmptyMessage(CONN_STATE_CONNECTED);
            } else
                handler.sendEmptyMessage(CONN_STATE_FAILED);
        } catch (Exception e) {
            closeFushi();
            handler.sendEmptyMessage(CONN_STATE_FAILED);
        }
    }


    public void connectZike(String macAddr){
        // A new SDK object is made on each attempt; closeZike disconnects whichever one is
        // current.
        zpSDK =   new zp_cpcl_BluetoothPrinter(activity.get());
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // This SDK's connect returns its result directly, so success or failure is posted straight
        // away.
        if (zpSDK.connect(macAddr)) {
            handler.sendEmptyMessage(CONN_STATE_CONNECTED);
        } else {
            handler.sendEmptyMessage(CONN_STATE_FAILED);
        }
    }

    public void connectL51(String macAddr){
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        BluetoothDevice dev;
        try {
            // A malformed MAC is rejected here with IllegalArgumentException and is reported as a
            // failed connection.
            dev = bluetoothAdapter.getRemoteDevice(macAddr);
        } catch (IllegalArgumentException e) {
            handler.sendEmptyMessage(CONN_STATE_FAILED);
            return;
        }
        siPuPrinter = PrinterInstance.getPrinterInstance(dev, null);
        // GBK is set so Chinese text passed to printText is encoded the same way as the GBK bytes
        // the other paths send.
        siPuPrinter.setCharsetName("GBK");
        if (siPuPrinter.openConnection()) {
            handler.sendEmptyMessage(CONN_STATE_CONNECTED);

        } else {
            handler.sendEmptyMessage(CONN_STATE_FAILED);
        }
    }



    /**
     * Closes the connection for the current type, then switches Bluetooth off. The type is reread
     * here, so if Key_PrintType changed since connect(), the handle for the new type is the one
     * closed.
     */
    public void close() {
        int type =  Tool.readFromSharedPreferences("Key_PrintType", 4);
        isOpenPort = false;
        if (type == 0) {
            closePort();
        }else if (type == 1) {
            closeZike();
        } else if (type == 2) {
            closeL51();
        }
        else if (type == 3) {
            closeFushi();
        }

        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * Same as close() but leaves the Bluetooth adapter on.
     */
    public void close1() {
        int type =  Tool.readFromSharedPreferences("Key_PrintType", 4);
        isOpenPort = false;
        if (type == 0) {
            closePort();
        }else if (type == 1) {
            closeZike();
        } else if (type == 2) {
            closeL51();
        }else if (type == 3) {
            closeFushi();
        }
    }

    /**
     * None of the close helpers throws: a null handle is skipped and errors are caught.
     */
    public void closePort() {
        try {
            if(mPort != null) {
                mPort.closePort();
            }
        }catch (Exception e){

        }
    }

    public void closeFushi() {
        try {
            if(bluetoothSocket != null){
                bluetoothSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeZike() {
        try {
            if (zpSDK != null) {
                zpSDK.disconnect();
            }
        }catch (Exception e){

        }
    }

    public void closeL51() {
        try {
            if(siPuPrinter != null) {
                siPuPrinter.closeConnection();
            }
        }catch (Exception e){

        }
    }

    public int print(PrintPkgResponseModle.DataMessage item) {
        // Returns CONN_PRINTER without touching the SDK handles, which can be null until a connect
        // succeeds.
        if(isOpenPort == false){
            return CONN_PRINTER;
        }
        int type =  Tool.readFromSharedPreferences("Key_PrintType", 4);
        if (type == 0) {
            return printjiabo(item);
        } else if (type == 1) {
            return printZike(item);
        } else if (type == 2) {
            return printL51(item);
        }
        else if (type == 3) {
            return printFushi(item);
        }
        // Reached when the saved type is outside 0 to 3.
        return -1;
    }


    public int printjiabo(PrintPkgResponseModle.DataMessage item) {
        try {
            // Statuses 0 and 1 count as ready. Any other value, or an IOException from the query,
            // yields PRINTER_COMMAND_ERROR.
            int status = mPort.getPrinterStatus(Command.TSC);
            if (status != 0 && status != 1) {
                return PRINTER_COMMAND_ERROR;
            }
            String code = "";
            String codedesc = "";
            // codeOne is preferred. When it is null or empty, codeTwo is printed, and the caption
            // printed above it names which code was used.
            if(TextUtils.isEmpty(item.getCodeOne())) {
                code = item.getCodeTwo();
                codedesc = "二段码";
            }
            else {
                code = item.getCodeOne();
                codedesc = "一段码";
            }
            // The destination name comes from the local company table. An unknown code prints an
            // empty name rather than failing.
            CompyDBModel compyDBModel =compListBLL.findCompanyById(item.getDestSiteCode());
            String siteName = "";
            if(compyDBModel != null){
                siteName = compyDBModel.getSiteName();
            }
            // TSC script for a 100 x 100 mm label. BAGID$ holds the full bag ID and C$ its first
            // 13 characters, computed on the printer. The QR code encodes source site ID + C$ +
            // destination code, and the bottom text shows C$; a 20-character bag ID, for example,
            // shows its first 13. Field values are inserted between double quotes as they are.
            String command = "" +
                    "\n" +
                    "SIZE 100 mm,100 mm\n" +
                    "DIRECTION 0,0\n" +
                    "GAP 0 mm,0 mm\n" +
                    "CLS\n" +
                    "BAGID$=\"" + item.getElecBagFullId() + "\"\n" +
                    "C$=LEFT$(BAGID$,13)\n" +
                    "TEXT 115,16,\"3\",0,1,1,\"" + item.getSrcSiteId() + "\"\n" +
                    "TEXT 40,50,\"TSS24.BF2\",0,1,1,\"" + item.getSrcSiteName() + "\"\n" +
                    "TEXT 300,250,\"TSS24.BF2\",0,3,3,B1,\"" + item.getPackAttrName() + "\"\n" +
                    "TEXT 450,110,\"TSS24.BF2\",0,1,1,\"" + codedesc + "\"\n" +
                    "TEXT 450,170,\"5\",0,3,3,\"" + code + "\"\n" +
                    "TEXT 450,170,\"5\",0,3,3,\"" + "" + "\"\n" +
                    "TEXT 220,360,\"TSS32.BF2\",0,2,2,B1,\"" + item.getDestSiteShortName() + "\"\n" +
                    "TEXT 140,428,\"TSS24.BF2\",0,2,2,B1,\"" + item.getDestSiteCode() + "\"+\" " + siteName + "\"\n" +
                    "BARCODE 50,480,\"128\",200,0,0,4,4,\"" + item.getElecBagFullId() + "\"\n" +
                    "QRCODE 40,120,H,8,A,0,\"" + item.getSrcSiteId() + "\"+C$+\"" + item.getDestSiteCode() + "\"\n" +
                    "ERASE 100,170,65,65\n" +
                    "PUTBMP 100,170,\"LOGO.BMP\"\n" +
                    "TEXT 230,690,\"4\",0,1,1,C$\n" +
                    "PRINT 1,1\n\n";
            // LabelCommand turns the script into the byte vector the port writes. The result is 0
            // only if that write reports success.
            LabelCommand tsc = new LabelCommand();
            tsc.addUserCommand(command);
            if (sendDataImmediately(tsc.getCommand())) {
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return PRINTER_COMMAND_ERROR;
    }

    /**
     * Any exception, including one from a null mPort, is reported as false.
     */
    public boolean sendDataImmediately(Vector<Byte> datas){
        try {
            return mPort.writeDataImmediately(datas);
        } catch (Exception e) {
            return false;
        }
    }

    public int printFushi (PrintPkgResponseModle.DataMessage item) {
        try {
            // This SDK's ready values are 0 and 0x10; anything else stops the print.
            int status = mPrinter.getPrinterStatus();
            if (status != 0 && status != 0x10) {
                return PRINTER_COMMAND_ERROR;
            }
            String code = "";
            String codedesc = "";
            if(TextUtils.isEmpty(item.getCodeOne())) {
                code = item.getCodeTwo();
                codedesc = "二段码";
            }
            else {
                code = item.getCodeOne();
                codedesc = "一段码";
            }
            CompyDBModel compyDBModel =compListBLL.findCompanyById(item.getDestSiteCode());
            String siteName = "";
            if(compyDBModel != null){
                siteName = compyDBModel.getSiteName();
            }
            // Same layout and printer-side C$ logic as the script in printjiabo, without the GAP
            // line and B1 options. It is sent as GBK bytes so Chinese names print.
            String command = "" +
                    "SIZE 100 mm,100 mm\n" +
                    "DIRECTION 0,0\n" +
                    "CLS\n" +
                    "BAGID$=\"" + item.getElecBagFullId() + "\"\n" +
                    "C$=LEFT$(BAGID$,13)\n" +
                    "TEXT 115,16,\"3\",0,1,1,\"" + item.getSrcSiteId() + "\"\n" +
                    "TEXT 40,50,\"TSS24.BF2\",0,1,1,\"" + item.getSrcSiteName() + "\"\n" +
                    "TEXT 300,250,\"TSS24.BF2\",0,3,3,\"" + item.getPackAttrName() + "\"\n" +
                    "TEXT 450,110,\"TSS24.BF2\",0,1,1,\"" + codedesc + "\"\n" +
                    "TEXT 450,170,\"5\",0,3,3,\"" + code + "\"\n" +
                    "TEXT 450,170,\"5\",0,3,3,\"" + "" + "\"\n" +
                    "TEXT 220,360,\"TSS24.BF2\",0,3,3,\"" + item.getDestSiteShortName() + "\"\n" +
                    "TEXT 140,428,\"TSS24.BF2\",0,2,2,\"" + item.getDestSiteCode() + "\"+\" " + siteName + "\"\n" +
                    "BARCODE 50,480,\"128\",200,0,0,4,4,\"" + item.getElecBagFullId() + "\"\n" +
                    "QRCODE 40,120,H,8,A,0,\"" + item.getSrcSiteId() + "\"+C$+\"" + item.getDestSiteCode() + "\"\n" +
                    "ERASE 100,170,65,65\n" +
                    "PUTBMP 100,170,\"LOGO.BMP\"\n" +
                    "TEXT 230,690,\"4\",0,1,1,C$\n" +
                    "PRINT 1,1\n";
            // writeData's boolean decides between 0 and PRINTER_COMMAND_ERROR. Encoding or I/O
            // exceptions also end in the error code.
            if (mPrinter.writeData(command.getBytes("GBK"))) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PRINTER_COMMAND_ERROR;
    }

    public int printZike(PrintPkgResponseModle.DataMessage item) {
        try {
            // The status query runs before GetStatus() is read. Only status 0 prints; any other
            // value falls through to the error code.
            zpSDK.printerStatus();
            if (zpSDK.GetStatus() == 0) {
                String code = "";
                String codedesc = "";
                if(TextUtils.isEmpty(item.getCodeOne())) {
                    code = item.getCodeTwo();
                    codedesc = "二段码";
                }
                else {
                    code = item.getCodeOne();
                    codedesc = "一段码";
                }

                CompyDBModel compyDBModel =compListBLL.findCompanyById(item.getDestSiteCode());
                String siteName = "";
                if(compyDBModel != null){
                    siteName = compyDBModel.getSiteName();
                }
                // CPCL form of the same label, 780 dots tall, with SETMAG and SETSP setting scale
                // and spacing for the TEXT lines after them. Here the 13-character bag prefix is
                // cut in Java. A bag ID shorter than 13 characters makes substring throw
                // StringIndexOutOfBoundsException, which the catch turns into
                // PRINTER_COMMAND_ERROR.
                String command =
                        "! 0 200 200 780 1\n" +
                                "PAGE-WIDTH 800\n" +
                                "LEFT\n" +
                                "TEXT 24 0 120 0 " + item.getSrcSiteId() + "\n" +
                                "SETSP 5\n" +
                                "TEXT 24 0 40 25 " + item.getSrcSiteName() + "\n" +
                                "B QR 40 80 M 4 U 6\n" +
                                "MA," + item.getSrcSiteId() + item.getElecBagFullId().substring(0, 13) + item.getDestSiteCode() + "\n" +
                                "ENDQR\n" +
                                "SETSP 0\n" +
                                "SETMAG 3 3 \n" +
                                "TEXT 24 0 300 200 " + item.getPackAttrName() + "\n" +
                                "SETMAG 0 0\n" +
                                "TEXT 24 0 450 70 " + codedesc + "\n" +
                                "SETMAG 7 7\n" +
                                "TEXT 24 0 450 110 " + code + "\n" +
                                "SETMAG 3 3\n" +
                                "TEXT 24 0 220 310 " + item.getDestSiteShortName() + "\n" +
                                "SETMAG 2 2\n" +
                                "TEXT 24 0 140 390 " + item.getDestSiteCode() + " " + siteName + " \n" +
                                "CENTER\n" +
                                "B 128 3 1 190 0 450 " + item.getElecBagFullId() + "\n" +
                                "SETMAG 2 2\n" +
                                "SETSP 20\n" +
                                "TEXT 24 0 0 638 " + item.getElecBagFullId().substring(0, 13) + "\n" +
                                "GAP-SENSE\n" +
                                "FORM\n" +
                                "PRINT\n";

                // Write's outcome is not checked, so 0 means only that no exception was thrown.
                zpSDK.Write(command.getBytes("GBK"));
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PRINTER_COMMAND_ERROR;
    }

    //思浦
    public int printL51(PrintPkgResponseModle.DataMessage item) {
        try {
            // Only status 0 prints; any other status returns PRINTER_COMMAND_ERROR without sending
            // anything.
            if (siPuPrinter.getCurrentStatus() == 0){
                String code = "";
                String codedesc = "";
                if(TextUtils.isEmpty(item.getCodeOne())) {
                    code = item.getCodeTwo();
                    codedesc = "二段码";
                }
                else {
                    code = item.getCodeOne();
                    codedesc = "一段码";
                }

                CompyDBModel compyDBModel =compListBLL.findCompanyById(item.getDestSiteCode());
                String siteName = "";
                if(compyDBModel != null){
                    siteName = compyDBModel.getSiteName();
                }
                // CPCL variant for this printer using short T commands. The QR content is source
                // site ID + first 13 bag-ID characters + destination code. As in printZike, a bag
                // ID shorter than 13 characters throws and ends in the catch.
                String command = "" +
                        "! 0 200 200 800 1 \n" +
                        "T 24 0 130 00 " + item.getSrcSiteId() + "\n" +
                        "T 24 0 30 23 " + item.getSrcSiteName() + "\n" +
                        "T 55 33 310 220 " + item.getPackAttrName() + "\n" +
                        "T 24 0 460 110 " + codedesc + "\n" +
                        "T 55 77 460 170 " + code + "\n" +
                        "T 55 33 230 340 " + item.getDestSiteShortName() + "\n" +
                        "T 55 22 130 418 " + item.getDestSiteCode() + " " + siteName + "\n" +
                        "BARCODE-TEXT 7 0 5 \n" +
                        "BARCODE 128 3 30 180 60 480 " + item.getElecBagFullId() + "\n" +
                        "BARCODE-TEXT OFF \n" +
                        "BARCODE QR 30 80 M 2 U 253\u00a0\n" +
                        "H5A," + item.getSrcSiteId()  + item.getElecBagFullId().substring(0, 13) + item.getDestSiteCode() + "\n" +
                        "ENDQR\n" +
                        "FORM\n" +
                        "PRINT\n";
                // printText takes the string itself after GBK was set as its charset in
                // connectL51. It returns 0 once the call returns without throwing.
                siPuPrinter.printText(command);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PRINTER_COMMAND_ERROR;
    }
}
