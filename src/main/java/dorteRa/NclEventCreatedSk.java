/*
 * Holds a device handle, a 16-char id array and a 16-char sk array.
 */
package dorteRa;

public class NclEventCreatedSk {
    public int nymiHandle;
    private int NCL_SK_SIZE = 16;
    public static int NCL_SK_ID_SIZE = 16;
    public char id[] = new char[NCL_SK_ID_SIZE];
    public char sk[] =  new char[NCL_SK_SIZE];
}
