/*
 * Holds a single int success field, used by NclEvent for init.
 */
package dorteRa;

public class NclEventOutcome {
    public int success;
}
