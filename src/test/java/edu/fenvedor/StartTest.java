/*
 * Checks the launch: login, the Unity view, UMConfigure's logs and which ad slots are ready. It
 * also checks the privacy dialog being asked once and shown again from the game, disagreeing, a
 * cancelled login, exit, resource look-up by name, and the release of the icon and express ads
 * when the game is destroyed.
 */
package edu.fenvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.vivo.unionsdk.open.VivoUnionSDK;

import edu.Ka;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTestBase {
	@Test
	public void startLogsInAndPreparesTheAdSlots() {
		MainActivity main = start().get();
		assertTrue(Comm.isLogin);
		// The Unity player view is in the window.
		assertNotNull(find(main.getWindow().getDecorView(), UnityPlayer.class));
		// UMConfigure logged both preInit and init.
		assertTrue(ShadowLog.getLogsForTag("UMConfigure").stream().anyMatch(log -> log.msg.startsWith("preInit")));
		assertTrue(ShadowLog.getLogsForTag("UMConfigure").stream().anyMatch(log -> log.msg.startsWith("init")));
		assertTrue(Ka.isReady("video"));
		assertTrue(Ka.isReady("native"));
		// Video and native load at start; the banner becomes ready only once it is shown.
		assertFalse(Ka.isReady("banner"));
	}

	@Test
	public void privacyIsAskedOnceAndCanBeShownAgain() {
		start();
		// A second launch after agreeing shows no dialog: it starts MainActivity and finishes
		// itself.
		ActivityController<LogoActivity> again = Robolectric.buildActivity(LogoActivity.class).setup();
		assertTrue(again.get().isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());

		// From the game the dialog has only a close button, which dismisses it.
		Comm.alertPrivate();
		AlertDialog fromGame = latestAlert();
		assertTrue(fromGame.isShowing());
		click(fromGame, DialogInterface.BUTTON_POSITIVE);
		assertFalse(fromGame.isShowing());
	}

	@Test
	public void disagreeOnTheFirstRunCloses() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// The logo image is set on the first run too, behind the dialog.
		assertNotNull(find(logo.findViewById(android.R.id.content), ImageView.class).getDrawable());
		// Disagreeing finishes the logo without starting the game.
		click(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(logo.isFinishing());
		assertNull(shadowOf(logo).getNextStartedActivity());
	}

	@Test
	public void cancelledLoginAsksToLogInAgain() {
		VivoUnionSDK.cancelLogin = true;
		start();
		assertFalse(Comm.isLogin);
		AlertDialog login = latestAlert();
		assertEquals("游戏登录", title(login));
		VivoUnionSDK.cancelLogin = false;
		// The login dialog's button tries again; with cancelLogin off, the login succeeds.
		click(login, DialogInterface.BUTTON_POSITIVE);
		assertTrue(Comm.isLogin);
	}

	@Test
	public void exitKeepsPlayTimeAndAsksFirst() {
		MainActivity main = start().get();
		// Exit stores the play time before asking.
		Comm.exit();
		idle();
		assertTrue(Comm.sp.contains("fcm_play_time"));
		// The negative button keeps the game running.
		click(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());

		Comm.exit();
		idle();
		// System.exit would end the test JVM, so this manager turns it into a SecurityException
		// carrying the status. checkPermission allows everything else, including removing the
		// manager in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			AlertDialog confirm = latestAlert();
			assertEquals("exit 0", assertThrows(SecurityException.class,
					() -> click(confirm, DialogInterface.BUTTON_POSITIVE)).getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// The activity was finished before the process exit was attempted.
		assertTrue(main.isFinishing());
	}

	@Test
	public void resourcesAreFoundByName() {
		MainActivity main = start().get();
		// Without an activity, getResId gives the same id as with one; an unknown name gives 0.
		int logo = Comm.getResId("logo", "drawable");
		assertNotEquals(0, logo);
		assertEquals(logo, Comm.getResId("logo", "drawable", main));
		assertNotEquals(0, Comm.getResId("vivo_native_img", "layout"));
		assertEquals(0, Comm.getResId("no_such_thing", "id"));
	}

	@Test
	public void destroyingTheGameReleasesIconAndExpress() {
		ActivityController<MainActivity> game = start();
		Ka.showKds(4, "icon", "p");
		Ka.showKds(6, "express", "p");
		idle();
		ViewGroup content = game.get().findViewById(android.R.id.content);
		View icon = content.getChildAt(1);
		View express = find(content, VivoNativeExpressView.class);
		assertNotNull(icon.getParent());
		assertNotNull(express.getParent());
		// Destroying runs Comm.onDestroy, which detaches both views.
		game.pause().stop().destroy();
		assertNull(icon.getParent());
		assertNull(express.getParent());
	}
}
