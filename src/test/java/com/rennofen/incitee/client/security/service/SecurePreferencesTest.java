/*
 * Writes a string and an int through SecurePreferences, then checks that the plain
 * SharedPreferences file of the same name has two entries in which neither the key nor the value
 * can be read. It also checks that a second instance with the same password reads both values
 * back, that another password only gets the default, and that writing null removes the entry for
 * every instance.
 */
package com.rennofen.incitee.client.security.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

	@Test
	public void storesEncryptedReadsBackWithTheSamePasswordAndRemovesOnNull() {
		Context context = RuntimeEnvironment.getApplication();
		SecurePreferences prefs = new SecurePreferences(context, "user", "secret", true);
		prefs.putString("password", "ana12345");
		prefs.putInt("id", 7);

		SharedPreferences raw = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals(2, raw.getAll().size());
		assertFalse(raw.getAll().toString().contains("password"));
		assertFalse(raw.getAll().toString().contains("ana12345"));

		SecurePreferences again = new SecurePreferences(context, "user", "secret", true);
		assertEquals("ana12345", again.getString("password", null));
		assertEquals(7, again.getInt("id", 0));
		assertEquals("none", new SecurePreferences(context, "user", "other", true).getString("password", "none"));

		again.putString("password", null);
		assertEquals(null, prefs.getString("password", null));
		// Only the int stored under id is left in the file.
		assertTrue(raw.getAll().size() == 1);
	}
}
