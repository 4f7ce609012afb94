/*
 * Receives each BLE scan hit and forwards the device address, the RSSI and the raw advertisement
 * record as int arrays to notifyScanResponse.
 */
package dorteRa;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Turns each scan hit into int arrays for GattConnection.notifyScanResponse.
 */
final class ScanCallback implements BluetoothAdapter.LeScanCallback {
	private BleManager manager;
	
	ScanCallback(BleManager manager){}
	
	public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord){
		String[] nums = device.getAddress().split(":");
		
		int[] address = new int[nums.length];
		for(int i = 0; i < nums.length; ++i){
			// Each colon-separated hex pair becomes one value, so "00:1A" gives 0 and 26.
			address[i] = Integer.parseInt(nums[i], 16);
		}
		
		int[] payload = new int[scanRecord.length];
		for(int i = 0; i < payload.length; ++i){
			// Bytes are sign-extended, so 0xFF arrives as -1.
			payload[i] = scanRecord[i];
		}
		
		GattConnection.notifyScanResponse(address, rssi, payload);
	}
}
