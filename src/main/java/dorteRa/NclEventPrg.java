/*
 * Holds a device handle and a 16-char value array.
 */
package dorteRa;

public class NclEventPrg {
    public int nymiHandle;
    private int NCL_PRG_SIZE = 16;

    public char [] value = new char[NCL_PRG_SIZE];
}
