/*
 * Encrypt seals UTF-8 text under a key derived by cipher(), with a fresh random IV on every call,
 * so the same text and key give a different cipher text each time. Decrypt decodes the Base64,
 * splits the IV back off and builds the same Cipher. Input that does not decode to at least an IV
 * ends as IllegalArgumentException. Any failure inside the cipher, a wrong key included, ends as
 * IllegalStateException.
 */
package cn.dalrelia;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES-GCM under the first 16 bytes of the key string's SHA-256. The cipher text is the Base64 of
 * a random 12-byte IV followed by the sealed text.
 */
public final class DalreLiaEncrypt {

	public static String Encrypt(String plainText, String key) {
		try {
			byte[] iv = new byte[12];
			new SecureRandom().nextBytes(iv);
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			// The IV goes first. With GCM the sealed part is the text plus a 16-byte tag, so six
			// text bytes give 12 + 6 + 16 = 34 bytes and 48 Base64 characters.
			byte[] all = Arrays.copyOf(iv, iv.length + sealed.length);
			System.arraycopy(sealed, 0, all, iv.length, sealed.length);
			return Base64.encodeToString(all, Base64.NO_WRAP);
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static String Decrypt(String cipherText, String key) {
		byte[] input = cipherText.getBytes(StandardCharsets.US_ASCII);
		// Each four Base64 characters give at most three bytes, so the buffer always has room: 48
		// characters get 36 + 3 = 39 bytes.
		Base64Decoder decoder = new Base64Decoder(0, new byte[input.length * 3 / 4 + 3]);
		// Fewer than 12 decoded bytes cannot hold the IV, so such input is refused before any
		// cipher is built.
		if (!decoder.decode(input, 0, input.length, true) || decoder.outputLength < 12)
			throw new IllegalArgumentException("not a cipher text");
		try {
			byte[] iv = Arrays.copyOf(decoder.output, 12);
			// A wrong key or an altered byte fails the tag check in doFinal, which throws a
			// GeneralSecurityException.
			byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(decoder.output, 12, decoder.outputLength - 12);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// Only the first 16 of the 32 digest bytes are used, giving AES-128; the 128 passed to
		// GCMParameterSpec is the tag length in bits.
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
