/*
 * Tests connecting to bands. init runs before each test, and the agreed helper discovers a band,
 * stops the scan, agrees and has the band accept. The tests cover what agreement sets up, the
 * provision-then-find-then-validate sequence, many bands connected at once, finding an id that was
 * never provisioned, and calls made on a band in the wrong state.
 */
package dorteRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattDescriptor;

import dorteRa.stubs.Band;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ConnectionTest extends NclApp {

    @Before
    public void initialize() {
        init();
    }

    @Test
    public void agreeConnectsAndSubscribesToTheBattery() {
        int handle = agreed(band);
        NclEvent agreement = of(NclEventType.NCL_EVENT_AGREEMENT).get(0);
        assertEquals(handle, agreement.agreement.nymiHandle);
        // Each agreement gives two LED patterns of five entries, and every entry is 0 or 1.
        assertEquals(2, agreement.agreement.leds.length);
        for (int[] pattern : agreement.agreement.leds) {
            assertEquals(5, pattern.length);
            assertTrue(Arrays.stream(pattern).allMatch(led -> led == 0 || led == 1));
        }
        // The Battery Level characteristic is looked up across all the band's services. Its 0x2902
        // descriptor must hold the enable-notification value, which shows that agree subscribed to
        // the battery.
        BluetoothGattDescriptor configuration = band.gatt().getServices().stream()
                .flatMap(service -> service.getCharacteristics().stream())
                .filter(characteristic -> characteristic.getUuid().equals(Band.BATTERY_LEVEL))
                .findFirst().get().getDescriptor(Band.CLIENT_CONFIGURATION);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, configuration.getValue());
    }

    @Test
    public void provisionFindAndValidate() {
        int handle = agreed(band);
        assertTrue(Ncl.provision(handle));
        NclProvision provision = of(NclEventType.NCL_EVENT_PROVISION).get(0).provision.provision;
        // Both the key and the id are 16 chars.
        assertEquals(16, provision.key.length);
        assertEquals(16, provision.id.length);
        assertTrue(Ncl.disconnect(handle));
        assertEquals(handle, of(NclEventType.NCL_EVENT_DISCONNECTION).get(0).disconnection.nymiHandle);

        ArrayList<NclProvision> provisions = new ArrayList<>();
        provisions.add(provision);
        // Finding by a list of provisions reports developerMode as given here, NCL_TRUE.
        assertTrue(Ncl.startFinding(provisions, 0, NclBool.NCL_TRUE));
        band.advertise();
        band.advertise();
        NclEventFind find = of(NclEventType.NCL_EVENT_FIND).get(0).find;
        assertEquals(handle, find.nymiHandle);
        assertArrayEquals(provision.id, find.provisionId);
        assertEquals(NclBool.NCL_TRUE, find.developerMode);
        assertEquals(handle, of(NclEventType.NCL_EVENT_DETECTION).get(0).detection.nymiHandle);
        assertTrue(Ncl.stopScan());

        events.clear();
        // The id-and-key overload reports developerMode as NCL_FALSE. Across its two
        // advertisements there is only one detection event.
        assertTrue(Ncl.startFinding(provision.id, provision.key));
        band.advertise();
        band.advertise();
        assertEquals(NclBool.NCL_FALSE, of(NclEventType.NCL_EVENT_FIND).get(0).find.developerMode);
        assertEquals(1, of(NclEventType.NCL_EVENT_DETECTION).size());

        assertTrue(Ncl.validate(handle));
        // validate starts a connection, and the band's accept completes it before the VALIDATION
        // event is posted.
        band.accept();
        assertEquals(handle, of(NclEventType.NCL_EVENT_VALIDATION).get(0).validation.nymiHandle);
    }

    @Test
    public void bandsConnectedAtOnceKeepTheirOwnConnections() {
        int[] handles = new int[25];
        for (int i = 0; i < handles.length; i++) {
            // agreed takes the first DISCOVERY event and asserts exactly one AGREEMENT. Without
            // the clear, the second pass would read the first band's handle and find two
            // agreements.
            handles[i] = agreed(i == 0 ? band : newBand(-4));
            events.clear();
        }
        for (int handle : handles) {
            assertTrue(Ncl.disconnect(handle));
            assertEquals(handle, of(NclEventType.NCL_EVENT_DISCONNECTION).get(0).disconnection.nymiHandle);
            events.clear();
        }
    }

    @Test
    public void findingAnotherIdFindsNothing() {
        int handle = agreed(band);
        assertTrue(Ncl.provision(handle));
        // This id was never provisioned, so the band's advertisement gives no FIND event.
        assertTrue(Ncl.startFinding("0123456789abcdef".toCharArray(), "0123456789abcdef".toCharArray()));
        band.advertise();
        assertTrue(of(NclEventType.NCL_EVENT_FIND).isEmpty());
    }

    @Test
    public void callsOnBandsInTheWrongStateFail() {
        // 424242 was never issued as a handle, so the call fails with INVALID_HANDLE instead of
        // WRONG_STATE.
        assertFalse(Ncl.agree(424242));
        assertEquals(NclError.NCL_ERROR_INVALID_HANDLE, Ncl.getErrorCode());

        // A band that is discovered but not agreed refuses provision, validate and disconnect with
        // WRONG_STATE and posts nothing.
        int handle = discovered(band);
        events.clear();
        assertFalse(Ncl.provision(handle));
        assertEquals(NclError.NCL_ERROR_WRONG_STATE, Ncl.getErrorCode());
        assertFalse(Ncl.validate(handle));
        assertEquals(NclError.NCL_ERROR_WRONG_STATE, Ncl.getErrorCode());
        assertFalse(Ncl.disconnect(handle));
        assertEquals(NclError.NCL_ERROR_WRONG_STATE, Ncl.getErrorCode());
        assertTrue(events.isEmpty());
    }
}
