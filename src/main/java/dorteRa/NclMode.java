/*
 * Runtime modes whose declared values 0, 1 and 2 match their ordinals, which is what Ncl.init
 * sends.
 */
package dorteRa;

public enum NclMode {
    NCL_MODE_DEFAULT(0),
    NCL_MODE_SYNCH(1),
    NCL_MODE_DEV(2);


    private int value;
    private NclMode(int value) {
        this.value = value;
    }
    public final int getValue() {
        return value;
    }
}
