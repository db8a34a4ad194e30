package com.selderix.yundainside.model.multipleBt;

/**
 * One row of the multi-device Bluetooth lists: name, MAC address and a status text
 * ("未配对", "已配对", "已连接", "未连接").
 */
public class BthDevice {

	private String deviceName;
	private String address;
	private String status;

	public BthDevice(String deviceName, String address, String status) {
		this.deviceName = deviceName;
		this.address = address;
		this.status = status;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getAddress() {
		return address;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
