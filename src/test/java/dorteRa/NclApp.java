package dorteRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import dorteRa.stubs.Band;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** An app that uses the library: InitiateLibrary and init as an app calls them, and its callback's events. */
@RunWith(RobolectricTestRunner.class)
public abstract class NclApp {
    /**
     * Shared by all tests in the JVM. Values 0 to 255 give a two-digit last byte; for example, 10
     * gives C0:FF:EE:00:00:0A.
     */
    private static int nextAddress;

    /**
     * Events may be added from another thread while a test reads them.
     */
    public final List<NclEvent> events = new CopyOnWriteArrayList<>();
    protected final Band band = newBand(-4);
    public Object userData;
    protected final NclCallback callback = new NclCallback(this, "onEvent", NclEventType.NCL_EVENT_ANY);

    public void onEvent(NclEvent event, Object data) {
        events.add(event);
        userData = data;
    }

    @Before
    public void initiate() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // InitiateLibrary returns 0 on success.
        assertTrue(Ncl.InitiateLibrary(RuntimeEnvironment.getApplication(), "127.0.0.1", 9089) == 0);
    }

    @After
    public void finish() {
        // Runs after every test, so the next test's init starts with no callbacks left.
        Ncl.finish();
    }

    protected void init() {
        // "user data" is what onEvent receives as data, as LibraryTest checks.
        assertTrue(Ncl.init(callback, "user data", "", NclMode.NCL_MODE_DEFAULT, ""));
    }

    /** A band with an address that no other test has used, so that no earlier provision is kept for it. */
    protected static Band newBand(Integer txPower) {
        return new Band(String.format("C0:FF:EE:00:00:%02X", nextAddress++), -60, txPower, "FW1.2.3", 87);
    }

    protected List<NclEvent> of(NclEventType type) {
        return of(events, type);
    }

    protected static List<NclEvent> of(List<NclEvent> events, NclEventType type) {
        return events.stream().filter(event -> event.type == type.ordinal()).collect(Collectors.toList());
    }

    /** The first event of the type, waiting up to 5 s for one from another thread. */
    protected NclEvent await(NclEventType type) throws InterruptedException {
        return await(events, type);
    }

    protected static NclEvent await(List<NclEvent> events, NclEventType type) throws InterruptedException {
        // Polls every 10 ms and gives null if nothing comes within 5 s.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            List<NclEvent> found = of(events, type);
            if (!found.isEmpty()) return found.get(0);
        }
        return null;
    }

    /** After init, the handle of the band made ready, with the events so far cleared. */
    protected int ready() {
        init();
        int handle = agreed(band);
        events.clear();
        return handle;
    }

    /** The handle of a band that the app discovered, with discovery still on. */
    protected int discovered(Band band) {
        assertTrue(Ncl.startDiscovery());
        band.advertise();
        // This takes the first DISCOVERY in events, so a caller with earlier discoveries must
        // clear events first.
        return of(NclEventType.NCL_EVENT_DISCOVERY).get(0).discovery.nymiHandle;
    }

    /** The handle of a band that the app discovered and agreed with, once it is ready. */
    protected int agreed(Band band) {
        int handle = discovered(band);
        // The scan is stopped before agree, as Example does.
        assertTrue(Ncl.stopScan());
        assertTrue(Ncl.agree(handle));
        band.accept();
        // Exactly one AGREEMENT so far, so callers agreeing with several bands clear events
        // between them.
        assertEquals(1, of(NclEventType.NCL_EVENT_AGREEMENT).size());
        return handle;
    }
}
