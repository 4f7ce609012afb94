/*
 * Holds a device handle, a 64-char sig array and a 16-char vkId array.
 */
package dorteRa;

public class NclEventGlobalSig {
    public int nymiHandle;
    private int NCL_SIG_SIZE = 64;
    public static int NCL_VK_ID_SIZE = 16;

    public char [] sig = new char[NCL_SIG_SIZE];

    public char [] vkId = new char[NCL_VK_ID_SIZE];
}
