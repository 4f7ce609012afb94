/*
 * Tests scanning. Before each test, init runs and discovery starts. There are two extra bands: one
 * advertises a tx power of -8, and the other sends no Tx Power field. The tests cover discovery
 * events per advertisement, a callback filtered to one handle, stopping the scan, the scan staying
 * alive over time, and how handles are given out again after the scanned list is cleared.
 */
package dorteRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.os.Looper;

import dorteRa.stubs.Band;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

public class DiscoveryTest extends NclApp {
    /**
     * Field initializers run before each test, so each band gets a fresh address from newBand's
     * counter.
     */
    private final Band first = newBand(-8);
    private final Band second = newBand(null);

    @Before
    public void discover() {
        init();
        assertTrue(Ncl.startDiscovery());
    }

    @Test
    public void eachAdvertisementGivesDiscovery() {
        first.advertise();
        second.advertise();
        first.advertise();
        List<NclEvent> found = of(NclEventType.NCL_EVENT_DISCOVERY);
        // Each advertisement posts its own event. The same band keeps its handle, and another band
        // gets a different handle.
        assertEquals(3, found.size());
        assertNotEquals(found.get(0).discovery.nymiHandle, found.get(1).discovery.nymiHandle);
        assertEquals(found.get(0).discovery.nymiHandle, found.get(2).discovery.nymiHandle);
        assertEquals(-60, found.get(0).discovery.rssi);
        assertEquals(-8, found.get(0).discovery.txPowerLevel);
        // A scan record without the Tx Power field is reported as 0.
        assertEquals(0, found.get(1).discovery.txPowerLevel);
    }

    @Test
    public void aCallbackForOneHandleGetsOnlyItsBand() {
        first.advertise();
        // Index 1 is used because index 0 is the INIT event posted by init.
        int handle = events.get(1).discovery.nymiHandle;
        events.clear();
        // The catch-all callback is swapped for one limited to DISCOVERY events of this handle, so
        // the second band's advertisement must not arrive.
        Ncl.removeBehavior(callback);
        Ncl.addBehavior(new NclCallback(this, "onEvent", NclEventType.NCL_EVENT_DISCOVERY, handle));
        second.advertise();
        first.advertise();
        assertEquals(1, events.size());
        assertEquals(handle, events.get(0).discovery.nymiHandle);
    }

    @Test
    public void stopScanEndsTheScan() {
        assertTrue(Ncl.stopScan());
        // The main looper is advanced 3 s so that work posted there runs before the check that no
        // scan callback is left on the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        BluetoothManager manager = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class);
        assertTrue(shadowOf(manager.getAdapter()).getLeScanCallbacks().isEmpty());
        first.advertise();
        assertTrue(of(NclEventType.NCL_EVENT_DISCOVERY).isEmpty());
    }

    @Test
    public void theScanRestartsWhileScanning() {
        // After 6 s on the main looper the scan must still deliver advertisements.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        first.advertise();
        assertEquals(1, of(NclEventType.NCL_EVENT_DISCOVERY).size());
    }

    @Test
    public void aBandSeenAgainAfterClearGetsANewHandle() {
        first.advertise();
        // After clearScannedNymis, the same band is discovered under a new handle.
        assertTrue(Ncl.clearScannedNymis());
        first.advertise();
        List<NclEvent> found = of(NclEventType.NCL_EVENT_DISCOVERY);
        assertNotEquals(found.get(0).discovery.nymiHandle, found.get(1).discovery.nymiHandle);
    }
}
