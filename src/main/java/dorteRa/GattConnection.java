package dorteRa;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Holds one BluetoothGatt link and its connection number, and forwards GATT events to the native
 * layer through the static notify methods.
 */
public class GattConnection {

	BleManager manager;

	BluetoothGatt gatt;
	BluetoothDevice device;
	int connection;

	public BluetoothGattCallback callback;

	/**
	 * Leaves connection at 0 rather than -1, so GattCallback will not assign a random number;
	 * callback and manager stay null.
	 */
	public GattConnection() {
	}

	private static native boolean nclAndScanResponseNative(int[] address, int value, int[] data);

	/**
	 * Returns false by default, the native result on success, and null if the native call throws
	 * an Exception.
	 */
	public static Boolean notifyScanResponse(int[] address, int value, int[] data) {
		Boolean flag = false;
		try {
			flag = nclAndScanResponseNative(address, value, data);
		} catch (Exception e) {
			e.printStackTrace();
			flag = null;
		}
		return flag;
	}
		
	private static native void nclAndEvtConnectionStatusNative(int[] address, int connection);
	public static void notifyConnectionStatus(int[] address, int connection) {
		try {
			nclAndEvtConnectionStatusNative(address, connection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static native void nclAndEvtGroupFoundNative(char[] uuid, int connection, int handle);
	public static void notifyGroupFound(String uuid, int connection, int handle) {
		// The UUID must have at least 32 hex digits after dashes are removed. Each pair becomes
		// one char, so "0000180d..." starts 0x00, 0x00, 0x18, 0x0D. A shorter string throws here,
		// before the try.
		char[] uuidBytes = new char[16];
		String uuidString = uuid.replace("-", "");
		uuidString = uuidString.toUpperCase();
		for (int i = 0; i < 16; i++)
			uuidBytes[i] = (char) Integer.parseInt(uuidString.substring(2 * i, 2 * i + 2), 16);
		
		try {
			nclAndEvtGroupFoundNative(uuidBytes, connection, handle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static native boolean nclAndEvtProcedureCompletedNative(int connection);
	/**
	 * Unlike the scan and connection-status notifiers, exceptions from this native call are not
	 * caught.
	 */
	public static void notifyProcedureCompleted(int connection) {
		nclAndEvtProcedureCompletedNative(connection);
	}
	
	private static native void andRspGapConnectDirectNative();
	private static void and_rsp_gap_connect_direct() {
		andRspGapConnectDirectNative();
	}
	
	private static native boolean nclAndEvtInformationFoundNative(char[] uuid, int connection, int handle);
	public static void notifyInformationFound(String uuid, int connection, int handle) {
		char[] uuidBytes = new char[16];
		String uuidString = uuid.replace("-", "");
		uuidString = uuidString.toUpperCase();
		for (int i = 0; i < 16; i++)
			uuidBytes[i] = (char) Integer.parseInt(uuidString.substring(2 * i, 2 * i + 2), 16);
		nclAndEvtInformationFoundNative(uuidBytes, connection, handle);
	}
	private static native void nclAndRspAttclientWriteCommandNative(int connection, int status);
	public static void notifyWriteCommand(int connection, int status) {
		nclAndRspAttclientWriteCommandNative(connection, status);
	}

	private static native boolean nclAndEvtAttclientAttrubiteValue(int connection, int handle, byte[] value);
	public static void notifyAttributeValue(int connection, int handle, byte[] value) {
		nclAndEvtAttclientAttrubiteValue(connection, handle, value);
	}

	private static native void nclAndEvtConnectionDisconnected(int connection);
	public static void notifyDisconnected(int con) {
		nclAndEvtConnectionDisconnected(con);
	}
	
	private static native void andRspConnectionGetRssiNative(int connection, int rssi);
	public static void notifyRssi(int con, int rssi) {
		andRspConnectionGetRssiNative(con, rssi);
	}	
	
	public GattConnection(BleManager manager) {
		gatt = null;
		device = null;
		// -1 marks that no connection number has been assigned yet.
		connection = -1;
		callback = new GattCallback(this);
		this.manager = manager;
	}

	public void randomizeConnection() {
		// Gives a value from 0 to 49 that no other connection of the manager holds.
		int number;
		do {
			number = (int) (Math.random() * 50);
		} while (manager.findConnection(number) != null);
		connection = number;
	}

	public int getConnection() {
		return connection;
	}

	public BluetoothGatt getGatt() {
		return gatt;
	}

	public void setGatt(BluetoothGatt gatt) {
		this.gatt = gatt;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public void setConnection(int con) {
		this.connection = con;
	}

	/**
	 * Returns the attribute handle of the characteristic or descriptor defined by the UUID,
	 * encoded as service index * 100 + characteristic index * 10 (+ descriptor index).
	 * @param gatt reference to the current connection.
     * @param key the UUID of the characteristic or descriptor you'd like to get the handle for.
     * @return the handle or zero if no matching attribute was found.
	 */
	protected static int findHandle(BluetoothGatt gatt, String key)
	{
		// Indices start at 1, so 0 can only mean that nothing matched.
		int serviceIndex = 1;
		List<BluetoothGattService> services = gatt.getServices();
		// iterate through each service in the gatt table
		for (BluetoothGattService serv : services)
		{
			int charIndex = 1;
			List<BluetoothGattCharacteristic> chars = serv.getCharacteristics();
			// iterate through each characteristic in the gatt table.
			for (BluetoothGattCharacteristic charac : chars)
			{
				int descriptorIndex = 1;
				List<BluetoothGattDescriptor> descriptors = charac.getDescriptors();
                // check whether the characteristic uuid matches the key
                if (charac.getUuid().toString().equals(key))
                {
                    // Returns the first match, e.g. the 3rd characteristic of the 2nd service
                    // gives 230 and its 1st descriptor gives 231.
                    return (serviceIndex * 100) + (charIndex * 10);
                }

                // iterate through each descriptor in the gatt table.
                for (BluetoothGattDescriptor des : descriptors)
				{
					// check whether the descriptor uuid matches the key
					if (des.getUuid().toString().equals(key))
					{
						return (serviceIndex * 100) + (charIndex * 10) + descriptorIndex;
					}
					descriptorIndex++;
				}
				charIndex++;
			}
			serviceIndex++;
		}
		return 0;
	}

	/**
	 * Returns the handle of this very characteristic, so one whose UUID repeats gets its own.
	 */
	protected static int findHandle(BluetoothGatt gatt, BluetoothGattCharacteristic charac)
	{
		BluetoothGattService serv = charac.getService();
		return (gatt.getServices().indexOf(serv) + 1) * 100 + (serv.getCharacteristics().indexOf(charac) + 1) * 10;
	}
}
