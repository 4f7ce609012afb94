/*
 * Carries only the handle of the device that disconnected.
 */
package dorteRa;

public class NclEventDisconnection {
    public int nymiHandle;
}
