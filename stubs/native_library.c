/*
 * Stand-in for the SDK's native library, which can't be had here.
 * Built by the pom under the name that Ncl.InitiateLibrary loads. It exports the JNI function of
 * every native method that Ncl and GattConnection call, and forwards each call, arguments and
 * result unchanged, to the static method of the same name and signature on
 * dorteRa.stubs.NativeLibrary, which holds the stand-in's behaviour.
 */
#include <jni.h>

#define UNWRAP(...) __VA_ARGS__

static jclass library;

static jmethodID target(JNIEnv *env, const char *name, const char *signature)
{
	if (library == NULL) {
		jclass found = (*env)->FindClass(env, "dorteRa/stubs/NativeLibrary");
		if (found == NULL) return NULL;
		library = (*env)->NewGlobalRef(env, found);
	}
	return (*env)->GetStaticMethodID(env, library, name, signature);
}

/* A missing method leaves its Java exception pending, and the caller gets it. */
#define FORWARD(type, call, cls, name, signature, params, args) \
	JNIEXPORT type JNICALL Java_dorteRa_##cls##_##name(JNIEnv *env, jclass caller UNWRAP params) \
	{ \
		jmethodID method = target(env, #name, signature); \
		if (method == NULL) return 0; \
		return (*env)->call(env, library, method UNWRAP args); \
	}

#define FORWARD_VOID(cls, name, signature, params, args) \
	JNIEXPORT void JNICALL Java_dorteRa_##cls##_##name(JNIEnv *env, jclass caller UNWRAP params) \
	{ \
		jmethodID method = target(env, #name, signature); \
		if (method != NULL) (*env)->CallStaticVoidMethod(env, library, method UNWRAP args); \
	}

#define BOOL(cls, name, signature, params, args) \
	FORWARD(jboolean, CallStaticBooleanMethod, cls, name, signature, params, args)
#define BOOL_HANDLE(name) BOOL(Ncl, name, "(I)Z", (, jint handle), (, handle))
#define BOOL_NONE(name) BOOL(Ncl, name, "()Z", (), ())

/* Ncl */
FORWARD_VOID(Ncl, setIPandPortNative, "(Ljava/lang/String;I)V", (, jstring host, jint port), (, host, port))
BOOL(Ncl, nclInitNative, "(Ljava/lang/String;ILjava/lang/String;)Z",
	(, jstring path, jint mode, jstring keyPath), (, path, mode, keyPath))
BOOL_NONE(nclFinishNative)
BOOL(Ncl, nclUpdateNative, "(I)Z", (, jint sleepMsec), (, sleepMsec))
BOOL_NONE(nclLockErrorStreamNative)
BOOL_NONE(nclUnlockErrorStreamNative)
FORWARD(jint, CallStaticIntMethod, Ncl, nclGetErrorCodeNative, "()I", (), ())
BOOL_NONE(nclStartDiscoveryNative)
BOOL(Ncl, nclStartFindingNative, "([C[C)Z", (, jcharArray id, jcharArray key), (, id, key))
BOOL(Ncl, nclStartFindingNative2, "(II)Z", (, jint timeout, jint devMode), (, timeout, devMode))
BOOL(Ncl, addProvisionsNative, "([C[C)Z", (, jcharArray key, jcharArray id), (, key, id))
BOOL_NONE(nclClearScannedNymisNative)
BOOL_NONE(nclStopScanNative)
BOOL_HANDLE(nclProvisionNative)
BOOL_HANDLE(nclAgreeNative)
BOOL_HANDLE(nclValidateNative)
BOOL_HANDLE(nclDisconnectNative)
BOOL_HANDLE(nclStartEcgStreamNative)
BOOL_HANDLE(nclStopEcgStreamNative)
BOOL_HANDLE(nclStartAccelStreamNative)
BOOL_HANDLE(nclStopAccelStreamNative)
BOOL_HANDLE(nclStartGyroStreamNative)
BOOL_HANDLE(nclStopGyroStreamNative)
BOOL_HANDLE(nclStartGestureStreamNative)
BOOL_HANDLE(nclStopGestureStreamNative)
BOOL_HANDLE(nclCreateSigKeyPairNative)
BOOL(Ncl, nclSignNative, "(I[C[C)Z", (, jint handle, jcharArray keyId, jcharArray data), (, handle, keyId, data))
BOOL(Ncl, nclCreateGlobalSigKeyPairNative, "(I[C[C)Z",
	(, jint handle, jcharArray passPhrase, jcharArray keyId), (, handle, passPhrase, keyId))
BOOL(Ncl, nclGlobalSignNative, "(I[C[C[C)Z",
	(, jint handle, jcharArray data, jcharArray passPhrase, jcharArray keyId), (, handle, data, passPhrase, keyId))
BOOL(Ncl, nclVerifyNative, "([C[C[C)Z", (, jcharArray hash, jcharArray sig, jcharArray key), (, hash, sig, key))
BOOL_HANDLE(nclCreateSkNative)
BOOL(Ncl, nclGetSkNative, "(I[C)Z", (, jint handle, jcharArray id), (, handle, id))
BOOL_HANDLE(nclPrgNative)
BOOL(Ncl, nclNotifyNative, "(II)Z", (, jint handle, jint index), (, handle, index))
BOOL_HANDLE(nclGetRssiNative)
BOOL_HANDLE(nclGetFirmwareVersionNative)
BOOL_HANDLE(nclGetStatusNative)

/* GattConnection */
BOOL(GattConnection, nclAndScanResponseNative, "([II[I)Z",
	(, jintArray address, jint rssi, jintArray data), (, address, rssi, data))
FORWARD_VOID(GattConnection, nclAndEvtConnectionStatusNative, "([II)V",
	(, jintArray address, jint connection), (, address, connection))
FORWARD_VOID(GattConnection, nclAndEvtGroupFoundNative, "([CII)V",
	(, jcharArray uuid, jint connection, jint handle), (, uuid, connection, handle))
BOOL(GattConnection, nclAndEvtProcedureCompletedNative, "(I)Z", (, jint connection), (, connection))
BOOL(GattConnection, nclAndEvtInformationFoundNative, "([CII)Z",
	(, jcharArray uuid, jint connection, jint handle), (, uuid, connection, handle))
FORWARD_VOID(GattConnection, nclAndRspAttclientWriteCommandNative, "(II)V",
	(, jint connection, jint status), (, connection, status))
BOOL(GattConnection, nclAndEvtAttclientAttrubiteValue, "(II[B)Z",
	(, jint connection, jint handle, jbyteArray value), (, connection, handle, value))
FORWARD_VOID(GattConnection, nclAndEvtConnectionDisconnected, "(I)V", (, jint connection), (, connection))
FORWARD_VOID(GattConnection, andRspConnectionGetRssiNative, "(II)V", (, jint connection, jint rssi), (, connection, rssi))
