/*
 * Holds a Bluetooth device and its connection number; the package constructor leaves the device
 * null and the connection at -1, and every accessor is private.
 */
package dorteRa;

import android.bluetooth.BluetoothDevice;

public class DeviceInfo {
	private String name;
	
	private short[] data;
	
	private BluetoothDevice device;
	private int connection;

	Marker marker;
	
	private DeviceInfo(Marker m) { }
	
	DeviceInfo() {
		device = null;
		connection = -1;
	}
	
	private void setDevice(BluetoothDevice device) {
		this.device = device;
	}
	
	private int getConnection() {
		return connection;
	}
	
	private BluetoothDevice getDevice() {
		return device;
	}
}
