/*
 * Holds a device handle and an int RSSI reading.
 */
package dorteRa;

public class NclEventRssi {
    public int nymiHandle;
    public int rssi;
}
