/*
 * Holds a discovered device's handle, signal strength and transmit power level.
 */
package dorteRa;

public class NclEventDiscovery {
    public int nymiHandle;
    public int rssi;
    public int txPowerLevel;
}
