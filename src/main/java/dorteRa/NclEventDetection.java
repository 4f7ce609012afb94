/*
 * Holds a detected device's handle, signal strength and transmit power level.
 */
package dorteRa;

public class NclEventDetection {
    public int nymiHandle;
    public int rssi;
    public int txPowerLevel;
}
