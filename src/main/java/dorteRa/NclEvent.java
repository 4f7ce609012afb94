/*
 * Bundles one payload object per event kind, each created up front, so a reader picks the field
 * matching the event and finds it non-null. The exception is gesture, a Settings field that starts
 * null.
 */
package dorteRa;

public class NclEvent{

    public int type;
    public NclEventOutcome init = new NclEventOutcome();
    public NclEventDiscovery discovery = new NclEventDiscovery();
    public NclEventFind find = new NclEventFind();
    public NclEventDetection detection = new NclEventDetection();
    public NclEventAgreement agreement = new NclEventAgreement();

    public NclEventProvision  provision = new NclEventProvision();
    /**
     * validation, notified and the stream start and stop fields all use NclEventCompletion, which
     * holds only a handle.
     */
    public NclEventCompletion validation = new NclEventCompletion();
    /**
     * Declared without an initializer but assigned in the constructor, so it too is non-null after
     * construction.
     */
    public NclEventDisconnection disconnection;

    public NclEventVk vk = new NclEventVk();
    public NclEventSig sig = new NclEventSig();
    /**
     * Reuses the NclEventVk layout of vk, as a separate instance.
     */
    public NclEventVk globalVk = new NclEventVk();
    public NclEventGlobalSig globalSig = new NclEventGlobalSig();
    public NclEventCreatedSk createdSk = new NclEventCreatedSk();
    public NclEventGotSk gotSk = new NclEventGotSk();
    public NclEventPrg prg = new NclEventPrg();
    public NclEventCompletion notified = new NclEventCompletion();
    public NclEventRssi rssi = new NclEventRssi();
    public NclEventFirmwareVersion firmwareVersion = new NclEventFirmwareVersion();
    public NclEventStatus status = new NclEventStatus();
    public NclEventCompletion ecgStart = new NclEventCompletion();
    public NclEventEcg ecg = new NclEventEcg();
    public NclEventCompletion ecgStop = new NclEventCompletion();
    public NclEventCompletion accelStart = new NclEventCompletion();
    public NclEventAccel accel = new NclEventAccel();
    public NclEventCompletion accelStop = new NclEventCompletion();
    public NclEventCompletion gyroStart = new NclEventCompletion();
    public NclEventGyro gyro = new NclEventGyro();
    public NclEventCompletion gyroStop = new NclEventCompletion();
    public NclEventCompletion gestureStart = new NclEventCompletion();
    public Settings gesture;
    public NclEventCompletion gestureStop = new NclEventCompletion();

    public NclEvent(){
        this.disconnection = new NclEventDisconnection();
    }
}
