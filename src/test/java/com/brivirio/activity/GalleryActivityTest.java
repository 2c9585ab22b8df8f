/*
 * Checks the gallery of ending images: on first open the screen downloads each ending listed by
 * the title screen with a progress dialog, shows them in a grid, refuses locked cells with a toast
 * and opens unlocked ones in GalleryViewActivity. An image counts as unlocked once its
 * pref_event_img flag is set, which the test sets by hand before opening the gallery again.
 */
package com.brivirio.activity;

import static com.brivirio.activity.PaymentActivityTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.brivirio.AppTest;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UPreferences;

import org.junit.Test;

import java.io.File;

/** Ending images downloaded with progress, grid, locked toast, unlocked -> GalleryViewActivity. */
public class GalleryActivityTest extends AppTest {

	@Test
	public void imagesDownloadedLockedThenOpen() throws Exception {
		PaymentActivityTest.join();
		GalleryActivity g = start(GalleryActivity.class);
		Dialog d = dialog();
		ProgressBar pb = d.findViewById(R.id.udialog_download);
		// The progress maximum is the number of endings, two here, and the bar reaches it before
		// the dialog closes.
		assertEquals(2, pb.getMax());
		idleUntil(() -> !d.isShowing());
		assertEquals(2, pb.getProgress());
		for (String s : new String[] { "shared_end1.png", "shared_end2.png" })
			assertTrue(new File(UDefine.SHARED_PATH(app()), Util.getHashCode(s)).exists());
		GridView gv = g.findViewById(R.id.gv_gallery);
		assertEquals(2, gv.getAdapter().getCount());
		assertEquals(View.VISIBLE, gv.getAdapter().getView(0, null, gv).findViewById(R.id.tv_lock).getVisibility());
		// The first cell is still locked, so the click gives the toast and starts nothing.
		gv.performItemClick(null, 0, 0);
		assertEquals(str(R.string.toast_picture_close), toast());
		assertEquals(null, nextStarted());

		// the viewer showed the first ending; files kept: no second download
		UPreferences.setBoolean(app(), str(R.string.pref_event_img) + "shared_end1.png", true);
		g = start(GalleryActivity.class);
		// No new dialog is made: dialog() still returns the first download's dialog, since the
		// files are already on the device.
		assertSame(d, dialog());
		gv = g.findViewById(R.id.gv_gallery);
		assertEquals(View.GONE, gv.getAdapter().getView(0, null, gv).findViewById(R.id.tv_lock).getVisibility());
		gv.performItemClick(null, 0, 0);
		Intent next = nextStarted();
		assertEquals(GalleryViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("shared_end1.png", next.getStringExtra(str(R.string.extra_gallery_name)));
		// The viewer accepts the name extra and stays open.
		assertFalse(start(GalleryViewActivity.class, next).isFinishing());
	}
}
