/*
 * Holds a found device's handle, signal data, 16-char provision id and a developer-mode flag that
 * starts null.
 */
package dorteRa;

public class NclEventFind  {
    public static int NCL_PROVISION_ID_SIZE = 16;

    public int nymiHandle;
    public int rssi;
    public int txPowerLevel;
    public char provisionId[] = new char[NCL_PROVISION_ID_SIZE];
    public NclBool developerMode;
}
