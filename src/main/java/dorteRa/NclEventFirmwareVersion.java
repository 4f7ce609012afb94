/*
 * Holds a device handle and an 8-char firmware version array.
 */
package dorteRa;

public class NclEventFirmwareVersion {
    public int nymiHandle;
    private int NCL_FIRMWARE_VERSION_SIZE = 8;
    public char [] NclFirmwareVersion = new char[NCL_FIRMWARE_VERSION_SIZE];
}
