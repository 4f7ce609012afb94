/*
 * Tests the key operations on a connected band made by ready. They cover a signing key pair and
 * signatures that verify only for their hash, signing with an unknown key id, a global key that
 * needs its pass phrase, fetching a created sk by its id, and prg producing differing values.
 * Failed calls return false and leave NCL_ERROR_FAILED as the error code.
 */
package dorteRa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class KeyTest extends NclApp {
    /**
     * A 32-char hash is passed to both sign and verify.
     */
    private static final char[] HASH = "0123456789abcdef0123456789abcdef".toCharArray();
    private int handle;

    @Before
    public void connect() {
        handle = ready();
    }

    @Test
    public void aSignatureVerifiesOnlyForItsHash() {
        assertTrue(Ncl.createSigKeyPair(handle));
        NclEventVk vk = of(NclEventType.NCL_EVENT_VK).get(0).vk;
        // The verification key is 64 chars and its id is 16 chars.
        assertEquals(64, vk.vk.length);
        assertEquals(16, vk.id.length);
        assertTrue(Ncl.sign(handle, vk.id, HASH));
        NclEventSig sig = of(NclEventType.NCL_EVENT_SIG).get(0).sig;
        assertArrayEquals(vk.id, sig.vkId);
        // verify takes no handle. It checks the signature against the hash and key alone, so
        // changing one char of the hash must fail.
        assertTrue(Ncl.verify(HASH, vk.vk, sig.sig));
        char[] changed = HASH.clone();
        changed[5] = 'x';
        assertFalse(Ncl.verify(changed, vk.vk, sig.sig));
    }

    @Test
    public void signWithAnUnknownKeyFails() {
        // This id has 16 chars like a real one, but no key was created under it.
        assertFalse(Ncl.sign(handle, "no such key id..".toCharArray(), HASH));
        assertEquals(NclError.NCL_ERROR_FAILED, Ncl.getErrorCode());
    }

    @Test
    public void globalSignNeedsThePassPhrase() {
        char[] keyId = "global key 0001".toCharArray();
        assertTrue(Ncl.createGlobalSigKeyPair(handle, "secret".toCharArray(), keyId));
        char[] vk = of(NclEventType.NCL_EVENT_GLOBAL_VK).get(0).globalVk.vk;
        assertTrue(Ncl.globalSign(handle, HASH, "secret".toCharArray(), keyId));
        assertTrue(Ncl.verify(HASH, vk, of(NclEventType.NCL_EVENT_GLOBAL_SIG).get(0).globalSig.sig));

        events.clear();
        // A wrong pass phrase fails with FAILED and posts no event at all.
        assertFalse(Ncl.globalSign(handle, HASH, "guess".toCharArray(), keyId));
        assertEquals(NclError.NCL_ERROR_FAILED, Ncl.getErrorCode());
        assertTrue(events.isEmpty());
    }

    @Test
    public void getSkGivesTheSkCreated() {
        assertTrue(Ncl.createSk(handle));
        NclEventCreatedSk created = of(NclEventType.NCL_EVENT_CREATED_SK).get(0).createdSk;
        assertTrue(Ncl.getSk(handle, created.id));
        assertArrayEquals(created.sk, of(NclEventType.NCL_EVENT_GOT_SK).get(0).gotSk.sk);
        // An id with no sk behind it fails the same way.
        assertFalse(Ncl.getSk(handle, "unknown sk id...".toCharArray()));
        assertEquals(NclError.NCL_ERROR_FAILED, Ncl.getErrorCode());
    }

    @Test
    public void prgGivesNewRandomChars() {
        assertTrue(Ncl.prg(handle));
        assertTrue(Ncl.prg(handle));
        List<NclEvent> prgs = of(NclEventType.NCL_EVENT_PRG);
        assertEquals(16, prgs.get(0).prg.value.length);
        // Two calls each give 16 chars, and the two values must differ.
        assertFalse(Arrays.equals(prgs.get(0).prg.value, prgs.get(1).prg.value));
    }
}
