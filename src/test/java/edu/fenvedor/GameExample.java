/*
 * Runs the whole app once with its logs printed, the way the game uses it: a purchase through the
 * first pay method, then the banner slot. It asserts nothing.
 */
package edu.fenvedor;

import static org.robolectric.Shadows.shadowOf;

import edu.Ka;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The app started as a phone starts it, then what the game's Unity scripts do: one purchase, one ad slot. */
public class GameExample extends AppTestBase {
	@Test
	public void playTheGame() {
		ShadowLog.stream = System.out;
		start();
		Comm.pay("gold_100", 600, "100金币");
		// Item 0 of the pay method list; the answer depends on VivoUnionSDK.payResult, left at its
		// default.
		shadowOf(latestAlert()).clickOnItem(0);
		idle();
		System.out.println("pay answer: " + message(latestAlert()));
		Ka.showKds(1, "banner_done", "home");
		idle();
		System.out.println("banner ready: " + Ka.isReady("banner"));
	}
}
