package com.caldeza.tools;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * AES text codec: AES/CBC/PKCS5Padding, the cipher text carried in {@link Base64}.
 *
 * The key is the text key padded on the right with "0" (as {@link TripleDes} does) to the
 * smallest AES key length that holds it: 16, 24 or 32 bytes. The IV is the first 16 bytes of
 * that padded key, so a text encoded with a key is decoded with the same key alone.
 *
 * {@link #encode(String)} uses the app key {@link AppTools#getAesKey()} (ListDao);
 * {@link #decrypt(String, String)} takes the key from the caller (ConfigParser, type 6
 * addresses). A null text gives null.
 */
public final class TextCodec {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private TextCodec() {
	}

	public static String encode(String text)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		if (text == null) {
			return null;
		}
		Cipher cipher = initCipher(Cipher.ENCRYPT_MODE, AppTools.getAesKey());
		return Base64.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String text, String key)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		if (text == null) {
			return null;
		}
		Cipher cipher = initCipher(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.decode(text)), StandardCharsets.UTF_8);
	}

	private static Cipher initCipher(int mode, String key)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		if (key == null) {
			throw new InvalidKeyException("no AES key");
		}
		int len = key.length() <= 16 ? 16 : (key.length() <= 24 ? 24 : 32);
		// A key longer than 32 is left as it is, and the cipher refuses it.
		byte[] keyBytes = StringUtils.rightPad(key, len, "0").getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"),
				new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
		return cipher;
	}
}
