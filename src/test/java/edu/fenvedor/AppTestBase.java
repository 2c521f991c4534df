/*
 * Gives each test the state a new process would have. Before each test, the anti-addiction age,
 * the VivoUnionSDK switches and the unfilled positions return to their defaults, and Ka.c is
 * copied; after it, Ka.c gets that copy back. start runs the real launch path: logo, privacy
 * dialog, then MainActivity. The helpers read dialogs, run the main looper and search view trees.
 */
package edu.fenvedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.unionsdk.open.VivoUnionSDK;

import edu.Ka;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as a phone does, and resets what one test leaves in static state (a new process has none). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private HashMap settings;

	@Before
	public void freshProcess() {
		// A shallow copy: nested maps such as kds are shared, so tests replace them instead of
		// editing them.
		settings = new HashMap(Ka.c);
		FangCM.age = 0;
		VivoUnionSDK.cancelLogin = false;
		VivoUnionSDK.realNameFails = false;
		VivoUnionSDK.isRealName = true;
		VivoUnionSDK.age = 18;
		VivoUnionSDK.payResult = -2;
		VivoUnionSDK.unreported.clear();
		AdParams.UNFILLED.clear();
	}
	@After
	public void restoreSettings() {
		// The same map object is kept and refilled.
		Ka.c.clear();
		Ka.c.putAll(settings);
	}
	/** LogoActivity, the privacy agreement when asked, then the MainActivity it starts. */
	static ActivityController<MainActivity> start() {
		// Cleared so each start logs in again.
		Comm.isLogin = false;
		// The privacy dialog appears only when the flag isn't stored, so a new latest dialog means
		// it was asked, and it is agreed to.
		AlertDialog before = latestAlert();
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		if (latestAlert() != before) click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
		// MainActivity is built from the intent the logo actually started.
		Intent next = shadowOf(logo).getNextStartedActivity();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		// Runs the work startup posted to the main thread before the test checks anything.
		idle();
		return main;
	}
	static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}
	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}
	static String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling after the click runs the handlers the click posted.
		idle();
	}
	static void idle() {
		// Runs only tasks already due; delayed ones need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}
	/** Whether the game (Unity) heard this message. */
	static boolean gameHeard(String msg) {
		// Matches Unity-tag log lines that end with the message in parentheses.
		return ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.endsWith("(" + msg + ")"));
	}
	static <T extends View> T find(View view, Class<T> type) {
		// Depth-first, the view itself first; gives the first match, or null.
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}
}
