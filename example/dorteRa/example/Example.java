/*
 * Drives one band through the library's whole flow on Robolectric's Bluetooth and prints one line
 * per event. run turns on the BLE feature, initiates and inits the library with onEvent taking
 * every event type, starts discovery, and then has the band advertise and accept. After that,
 * onEvent makes each next call in answer to an event: a discovery stops the scan and agrees, an
 * agreement provisions, a provision asks for the firmware version, and the firmware answer
 * disconnects.
 */
package dorteRa.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import dorteRa.Ncl;
import dorteRa.NclCallback;
import dorteRa.NclEvent;
import dorteRa.NclEventType;
import dorteRa.NclMode;
import dorteRa.stubs.Band;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * What an app does with the library: init, discover a band, agree with it, provision it, read its
 * firmware version and disconnect, printing a line per event. The band is the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Init fails without this feature and posts an INIT event whose success is 0, so the
        // feature is set first.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Ncl.InitiateLibrary(app, "127.0.0.1", 9089);
        // The callback finds onEvent by its name, so onEvent must keep that name; NCL_EVENT_ANY
        // lets every event type reach it.
        Ncl.init(new NclCallback(this, "onEvent", NclEventType.NCL_EVENT_ANY), null,
                app.getFilesDir().getPath(), NclMode.NCL_MODE_DEFAULT, "");

        // These values appear in the output: the discovery line reads rssi -55, tx power -4, and
        // the firmware line reads FW1.2.3.
        Band band = new Band("C0:FF:EE:12:34:56", -55, -4, "FW1.2.3", 80);
        Ncl.startDiscovery();
        band.advertise();
        // The agree call made from onEvent opened a GATT to the band. accept serves the band's
        // table on that GATT and connects, which produces the agreement event and the rest of the
        // chain.
        band.accept();
        Ncl.finish();
    }

    public void onEvent(NclEvent event, Object userData) {
        // event.type holds the ordinal of the event type, so it indexes values() directly.
        NclEventType type = NclEventType.values()[event.type];
        switch (type) {
            case NCL_EVENT_INIT:
                print(type, -1, "success " + event.init.success);
                break;
            case NCL_EVENT_DISCOVERY:
                int found = event.discovery.nymiHandle;
                print(type, found, "rssi " + event.discovery.rssi + ", tx power " + event.discovery.txPowerLevel);
                // Stopping the scan first means later advertisements post no further discovery
                // events, so agree runs once for this band.
                Ncl.stopScan();
                Ncl.agree(found);
                break;
            case NCL_EVENT_AGREEMENT:
                print(type, event.agreement.nymiHandle, "LEDs " + Arrays.deepToString(event.agreement.leds));
                Ncl.provision(event.agreement.nymiHandle);
                break;
            case NCL_EVENT_PROVISION:
                print(type, event.provision.nymiHandle, "provision id " + new String(event.provision.provision.id));
                Ncl.getFirmwareVersion(event.provision.nymiHandle);
                break;
            case NCL_EVENT_FIRMWARE_VERSION:
                print(type, event.firmwareVersion.nymiHandle, "firmware " + new String(event.firmwareVersion.NclFirmwareVersion));
                Ncl.disconnect(event.firmwareVersion.nymiHandle);
                break;
            case NCL_EVENT_DISCONNECTION:
                print(type, event.disconnection.nymiHandle, "");
                break;
            default:
                print(type, -1, "");
        }
    }

    private static void print(NclEventType type, int handle, String values) {
        // For example, NCL_EVENT_DISCOVERY with handle 3 gives "DISCOVERY handle 3", and a handle
        // of -1 leaves the handle part out.
        String line = type.name().substring("NCL_EVENT_".length()) + (handle < 0 ? "" : " handle " + handle);
        // An empty values string adds no trailing space.
        System.out.println(values.isEmpty() ? line : line + " " + values);
    }
}
