/*
 * Pairs a device handle with an NclProvision that is created empty up front.
 */
package dorteRa;

public class NclEventProvision {
    public int nymiHandle;
    public NclProvision provision = new NclProvision();
}
