/*
 * Tests the four sensor streams on a connected band made by ready. Starting and stopping a stream
 * posts a start and a stop event. Samples can arrive on another thread and after the stop call, so
 * they are awaited for up to 5 s. Callbacks limited to one handle receive only that band's
 * samples. Starting a stream on a disconnected band fails with WRONG_STATE.
 */
package dorteRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntPredicate;

public class StreamTest extends NclApp {
    private int handle;

    /**
     * A separate receiver with its own thread-safe list, so that per-handle callbacks can be told
     * apart from the test's catch-all callback.
     */
    public static class Samples {
        public final List<NclEvent> events = new CopyOnWriteArrayList<>();

        public void onSamples(NclEvent event, Object data) {
            events.add(event);
        }
    }

    @Before
    public void connect() {
        handle = ready();
    }

    /**
     * The first event must be the start event and there must be exactly one stop event. Callers
     * therefore clear events between streams, because events.get(0) would otherwise see the
     * previous stream's events.
     */
    private void startAndStop(IntPredicate start, IntPredicate stop, NclEventType started, NclEventType stopped) {
        assertTrue(start.test(handle));
        assertTrue(stop.test(handle));
        assertEquals(started.ordinal(), events.get(0).type);
        assertEquals(1, of(stopped).size());
    }

    @Test
    public void eachStreamStartsSendsAndStops() throws InterruptedException {
        startAndStop(Ncl::startEcgStream, Ncl::stopEcgStream, NclEventType.NCL_EVENT_ECG_START, NclEventType.NCL_EVENT_ECG_STOP);
        assertEquals(handle, of(NclEventType.NCL_EVENT_ECG_START).get(0).ecgStart.nymiHandle);
        // Each ECG event carries 8 samples.
        assertEquals(8, await(NclEventType.NCL_EVENT_ECG).ecg.samples.length);
        events.clear();
        startAndStop(Ncl::startAccelStream, Ncl::stopAccelStream, NclEventType.NCL_EVENT_ACCEL_START, NclEventType.NCL_EVENT_ACCEL_STOP);
        assertEquals(handle, await(NclEventType.NCL_EVENT_ACCEL).accel.nymiHandle);
        events.clear();
        startAndStop(Ncl::startGyroStream, Ncl::stopGyroStream, NclEventType.NCL_EVENT_GYRO_START, NclEventType.NCL_EVENT_GYRO_STOP);
        assertEquals(handle, await(NclEventType.NCL_EVENT_GYRO).gyro.nymiHandle);
        events.clear();
        startAndStop(Ncl::startGestureStream, Ncl::stopGestureStream, NclEventType.NCL_EVENT_GESTURE_START, NclEventType.NCL_EVENT_GESTURE_STOP);
        assertEquals(handle, of(NclEventType.NCL_EVENT_GESTURE_STOP).get(0).gestureStop.nymiHandle);
        // The gesture buffer is 8 long and is read without waiting, so it is already present by
        // the time the stop returns.
        assertEquals(8, of(NclEventType.NCL_EVENT_GESTURE).get(0).gesture.buffer.length);
    }

    @Test
    public void ecgSamplesReachTheirBandsCallbackOnly() throws InterruptedException {
        Samples mine = new Samples();
        Samples other = new Samples();
        // the other band's callback comes first, so it has had its turn once mine has the samples
        Ncl.addBehavior(new NclCallback(other, "onSamples", NclEventType.NCL_EVENT_ECG, handle + 1));
        Ncl.addBehavior(new NclCallback(mine, "onSamples", NclEventType.NCL_EVENT_ECG, handle));
        assertTrue(Ncl.startEcgStream(handle));
        // await returns null after 5 s with no event, so a missing sample fails here with a
        // NullPointerException.
        assertEquals(handle, await(mine.events, NclEventType.NCL_EVENT_ECG).ecg.nymiHandle);
        // The callback for handle+1 must have received nothing, even though it was called before
        // mine.
        assertTrue(other.events.isEmpty());
    }

    @Test
    public void aStartOnABandNotConnectedFails() {
        // After disconnect, a stream start fails with WRONG_STATE.
        assertTrue(Ncl.disconnect(handle));
        assertFalse(Ncl.startAccelStream(handle));
        assertEquals(NclError.NCL_ERROR_WRONG_STATE, Ncl.getErrorCode());
    }
}
