/*
 * Receives Android GATT callbacks for one GattConnection and passes their results to its native
 * notify methods, tagged with the owner's connection number. Each callback first ignores events
 * from any BluetoothGatt other than owner.gatt. Successful reads and service discovery report
 * their data and then signal procedure completion. Characteristic changes are handed to a shared
 * background thread. On disconnect it notifies, closes the gatt and removes the owner from the
 * manager's connections.
 */
package dorteRa;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class GattCallback extends BluetoothGattCallback
{ 
	GattConnection owner;
	/**
	 * Static, so one thread serves every GattCallback instance and runs queued notifications from
	 * all connections one at a time.
	 */
	private static final ExecutorService notifier = Executors.newSingleThreadExecutor();

	GattCallback(GattConnection owner) 
	{
		this.owner = owner;
	}

	@Override
	public final void onConnectionStateChange(BluetoothGatt g, int status, int newState)
	{
		// Events from any other BluetoothGatt, or any event while owner.gatt is null, are dropped.
		if (g.equals(owner.gatt) == false)
			return;

		if (newState == BluetoothProfile.STATE_CONNECTED) {
			String addr = owner.device.getAddress();

			// The address is split on colons and each part parsed as hex, so "0A:1B" gives [10,
			// 27]; a part that is not hex throws NumberFormatException.
			String[] toks = addr.split(":");
			int[] addrhex = new int[toks.length];
			for (int i = 0; i < toks.length; i++)
				addrhex[i] = Integer.parseInt(toks[i], 16);

			// assign a connection number if none has been set yet
			if (owner.connection == -1)
				owner.randomizeConnection();

			owner.notifyConnectionStatus(addrhex, owner.connection);		
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			// Notified before close and removal, while owner.connection still holds the number the
			// native side knows.
			owner.notifyDisconnected(owner.connection);
			owner.getGatt().close();
			owner.manager.connections.remove(owner);
		}
	}

	@Override
	public final void onServicesDiscovered(BluetoothGatt g, int status)
	{
		if (g.equals(owner.gatt) == false)
			return;

		if (status == BluetoothGatt.GATT_SUCCESS) {
			// Services are numbered from 1 and reported with handle index * 100, so the third
			// service reports 300, the same service part that findHandle computes.
			int service = 1;
			List<BluetoothGattService> gattServices = g.getServices();
			for (BluetoothGattService gattService : gattServices)
			{
				owner.notifyGroupFound(gattService.getUuid().toString(), owner.connection, service * 100);
				service++;
			}

			// Completion is sent only when discovery succeeded; a failed status reports nothing at
			// all.
			owner.notifyProcedureCompleted(owner.connection);
		}
	}

	@Override
	public final void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status)
	{
		super.onDescriptorRead(g, descriptor, status);

		if (g.equals(owner.gatt) == false)
			return;

		if (status == BluetoothGatt.GATT_SUCCESS) {
			// The handle is this descriptor's own, so a UUID that repeats still gets the right one.
			BluetoothGattCharacteristic chr = descriptor.getCharacteristic();
			// Adds the descriptor's 1-based position to its characteristic's handle: the second
			// descriptor of service 2's first characteristic gives 210 + 1 + 1 = 212.
			int handle = GattConnection.findHandle(g, chr) + chr.getDescriptors().indexOf(descriptor) + 1;
			byte[] value = descriptor.getValue();

			owner.notifyAttributeValue(owner.connection, handle, value);

			owner.notifyProcedureCompleted(owner.connection);
		}
	}

	@Override
	public final void onReliableWriteCompleted(BluetoothGatt gatt, int status)
	{
		super.onReliableWriteCompleted(gatt, status);

		if (gatt.equals(owner.gatt) == false)
			return;
	}

	@Override
	public final void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic chr, int status)
	{
		if (g.equals(owner.gatt) == false)
			return;

		if (status == BluetoothGatt.GATT_SUCCESS) {
			int handle = GattConnection.findHandle(g, chr);
			byte[] value = chr.getValue();

			owner.notifyAttributeValue(owner.connection, handle, value);

			owner.notifyProcedureCompleted(owner.connection);
		}
	}

	@Override
	public final void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic chr)
	{
		if (g.equals(owner.gatt) == false)
			return;

		// The handle is this characteristic's own, the same one a read reports.
		int handle = GattConnection.findHandle(g, chr);
		byte[] value = chr.getValue();

		// The native call runs on the notifier thread, so this callback does not wait for it. Quick
		// changes reach the native layer in the order they came.
		notifier.execute(new CharacteristicNotifier(this, handle, value));
	}

	@Override
	public final void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic chr, int status)
	{
		if (g.equals(owner.gatt) == false)
			return;

		// Completion is signalled whatever the status, so a failed write still ends the procedure.
		owner.notifyProcedureCompleted(owner.connection);
	}

	@Override
	public final void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status)
	{
		try {
			if (g.equals(owner.gatt) == false)
				return;

			descriptor.getValue();
			// Descriptor writes report their raw status through the write-command path rather than
			// procedure completion.
			owner.notifyWriteCommand(owner.connection, status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onReadRemoteRssi(BluetoothGatt g, int rssi, int status)
	{
		if (g.equals(owner.gatt) == false)
			return;

		// RSSI reaches the native side only on success; a failed read sends nothing.
		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			owner.notifyRssi(owner.connection, rssi);
		}
	}
}
