/*
 * Checks UFile's save, read and delete on a nested folder under the app's external files dir, then
 * repeats save and delete with external storage reported as removed.
 */
package com.fentevia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.brivirio.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The storage calls the app rests on. */
public class UFileTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Save makes nested folders, read gives the bytes (null when missing), delete removes a whole tree; nothing works unmounted. */
	@Test
	public void saveReadDelete() {
		// The file goes into b/c, two levels below a, and deleteFile on a is then expected to
		// remove the whole tree.
		File base = new File(app.getExternalFilesDir(null), "a");
		String strDir = base + "/b/c/";
		assertTrue(UFile.saveFile(strDir, "f", new byte[] { 1, 2 }));
		assertArrayEquals(new byte[] { 1, 2 }, UFile.readFile(strDir, "f"));
		assertNull(UFile.readFile(strDir, "missing"));
		assertTrue(UFile.deleteFile(base));
		assertFalse(base.exists());

		// The file is saved again while storage is still mounted. Once unmounted, the failing
		// delete can be seen to leave it in place.
		UFile.saveFile(strDir, "f", new byte[] { 1 });
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(UFile.isMounted());
		assertFalse(UFile.saveFile(strDir, "g", new byte[] { 1 }));
		assertFalse(UFile.deleteFile(base));
		assertTrue(new File(strDir, "f").exists());
	}
}
