/*
 * Stand-in for one wristband, which can't be had here: it plays the band on Robolectric's
 * Bluetooth. It advertises to each scan callback registered on the adapter; once the phone has
 * opened a GATT to it, it serves its GATT table and connects: Device Information (Firmware Revision
 * String, readable), Battery (Battery Level, readable, notifies) and Immediate Alert (Alert Level,
 * writable). It can notify a new battery level. Its firmware text and battery level are given.
 */
package dorteRa.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class Band {
    public static final UUID BATTERY_LEVEL = uuid(0x2A19), CLIENT_CONFIGURATION = uuid(0x2902);

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;
    private volatile int battery;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattCharacteristic alertLevel;
    private final BluetoothGattCharacteristic batteryLevel;
    private BluetoothGatt gatt;

    /** txPower null: a scan record without the Tx Power Level field. */
    public Band(String address, int rssi, Integer txPower, String firmware, int battery) {
        adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        device = adapter.getRemoteDevice(address);
        this.rssi = rssi;
        this.battery = battery;
        scanRecord = txPower == null ? new byte[] {2, 0x01, 0x06}
                : new byte[] {2, 0x01, 0x06, 2, 0x0A, (byte) (int) txPower};

        BluetoothGattCharacteristic firmwareRevision = new BluetoothGattCharacteristic(uuid(0x2A26),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        firmwareRevision.setValue(firmware.getBytes(StandardCharsets.UTF_8));
        service(0x180A, firmwareRevision);

        // The phone's copy of a characteristic is the band's own here, so the value read is the band's level.
        batteryLevel = new BluetoothGattCharacteristic(BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ) {
            @Override
            public byte[] getValue() {
                // Reads always give the current battery as one byte and ignore any value set.
                // Android's BluetoothGattCharacteristic.getValue returns the last value set
                // instead.
                return new byte[] {(byte) Band.this.battery};
            }
        };
        batteryLevel.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service(0x180F, batteryLevel);

        alertLevel = new BluetoothGattCharacteristic(uuid(0x2A06),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service(0x1802, alertLevel);
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    private void service(int uuid, BluetoothGattCharacteristic characteristic) {
        BluetoothGattService service = new BluetoothGattService(uuid(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        services.add(service);
    }

    /** One advertisement, to every scan callback registered on the adapter. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, scanRecord);
        }
    }

    /** Serves the GATT table on the GATT that the phone opened last to this band, and connects. */
    public void accept() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        services.forEach(shadow::addDiscoverableService);
        shadow.allowCharacteristicNotification(batteryLevel);
        shadow.setRssi(rssi);
        shadow.notifyConnection(device.getAddress());
    }

    /** A new battery level, notified when the phone has enabled notifications on its 0x2902 descriptor. */
    public void notifyBattery(int level) {
        battery = level;
        byte[] configuration = batteryLevel.getDescriptor(CLIENT_CONFIGURATION).getValue();
        if (Arrays.equals(configuration, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, batteryLevel, batteryLevel.getValue());
        }
    }

    public BluetoothGatt gatt() {
        return gatt;
    }

    public byte[] alertLevel() {
        return alertLevel.getValue();
    }
}
