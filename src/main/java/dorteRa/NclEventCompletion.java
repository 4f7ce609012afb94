/*
 * Carries only the device handle, for events with no further payload.
 */
package dorteRa;

public class NclEventCompletion {
    public int nymiHandle;
}
