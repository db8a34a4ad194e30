/*
 * Drives a serial-port RFID reader through a single shared instance. connect or connectAndPower
 * opens the port on a background thread and registers the observer. startRead begins an inventory
 * round. The observer collects tag EPCs and, when the round ends, passes each one to the
 * activity's onRfidScanned on the UI thread, then starts the next round, until setReadTag(false)
 * stops the loop. Power readings go to a static Handler. The reader objects are built only on
 * DT50-family models; otherwise they stay null and the methods that check them do nothing.
 */
package com.selderix.yundainside.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.module.interaction.ModuleConnector;
import com.rfid.RFIDReaderHelper;
import com.rfid.ReaderConnector;
import com.rfid.rxobserver.RXObserver;
import com.rfid.rxobserver.ReaderSetting;
import com.rfid.rxobserver.bean.RXInventoryTag;
import com.selderix.yundainside.activity.BaseScanActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Dt50RfidUtils {
    /**
     * The singleton; unregister and set53CGPIOEnabled1 set it to null, so the next getInstance
     * builds a new instance.
     */
    private static Dt50RfidUtils rfidUtils;
    /**
     * Held weakly, so the singleton does not keep the activity alive; it is set only on
     * DT50-family models.
     */
    private WeakReference<BaseScanActivity> mcnt;
    /**
     * Static, and replaced by every call to the two-argument getInstance; the one-argument form
     * keeps the last handler.
     */
    private static Handler handler;
    private ModuleConnector connector;
    private RFIDReaderHelper mReaderHelper;
    private ReaderSetting m_curReaderSetting;
    /**
     * While true, the end of each round starts another; false stops forwarding the rest of the
     * list and blocks startRead.
     */
    private boolean readTag = true;
    /**
     * Cleared while onRfidScanned runs; a UI runnable that finds it false drops its tag without a
     * retry.
     */
    private boolean flag = true;
    /**
     * EPCs for the current round, with duplicates kept as reported; startRead clears it.
     */
    private List<String> ecobagList = new ArrayList<>();

    private RXObserver mObserver = new RXObserver() {

        @Override
        protected void onInventoryTag(RXInventoryTag tag) {
            // Spaces are removed, so "AB CD" is stored as "ABCD".
            ecobagList.add(tag.strEPC.replaceAll(" ", ""));
        }

        @Override
        protected void onInventoryTagEnd(final RXInventoryTag.RXInventoryTagEnd endTag) {
            // Forwarding runs on a new thread and sleeps 10 ms between posts to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // readTag is checked before each item, so stopping partway through a round
                    // skips the remaining tags.
                    for (int i = 0; i < ecobagList.size() && readTag; i++) {
                        final String ecobagNum = ecobagList.get(i);
                        mcnt.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (flag) {
                                    flag = false;
                                    mcnt.get().onRfidScanned("" + ecobagNum);
                                    flag = true;
                                }
                            }
                        });
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Starts the next round, which clears the list; this chains rounds for as long
                    // as readTag stays true.
                    startRead();
                }
            }).start();
        }

        @Override
        protected void onExeCMDStatus(byte cmd, byte state) {
            // Only these two command codes post the cached power, read as unsigned: a stored byte
            // of -56 becomes "200". It is "" when nothing is cached.
            if (cmd == 0x77 || cmd == 0x76) {
                if (handler != null) {
                    String power = "";
                    if (m_curReaderSetting.btAryOutputPower != null) {
                        power = String.valueOf((m_curReaderSetting.btAryOutputPower[0] & 0xFF));
                    }
                    Message message = new Message();
                    message.obj = power;
                    handler.sendMessage(message);
                }
            }
        }
    };


    /**
     * Only the first caller's activity is kept; later callers get the existing instance, still
     * bound to that activity.
     */
    public static Dt50RfidUtils getInstance(BaseScanActivity context) {
        if (rfidUtils == null) {
            rfidUtils = new Dt50RfidUtils(context);
        }
        return rfidUtils;
    }

    public static Dt50RfidUtils getInstance(BaseScanActivity context, Handler handler) {
        if (rfidUtils == null) {
            rfidUtils = new Dt50RfidUtils(context);
        }
        // The handler is assigned even when an existing instance is returned.
        Dt50RfidUtils.handler = handler;
        return rfidUtils;
    }


    /**
     * SDK exceptions are caught here and leave the fields null.
     */
    private Dt50RfidUtils(BaseScanActivity context) {
        try {
            if (DeviceModelUtils.isDT50()) {
                mReaderHelper = RFIDReaderHelper.getDefaultHelper();
                m_curReaderSetting = ReaderSetting.newInstance();
                connector = new ReaderConnector();
                mcnt = new WeakReference<BaseScanActivity>(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a fixed port and baud rate, and registers only after a successful connect; the context
     * comes from the weak reference.
     */
    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connector != null) {
                    try {
                        if (connector.connectCom("/dev/ttyHSL0", 115200, mcnt.get())) {
                            register();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Powers the GPIO lines first, then waits 500 ms before opening the port. After connecting it
     * registers and requests the power level, using the passed context rather than the stored
     * activity.
     */
    public void connectAndPower(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connector != null) {
                    try {
                        set53CGPIOEnabled(true);
                        Thread.sleep(500);
                        if (connector.connectCom("/dev/ttyHSL0", 115200, context)) {
                            register();
                            getPower();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void register() {
        try {
            if (mReaderHelper != null) {
                // The observer is registered before startWith is called.
                mReaderHelper.registerObserver(mObserver);
                mReaderHelper.startWith();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void unregister() {
        try {
            if (mReaderHelper != null) {
                // Stops the forwarding loop first, so no new round starts, then unregisters and
                // disconnects.
                setReadTag(false);
                mReaderHelper.unRegisterObserver(mObserver);
                if (connector != null) {
                    connector.disConnect();
                }
            }
            // Cleared even when no reader exists; any exception is swallowed.
            rfidUtils = null;
        } catch (Exception e) {
        }

    }

    /**
     * Writes the GPIO lines only on DT50-family models, then always clears the singleton.
     */
    public void set53CGPIOEnabled1(boolean bool) {
        try {
            if (DeviceModelUtils.isDT50()) {
                set53CGPIOEnabled(bool);
            }
            rfidUtils = null;
        } catch (Exception e) {
        }
    }

    public void startRead() {
        try {
            if (mReaderHelper != null && readTag) {
                ecobagList.clear();
                // Clears the previous round's tags before requesting a new round for the current
                // reader id.
                mReaderHelper.realTimeInventory(m_curReaderSetting.btReadId, (byte) 0x01);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Setting this to true does not start reading by itself; startRead must be called.
     */
    public void setReadTag(boolean readTag) {
        this.readTag = readTag;
    }

    /**
     * Sends the power request; the method returns the constant 0.
     */
    public int getPower() {
        try {
            if (mReaderHelper != null) {
                mReaderHelper.getOutputPower(m_curReaderSetting.btReadId);
            }
        } catch (Exception e) {
        }

        return 0;
    }

    public void setPower(byte power) {
        try {
            if (mReaderHelper != null) {
                mReaderHelper.setOutputPower(m_curReaderSetting.btReadId, power);
                // Caches the new value so that onExeCMDStatus can report it.
                m_curReaderSetting.btAryOutputPower = new byte[]{power};
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes "1" to enable or "0" to disable four sysfs nodes; the last node gets "2" when
     * enabling. The writes form two groups, so a failure in the first group does not stop the
     * second, but within a group a failed first write skips the second.
     */
    private void set53CGPIOEnabled(boolean enabled) {
        FileOutputStream fos3 = null;
        FileOutputStream fos4 = null;
        FileOutputStream fos5 = null;
        FileOutputStream fos6 = null;
        try {
            fos3 = new FileOutputStream("/sys/devices/soc/soc:sectrl/ugp_ctrl/gp_pogo_5v_ctrl/enable");
            fos3.write(enabled ? "1".getBytes() : "0".getBytes());
            fos4 = new FileOutputStream("/sys/devices/soc/soc:sectrl/ugp_ctrl/gp_otg_en_ctrl/enable");
            fos4.write(enabled ? "1".getBytes() : "0".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos3 != null) {
                try {
                    fos3.close();
                    if (fos4 != null) {
                        fos4.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            fos5 = new FileOutputStream("/sys/devices/soc/c170000.serial/pogo_uart");
            fos5.write(enabled ? "1".getBytes() : "0".getBytes());
            fos6 = new FileOutputStream("/sys/devices/virtual/Usb_switch/usbswitch/function_otg_en");
            fos6.write(enabled ? "2".getBytes() : "0".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos5 != null) {
                try {
                    fos5.close();
                    if (fos6 != null) {
                        fos6.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
