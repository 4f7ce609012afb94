/*
 * Holds one gyroscope sample's three short axes and the device handle.
 */
package dorteRa;

public class NclEventGyro {
    public int nymiHandle;
    public short x,y,z;
}
