/*
 * Tests the library-wide behaviour. This covers what init posts and leaves as the error code, init
 * without BLE, locking the error stream, registering and removing callbacks (including ones named
 * by class and static method, ones that cannot be called, and one that adds another while events
 * are delivered), finish dropping callbacks, and synch mode holding events until update.
 */
package dorteRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LibraryTest extends NclApp {
    /**
     * The list is static so that a callback given only a class name and a static method can reach
     * it. It outlives each test instance, so each test clears it before use.
     */
    static final List<NclEvent> staticEvents = new ArrayList<>();

    public static void onStaticEvent(NclEvent event, Object data) {
        staticEvents.add(event);
    }

    @Test
    public void initPostsInitWithTheUserData() {
        init();
        assertEquals(1, events.size());
        assertEquals(NclEventType.NCL_EVENT_INIT.ordinal(), events.get(0).type);
        // init posts one INIT event with success 1 and passes "user data" through as the user
        // data. A successful init leaves NCL_ERROR_NULL as the error code.
        assertEquals(1, events.get(0).init.success);
        assertEquals("user data", userData);
        assertEquals(NclError.NCL_ERROR_NULL, Ncl.getErrorCode());
    }

    @Test
    public void initWithoutBluetoothLeFails() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertFalse(Ncl.init(callback, null, "", NclMode.NCL_MODE_DEFAULT, ""));
        assertEquals("BLE Hardware is required but not available!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, of(NclEventType.NCL_EVENT_INIT).get(0).init.success);
        assertEquals(NclError.NCL_ERROR_GAP, Ncl.getErrorCode());
    }

    @Test
    public void aLockedErrorStreamKeepsItsCode() {
        // Any call before init fails with NOT_INITED.
        assertFalse(Ncl.update(0));
        assertEquals(NclError.NCL_ERROR_NOT_INITED, Ncl.getErrorCode());
        init();
        assertEquals(NclError.NCL_ERROR_NULL, Ncl.getErrorCode());
        // While the stream is locked, a failure leaves the error code as it was: agree on an
        // unknown handle still leaves NULL. After unlocking, the same failure records
        // INVALID_HANDLE.
        assertTrue(Ncl.lockErrorStream());
        assertFalse(Ncl.agree(9999));
        assertEquals(NclError.NCL_ERROR_NULL, Ncl.getErrorCode());
        assertTrue(Ncl.unlockErrorStream());
        assertFalse(Ncl.agree(9999));
        assertEquals(NclError.NCL_ERROR_INVALID_HANDLE, Ncl.getErrorCode());
    }

    @Test
    public void callbacksGetTheirTypeUntilRemoved() {
        staticEvents.clear();
        // This callback is named by its class name and takes only INIT events, so onStaticEvent is
        // called statically.
        NclCallback statics = new NclCallback(LibraryTest.class.getName(), "onStaticEvent", NclEventType.NCL_EVENT_INIT);
        Ncl.addBehavior(statics);
        init();
        assertEquals(1, events.size());
        assertEquals(1, staticEvents.size());

        Ncl.removeBehavior(callback);
        Ncl.removeBehavior(statics);
        NclCallback discovery = new NclCallback(this, "onEvent", NclEventType.NCL_EVENT_DISCOVERY);
        // After both callbacks are removed, a new init registers only this DISCOVERY callback. Its
        // INIT event therefore reaches neither list.
        assertTrue(Ncl.init(discovery, null, "", NclMode.NCL_MODE_DEFAULT, ""));
        assertEquals(1, events.size());
        assertEquals(1, staticEvents.size());
    }

    public void addAnother(NclEvent event, Object data) {
        // It runs while an event is being delivered and adds a callback during that delivery.
        Ncl.addBehavior(new NclCallback(this, "onEvent", NclEventType.NCL_EVENT_DISCOVERY));
    }

    @Test
    public void aCallbackThatCannotBeCalledOrAddsAnotherLeavesTheRestTheirEvent() {
        // These three callbacks are an unknown class, an unknown method, and one that adds a
        // callback. None of them stops the catch-all callback from getting INIT.
        Ncl.addBehavior(new NclCallback("dorteRa.NoSuchClass", "onStaticEvent", NclEventType.NCL_EVENT_ANY));
        Ncl.addBehavior(new NclCallback(this, "noSuchMethod", NclEventType.NCL_EVENT_ANY));
        Ncl.addBehavior(new NclCallback(this, "addAnother", NclEventType.NCL_EVENT_INIT));
        init();
        assertEquals(1, events.size());
        assertTrue(Ncl.startDiscovery());
        band.advertise();
        // One discovery reaches the catch-all callback and one reaches the callback that
        // addAnother registered.
        assertEquals(2, of(NclEventType.NCL_EVENT_DISCOVERY).size());
    }

    @Test
    public void finishLeavesNoCallback() {
        init();
        Ncl.addBehavior(new NclCallback(LibraryTest.class.getName(), "onStaticEvent", NclEventType.NCL_EVENT_ANY));
        staticEvents.clear();
        // Events holds only the first INIT, and no event from finish or from the second init
        // reaches the static callback, so finish dropped it.
        assertTrue(Ncl.finish());
        assertTrue(Ncl.init(new NclCallback(this, "onEvent", NclEventType.NCL_EVENT_DISCOVERY), null, "", NclMode.NCL_MODE_DEFAULT, ""));
        assertEquals(1, events.size());
        assertTrue(staticEvents.isEmpty());
    }

    @Test
    public void synchModeHoldsEventsUntilUpdate() {
        // In synch mode, init posts nothing until update delivers the held INIT event.
        assertTrue(Ncl.init(callback, null, "", NclMode.NCL_MODE_SYNCH, ""));
        assertTrue(events.isEmpty());
        assertTrue(Ncl.update(0));
        assertEquals(1, of(NclEventType.NCL_EVENT_INIT).size());
    }
}
