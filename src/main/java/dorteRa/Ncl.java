/*
 * Static bridge to a native library: nearly every public method forwards its arguments to a
 * matching private native method and returns that method's boolean result. InitiateLibrary must
 * run first, since it loads the library and passes the host and port; calling a native method
 * before the library is loaded throws UnsatisfiedLinkError. init then registers a callback with
 * NclEventDispatcher and initializes the native side. finish clears every registered callback
 * before shutting the native side down. Devices are addressed by an int handle, and enum arguments
 * cross the boundary as their ordinals.
 */
package dorteRa;

import android.content.Context;

import java.util.ArrayList;

/**
 * Static entry points to the native NCL library.
 */
public class Ncl {
    //=================================================================================
    public static Context context;
    //=================================================================================
    /**
     * Loads the native library and passes it the host and port.
     *
     * @return 0, or -2 if the native library cannot be loaded
     */
    public static int InitiateLibrary(Context con, String IP, int port) {
        // Only an UnsatisfiedLinkError from the load yields -2; any other exception thrown in this
        // block is printed and execution continues after the block.
        try {
            // Stored in the shared static field before the load, so it is set even when loading
            // fails and -2 is returned.
            context = con;
            try {
                System.loadLibrary("_nymi_sdk");
            }catch(UnsatisfiedLinkError e){
                    return -2;
            }
        }catch (Exception e) { e.printStackTrace(); }

        // Runs whenever the load did not fail with UnsatisfiedLinkError; the host name and port
        // are passed through unchanged.
        setIPandPortNative(IP, port);
        return 0;
    }
    /**
     * Native methods like this one bind only after System.loadLibrary has succeeded.
     */
    private static native void setIPandPortNative(String hostName, int port);
    //=================================================================================
    /**
     * Stores the user data on the callback, registers the callback and initializes the native library.
     *
     * @param callbackTag - callback to register; it receives objectTag as its user data.
     * @param objectTag - user data for the callback.
     * @param appDataPath - path passed to the native library.
     * @param nclMode - runtime mode
     *
     * @return true on success
     *
     */
    public static Boolean init(NclCallback callbackTag, Object objectTag, String appDataPath, NclMode nclMode, String ecdsp256KeyPairPKCSPath){
        // The user data is attached before the callback is added. A null callbackTag throws
        // NullPointerException here, before anything is registered.
        callbackTag.setUserData(objectTag);

        // Registration happens before native initialization, so the callback is already in the
        // dispatcher when nclInitNative runs. It stays registered even if that call returns false.
        NclEventDispatcher.addCallback(callbackTag);

        // The mode crosses as its ordinal; for NclMode the ordinal equals the declared value, e.g.
        // NCL_MODE_DEV sends 2.
        return nclInitNative(appDataPath, nclMode.ordinal(), ecdsp256KeyPairPKCSPath);
    }
    private static native boolean nclInitNative(String path, int nclMode, String keyPairPKCSPath);
    //=================================================================================
    /**
     * Removes all registered callbacks and finishes the native library.
     *
     * @return true on success
     *
     */
    public static Boolean finish(){
        // Callbacks are dropped first, so none added by init or addBehavior remain in the
        // dispatcher, whatever result the native finish returns.
        NclEventDispatcher.clearCallbacks();
        return nclFinishNative();
    }
    private static native boolean nclFinishNative();
    //=================================================================================
    public static Boolean update(int sleepMsec){
        // The sleep time in milliseconds goes straight to the native call. The primitive result is
        // autoboxed, so, like the other wrappers, this never returns null.
        return nclUpdateNative(sleepMsec);
    }
    private static native boolean nclUpdateNative(int sleepMsec);
    //=================================================================================
    /**
     * Registers a callback.
     *
     * @return always true
     *
     */
    public static Boolean addBehavior(NclCallback behavior){
        // Uses the same dispatcher as init, but unlike init it leaves the callback's user data
        // unchanged.
        NclEventDispatcher.addCallback(behavior);
        return true;
    }

    //=================================================================================
    /**
     * Unregisters a callback.
     *
     * @return always true
     *
     */
    public static Boolean removeBehavior(NclCallback behavior){

        // The returned true does not reflect whether the callback had been registered.
        NclEventDispatcher.removeCallback(behavior);
        return true;
    }
    //=================================================================================
    public static Boolean lockErrorStream(){
        // Pairs with unlockErrorStream; both simply report the native call's result.
        return nclLockErrorStreamNative();
    }
    private static native boolean nclLockErrorStreamNative();
    //=================================================================================
    public static Boolean unlockErrorStream(){
        return nclUnlockErrorStreamNative();
    }
    private static native boolean nclUnlockErrorStreamNative();
    //=================================================================================
    /**
     * Returns the native error code as an enum value.
     *
     * @return Error code
     *
     */
    public static NclError getErrorCode(){
        int errorCode = nclGetErrorCodeNative();
        // The native int indexes NclError's declaration order, so code 0 maps to the first
        // constant. A negative code, or one past the last constant, throws
        // ArrayIndexOutOfBoundsException.
        return NclError.values()[errorCode];
    }
    private static native int nclGetErrorCodeNative();
    //=================================================================================
    public static Boolean startDiscovery(){
        return nclStartDiscoveryNative();
    }
    private static native boolean nclStartDiscoveryNative();
    //=================================================================================
    public static Boolean startFinding(char[] id ,char[] key){
        // This overload passes id before key, the reverse of addProvisionsNative's order.
        return nclStartFindingNative(id, key);
    }
    private static native boolean nclStartFindingNative(char[] id, char[] key);

    /**
     * Passes each provision to the native library, then starts finding.
     *
     * @return true on success
     *
     */
    public static Boolean startFinding(ArrayList provisions, int timeout, NclBool devMode){
        // The raw list is viewed as ArrayList<NclProvision> without a check. An element of another
        // type throws ClassCastException inside the loop, after the earlier provisions have
        // already been sent.
        ArrayList<NclProvision> tempProv = provisions;
        // A null or empty list sends no provisions, and the start call is still made.
        if (tempProv != null) {
            for (NclProvision temp : tempProv) {
                // Key goes before id here, and provisions are sent in list order.
                addProvisionsNative(temp.key, temp.id);
            }
        }
        // devMode crosses as its ordinal, so NCL_FALSE sends 0 and NCL_TRUE sends 1; timeout is
        // passed unchanged.
        return nclStartFindingNative2(timeout, devMode.ordinal());
    }
    private static native boolean nclStartFindingNative2(int timeout, int devMode);

    private static native boolean addProvisionsNative(char[] key, char[] id);
    //=================================================================================
    /**
     * Not supported; always returns false.
     */
    public static Boolean hintConnectionParams( int minIntervalMsec, int maxIntervalMsec, int latencyMsec, int timeoutMsec ) {

        // All four arguments are ignored.
        return  false;
    }
    //=================================================================================
    public static Boolean clearScannedNymis(){
        return nclClearScannedNymisNative();
    }
    private static native boolean nclClearScannedNymisNative();
    //=================================================================================
    public static Boolean stopScan(){
        return nclStopScanNative();
    }
    private static native boolean nclStopScanNative();
    //=================================================================================
    public static Boolean provision(int handle){
        // Like the other handle-based wrappers below, this forwards the handle unchanged, and the
        // result only says whether the native call returned true.
        return nclProvisionNative(handle);
    }
    private static native boolean nclProvisionNative(int handle);
    //=================================================================================
    public static Boolean agree(int nymiHandle){
        return nclAgreeNative(nymiHandle);
    }
    private static native boolean nclAgreeNative(int nymiHandle);
    //=================================================================================
    public static Boolean validate(int handle){
        return nclValidateNative(handle);
    }
    private static native boolean nclValidateNative(int handle);
    //=================================================================================
    public static Boolean disconnect(int handle){
        return nclDisconnectNative(handle);
    }
    private static native boolean nclDisconnectNative(int handle);
    //=================================================================================
    public static Boolean startEcgStream(int handle){
        // Each stream has a start wrapper and a stop wrapper taking the same handle, and each maps
        // to its own native call.
        return nclStartEcgStreamNative(handle);
    }
    private static native boolean nclStartEcgStreamNative(int handle);
    //=================================================================================
    public static Boolean stopEcgStream(int handle){
        return nclStopEcgStreamNative(handle);
    }
    private static native boolean nclStopEcgStreamNative(int handle);
    //=================================================================================
    public static Boolean startAccelStream(int handle){
        return nclStartAccelStreamNative(handle);
    }
    private static native boolean nclStartAccelStreamNative(int handle);
    //=================================================================================
    public static Boolean stopAccelStream(int handle){
        return nclStopAccelStreamNative(handle);
    }
    private static native boolean nclStopAccelStreamNative(int handle);
    //=================================================================================
    public static Boolean startGyroStream(int handle){
        return nclStartGyroStreamNative(handle);
    }
    private static native boolean nclStartGyroStreamNative(int handle);
    //=================================================================================
    public static Boolean stopGyroStream(int handle){
        return nclStopGyroStreamNative(handle);
    }
    private static native boolean nclStopGyroStreamNative(int handle);
    //=================================================================================
    public static Boolean startGestureStream(int handle){
        return nclStartGestureStreamNative(handle);
    }
    private static native boolean nclStartGestureStreamNative(int handle);
    //=================================================================================
    public static Boolean stopGestureStream(int handle){
        return nclStopGestureStreamNative(handle);
    }
    private static native boolean nclStopGestureStreamNative(int handle);
    //=================================================================================
    public static Boolean createSigKeyPair(int handle){
        // The call yields only a Boolean, so no key material comes back through this return value.
        return nclCreateSigKeyPairNative(handle);
    }
    private static native boolean nclCreateSigKeyPairNative(int handle);
    //=================================================================================
    public static Boolean sign(int nymiHandle, char[] keyID, char[] data){
        return nclSignNative(nymiHandle, keyID, data);
    }
    private static native boolean nclSignNative(int nymiHandle, char[] keyID, char[] data);
    //=================================================================================
    public static Boolean createGlobalSigKeyPair(int nymiHandle, char[] passPhrase, char[] keyID){
        // Both createGlobalSigKeyPair and globalSign pass the pass phrase before the key id, and
        // globalSign puts the data ahead of both.
        return nclCreateGlobalSigKeyPairNative(nymiHandle, passPhrase, keyID);
    }
    private static native boolean nclCreateGlobalSigKeyPairNative(int nymiHandle, char[] passPhrase, char[] keyID);
    //=================================================================================
    public static Boolean globalSign(int nymiHandle, char[] data, char[] passPhrase, char[] keyID){
        return nclGlobalSignNative(nymiHandle, data, passPhrase, keyID);
    }
    private static native boolean nclGlobalSignNative(int nymiHandle, char[] data, char[] passPhrase, char[] keyID);
    //=================================================================================
    /**
     * The native call takes the signature before the key.
     */
    public static Boolean verify(char[] hash, char[] key, char[] sig){

        return nclVerifyNative(hash, sig, key);
    }
    private static native boolean nclVerifyNative(char[] hash, char[] sig, char[] key);
    //=================================================================================
    public static Boolean createSk(int handle){
        return nclCreateSkNative(handle);
    }
    private static native boolean nclCreateSkNative(int handle);
    //=================================================================================
    public static Boolean getSk(int handle, char[] id){
        return nclGetSkNative(handle, id);
    }
    private static native boolean nclGetSkNative(int handle, char[] id);
    //=================================================================================
    public static Boolean prg(int handle){

        return nclPrgNative(handle);
    }
    private static native boolean nclPrgNative(int handle);
    //=================================================================================
    public static Boolean notify(int handle, int event_index){
        // event_index is forwarded as an int with no range check on the Java side.
        return nclNotifyNative(handle, event_index);
    }
    private static native boolean nclNotifyNative(int handle, int event_index);
    //=================================================================================
    public static Boolean getRssi(int handle){

        // As with the two getters below, the returned Boolean is the native call's status, not the
        // RSSI value itself.
        return nclGetRssiNative(handle);
    }
    private static native boolean nclGetRssiNative(int handle);
    //=================================================================================
    public static Boolean getFirmwareVersion(int handle){

        return nclGetFirmwareVersionNative(handle);
    }
    private static native boolean nclGetFirmwareVersionNative(int handle);
    //=================================================================================
    public static Boolean getStatus(int handle){

        return nclGetStatusNative(handle);
    }
    private static native boolean nclGetStatusNative(int handle);
}
