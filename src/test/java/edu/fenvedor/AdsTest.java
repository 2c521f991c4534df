/*
 * Drives each ad slot of the test settings through Ka.showKds and Comm's show and close calls. It
 * checks the views added to the activity content, the readiness flags and the messages the game
 * hears. Slots are used by kId: 1 banner, 2 interstitial, 3 reward video, 4 float icon, 5 native
 * and 6 express. Putting a position name in AdParams.UNFILLED makes that ad fail to fill. Fields
 * of VivoNativeAd.next shape the next native ad and are reset in finally, so later tests get the
 * defaults.
 */
package edu.fenvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import edu.Ka;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends AppTestBase {
	/**
	 * The activity's content frame, where the ad views are added.
	 */
	private static ViewGroup content(Activity act) {
		return act.findViewById(android.R.id.content);
	}
	private static View lastView(Activity act) {
		// The most recently added child.
		return content(act).getChildAt(content(act).getChildCount() - 1);
	}
	private static FrameLayout.LayoutParams params(View view) {
		return (FrameLayout.LayoutParams) view.getLayoutParams();
	}
	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag("Ka").stream().anyMatch(log -> log.msg.contains(text));
	}
	/** Shows the native slot and waits for its image to be read on the worker thread. */
	private static VivoNativeAdContainer showNative(Activity act, String what) throws InterruptedException {
		Ka.showKds(5, what, "p");
		// Up to 300 rounds of 10 ms, about 3 s. Each round runs posted main-thread work, since the
		// view is added only after the worker thread has read the image.
		for (int i = 0; i < 300; i++) {
			idle();
			VivoNativeAdContainer shown = find(content(act), VivoNativeAdContainer.class);
			if (shown != null) return shown;
			Thread.sleep(10);
		}
		fail("native ad not shown");
		return null;
	}

	@Test
	public void bannerIsPlacedRefreshedClosedAndClosesNative() throws Exception {
		Activity main = start().get();
		// A strip native ad (materialMode 2) is shown first, so the banner can be seen to close
		// it; finally resets the mode.
		VivoNativeAd.next.materialMode = 2;
		try {
			showNative(main, "strip");
		} finally {
			VivoNativeAd.next.materialMode = 1;
		}
		// These placement settings are read when the banner is shown; margin key "3" is checked
		// below as the bottom margin.
		Ka.c.put("banner_align", "81");
		Ka.c.put("banner_width", "300");
		HashMap<String, String> margins = new HashMap<String, String>();
		margins.put("3", "8");
		Ka.c.put("banner_margins", margins);

		// An unfilled banner position makes the show fail: the game hears the what at once and the
		// slot stays not ready.
		AdParams.UNFILLED.add("banner_pos");
		Ka.showKds(1, "banner_failed", "p");
		assertTrue(gameHeard("banner_failed"));
		assertFalse(Ka.isReady("banner"));
		AdParams.UNFILLED.clear();

		Ka.showKds(1, "banner_closed", "p");
		idle();
		assertTrue(Ka.isReady("banner"));
		// A shown banner closes the native ad.
		assertNull(find(content(main), VivoNativeAdContainer.class));
		ViewGroup container = (ViewGroup) lastView(main);
		assertEquals(81, params(container).gravity);
		ViewGroup bannerIn = (ViewGroup) container.getChildAt(0);
		// Width and margins are given in dp in the settings and checked in pixels.
		assertEquals(Comm.dpToPx(300), params(bannerIn).width);
		assertEquals(Comm.dpToPx(8), params(bannerIn).bottomMargin);
		View ad = bannerIn.getChildAt(0);
		assertNotNull(ad);

		// Clicking the ad view closes the banner: the game hears its what and the slot is no
		// longer ready.
		ad.performClick();
		assertTrue(gameHeard("banner_closed"));
		assertFalse(Ka.isReady("banner"));

		int views = content(main).getChildCount();
		Ka.showKds(1, "banner_again", "p");
		idle();
		// Showing again reuses the same container instead of adding a view.
		assertEquals(views, content(main).getChildCount());
		Comm.closeBanner();
		idle();
		// closeBanner detaches the container from the content.
		assertNull(container.getParent());
	}

	@Test
	public void interstitialShowsAtOnceOrWhenItsVideoIsCached() throws Exception {
		Activity main = start().get();
		showNative(main, "native");
		// The interstitial closes the native ad and reports done; the slot is not ready
		// afterwards.
		Ka.showKds(2, "inter_done", "p");
		idle();
		assertTrue(gameHeard("inter_done"));
		assertFalse(Ka.isReady("interstitial"));
		assertNull(find(content(main), VivoNativeAdContainer.class));

		// interType is private and static in Comm, so reflection switches it to the video
		// interstitial; finally restores "inter" for later tests.
		Field interType = Comm.class.getDeclaredField("interType");
		interType.setAccessible(true);
		interType.set(null, "video");
		try {
			Ka.showKds(2, "inter_video_done", "p");
			idle();
		} finally {
			interType.set(null, "inter");
		}
		// The video interstitial is shown once its video is cached, which Comm logs.
		assertTrue(logged("inter onVideoCached"));
		assertTrue(gameHeard("inter_video_done"));
		assertFalse(Ka.isReady("interstitial"));
	}

	@Test
	public void rewardVideoRewardsThenReloadsLater() {
		start();
		// Loaded during start.
		assertTrue(Ka.isReady("video"));
		Ka.showKds(3, "reward_1", "p");
		idle();
		assertTrue(gameHeard("reward_1"));

		Ka.showKds(3, "reward_2", "p");
		idle();
		// An immediate second show finds no loaded video: a toast appears and the game hears
		// nothing.
		assertEquals("暂无广告.", ShadowToast.getTextOfLatestToast());
		assertFalse(gameHeard("reward_2"));
		// Running 30 s of delayed main-thread work lets the later reload finish, so the third show
		// rewards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Ka.showKds(3, "reward_2", "p");
		idle();
		assertTrue(gameHeard("reward_2"));
	}

	@Test
	public void floatIconPlacesFallsBackAndCloses() {
		Activity main = start().get();
		// showIcon's x and y are used as pixel margins, without dp conversion.
		Comm.showIcon(4, 10, 20);
		idle();
		View icon = lastView(main);
		assertEquals("icon", ((TextView) icon).getText().toString());
		assertEquals(10, params(icon).leftMargin);
		assertEquals(20, params(icon).topMargin);

		// icon_x and icon_y in the settings position a slot show, and the old icon is removed
		// first.
		Ka.c.put("icon_x", "5");
		Ka.c.put("icon_y", "6");
		Ka.showKds(4, "icon", "p");
		idle();
		assertNull(icon.getParent());
		icon = lastView(main);
		assertEquals(6, params(icon).topMargin);
		Ka.c.remove("icon_x");

		// With icon_pos unfilled, Comm tries icon_pos_2 and places it at the end edge, centred
		// vertically.
		AdParams.UNFILLED.add("icon_pos");
		Ka.showKds(4, "icon", "p");
		idle();
		assertTrue(logged("showIconRun id:icon_pos_2"));
		icon = lastView(main);
		assertEquals(Gravity.END | Gravity.CENTER_VERTICAL, params(icon).gravity);
		Comm.closeIcon();
		idle();
		assertNull(icon.getParent());

		// kds and the slot are copied before the change because AppTestBase copies only the top
		// level of the settings; editing the nested maps in place would leak into later tests.
		HashMap kds = new HashMap((HashMap) Ka.c.get("kds"));
		HashMap slot = new HashMap((HashMap) kds.get("4"));
		slot.put("kdStrategy", "0");
		kds.put("4", slot);
		Ka.c.put("kds", kds);
		int views = content(main).getChildCount();
		// With kdStrategy "0" outside test mode nothing is added; with is_test "1" the icon is
		// shown anyway.
		Comm.showIcon(4, 10, 20);
		idle();
		assertEquals(views, content(main).getChildCount());
		Ka.c.put("is_test", "1");
		Comm.showIcon(4, 10, 20);
		idle();
		assertEquals(views + 1, content(main).getChildCount());
	}

	@Test
	public void nativeShowsFullOrStripAndLoadsTheNext() throws Exception {
		Activity main = start().get();
		// A native ad is loaded during start.
		assertTrue(Ka.isReady("native"));
		VivoNativeAdContainer full = showNative(main, "native_closed");
		assertNotNull(NativeAdView.title);
		// The last child of native_rl is the mark addLogo added from the ad's mark text.
		View mark = NativeAdView.mRelativeLayout.getChildAt(NativeAdView.mRelativeLayout.getChildCount() - 1);
		assertEquals("vivo 广告", ((TextView) mark).getText().toString());
		assertTrue(logged("getAdMarkText:vivo"));
		// Closing reports done, and the slot is ready again because the next ad was loaded.
		NativeAdView.button_close.performClick();
		idle();
		assertNull(find(content(main), VivoNativeAdContainer.class));
		assertTrue(gameHeard("native_closed"));
		assertTrue(Ka.isReady("native"));

		VivoNativeAd.next.materialMode = 2;
		// The strip layout has no title, and with the next load unfilled the slot stays not ready
		// after the click.
		AdParams.UNFILLED.add("native_pos");
		try {
			showNative(main, "native_clicked");
		} finally {
			VivoNativeAd.next.materialMode = 1;
		}
		assertNull(NativeAdView.title);
		NativeAdView.button_AD.performClick();
		idle();
		assertNull(find(content(main), VivoNativeAdContainer.class));
		assertTrue(gameHeard("native_clicked"));
		assertFalse(Ka.isReady("native"));
	}

	@Test
	public void nativeClosedWhileItsImageLoadsIsNotShown() throws Exception {
		Activity main = start().get();
		AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		// Port 0 picks a free loopback port; the image URL points there, so the loader blocks
		// until the test answers.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			VivoNativeAd.next.imgUrl = Collections.singletonList("http://localhost:" + server.getLocalPort() + "/ad.png");
			Ka.showKds(5, "native", "p");
			idle();
			// accept returns once the loader has connected, so the close below happens while its
			// image is still loading.
			try (Socket client = server.accept()) {
				Comm.closeNativeAd();
				// The loader is the thread running code of a class nested in Comm; its uncaught
				// exceptions are kept in crash.
				Thread loader = Thread.getAllStackTraces().entrySet().stream()
						.filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(Comm.class.getName() + "$")))
						.findFirst().get().getKey();
				loader.setUncaughtExceptionHandler((t, e) -> crash.set(e));
				// An empty 200 answer lets the loader finish; join waits up to 5 s.
				client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
				client.close();
				loader.join(5000);
			}
		} finally {
			VivoNativeAd.next.imgUrl = null;
		}
		idle();
		// The late image neither throws on the loader thread nor shows the closed ad.
		assertNull(crash.get());
		assertNull(find(content(main), VivoNativeAdContainer.class));
	}

	@Test
	public void expressIsSizedPlacedAndClosed() {
		Activity main = start().get();
		HashMap<String, String> margins = new HashMap<String, String>();
		// Margin key "0" is checked as the left margin.
		margins.put("0", "12");
		Ka.c.put("express_margins", margins);
		Ka.showKds(6, "express", "p");
		idle();
		VivoNativeExpressView express = find(content(main), VivoNativeExpressView.class);
		View frame = (View) express.getParent();
		// The express frame is 320 by 180 dp.
		assertEquals(Comm.dpToPx(320), params(frame).width);
		assertEquals(Comm.dpToPx(180), params(frame).height);
		assertEquals(81, params(frame).gravity);
		assertEquals(Comm.dpToPx(12), params(frame).leftMargin);
		// Clicking removes the express view at once, with no idle needed.
		express.performClick();
		assertNull(find(content(main), VivoNativeExpressView.class));

		Ka.showKds(6, "express", "p");
		idle();
		assertNotNull(find(content(main), VivoNativeExpressView.class));
		Comm.closeExpress();
		idle();
		assertNull(find(content(main), VivoNativeExpressView.class));

		// An unfilled express position shows nothing.
		AdParams.UNFILLED.add("express_pos");
		Ka.showKds(6, "express", "p");
		idle();
		assertNull(find(content(main), VivoNativeExpressView.class));
	}
}
