/*
 * Keeps one static list of registered callbacks and delivers device events to them by reflection.
 * Native code calls the private post methods, each of which builds an NclEvent, fills the part
 * matching its type and passes it to dispatchEvent. Most post methods dispatch on the calling
 * thread; ECG sample, accelerometer and gyro readings go through an NclEventDispatchTask instead.
 * dispatchEvent filters each callback by event type and device handle, finds a public method with
 * parameters (NclEvent, Object) by name, and invokes it with the callback's user data. Removing an
 * object-bound callback takes two steps: removeCallback renames it, and the next dispatch drops
 * it.
 */
package dorteRa;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NclEventDispatcher {
	
	//static member variables
	// Each loop runs over a snapshot, so callbacks may be added or removed meanwhile, from any thread.
	private static CopyOnWriteArrayList<NclCallback> callbacks = new CopyOnWriteArrayList<NclCallback>();
	
	//constructor
	public NclEventDispatcher() {}
	
	/**
	 * Callbacks run one after another in list order, on whichever thread called this method, and
	 * each receives the same NclEvent instance.
	 */
	static void dispatchEvent(NclEvent event) {
		// Callbacks marked for removal are dropped after the loop.
		ArrayList<NclCallback> itemsToRemove = new ArrayList<NclCallback>();
		for(NclCallback cb : callbacks) {
			// This marker name is set by removeCallback for object-bound callbacks; such entries
			// are skipped without being invoked.
			if(cb.getName().equals("MarkForRemoval")) {
				itemsToRemove.add(cb);
				continue;
			}
			// A callback registered for NCL_EVENT_ANY accepts every type; otherwise its type must
			// match exactly, so a callback for NCL_EVENT_FIND skips a discovery event.
			if(cb.eventType != NclEventType.NCL_EVENT_ANY.ordinal() && cb.eventType != event.type){
				continue;
			}
			
			int eventNymiHandle = extractNymiHandle(event);
			// A callback with the wildcard handle accepts any device; otherwise the handles must
			// match, so a callback for handle 3 skips an event from handle 5. Init events resolve
			// to the wildcard handle, so they reach only callbacks registered with that handle.
			if(eventNymiHandle != cb.nymiHandle && cb.nymiHandle != NclCallback.NCL_NYMI_HANDLE_ANY) {
				continue;
			}
			
			Class<?> classToInvokeOn = null;
			Method cbFunction = null;
			try {
				// Without an object, the class is loaded by the name in location and invoked with
				// a null receiver, which works only for a static method; otherwise the object's
				// runtime class is searched.
				if(cb.obj == null) {
					classToInvokeOn = Class.forName(cb.location);
				} else {
					classToInvokeOn = cb.obj.getClass();
				}
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
				continue;
			}
			
			try {
				// getMethod finds only public methods, inherited ones included, whose parameter
				// types are exactly NclEvent and Object.
				cbFunction = classToInvokeOn.getMethod(cb.name, NclEvent.class, Object.class);
			} catch (NoSuchMethodException e1) {
				e1.printStackTrace();
				continue;
			}
			// Failures, including exceptions thrown inside the callback (wrapped in
			// InvocationTargetException), are printed and the loop moves on to the next callback.
			try {
				cbFunction.invoke(cb.obj, event, cb.getUserData());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}	
		}
		// Entries marked during this dispatch but after the loop has passed them stay in the list
		// until a later dispatch.
		callbacks.removeAll(itemsToRemove);
	}
	
	/**
	 * Returns -2 for event types without a case below, such as error and gesture.
	 */
	private static int extractNymiHandle(NclEvent event) {
		int nymiHandle = -2;
		// event.type must be a valid NclEventType ordinal, or the array lookup throws.
		switch(NclEventType.values()[event.type]) {
			case NCL_EVENT_ANY:
			case NCL_EVENT_INIT:
				// The wildcard handle is returned for these types because they carry no device
				// handle.
				nymiHandle = NclCallback.NCL_NYMI_HANDLE_ANY;
				break;
			case NCL_EVENT_DISCOVERY:
				nymiHandle = event.discovery.nymiHandle;
				break;
			case NCL_EVENT_FIND:
				nymiHandle = event.find.nymiHandle;
				break;
			case NCL_EVENT_AGREEMENT:
				nymiHandle = event.agreement.nymiHandle;
				break;
			case NCL_EVENT_PROVISION:
				nymiHandle = event.provision.nymiHandle;
				break;
			case NCL_EVENT_VALIDATION:
				nymiHandle = event.validation.nymiHandle;
				break;
			case NCL_EVENT_ECG_START:
				nymiHandle = event.ecgStart.nymiHandle;
				break;
			case NCL_EVENT_ECG_STOP:
				nymiHandle = event.ecgStop.nymiHandle;
				break;
			case NCL_EVENT_ACCEL_START:
				nymiHandle = event.accelStart.nymiHandle;
				break;
			case NCL_EVENT_ACCEL_STOP:
				nymiHandle = event.accelStop.nymiHandle;
				break;
			case NCL_EVENT_GYRO_START:
				nymiHandle = event.gyroStart.nymiHandle;
				break;
			case NCL_EVENT_GYRO_STOP:
				nymiHandle = event.gyroStop.nymiHandle;
				break;
			case NCL_EVENT_GESTURE_START:
				nymiHandle = event.gestureStart.nymiHandle;
				break;
			case NCL_EVENT_GESTURE_STOP:
				nymiHandle = event.gestureStop.nymiHandle;
				break;
			case NCL_EVENT_VK:
				nymiHandle = event.vk.nymiHandle;
				break;
			case NCL_EVENT_SIG:
				nymiHandle = event.sig.nymiHandle;
				break;
			case NCL_EVENT_GLOBAL_SIG:
				nymiHandle = event.globalSig.nymiHandle;
				break;
			case NCL_EVENT_CREATED_SK:
				nymiHandle = event.createdSk.nymiHandle;
				break;
			case NCL_EVENT_GOT_SK:
				nymiHandle = event.gotSk.nymiHandle;
				break;
			case NCL_EVENT_PRG:
				nymiHandle = event.prg.nymiHandle;
				break;
			case NCL_EVENT_RSSI:
				nymiHandle = event.rssi.nymiHandle;
				break;
			case NCL_EVENT_FIRMWARE_VERSION:
				nymiHandle = event.firmwareVersion.nymiHandle;
				break;
			case NCL_EVENT_NOTIFIED:
				nymiHandle = event.notified.nymiHandle;
				break;
			case NCL_EVENT_DETECTION:
				nymiHandle = event.detection.nymiHandle;
				break;
			case NCL_EVENT_DISCONNECTION:
				nymiHandle = event.disconnection.nymiHandle;
				break;
			case NCL_EVENT_ECG:
				nymiHandle = event.ecg.nymiHandle;
				break;
			case NCL_EVENT_ACCEL:
				nymiHandle = event.accel.nymiHandle;
				break;
			case NCL_EVENT_GYRO:
				nymiHandle = event.gyro.nymiHandle;
				break;
			case NCL_EVENT_GLOBAL_VK:
				nymiHandle = event.globalVk.nymiHandle;
				break;
			case NCL_EVENT_STATUS:
				nymiHandle = event.status.nymiHandle;
				break;
		}
		return nymiHandle;
	}
	
	//methods that manipulate the callback array list
	public static void addCallback(NclCallback cb) {
		// Duplicates are kept, so a callback added twice is invoked twice per matching event.
		callbacks.add(cb);
	}
	
	/**
	 * Only the first match is handled. A callback with a location is dropped at once. An object
	 * callback is only renamed and leaves the list on the next dispatchEvent.
	 */
	public static void removeCallback(NclCallback cb) {
		// Iterating while removing is allowed because the loop walks a snapshot. A location entry
		// matches on location and name; an entry without a location matches only when its object
		// equals cb.obj and the names match.
		for(NclCallback callback : callbacks) {
			if(callback.location != null) {
				if(callback.location.equals(cb.location) && callback.name.equals(cb.name)) {
					callbacks.remove(callback);
					break;
				}
			}
			else {
				if(callback.obj != null && callback.obj.equals(cb.obj) && callback.name.equals(cb.name)) {
					// The renamed entry stays in the list, and dispatchEvent removes it the next
					// time it reaches that entry.
					callback.setName("MarkForRemoval");
					break;
				}
			}
		}
	}
	
	public static void clearCallbacks() {
		// Marked entries go too. A dispatch already running still finishes over the list it
		// started with.
		callbacks.clear();
	}
	
	//entry points called from native code
	
	private static void postInit(int eventType, int result) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		// The native result code is stored unchanged as init.success.
		event.init.success = result;
		dispatchEvent(event);
	}
	
	private static void postDiscovery(int eventType, int nymiHandle, int rssi, int txPowerLvl) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.discovery.nymiHandle = nymiHandle;
		// The cast keeps the low 8 bits: -70 stays -70, but 200 would become -56.
		event.discovery.rssi = (byte)rssi;
		event.discovery.txPowerLevel = txPowerLvl;
		dispatchEvent(event);
	}
	
	private static void postAgreement(int eventType, int nymiHandle, int[] leds) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.agreement.nymiHandle = nymiHandle;
		// The flat array is read row by row: if ledsPerPattern were 5, pattern 1, LED 2 would come
		// from index 1*5+2 = 7. leds must hold at least NCL_AGREEMENT_PATTERNS * ledsPerPattern
		// values.
		for(int i = 0; i < NclEventAgreement.NCL_AGREEMENT_PATTERNS; ++i) {
			for(int j = 0; j < NclEventAgreement.ledsPerPattern; ++j) {
				event.agreement.leds[i][j] = leds[i*NclEventAgreement.ledsPerPattern + j];
			}
		}
		dispatchEvent(event);
	}
	
	private static void postProvision(int eventType, int nymiHandle, char[] key, char[] id) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.provision.nymiHandle = nymiHandle;
		// Cloning gives the event its own arrays, so later changes to the caller's arrays do not
		// show up in the delivered event.
		event.provision.provision.key = key.clone();
		event.provision.provision.id = id.clone();
		dispatchEvent(event);
	}
	
	private static void postFind(int eventType, int nymiHandle, char[] provisionId, int rssi, int txPowerLevel, int devModeIndex) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.find.nymiHandle = nymiHandle;
		event.find.provisionId = provisionId.clone();
		event.find.rssi = (byte)rssi;
		event.find.txPowerLevel = txPowerLevel;
		// devModeIndex must be a valid NclBool ordinal.
		event.find.developerMode = NclBool.values()[devModeIndex];
		dispatchEvent(event);
	}
	
	private static void postDetection(int eventType, int nymiHandle, int rssi, int txPowerLevel) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.detection.nymiHandle = nymiHandle;
		event.detection.rssi = (byte)rssi;
		event.detection.txPowerLevel = txPowerLevel;
		dispatchEvent(event);
	}
	
	private static void postValidation(int eventType, int nymiHandle) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.validation.nymiHandle = nymiHandle;
		dispatchEvent(event);
	}
	
	private static void postVk(int eventType, int nymiHandle, char[] vk, char[] id) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.vk.nymiHandle = nymiHandle;
		event.vk.vk = vk.clone();
		event.vk.id = id.clone();
		dispatchEvent(event);
	}
	
	private static void postSig(int eventType, int nymiHandle, char[] sig, char[] id) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.sig.nymiHandle = nymiHandle;
		event.sig.sig = sig.clone();
		// The id argument is stored as vkId.
		event.sig.vkId = id.clone();
		dispatchEvent(event);
	}
	
	private static void postGlobalVk(int eventType, int nymiHandle, char[] vk, char[] id) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.globalVk.nymiHandle = nymiHandle;
		event.globalVk.vk = vk.clone();
		event.globalVk.id = id.clone();
		dispatchEvent(event);
	}
	
	private static void postGlobalSig(int eventType, int nymiHandle, char[] sig, char[] id) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.globalSig.nymiHandle = nymiHandle;
		event.globalSig.sig = sig.clone();
		event.globalSig.vkId = id.clone();
		dispatchEvent(event);
	}
	
	private static void postCreatedSk(int eventType, int nymiHandle, char[] sk, char[] id) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.createdSk.nymiHandle = nymiHandle;
		event.createdSk.sk = sk.clone();
		event.createdSk.id = id.clone();
		dispatchEvent(event);
	}
	
	private static void postGotSk(int eventType, int nymiHandle, char[] sk) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.gotSk.nymiHandle = nymiHandle;
		event.gotSk.sk = sk.clone();
		dispatchEvent(event);
	}
	
	private static void postPrg(int eventType, int nymiHandle, char[] prg) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.prg.nymiHandle = nymiHandle;
		event.prg.value = prg.clone();
		dispatchEvent(event);
	}
	
	private static void postNotified(int eventType, int nymiHandle) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.notified.nymiHandle = nymiHandle;
		dispatchEvent(event);
	}
	
	private static void postRssi(int eventType, int nymiHandle, int rssi) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.rssi.nymiHandle = nymiHandle;
		event.rssi.rssi = (byte)rssi;
		dispatchEvent(event);
	}
	
	private static void postFirmwareVersion(int eventType, int nymiHandle, char[] firmwareVersion) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.firmwareVersion.nymiHandle = nymiHandle;
		// The version characters go into the field named NclFirmwareVersion.
		event.firmwareVersion.NclFirmwareVersion = firmwareVersion.clone();
		dispatchEvent(event);
	}
	
	private static void postStatus(int eventType, int nymiHandle, int ecg, int accel, int gyro, int gesture, char batteryLevel) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.status.nymiHandle = nymiHandle;
		event.status.ecg = ecg;
		event.status.accel = accel;
		event.status.gyro = gyro;
		event.status.gesture = gesture;
		// The battery level is stored as the char received, not converted to a number.
		event.status.battery = batteryLevel;
		dispatchEvent(event);
	}
	
	private static void postCompletion(int eventType, int nymiHandle) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		NclEventCompletion completion = new NclEventCompletion();
		completion.nymiHandle = nymiHandle;
		// Eight start and stop types share this method; each gets the completion in its own field.
		// For any other type no field is set and the event is still dispatched.
		switch(NclEventType.values()[eventType]) {
			case NCL_EVENT_ECG_START:
				event.ecgStart = completion;
				break;
			case NCL_EVENT_ACCEL_START:
				event.accelStart = completion;
				break;
			case NCL_EVENT_GYRO_START:
				event.gyroStart = completion;
				break;
			case NCL_EVENT_GESTURE_START:
				event.gestureStart = completion;
				break;
			case NCL_EVENT_ECG_STOP:
				event.ecgStop = completion;
				break;
			case NCL_EVENT_ACCEL_STOP:
				event.accelStop = completion;
				break;
			case NCL_EVENT_GYRO_STOP:
				event.gyroStop = completion;
				break;
			case NCL_EVENT_GESTURE_STOP:
				event.gestureStop = completion;
				break;
			default:
				break;
		}
		dispatchEvent(event);
	}

	private static void postEcg(int eventType, int nymiHandle, short samples[]) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.ecg.nymiHandle = nymiHandle;
		// The samples array is replaced by a copy, so its length follows the caller's array.
		event.ecg.samples = samples.clone();
		dispatchEvent(event);
	}
	
	private static void postEcgSamples(int eventType, int nymiHandle, short s0, short s1, short s2, short s3, short s4, short s5, short s6, short s7) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.ecg.nymiHandle = nymiHandle;
		// The values are written into the samples array that NclEvent already holds, which must
		// have room for at least eight entries.
		event.ecg.samples[0] = s0;
		event.ecg.samples[1] = s1;
		event.ecg.samples[2] = s2;
		event.ecg.samples[3] = s3;
		event.ecg.samples[4] = s4; 
		event.ecg.samples[5] = s5; 
		event.ecg.samples[6] = s6; 
		event.ecg.samples[7] = s7; 
		// Callbacks for this event run later on the task's worker thread, not before this method
		// returns.
		new NclEventDispatchTask(new NclEventDispatcher()).execute(event);
	}
	
	private static void postAccel(int eventType, int nymiHandle, short x, short y, short z) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.accel.nymiHandle = nymiHandle;
		event.accel.x = x;
		event.accel.y = y;
		event.accel.z = z;
		// Accelerometer readings, like ECG samples and gyro readings, are dispatched through a
		// task instead of on the native thread.
		new NclEventDispatchTask(new NclEventDispatcher()).execute(event);
	}
	
	private static void postGyro(int eventType, int nymiHandle, short x, short y, short z) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		event.gyro.nymiHandle = nymiHandle;
		event.gyro.x = x;
		event.gyro.y = y;
		event.gyro.z = z;
		new NclEventDispatchTask(new NclEventDispatcher()).execute(event);
	}
	
	private static void postGesture(int eventType, int nymiHandle, short[] gesture) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		// The buffer goes into a new Settings object. Gesture has no case in extractNymiHandle, so
		// the event resolves to -2 and reaches only callbacks registered with the wildcard handle
		// or with handle -2.
		event.gesture = new Settings();
		event.gesture.buffer = gesture.clone();
		dispatchEvent(event);
	}
	
	private static void postDisconnection(int eventType, int nymiHandle) {
		NclEvent event = new NclEvent();
		event.type = eventType;
		// Delivered on the calling thread, like the other completion-style events.
		event.disconnection.nymiHandle = nymiHandle;
		dispatchEvent(event);
	}
}
