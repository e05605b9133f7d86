/*
 * Calls ActivityHolder's reminder directly through onIdleTimeout instead of waiting for its timer.
 * It then finds the holder's IdleTimeoutThread among all live threads and checks that an interrupt
 * ends it.
 */
package cn.dalrelia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class ActivityHolderTest {

	@Test
	public void idleReminderShowsOnceUntilDismissed() throws InterruptedException {
		ActivityHolder holder = new ActivityHolder(Robolectric.buildActivity(Activity.class).setup().get());
		holder.onIdleTimeout();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// While the first dialog is up, the showing flag makes this call return early, so the
		// latest dialog stays the same object.
		holder.onIdleTimeout();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the dismissal run its listener. After that the test expects
		// the next timeout to show a fresh dialog.
		shadowOf(Looper.getMainLooper()).idle();
		holder.onIdleTimeout();
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		holder.activity.finish();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof IdleTimeoutThread && ((IdleTimeoutThread) thread).host == holder) {
				thread.interrupt();
				// The thread must stop within one second of the interrupt, or the assertion below
				// fails.
				thread.join(1000);
				assertFalse(thread.isAlive());
				return;
			}
		fail("no idle thread");
	}
}
