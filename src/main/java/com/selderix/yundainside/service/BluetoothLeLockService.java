package com.selderix.yundainside.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selderix.yundainside.log.MyLog;
import com.selderix.yundainside.util.HexUtils;
import com.selderix.yundainside.util.SampleGattAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * GATT link to the BLE electronic lock. Commands given to writeCharacteristic are AES/ECB encrypted
 * with SampleGattAttributes.key; notifications from the lock are broadcast as
 * SampleGattAttributes.ACTION_BLE_REAL_DATA with extra "data" = the received (still encrypted)
 * bytes as hex text, which the screen decrypts with Decrypt. Connection changes are broadcast as
 * ACTION_GATT_CONNECTED / ACTION_GATT_DISCONNECTED / ACTION_GATT_SERVICES_DISCOVERED.
 */
public class BluetoothLeLockService extends Service {

    private static final String TAG = "[BluetoothLeLockService]";
    /** Standard Client Characteristic Configuration descriptor (enables notifications). */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private final List<BluetoothGattDescriptor> mPendingDescriptors = new ArrayList<BluetoothGattDescriptor>();

    public class LocalBinder extends Binder {
        public BluetoothLeLockService getService() {
            return BluetoothLeLockService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    /** Gets the Bluetooth adapter; false when the device has none. */
    public boolean initBluetooth() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /** Opens a GATT link to the lock at the given address, dropping any earlier link. */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    /** Disconnects and releases the GATT link. */
    public void close() {
        mWriteCharacteristic = null;
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /** Encrypts a 16-byte command with the lock key and writes it to the lock. */
    public boolean writeCharacteristic(byte[] data) {
        if (mBluetoothGatt == null || mWriteCharacteristic == null || data == null) {
            return false;
        }
        byte[] encrypted = Encrypt(data, SampleGattAttributes.key);
        if (encrypted == null) {
            return false;
        }
        mWriteCharacteristic.setValue(encrypted);
        return mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
    }

    /** AES/ECB/NoPadding decryption; null when the data or key is unusable. */
    public static byte[] Decrypt(byte[] data, byte[] key) {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] Encrypt(byte[] data, byte[] key) {
        return aes(Cipher.ENCRYPT_MODE, data, key);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            MyLog.log(TAG, "AES: " + e);
            return null;
        }
    }

    private void broadcastUpdate(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastUpdate(String action, byte[] value) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("data", HexUtils.bytesToHexString(value));
        sendBroadcast(intent);
    }

    /**
     * Picks the lock's characteristics: in the service SampleGattAttributes.bltServerUUID (or, if
     * the lock does not offer it, any service) the first writable one carries commands and every
     * notifying one is switched on.
     */
    private void setUpCharacteristics(BluetoothGatt gatt) {
        mPendingDescriptors.clear();
        List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
        BluetoothGattService lockService = gatt.getService(SampleGattAttributes.bltServerUUID);
        if (lockService != null) {
            services.add(lockService);
        } else {
            services.addAll(gatt.getServices());
        }
        for (BluetoothGattService service : services) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                int props = c.getProperties();
                if (mWriteCharacteristic == null && (props & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    mWriteCharacteristic = c;
                }
                if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    gatt.setCharacteristicNotification(c, true);
                    BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mPendingDescriptors.add(descriptor);
                    }
                }
            }
        }
        writeNextDescriptor(gatt);
    }

    /** Issues the next queued descriptor write; only one GATT operation may be pending. */
    private void writeNextDescriptor(BluetoothGatt gatt) {
        while (!mPendingDescriptors.isEmpty()) {
            if (gatt.writeDescriptor(mPendingDescriptors.remove(0))) {
                return;
            }
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(SampleGattAttributes.ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mWriteCharacteristic = null;
                broadcastUpdate(SampleGattAttributes.ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                setUpCharacteristics(gatt);
                broadcastUpdate(SampleGattAttributes.ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                MyLog.log(TAG, "onServicesDiscovered status " + status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            writeNextDescriptor(gatt);
        }

        // Up to Android 12 the framework calls this form.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(SampleGattAttributes.ACTION_BLE_REAL_DATA, characteristic.getValue());
        }

        // From Android 13 the framework calls this form instead.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            broadcastUpdate(SampleGattAttributes.ACTION_BLE_REAL_DATA, value);
        }
    };
}
