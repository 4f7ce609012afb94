/*
 * Checks the per-band queries on a connected band. ready runs before each test: it inits,
 * discovers, agrees and clears the events, so each test sees only what its own calls post. Most
 * tests make one call and read the single event it posts. transport calls BleManager's methods by
 * reflection, passing the band's live connection first, the way the native side would call them.
 */
package dorteRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Method;

public class BandInfoTest extends NclApp {
    private int handle;

    @Before
    public void connect() {
        handle = ready();
    }

    @Test
    public void rssiIsTheOneTheGattReports() {
        assertTrue(Ncl.getRssi(handle));
        NclEventRssi rssi = of(NclEventType.NCL_EVENT_RSSI).get(0).rssi;
        assertEquals(handle, rssi.nymiHandle);
        // -60 is the rssi that newBand gives every band, and accept sets it on the GATT.
        assertEquals(-60, rssi.rssi);
    }

    @Test
    public void firmwareVersionIsTheBandsText() {
        assertTrue(Ncl.getFirmwareVersion(handle));
        assertArrayEquals("FW1.2.3".toCharArray(), of(NclEventType.NCL_EVENT_FIRMWARE_VERSION).get(0).firmwareVersion.NclFirmwareVersion);
    }

    @Test
    public void statusHasTheBatteryAndTheStreamsOn() throws InterruptedException {
        assertTrue(Ncl.startGestureStream(handle));
        assertTrue(Ncl.getStatus(handle));
        NclEventStatus status = of(NclEventType.NCL_EVENT_STATUS).get(0).status;
        assertEquals(handle, status.nymiHandle);
        // 87 is newBand's battery level. ecg is 0 because its stream was never started, and
        // gesture is 1 because that stream was just started.
        assertEquals(87, status.battery);
        assertEquals(0, status.ecg);
        assertEquals(1, status.gesture);

        events.clear();
        // The notifications reach the app only because agree enabled the battery's 0x2902
        // descriptor. They may arrive on another thread, so the wait ends at 100 events or after 5
        // s. Checking that event i holds level i+1 proves that no level was lost or reordered.
        for (int level = 1; level <= 100; level++) band.notifyBattery(level);
        for (long end = System.currentTimeMillis() + 5000; events.size() < 100 && System.currentTimeMillis() < end; ) Thread.sleep(10);
        for (int level = 1; level <= 100; level++) assertEquals(level, events.get(level - 1).status.battery);
    }

    /** Calls a transport method as the native library does, on this band's connection. */
    private void transport(String method, Object... args) throws ReflectiveOperationException {
        Object[] withConnection = new Object[args.length + 1];
        // The connection comes from the owner of the GattCallback installed on the band's GATT,
        // and it is placed before the given arguments.
        withConnection[0] = ((GattCallback) shadowOf(band.gatt()).getGattCallback()).owner.getConnection();
        System.arraycopy(args, 0, withConnection, 1, args.length);
        // Every declared method with that name is invoked statically with the same arguments.
        for (Method each : BleManager.class.getDeclaredMethods()) {
            if (each.getName().equals(method)) {
                each.setAccessible(true);
                each.invoke(null, withConnection);
            }
        }
    }

    @Test
    public void aHandleWithoutItsAttributeIsLeftAlone() throws ReflectiveOperationException {
        transport("readGattHandle", 990);
        // the firmware revision, 110, has no 0x2902 descriptor to subscribe with
        transport("sendCharArray", 110, new char[] {1});
        // Neither call may post an event, and the band must still answer a status afterwards with
        // its usual battery level.
        assertTrue(events.isEmpty());
        assertTrue(Ncl.getStatus(handle));
        assertEquals(87, of(NclEventType.NCL_EVENT_STATUS).get(0).status.battery);
    }

    @Test
    public void notifyWritesTheAlertLevel() {
        assertTrue(Ncl.notify(handle, 2));
        assertArrayEquals(new byte[] {2}, band.alertLevel());
        assertEquals(handle, of(NclEventType.NCL_EVENT_NOTIFIED).get(0).notified.nymiHandle);
    }

    @Test
    public void aBandNotConnectedAnswersNothing() {
        // After disconnect, each query returns false with WRONG_STATE and posts no event.
        assertTrue(Ncl.disconnect(handle));
        events.clear();
        assertFalse(Ncl.getRssi(handle));
        assertEquals(NclError.NCL_ERROR_WRONG_STATE, Ncl.getErrorCode());
        assertFalse(Ncl.getFirmwareVersion(handle));
        assertFalse(Ncl.getStatus(handle));
        assertFalse(Ncl.notify(handle, 1));
        assertEquals(NclError.NCL_ERROR_WRONG_STATE, Ncl.getErrorCode());
        assertTrue(events.isEmpty());
    }
}
