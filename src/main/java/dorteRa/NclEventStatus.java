/*
 * Holds a device handle, a char battery field and int fields named ecg, accel, gyro and gesture.
 */
package dorteRa;

public class NclEventStatus {
    public int nymiHandle;
    public char battery;
    public int ecg,accel,gyro,gesture;
}
