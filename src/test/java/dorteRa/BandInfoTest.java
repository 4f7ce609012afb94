package dorteRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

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
        assertEquals(87, status.battery);
        assertEquals(0, status.ecg);
        assertEquals(1, status.gesture);

        events.clear();
        band.notifyBattery(55);
        assertEquals(55, await(NclEventType.NCL_EVENT_STATUS).status.battery);
    }

    @Test
    public void notifyWritesTheAlertLevel() {
        assertTrue(Ncl.notify(handle, 2));
        assertArrayEquals(new byte[] {2}, band.alertLevel());
        assertEquals(handle, of(NclEventType.NCL_EVENT_NOTIFIED).get(0).notified.nymiHandle);
    }

    @Test
    public void aBandNotConnectedAnswersNothing() {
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
