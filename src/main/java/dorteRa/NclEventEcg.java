/*
 * Holds a device handle and eight short ECG samples per event.
 */
package dorteRa;

public class NclEventEcg {
    public int NCL_ECG_SAMPLES_PER_EVENT = 8;
    public int nymiHandle;
    public short [] samples = new short[NCL_ECG_SAMPLES_PER_EVENT];

}
