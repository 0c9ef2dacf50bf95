/*
 * Runs one save, load, remove and clear sequence against both the in-memory store and the
 * database-backed store, so the two IStorage implementations are held to the same behaviour.
 */
package com.android.thinkive.framework.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	private void saveLoadRemoveClear(IStorage storage) {
		storage.saveData("a", "1");
		storage.saveData("b", "2");
		assertEquals("1", storage.loadData("a"));
		storage.removeData("a");
		assertNull(storage.loadData("a"));
		storage.clear();
		assertNull(storage.loadData("b"));

		// The three-argument save is read back unchanged by the plain load, while loading with "1"
		// as the second argument must not return the saved text.
		storage.saveData("secret", "口令", "1");
		assertEquals("口令", storage.loadData("secret"));
		assertNotEquals("口令", storage.loadData("secret", "1"));
	}

	@Test
	public void memoryStorage() {
		saveLoadRemoveClear(new MemoryStorage());
	}

	@Test
	public void databaseStorage() {
		saveLoadRemoveClear(new DatabaseStorage(RuntimeEnvironment.getApplication()));
	}
}
