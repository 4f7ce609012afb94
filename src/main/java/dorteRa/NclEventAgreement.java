/*
 * Holds an agreement event's handle and LED values: two patterns of five entries each.
 */
package dorteRa;

public class NclEventAgreement {
    static int ledsPerPattern = 5;

    public static int NCL_AGREEMENT_PATTERNS = 2;

    public int nymiHandle;
    public int leds [][] = new int[NCL_AGREEMENT_PATTERNS][ledsPerPattern];
}
