/*
 * Stand-in for the SDK's native library, which can't be had here. native_library.c forwards every
 * native method of Ncl and GattConnection, arguments and result unchanged, to the static method of
 * the same name here. As the native library does through JNI, it calls NclEventDispatcher's and
 * BleManager's private static methods by reflection and reads Ncl.context.
 */
package dorteRa.stubs;

import dorteRa.BleManager;
import dorteRa.Ncl;
import dorteRa.NclBool;
import dorteRa.NclError;
import dorteRa.NclEventAgreement;
import dorteRa.NclEventDispatcher;
import dorteRa.NclEventType;
import dorteRa.NclMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NativeLibrary {
    private static final int FIRMWARE_REVISION = 0x2A26, BATTERY_LEVEL = 0x2A19, ALERT_LEVEL = 0x2A06;
    private static final int SEEN = 0, CONNECTING = 1, CONNECTED = 2, READY = 3;
    private static final int NOT_SCANNING = 0, DISCOVERING = 1, FINDING = 2;
    private static final NclEventType[][] STREAMS = {
        {NclEventType.NCL_EVENT_ECG_START, NclEventType.NCL_EVENT_ECG, NclEventType.NCL_EVENT_ECG_STOP},
        {NclEventType.NCL_EVENT_ACCEL_START, NclEventType.NCL_EVENT_ACCEL, NclEventType.NCL_EVENT_ACCEL_STOP},
        {NclEventType.NCL_EVENT_GYRO_START, NclEventType.NCL_EVENT_GYRO, NclEventType.NCL_EVENT_GYRO_STOP},
        {NclEventType.NCL_EVENT_GESTURE_START, NclEventType.NCL_EVENT_GESTURE, NclEventType.NCL_EVENT_GESTURE_STOP}};
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private enum Step { SERVICES, HANDLES, SUBSCRIPTION, ALERT }

    /** What the library knows of one band, under the handle it gave the band. */
    private static final class BandState {
        final int handle;
        final int[] address;
        int state = SEEN;
        boolean found, agreed;
        NclEventType purpose;
        Integer connection;
        Step step;
        final Map<Integer, Integer> attributes = new HashMap<>();
        final boolean[] streams = new boolean[STREAMS.length];
        final Map<String, KeyPair> keys = new HashMap<>();
        final Map<String, char[]> sks = new HashMap<>();

        BandState(int handle, int[] address) {
            this.handle = handle;
            this.address = address;
        }
    }

    private record GlobalKey(String passPhrase, KeyPair pair) {}

    private static String host;
    private static int port;
    private static boolean inited, errorLocked;
    private static int mode, errorCode, scanning, devMode, nextHandle;
    private static final List<Runnable> held = new ArrayList<>();
    private static final Map<Integer, BandState> bands = new ConcurrentHashMap<>();
    private static final Map<String, BandState> seen = new HashMap<>();
    private static final Map<Integer, BandState> connections = new ConcurrentHashMap<>();
    private static final List<String> findIds = new ArrayList<>();
    /** key and id of each band provisioned, by address, for the rest of the run */
    private static final Map<String, char[][]> provisions = new HashMap<>();
    private static final Map<String, GlobalKey> globalKeys = new HashMap<>();

    private NativeLibrary() {}

    // ---------------------------------------------------------------- library and error stream

    public static void setIPandPortNative(String hostName, int portNumber) {
        host = hostName;
        port = portNumber;
        succeed();
    }

    public static boolean nclInitNative(String path, int nclMode, String keyPairPKCSPath) {
        mode = nclMode;
        inited = (Boolean) call(BleManager.class, "initialize", Ncl.context);
        post("postInit", NclEventType.NCL_EVENT_INIT.ordinal(), inited ? 1 : 0);
        return inited ? succeed() : fail(NclError.NCL_ERROR_GAP);
    }

    public static boolean nclFinishNative() {
        if (!inited) return fail(NclError.NCL_ERROR_NOT_INITED);
        call(BleManager.class, "stopScanning");
        inited = false;
        scanning = NOT_SCANNING;
        bands.clear();
        seen.clear();
        connections.clear();
        findIds.clear();
        synchronized (held) {
            held.clear();
        }
        return succeed();
    }

    /** Delivers the events held in NCL_MODE_SYNCH. */
    public static boolean nclUpdateNative(int sleepMsec) {
        if (!inited) return fail(NclError.NCL_ERROR_NOT_INITED);
        List<Runnable> due;
        synchronized (held) {
            due = new ArrayList<>(held);
            held.clear();
        }
        succeed();
        due.forEach(Runnable::run);
        return true;
    }

    public static boolean nclLockErrorStreamNative() {
        errorLocked = true;
        return true;
    }

    public static boolean nclUnlockErrorStreamNative() {
        errorLocked = false;
        return true;
    }

    public static int nclGetErrorCodeNative() {
        return errorCode;
    }

    // ---------------------------------------------------------------- scanning

    public static boolean nclStartDiscoveryNative() {
        return startScanning(DISCOVERING);
    }

    public static boolean nclStartFindingNative(char[] id, char[] key) {
        devMode = NclBool.NCL_FALSE.ordinal();
        return addProvisionsNative(key, id) && startScanning(FINDING);
    }

    public static boolean nclStartFindingNative2(int timeout, int devModeIndex) {
        devMode = devModeIndex;
        return startScanning(FINDING);
    }

    public static boolean addProvisionsNative(char[] key, char[] id) {
        if (!inited) return fail(NclError.NCL_ERROR_NOT_INITED);
        findIds.add(new String(id));
        return succeed();
    }

    private static boolean startScanning(int what) {
        if (!inited) return fail(NclError.NCL_ERROR_NOT_INITED);
        scanning = what;
        bands.values().forEach(band -> band.found = false);
        succeed();
        call(BleManager.class, "startScanning");
        return true;
    }

    public static boolean nclStopScanNative() {
        if (!inited) return fail(NclError.NCL_ERROR_NOT_INITED);
        scanning = NOT_SCANNING;
        findIds.clear();
        succeed();
        call(BleManager.class, "stopScanning");
        return true;
    }

    public static boolean nclClearScannedNymisNative() {
        if (!inited) return fail(NclError.NCL_ERROR_NOT_INITED);
        seen.clear();
        return succeed();
    }

    public static boolean nclAndScanResponseNative(int[] address, int rssi, int[] data) {
        if (!inited || scanning == NOT_SCANNING) return false;
        BandState band = seen.computeIfAbsent(Arrays.toString(address), key -> {
            BandState first = new BandState(nextHandle++, address.clone());
            bands.put(first.handle, first);
            return first;
        });
        int txPower = txPower(data);
        char[][] provision = provisions.get(Arrays.toString(address));
        if (scanning == DISCOVERING && provision == null) {
            post("postDiscovery", NclEventType.NCL_EVENT_DISCOVERY.ordinal(), band.handle, rssi, txPower);
        } else if (scanning == FINDING && provision != null && findIds.contains(new String(provision[1]))) {
            if (band.found) {
                post("postDetection", NclEventType.NCL_EVENT_DETECTION.ordinal(), band.handle, rssi, txPower);
            } else {
                band.found = true;
                post("postFind", NclEventType.NCL_EVENT_FIND.ordinal(), band.handle, provision[1], rssi, txPower, devMode);
            }
        } else {
            return false;
        }
        return true;
    }

    /** The Tx Power Level field (AD type 0x0A) of a scan record, or 0 without one. */
    private static int txPower(int[] data) {
        for (int i = 0; i + 1 < data.length && data[i] > 0; i += (data[i] & 0xFF) + 1) {
            if ((data[i + 1] & 0xFF) == 0x0A && data[i] >= 2 && i + 2 < data.length) return (byte) data[i + 2];
        }
        return 0;
    }

    // ---------------------------------------------------------------- connections

    public static boolean nclAgreeNative(int handle) {
        BandState band = band(handle);
        if (band == null) return false;
        if (band.state != SEEN) return fail(NclError.NCL_ERROR_WRONG_STATE);
        return connect(band, NclEventType.NCL_EVENT_AGREEMENT);
    }

    public static boolean nclValidateNative(int handle) {
        BandState band = band(handle);
        if (band == null) return false;
        if (band.state != SEEN || !band.found) return fail(NclError.NCL_ERROR_WRONG_STATE);
        return connect(band, NclEventType.NCL_EVENT_VALIDATION);
    }

    private static boolean connect(BandState band, NclEventType purpose) {
        band.purpose = purpose;
        band.state = CONNECTING;
        succeed();
        call(BleManager.class, "connectByAddress", band.address);
        return true;
    }

    public static boolean nclProvisionNative(int handle) {
        BandState band = band(handle);
        if (band == null) return false;
        if (!band.agreed) return fail(NclError.NCL_ERROR_WRONG_STATE);
        char[][] provision = {random(16), random(16)};
        provisions.put(Arrays.toString(band.address), provision);
        succeed();
        post("postProvision", NclEventType.NCL_EVENT_PROVISION.ordinal(), handle, provision[0], provision[1]);
        return true;
    }

    public static boolean nclDisconnectNative(int handle) {
        BandState band = band(handle);
        if (band == null) return false;
        if (band.connection == null) return fail(NclError.NCL_ERROR_WRONG_STATE);
        succeed();
        call(BleManager.class, "disconnectDevice", band.connection);
        return true;
    }

    public static void nclAndEvtConnectionStatusNative(int[] address, int connection) {
        for (BandState band : bands.values()) {
            if (band.state == CONNECTING && Arrays.equals(band.address, address)) {
                band.state = CONNECTED;
                band.connection = connection;
                band.step = Step.SERVICES;
                connections.put(connection, band);
                call(BleManager.class, "discoverServices2", connection);
                return;
            }
        }
    }

    public static void nclAndEvtGroupFoundNative(char[] uuid, int connection, int handle) {
        nclAndEvtInformationFoundNative(uuid, connection, handle);
    }

    public static boolean nclAndEvtInformationFoundNative(char[] uuid, int connection, int handle) {
        BandState band = connections.get(connection);
        if (band == null) return false;
        band.attributes.put(uuid[2] << 8 | uuid[3], handle);
        return true;
    }

    /** Moves a connecting band on, one GATT procedure after the other, until it is ready. */
    public static boolean nclAndEvtProcedureCompletedNative(int connection) {
        BandState band = connections.get(connection);
        if (band == null) return false;
        Step step = band.step;
        band.step = null;
        if (step == Step.SERVICES) {
            band.step = Step.HANDLES;
            call(BleManager.class, "reportServices", connection);
        } else if (step == Step.HANDLES) {
            band.step = Step.SUBSCRIPTION;
            call(BleManager.class, "sendCharArray", connection, band.attributes.get(BATTERY_LEVEL), new char[] {1});
        } else if (step == Step.ALERT) {
            post("postNotified", NclEventType.NCL_EVENT_NOTIFIED.ordinal(), band.handle);
        }
        return true;
    }

    public static void nclAndRspAttclientWriteCommandNative(int connection, int status) {
        BandState band = connections.get(connection);
        if (band == null || band.step != Step.SUBSCRIPTION) return;
        band.step = null;
        band.state = READY;
        if (band.purpose == NclEventType.NCL_EVENT_AGREEMENT) {
            band.agreed = true;
            int[] leds = new int[NclEventAgreement.NCL_AGREEMENT_PATTERNS * 5]; // 5 LEDs a pattern
            for (int i = 0; i < leds.length; i++) leds[i] = RANDOM.nextInt(2);
            post("postAgreement", band.purpose.ordinal(), band.handle, leds);
        } else {
            post("postValidation", band.purpose.ordinal(), band.handle);
        }
    }

    public static void nclAndEvtConnectionDisconnected(int connection) {
        BandState band = connections.remove(connection);
        if (band == null) return;
        band.state = SEEN;
        band.connection = null;
        band.step = null;
        band.agreed = false;
        Arrays.fill(band.streams, false);
        post("postDisconnection", NclEventType.NCL_EVENT_DISCONNECTION.ordinal(), band.handle);
    }

    // ---------------------------------------------------------------- band info and alert

    public static boolean nclGetRssiNative(int handle) {
        BandState band = ready(handle);
        if (band == null) return false;
        succeed();
        call(BleManager.class, "readRssi", band.connection);
        return true;
    }

    public static void andRspConnectionGetRssiNative(int connection, int rssi) {
        BandState band = connections.get(connection);
        if (band != null) post("postRssi", NclEventType.NCL_EVENT_RSSI.ordinal(), band.handle, rssi);
    }

    public static boolean nclGetFirmwareVersionNative(int handle) {
        return read(handle, FIRMWARE_REVISION);
    }

    public static boolean nclGetStatusNative(int handle) {
        return read(handle, BATTERY_LEVEL);
    }

    private static boolean read(int handle, int uuid) {
        BandState band = ready(handle);
        if (band == null) return false;
        Integer attribute = band.attributes.get(uuid);
        if (attribute == null) return fail(NclError.NCL_ERROR_FAILED);
        succeed();
        call(BleManager.class, "readGattHandle", band.connection, attribute);
        return true;
    }

    /** A value read, or a Battery Level notification. */
    public static boolean nclAndEvtAttclientAttrubiteValue(int connection, int handle, byte[] value) {
        BandState band = connections.get(connection);
        if (band == null) return false;
        if (Integer.valueOf(handle).equals(band.attributes.get(FIRMWARE_REVISION))) {
            char[] text = new char[Math.min(value.length, 8)];
            for (int i = 0; i < text.length; i++) text[i] = (char) (value[i] & 0xFF);
            post("postFirmwareVersion", NclEventType.NCL_EVENT_FIRMWARE_VERSION.ordinal(), band.handle, text);
        } else if (Integer.valueOf(handle).equals(band.attributes.get(BATTERY_LEVEL))) {
            boolean[] on = band.streams;
            post("postStatus", NclEventType.NCL_EVENT_STATUS.ordinal(), band.handle, on[0] ? 1 : 0, on[1] ? 1 : 0,
                    on[2] ? 1 : 0, on[3] ? 1 : 0, (char) (value[0] & 0xFF));
        } else {
            return false;
        }
        return true;
    }

    public static boolean nclNotifyNative(int handle, int eventIndex) {
        BandState band = ready(handle);
        if (band == null) return false;
        Integer attribute = band.attributes.get(ALERT_LEVEL);
        if (attribute == null) return fail(NclError.NCL_ERROR_FAILED);
        band.step = Step.ALERT;
        succeed();
        call(BleManager.class, "writeCharArray", band.connection, attribute, new char[] {(char) eventIndex});
        return true;
    }

    // ---------------------------------------------------------------- sensor streams

    public static boolean nclStartEcgStreamNative(int handle) {
        return stream(handle, 0, true);
    }

    public static boolean nclStopEcgStreamNative(int handle) {
        return stream(handle, 0, false);
    }

    public static boolean nclStartAccelStreamNative(int handle) {
        return stream(handle, 1, true);
    }

    public static boolean nclStopAccelStreamNative(int handle) {
        return stream(handle, 1, false);
    }

    public static boolean nclStartGyroStreamNative(int handle) {
        return stream(handle, 2, true);
    }

    public static boolean nclStopGyroStreamNative(int handle) {
        return stream(handle, 2, false);
    }

    public static boolean nclStartGestureStreamNative(int handle) {
        return stream(handle, 3, true);
    }

    public static boolean nclStopGestureStreamNative(int handle) {
        return stream(handle, 3, false);
    }

    /** Turns a stream on or off; once on, it sends one data event of values it makes up. */
    private static boolean stream(int handle, int stream, boolean on) {
        BandState band = ready(handle);
        if (band == null) return false;
        band.streams[stream] = on;
        succeed();
        NclEventType[] types = STREAMS[stream];
        post("postCompletion", (on ? types[0] : types[2]).ordinal(), handle);
        if (!on) return true;
        short[] s = new short[8];
        for (int i = 0; i < s.length; i++) s[i] = (short) RANDOM.nextInt();
        int type = types[1].ordinal();
        if (stream == 0) post("postEcgSamples", type, handle, s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7]);
        else if (stream == 1) post("postAccel", type, handle, s[0], s[1], s[2]);
        else if (stream == 2) post("postGyro", type, handle, s[0], s[1], s[2]);
        else post("postGesture", type, handle, s);
        return true;
    }

    // ---------------------------------------------------------------- keys and random values

    public static boolean nclCreateSigKeyPairNative(int handle) {
        BandState band = ready(handle);
        if (band == null) return false;
        KeyPair pair = newKeyPair();
        char[] id = random(16);
        band.keys.put(new String(id), pair);
        succeed();
        post("postVk", NclEventType.NCL_EVENT_VK.ordinal(), handle, publicKey(pair), id);
        return true;
    }

    public static boolean nclSignNative(int handle, char[] keyId, char[] data) {
        BandState band = ready(handle);
        if (band == null) return false;
        KeyPair pair = band.keys.get(new String(keyId));
        if (pair == null) return fail(NclError.NCL_ERROR_FAILED);
        succeed();
        post("postSig", NclEventType.NCL_EVENT_SIG.ordinal(), handle, sign(pair, data), keyId);
        return true;
    }

    public static boolean nclCreateGlobalSigKeyPairNative(int handle, char[] passPhrase, char[] keyId) {
        if (ready(handle) == null) return false;
        KeyPair pair = newKeyPair();
        globalKeys.put(new String(keyId), new GlobalKey(new String(passPhrase), pair));
        succeed();
        post("postGlobalVk", NclEventType.NCL_EVENT_GLOBAL_VK.ordinal(), handle, publicKey(pair), keyId);
        return true;
    }

    public static boolean nclGlobalSignNative(int handle, char[] data, char[] passPhrase, char[] keyId) {
        if (ready(handle) == null) return false;
        GlobalKey key = globalKeys.get(new String(keyId));
        if (key == null || !key.passPhrase().equals(new String(passPhrase))) return fail(NclError.NCL_ERROR_FAILED);
        succeed();
        post("postGlobalSig", NclEventType.NCL_EVENT_GLOBAL_SIG.ordinal(), handle, sign(key.pair(), data), keyId);
        return true;
    }

    /** Whether sig (r then s, 64 chars) signs hash under key (x then y, 64 chars). */
    public static boolean nclVerifyNative(char[] hash, char[] sig, char[] key) {
        if (!inited) return fail(NclError.NCL_ERROR_NOT_INITED);
        succeed();
        try {
            AlgorithmParameters curve = AlgorithmParameters.getInstance("EC");
            curve.init(new ECGenParameterSpec("secp256r1"));
            ECPoint point = new ECPoint(new BigInteger(1, bytes(Arrays.copyOfRange(key, 0, 32))),
                    new BigInteger(1, bytes(Arrays.copyOfRange(key, 32, 64))));
            PublicKey publicKey = KeyFactory.getInstance("EC")
                    .generatePublic(new ECPublicKeySpec(point, curve.getParameterSpec(ECParameterSpec.class)));
            Signature verifier = Signature.getInstance("NONEwithECDSAinP1363Format");
            verifier.initVerify(publicKey);
            verifier.update(bytes(hash));
            return verifier.verify(bytes(sig));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean nclCreateSkNative(int handle) {
        BandState band = ready(handle);
        if (band == null) return false;
        char[] sk = random(16);
        char[] id = random(16);
        band.sks.put(new String(id), sk);
        succeed();
        post("postCreatedSk", NclEventType.NCL_EVENT_CREATED_SK.ordinal(), handle, sk, id);
        return true;
    }

    public static boolean nclGetSkNative(int handle, char[] id) {
        BandState band = ready(handle);
        if (band == null) return false;
        char[] sk = band.sks.get(new String(id));
        if (sk == null) return fail(NclError.NCL_ERROR_FAILED);
        succeed();
        post("postGotSk", NclEventType.NCL_EVENT_GOT_SK.ordinal(), handle, sk);
        return true;
    }

    public static boolean nclPrgNative(int handle) {
        if (ready(handle) == null) return false;
        succeed();
        post("postPrg", NclEventType.NCL_EVENT_PRG.ordinal(), handle, random(16));
        return true;
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** x then y, a byte a char. */
    private static char[] publicKey(KeyPair pair) {
        ECPoint point = ((ECPublicKey) pair.getPublic()).getW();
        return chars(unsigned(point.getAffineX()), unsigned(point.getAffineY()));
    }

    /** r then s over the data's chars taken as the hash, a byte a char. */
    private static char[] sign(KeyPair pair, char[] data) {
        try {
            Signature signer = Signature.getInstance("NONEwithECDSAinP1363Format");
            signer.initSign(pair.getPrivate(), RANDOM);
            signer.update(bytes(data));
            return chars(signer.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] fixed = new byte[32];
        int length = Math.min(raw.length, 32);
        System.arraycopy(raw, raw.length - length, fixed, 32 - length, length);
        return fixed;
    }

    private static char[] chars(byte[]... parts) {
        StringBuilder text = new StringBuilder();
        for (byte[] part : parts) for (byte b : part) text.append((char) (b & 0xFF));
        return text.toString().toCharArray();
    }

    private static byte[] bytes(char[] chars) {
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) bytes[i] = (byte) chars[i];
        return bytes;
    }

    // ---------------------------------------------------------------- the band's state

    /** The band under the handle, or null with the error code set. */
    private static BandState band(int handle) {
        if (!inited) {
            fail(NclError.NCL_ERROR_NOT_INITED);
            return null;
        }
        BandState band = bands.get(handle);
        if (band == null) fail(NclError.NCL_ERROR_INVALID_HANDLE);
        return band;
    }

    /** The band under the handle when it is ready, or null with the error code set. */
    private static BandState ready(int handle) {
        BandState band = band(handle);
        if (band != null && band.state != READY) {
            fail(NclError.NCL_ERROR_WRONG_STATE);
            return null;
        }
        return band;
    }

    // ---------------------------------------------------------------- helpers

    private static boolean succeed() {
        if (!errorLocked) errorCode = NclError.NCL_ERROR_NULL.ordinal();
        return true;
    }

    private static boolean fail(NclError error) {
        if (!errorLocked) errorCode = error.ordinal();
        return false;
    }

    /** Dispatches an event through NclEventDispatcher's post method; in NCL_MODE_SYNCH, at the next update. */
    private static void post(String method, Object... args) {
        Runnable event = () -> call(NclEventDispatcher.class, method, args);
        if (mode != NclMode.NCL_MODE_SYNCH.getValue()) {
            event.run();
            return;
        }
        synchronized (held) {
            held.add(event);
        }
    }

    /** Calls a private static method, as the native library does through JNI. */
    private static Object call(Class<?> owner, String name, Object... args) {
        for (Method method : owner.getDeclaredMethods()) {
            if (!method.getName().equals(name)) continue;
            try {
                method.setAccessible(true);
                return method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(name, e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(name, e);
            }
        }
        throw new NoSuchMethodError(name);
    }

    private static char[] random(int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) chars[i] = CHARS.charAt(RANDOM.nextInt(CHARS.length()));
        return chars;
    }
}
