package com.selderix.yundainside.model.multipleBt;

import android.bluetooth.BluetoothSocket;

import java.util.UUID;

/**
 * An open RFCOMM link of the multi-device screens: the device address, the service UUID it was
 * opened with, the socket, the slot id and the threads serving it.
 */
public class BtDeviceSocket {

	private String address;
	private UUID uuid;
	private BluetoothSocket socket;
	private int id;
	private Thread readThread;
	private Thread commandThread;

	public BtDeviceSocket(String address, UUID uuid, BluetoothSocket socket) {
		this.address = address;
		this.uuid = uuid;
		this.socket = socket;
	}

	public String getAddress() {
		return address;
	}

	public UUID getUuid() {
		return uuid;
	}

	public BluetoothSocket getSocket() {
		return socket;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Thread getReadThread() {
		return readThread;
	}

	public void setReadThread(Thread readThread) {
		this.readThread = readThread;
	}

	public Thread getCommandThread() {
		return commandThread;
	}

	public void setCommandThread(Thread commandThread) {
		this.commandThread = commandThread;
	}
}
