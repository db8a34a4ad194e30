/*
 * Gives the lock service and the lock screen the same broadcast action names and connection
 * settings. password, key and bltServerUUID are static but not final, so assigning one changes the
 * value every reader sees from then on.
 */
package com.selderix.yundainside.util;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;

import java.util.UUID;

/**
 * 蓝牙电子锁(BLE)的配置与广播。BluetoothLeLockService 用下面的 ACTION_* 广播连接状态和
 * 收到的数据(ACTION_BLE_REAL_DATA 的 extra "data" 为十六进制文本)。
 * password、key 和 bltServerUUID 必须与所用锁的配置一致。
 */
public class SampleGattAttributes {

    /**
     * Sender and receiver match on this exact text, so renaming an action works only while both
     * sides use the constant.
     */
    public static final String ACTION_GATT_CONNECTED = "com.nokelock..ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.nokelock..ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.nokelock..ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_BLE_REAL_DATA = "com.nokelock..ACTION_BLE_REAL_DATA";

    /** 开锁密码，6 字节(ASCII "000000") */
    public static byte[] password = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30};

    /** 通信加解密的 AES 密钥，16 字节 */
    public static byte[] key = {
            0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
            0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10};

    /** 搜索电子锁时按此服务 UUID 过滤 */
    public static UUID bltServerUUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

    /** 电子锁界面要接收的广播，另加蓝牙开关状态变化 */
    public static IntentFilter makeGattUpdateIntentFilter() {
        // Builds a fresh filter on each call, so one receiver's registration never shares or
        // changes another's.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_BLE_REAL_DATA);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }
}
