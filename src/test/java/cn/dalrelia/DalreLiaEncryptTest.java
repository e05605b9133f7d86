/*
 * Checks that DalreLiaEncrypt round trips text and refuses bad keys and bad input. Also checks
 * that Base64Decoder keeps a partial group between calls until the final call.
 */
package cn.dalrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DalreLiaEncryptTest {

	@Test
	public void roundTripsEveryPaddingLength() {
		// Lengths 0 to 2 leave the Base64 text with two, one and no '='.
		for (String plain : new String[] { "", "p", "pä", "pä€" }) {
			String cipher = DalreLiaEncrypt.Encrypt(plain, "key");
			// Two encryptions of the same text differ because each draws its own IV.
			assertNotEquals(cipher, DalreLiaEncrypt.Encrypt(plain, "key"));
			// Even the empty text decodes to 28 bytes, the IV and the tag, so it passes the
			// 12-byte check.
			assertEquals(plain, DalreLiaEncrypt.Decrypt(cipher, "key"));
		}
	}

	@Test
	public void wrongKeyOrDamagedTextIsRefused() {
		String cipher = DalreLiaEncrypt.Encrypt("secret", "key");
		// A wrong key decodes fine but fails the GCM tag check, so it ends as
		// IllegalStateException, not IllegalArgumentException.
		assertThrows(IllegalStateException.class, () -> DalreLiaEncrypt.Decrypt(cipher, "other"));
		// One extra leading character shifts every Base64 group, and the test expects the decoder
		// to reject that.
		assertThrows(IllegalArgumentException.class, () -> DalreLiaEncrypt.Decrypt("A" + cipher, "key"));
		// Four characters decode to at most three bytes, short of the 12-byte IV.
		assertThrows(IllegalArgumentException.class, () -> DalreLiaEncrypt.Decrypt("QUJD", "key"));
	}

	@Test
	public void base64SplitInsideAGroupDecodesOnTheFinalCall() {
		byte[] input = "TWFuTQ==".getBytes();
		Base64Decoder decoder = new Base64Decoder(0, new byte[6]);
		// Two characters are less than a full group, so this call writes nothing yet and still
		// succeeds.
		assertTrue(decoder.decode(input, 0, 2, false));
		assertEquals(0, decoder.outputLength);
		assertTrue(decoder.decode(input, 2, 6, true));
		assertEquals("ManM", new String(decoder.output, 0, decoder.outputLength));
	}
}
