/*
 * Holds a device handle and a 16-char sk array.
 */
package dorteRa;

public class NclEventGotSk {
    public int nymiHandle;
    public int NCL_SK_SIZE = 16;

    public char [] sk = new char[NCL_SK_SIZE];
}
