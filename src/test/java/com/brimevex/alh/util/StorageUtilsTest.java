/*
 * Checks that toShowPath replaces a removable volume's mount path with the volume's label, and
 * gives null for a path outside that volume.
 */
package com.brimevex.alh.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

	@Test
	public void aPathOnAVolumeShowsUnderTheVolumesLabel() {
		StorageUtils.VolumeParam sd = new StorageUtils.VolumeParam();
		sd.mPath = "/storage/sdcard1";
		sd.mRemovable = true;
		// The prefix "/storage/sdcard1" is replaced by the label, and the rest, "/maps", is kept.
		assertEquals("/SD\u5361/maps", sd.toShowPath("/storage/sdcard1/maps"));
		assertNull(sd.toShowPath("/data/maps"));
	}
}
