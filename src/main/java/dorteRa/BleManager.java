/*
 * Bridges Android's BLE API to numeric connection ids and integer handles, through one static
 * instance that initialize creates and the static entry points route through. Static calls start
 * and stop scanning, and scan hits go out through ScanCallback. While the scanning flag is set,
 * startLeScan and ScanRestarter keep restarting the scan every 2.5 s. connect keeps a
 * GattConnection per device address in connections, which the cid lookups search. Each
 * characteristic and descriptor is addressed by a handle built from its 1-based position in
 * gatt.getServices(), so services must be discovered before handles are reported, read or written.
 */
package dorteRa;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The constructor is private, and each call to initialize replaces instance with a new manager.
 */
public final class BleManager {
	// Each connection holds its own GATT instance; a single manager serves all connections
	
	private Context context = null;
	private BluetoothManager bluetoothManager = null;
	private BluetoothAdapter bluetoothAdapter = null;
	
	/**
	 * Open connections in insertion order; connect adds one only for an address not yet present,
	 * and closeConnection removes it.
	 */
	ArrayList<GattConnection> connections = new ArrayList<GattConnection>(); 
	
	private static BleManager instance;
	
	// true while scanning; the scan is only restarted while this is set
	static Boolean scanning = false;
	/**
	 * Runs scanRestarter; a Handler built with no arguments posts to the looper of the thread that
	 * constructs the manager.
	 */
	private Handler handler = new Handler();
	private Runnable scanRestarter = new ScanRestarter(this);
	private BluetoothAdapter.LeScanCallback scanCallback = new ScanCallback(this);
	
	/**
	 * UUID of the standard Client Characteristic Configuration descriptor, which is written at the
	 * peer to switch notifications or indications on.
	 */
	private static UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Kept static so the Toast in showNoBleError can reach it without the instance.
	 */
	private static Context appContext;

	/**
	 * The instance is created before the checks, so it exists even when false is returned. False
	 * means no BLE feature, no manager or no adapter, and the BLE check also asks the adapter to
	 * turn on.
	 */
	static private Boolean initialize(Context context) {
		appContext = context;
		instance = new BleManager(appContext);

		if(!instance.isBleSupported()) {
			Toast toast = Toast.makeText(appContext, "BLE Hardware is required but not available!",
					Toast.LENGTH_LONG);
			toast.show();
			return false;
		}
		
		return instance.initAdapter();
    }

	private static void showNoBleError(){
		Toast toast = Toast.makeText(appContext, "BLE Hardware is required but not available!",
				Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Each call also requests that the adapter be enabled, because it goes through isBleSupported.
	 */
	private static boolean isBleAvailable(){
		return instance.isBleSupported();
	}
	
	/**
	 * Relies on initialize having succeeded, since only initAdapter sets bluetoothAdapter.
	 */
	private static boolean isBluetoothEnabled(){
		return instance.bluetoothAdapter.isEnabled();
	}

	/**
	 * The flag is set before the scan starts, so the restart posted by startLeScan already sees
	 * it.
	 */
	private static void startScanning(){
		scanning = true;
		instance.startLeScan();
	}
	
	/**
	 * Clearing the flag makes the pending restart do nothing, which ends the restart chain.
	 */
	private static void stopScanning(){
		scanning = false;
		instance.stopLeScan();
	}

	// data is 6 bytes, from most significant to least significant, xx:xx:xx:xx:xx:xx
	private static void connectByAddress(int[] data){
		// convert int payload to address string
		String address = "";
		// With data {0, 26, 125, 218, 113, 18} the loop builds "00:1a:7d:da:71:12".
		for(int i = 0; i < 6; i++){
			String hex = Integer.toHexString(data[i]);
			// Pads single-digit values, so 10 becomes "0a"; each entry is expected in 0..255 so
			// that it gives exactly two digits.
			if(hex.length() == 1) hex = "0"+ hex;
			address += hex;
			if(i != 5) address += ":";
		}
		// Upper case is the form getRemoteDevice accepts, and connect also compares it against
		// getAddress of stored devices.
		instance.connect(address.toUpperCase());
	}
	
	private static void disconnectDevice(int cid){
		instance.disconnectGatt(cid);
	}
	
	/**
	 * Only starts discovery; the result arrives asynchronously on the connection's callback, and
	 * only then can reportServices number the services.
	 */
	private static void discoverServices2(int cid){
		GattConnection conn = instance.findConnection(cid);
		conn.getGatt().discoverServices();
	}
	
	private void discoverServices(int cid){
		BluetoothGatt gatt = findConnection(cid).getGatt();
		gatt.discoverServices();
	}
	
	/**
	 * Announces every handle of the connection through notifyInformationFound, then signals
	 * completion with the connection's id. Within each characteristic, its descriptors are
	 * reported before the characteristic itself.
	 */
	private static void reportServices(int cid){
		GattConnection conn = instance.findConnection(cid);
		BluetoothGatt gatt = conn.getGatt();
		
		// register a handle for every descriptor and characteristic
		List<BluetoothGattService> services = gatt.getServices();
		int services_index = 1;
		for(BluetoothGattService service : services){
			List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
			int characteristics_index = 1;
			for(BluetoothGattCharacteristic characteristic : characteristics){
				List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
				
				// build handle
				int descriptor_index = 1;
				for(BluetoothGattDescriptor descriptor : descriptors){
					// The handle is service*100 + characteristic*10 + descriptor, all 1-based; the
					// second descriptor of the third characteristic in the first service gives 100
					// + 30 + 2 = 132.
					int handle = (services_index * 100) + (characteristics_index * 10) + descriptor_index;
					GattConnection.notifyInformationFound(descriptor.getUuid().toString(), cid, handle);
					descriptor_index++;
				}
				
				// A characteristic's own handle ends in 0, which keeps it apart from its
				// descriptors, whose index starts at 1.
				int handle = (services_index * 100) + (characteristics_index * 10);
				GattConnection.notifyInformationFound(characteristic.getUuid().toString(), cid, handle);
				characteristics_index++;
			}
			services_index++;
		}

		// report that all handles were registered
		GattConnection.notifyProcedureCompleted(conn.getConnection());
	}
	
	/**
	 * Each char is narrowed to its low 8 bits, so 0xE9 stays the single byte 0xE9, unlike
	 * sendCharArray, which UTF-8 encodes. The target is found by the same numbering that
	 * reportServices announces.
	 */
	private static void writeCharArray(int cid, int handle, char[] ucdata){
		byte[] data = new byte[ucdata.length];
		int i = 0;
		for(char c : ucdata) {
			data[i] = (byte) c;
			++i;
		}
		
		GattConnection conn = instance.findConnection(cid);
		BluetoothGatt gatt = conn.getGatt();
		List<BluetoothGattService> services = gatt.getServices();
		
		// get handle for this characteristic
		int services_index = 1;
		for(BluetoothGattService service : services){
			List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
			int characteristics_index = 1;
			for(BluetoothGattCharacteristic characteristic : characteristics){
				List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
				
				if(handle == (services_index * 100) + (characteristics_index * 10)){
					characteristic.setValue(data);
					gatt.writeCharacteristic(characteristic);
				}
				
				int descriptor_index = 1;
				for(BluetoothGattDescriptor descriptor : descriptors){
					if(handle != (services_index * 100) + (characteristics_index * 10) + descriptor_index){
						descriptor_index++;
						continue;
					}
					descriptor.setValue(data);
					gatt.writeDescriptor(descriptor);
					return;
				}
				characteristics_index++;
			}
			services_index++;
		}
	}
	
	/**
	 * Only enables notifications or indications; the first UTF-8 byte selects which, so a char of
	 * value 1 gives notifications and 2 gives indications. data must not be empty.
	 */
	private static void sendCharArray(int cid, int handle, char[] data){
		String s = new String(data);
		byte[] b = s.getBytes(Charset.forName("UTF-8"));
		
		instance.enableNotification(cid, handle, b);
	}
	
	/**
	 * The RSSI arrives asynchronously through the connection's callback.
	 */
	private static void readRssi(int cid){
		GattConnection conn = instance.findConnection(cid);
		BluetoothGatt gatt = conn.getGatt();
		gatt.readRemoteRssi();
	}
	
	// reads the characteristic or descriptor at the given handle
	private static void readGattHandle(int cid, int handle){
		instance.readByHandle(cid, handle);
	}
	
	
	//..................Private Members
	private BleManager(Context context){
		this.context = context;
	}
	
	// answers the question 'does this device have bluetooth hardware capability'
	private boolean isBleSupported(){
        // check for bluetooth manager
		BluetoothManager _bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (_bluetoothManager == null) return false;

        // check for bluetooth adapter
		BluetoothAdapter _bluetoothAdapter = _bluetoothManager.getAdapter();
		if (_bluetoothAdapter == null) return false;

        // turn the adapter on
        _bluetoothAdapter.enable();
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
	
	// return whether a bluetooth adapter is available
	private boolean initAdapter(){

    		// check for bluetooth manager
        	if(bluetoothManager == null){
        		bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        		if (bluetoothManager == null) return false;
        	}

        // Get the bluetooth manager and adapter, return success/failure
        if(bluetoothAdapter == null) bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) return false;
        
        return true;
	}


	
	
	
	// SCANNING
	final void startLeScan(){
		bluetoothAdapter.startLeScan(scanCallback);
		// restart the scan after 2.5 s while scanning is set
		handler.postDelayed(scanRestarter, 2500);
	}
	
	/**
	 * Does not remove a pending restart; the scanning flag alone decides whether that restart does
	 * anything.
	 */
	final void stopLeScan(){
		bluetoothAdapter.stopLeScan(scanCallback);
	}
	
	
	
	
	
	
	
	
	// connects to the device at the address, reusing an existing GATT connection if any
	
	private boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) return false;

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) return false;
        
        GattConnection existingConnection = null;
        for(GattConnection curr : connections){
        	if(curr.getDevice().getAddress().equals(address)){
        		existingConnection = curr;
        		break;
        	}
        }
        
        // Check if the device was already connected, else instance a new GATT
        if (existingConnection != null){
        	BluetoothGatt gatt = existingConnection.getGatt();
	    	// Reconnects the stored GATT client instead of opening a second one for the same
	    	// device.
	    	gatt.connect();
        }
        else {
            // create a GattConnection that binds the device with a new instance of the BluetoothGattCallback 
            GattConnection conn = new GattConnection(this);
            conn.setDevice(device);
        	// With autoConnect false a connection is attempted at once; a null result leaves
        	// nothing stored.
        	BluetoothGatt newGatt = device.connectGatt(context, false, conn.callback);
        	if(newGatt != null) {
        		conn.setGatt(newGatt);
        		connections.add(conn);
        	}
        }
        
        return true;
    }

	
	/**
	 * Returns false for an unknown cid or a connection without GATT. An exception from disconnect
	 * is printed and still counts as true. The connection stays listed until closeConnection.
	 */
	private Boolean disconnectGatt(int cid){
		GattConnection conn = findConnection(cid);
		if(conn == null) return false;
		
		if(conn.getGatt() != null) {
			try {
				conn.getGatt().disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else return false;
		
		return true;
	}
	
	/**
	 * Linear search on the id that GattConnection reports; returns null when no connection has it.
	 */
	GattConnection findConnection(int cid){
		for(GattConnection curr : connections){
			if (curr.getConnection() == cid){
				return curr;
			}
		}
		return null;
	}
	
	/**
	 * Matches with equals on the GATT object; returns null when none matches.
	 */
	private GattConnection findConnectionByGatt(BluetoothGatt gatt){
		for(GattConnection curr : connections){
			if (curr.getGatt().equals(gatt)){
				return curr;
			}
		}
		return null;
	}
	
	private GattConnection findConnectionByAddress(String address){
		for (GattConnection curr : connections){
			if (curr.getDevice().getAddress().equals(address)){
				return curr;
			}
		}
		return null;
	}
	
	/**
	 * close releases the GATT client, and removing the connection afterwards stops later lookups
	 * by cid or address from finding it.
	 */
	public final void closeConnection(GattConnection conn){
		conn.getGatt().close();
		connections.remove(conn);
	}
	
	/*
	 * Returns the handle of the characteristic or descriptor with the given UUID,
	 * or 0 if there is none.
	 */
	private static int findHandleByUuid(BluetoothGatt gatt, String uuid){
		List<BluetoothGattService> services = gatt.getServices();
		int services_index = 1;
		for(BluetoothGattService service : services){
			List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
			int characteristics_index = 1;
			for(BluetoothGattCharacteristic characteristic : characteristics){
				List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
				
				if(characteristic.getUuid().toString().equals(uuid)){
					return (services_index * 100) + (characteristics_index * 10);
				}
				
				int descriptor_index = 1;
				for(BluetoothGattDescriptor descriptor : descriptors){
					if(descriptor.getUuid().toString().equals(uuid))
						return (services_index * 100) + (characteristics_index * 10) + descriptor_index;
					descriptor_index++;
				}
				characteristics_index++;
			}
			services_index++;
		}
		return 0;
	}

	/**
	 * Same walk as writeCharArray, but writes the bytes exactly as given.
	 */
	private void writeValue(int cid, int handle, byte[] data){
		GattConnection conn = findConnection(cid);
		BluetoothGatt gatt = conn.getGatt();
		List<BluetoothGattService> services = gatt.getServices();
		
		// get handle for this characteristic
		int services_index = 1;
		for(BluetoothGattService service : services){
			List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
			int characteristics_index = 1;
			for(BluetoothGattCharacteristic characteristic : characteristics){
				List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
				
				if(handle == (services_index * 100) + (characteristics_index * 10)){
					characteristic.setValue(data);
					gatt.writeCharacteristic(characteristic);
				}
				
				int descriptor_index = 1;
				for(BluetoothGattDescriptor descriptor : descriptors){
					if(handle != (services_index * 100) + (characteristics_index * 10) + descriptor_index) {
						descriptor_index++;
						continue;
					}
					descriptor.setValue(data);
					gatt.writeDescriptor(descriptor);
					return;
				}
				characteristics_index++;
			}
			services_index++;
		}
	}

	/*
	 * Enables notifications (data[0] == 1) or indications (data[0] == 2) for the
	 * characteristic or descriptor at the given handle.
	*/
	private void enableNotification(int cid, int handle, byte[] data){
		GattConnection conn = findConnection(cid);
		BluetoothGatt gatt = conn.getGatt();
		List<BluetoothGattService> services = gatt.getServices();
		
		// get handle for this characteristic
		int services_index = 1;
		for(BluetoothGattService service : services){
			List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
			int characteristics_index = 1;
			for(BluetoothGattCharacteristic characteristic : characteristics){
				List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();

				// For a characteristic handle, the configuration descriptor is looked up by its
				// UUID, and data also becomes the characteristic's local value.
				if(handle == (services_index * 100) + (characteristics_index * 10)){
					characteristic.setValue(data);
					gatt.setCharacteristicNotification(characteristic, true);
					
					//.....................0x2902
					BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigUuid);
					// Without that descriptor, notification is only switched on locally.
					if(descriptor == null) return;
					// A data[0] other than 1 or 2 writes the descriptor with whatever value it
					// already held.
					if(data[0] == 1){
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					}
					else if(data[0] == 2){
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
					}
					gatt.writeDescriptor(descriptor);
					return;
				}
				
				int descriptor_index = 1;
				// For a descriptor handle, that descriptor gets the enable value whatever its
				// UUID, and notifications are switched on locally for its characteristic.
				for(BluetoothGattDescriptor descriptor : descriptors){
					if(handle != (services_index * 100) + (characteristics_index * 10) + descriptor_index) {
						descriptor_index++;
						continue;
					}
					
					characteristic.setValue(data);
					gatt.setCharacteristicNotification(characteristic, true);
					
					if(data[0] == 1){
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					}
					else if(data[0] == 2){
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
					}
					gatt.writeDescriptor(descriptor);
					return;
				}
				characteristics_index++;
			}
			services_index++;
		}
	}
	
	
	/**
	 * Instance form of reportServices, with the same numbering and report order.
	 */
	private void reportGattHandles(int cid){
		GattConnection conn = findConnection(cid);
		BluetoothGatt gatt = conn.getGatt();

		// register a handle for every descriptor and characteristic
		List<BluetoothGattService> services = gatt.getServices();
		int services_index = 1;
		for(BluetoothGattService service : services){
			List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
			int characteristics_index = 1;
			for(BluetoothGattCharacteristic characteristic : characteristics){
				List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
				
				// build handle
				int descriptor_index = 1;
				for(BluetoothGattDescriptor descriptor : descriptors){
					int handle = (services_index * 100) + (characteristics_index * 10) + descriptor_index;
					GattConnection.notifyInformationFound(descriptor.getUuid().toString(), cid, handle);
					descriptor_index++;
				}
				
				int handle = (services_index * 100) + (characteristics_index * 10);
				GattConnection.notifyInformationFound(characteristic.getUuid().toString(), cid, handle);
				characteristics_index++;
			}
			services_index++;
		}

		// report that all handles were registered
		GattConnection.notifyProcedureCompleted(conn.getConnection());
	}
	
	
	private void readConnectionRssi(int cid){
		GattConnection conn = findConnection(cid);
		BluetoothGatt gatt = conn.getGatt();
		gatt.readRemoteRssi();
	}
	
	/**
	 * Tries characteristics first, then descriptors, and issues at most one read, whose result
	 * comes back through the connection's callback. For example, handle 210 reads the first
	 * characteristic of the second service, and 211 reads that characteristic's first descriptor.
	 */
	private void readByHandle(int cid, int handle){
		GattConnection conn = findConnection(cid);
		BluetoothGatt gatt = conn.getGatt();
		
		
		List<BluetoothGattService> services = gatt.getServices();
		
		BluetoothGattCharacteristic characteristic = null;
		int services_index = 1;
		for(BluetoothGattService service : services){
			List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
			int characteristics_index = 1;
			for(BluetoothGattCharacteristic curr : characteristics){
				if(handle == (services_index * 100) + (characteristics_index * 10)){
					characteristic = curr;
					// break ends only the characteristic loop; the service loop keeps counting.
					break;
				}
				characteristics_index++;
			}
			services_index++;
		}
		
		if(characteristic == null){
			// try on Descriptor
			BluetoothGattDescriptor descriptor = null;
			services_index = 1;
			for(BluetoothGattService service : services){
				List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
				int characteristics_index = 1;
				for(BluetoothGattCharacteristic currCha : characteristics){
					List<BluetoothGattDescriptor> descriptors = currCha.getDescriptors();
					
					int descriptor_index = 1;
					for(BluetoothGattDescriptor currDes : descriptors){
						if(handle == (services_index * 100) + (characteristics_index * 10) + descriptor_index){
							descriptor = currDes;
							break;
						}
						descriptor_index++;
					}
					characteristics_index++;
				}
				services_index++;
			}
			// A handle that names nothing is not read.
			if(descriptor != null) gatt.readDescriptor(descriptor);
			return;
		}
		
		gatt.readCharacteristic(characteristic);
	}
	
	
	/**
	 * Uses the same numbering as reportServices; a handle ending in 0 never matches and gives
	 * null.
	 */
	private static BluetoothGattDescriptor findDescriptorByHandle(BluetoothGatt gatt, int handle){
		List<BluetoothGattService> services = gatt.getServices();
		
		int services_index = 1;
		for(BluetoothGattService service : services){
			List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
			int characteristics_index = 1;
			for(BluetoothGattCharacteristic characteristic : characteristics){
				List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
				int descriptor_index = 1;
				for(BluetoothGattDescriptor currDes : descriptors){
					if(handle == (services_index * 100) + (characteristics_index * 10) + descriptor_index){
						return currDes;
					}
					descriptor_index++;
				}
				characteristics_index++;
			}
			services_index++;
		}
		return null;
	}
	
	/**
	 * Only handles ending in 0 can match; any other handle gives null.
	 */
	private static BluetoothGattCharacteristic findCharacteristicByHandle(BluetoothGatt gatt, int handle){
		List<BluetoothGattService> services = gatt.getServices();
		
		int services_index = 1;
		for(BluetoothGattService service : services){
			List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
			int characteristics_index = 1;
			for(BluetoothGattCharacteristic currCha : characteristics){
				if(handle == (services_index * 100) + (characteristics_index * 10)){
					return currCha;
				}
				characteristics_index++;
			}
			services_index++;
		}
		return null;
	}
}
