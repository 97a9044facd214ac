/*
 * Wraps one private SharedPreferences file. The constructor derives a single AES key once from the
 * password, with the preferences name as salt. That key then encrypts every value with a fresh
 * random IV, and every key too when encryptKeys is set. Integers are stored as their decimal text
 * and go through the same string path. Reads return the default on a missing entry, a failed
 * decryption, or a non-numeric integer.
 */
package com.rennofen.incitee.client.security.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared preferences whose values, and keys when encryptKeys is true, are stored encrypted with
 * an AES key derived (PBKDF2) from the given password. Every value is stored as encrypted text.
 * Putting null removes the entry. Values that cannot be read back give the default.
 */
public class SecurePreferences {

	private static final String CHARSET = "UTF-8";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String KEY_FACTORY = "PBKDF2WithHmacSHA1";
	private static final int ITERATIONS = 1000;
	/**
	 * The key length is in bits, so the derived AES key is 32 bytes.
	 */
	private static final int KEY_LENGTH = 256;
	/**
	 * The IV length matches the 16-byte AES block size that CBC requires.
	 */
	private static final int IV_LENGTH = 16;

	private final SharedPreferences preferences;
	private final boolean encryptKeys;
	private final SecretKeySpec secretKey;

	public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
		this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		this.encryptKeys = encryptKeys;
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY_FACTORY);
			// The salt is the preferences name, so the same name and password give the same key
			// on every run.
			PBEKeySpec spec = new PBEKeySpec(secureKey.toCharArray(), preferenceName.getBytes(CHARSET),
					ITERATIONS, KEY_LENGTH);
			this.secretKey = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
		} catch (Exception e) {
			// Key derivation failure is fatal: the object cannot be built without a key.
			throw new IllegalStateException("Cannot create the preferences key", e);
		}
	}

	public String getString(String key, String defaultValue) {
		// The key is translated first, so with encryptKeys the lookup uses the same encrypted name
		// that putString wrote.
		String stored = preferences.getString(toKey(key), null);
		if (stored == null) {
			return defaultValue;
		}
		try {
			return decrypt(stored);
		} catch (Exception e) {
			// Data written under a different password or preferences name ends up here: the
			// failure is logged by the plain key and the default is returned.
			Log.e("SecurePreferences.getString", "Cannot decrypt value of " + key);
			return defaultValue;
		}
	}

	public int getInt(String key, int defaultValue) {
		String value = getString(key, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			// A value that is not decimal text, such as "12a", yields the default instead of
			// throwing.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void putString(String key, String value) {
		if (value == null) {
			// commit writes synchronously, so the change is on disk when this call returns.
			preferences.edit().remove(toKey(key)).commit();
		} else {
			// Each put uses a new random IV, so storing the same value twice gives two different
			// stored strings.
			preferences.edit().putString(toKey(key), encrypt(value, true)).commit();
		}
	}

	public void putInt(String key, Integer value) {
		putString(key, value == null ? null : String.valueOf(value));
	}

	/**
	 * Keys are encrypted with a fixed IV, so the same key always gives the same stored name.
	 */
	private String toKey(String key) {
		// A deterministic encryption of the key is what makes lookups work, because a random IV
		// would give a new stored name on every call.
		return encryptKeys ? encrypt(key, false) : key;
	}

	/**
	 * Returns Base64(IV + ciphertext). With randomIV false the IV is all zeros.
	 */
	private String encrypt(String value, boolean randomIV) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			if (randomIV) {
				new SecureRandom().nextBytes(iv);
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(value.getBytes(CHARSET));
			// Layout: the 16 IV bytes followed by the ciphertext. For example, "hello" is 5 bytes
			// and pads to 16, so the output is 32 bytes, which is 44 Base64 characters.
			byte[] output = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, output, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, output, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(output, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot encrypt preference", e);
		}
	}

	private String decrypt(String stored) throws GeneralSecurityException, java.io.UnsupportedEncodingException {
		byte[] input = Base64.decode(stored, Base64.NO_WRAP);
		// At 16 bytes or fewer there is no ciphertext after the IV, so this is rejected before the
		// cipher sees it.
		if (input.length <= IV_LENGTH) {
			throw new GeneralSecurityException("Stored value too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The IV is read back from the first 16 bytes, matching the layout written by encrypt.
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(input, 0, IV_LENGTH));
		byte[] decrypted = cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
		return new String(decrypted, CHARSET);
	}
}
