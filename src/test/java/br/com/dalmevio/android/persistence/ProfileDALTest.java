package br.com.dalmevio.android.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.dalmevio.android.model.EntryItem;

@RunWith(RobolectricTestRunner.class)
public class ProfileDALTest {

	@Test
	public void storesReadsUpdatesAndDeletesARow() {
		ProfileDAL dal = new ProfileDAL(RuntimeEnvironment.getApplication());
		EntryItem item = new EntryItem();
		item.setFk(7);
		item.setData(new byte[] {1, 2, 3});
		long id = dal.insertProfileItem(item);
		assertTrue(id > 0);

		EntryItem read = dal.getProfileEntry((int) id);
		assertEquals(7, read.getFk());
		assertArrayEquals(new byte[] {1, 2, 3}, read.getData());

		read.setData(new byte[] {9});
		assertEquals(1, dal.updateProfileItem(read));
		assertArrayEquals(new byte[] {9}, dal.getProfileEntries().get(0).getData());

		assertEquals(1, dal.deleteProfileItem((int) id));
		assertTrue(dal.getProfileEntries().isEmpty());
	}
}
