/*
 * Holds a 16-char key and a 16-char id; Ncl.startFinding sends the key first.
 */
package dorteRa;

public class NclProvision {
    private int NCL_PROVISION_ID_SIZE = 16;
    public static int NCL_PROVISION_KEY_SIZE = 16;

    public char key[] = new char[NCL_PROVISION_KEY_SIZE];
    public char id[] = new char[NCL_PROVISION_ID_SIZE];

}
