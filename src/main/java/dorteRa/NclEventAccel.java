/*
 * Holds one accelerometer sample's three short axes and the device handle.
 */
package dorteRa;

public class NclEventAccel {
    public int nymiHandle;
    public short x,y,z;
}
