/*
 * Checks payment through Comm.pay and its pay method list: delivery, reporting and the saved order
 * number for each pay result. It also checks FangCM's caps for minors, the anti-addiction stops at
 * start, the day numbering, reporting of a missed order after login and the order signature.
 */
package edu.fenvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.vivo.unionsdk.open.VivoUnionSDK;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTestBase {
	/**
	 * method is the list item clicked in Comm.pay's dialog.
	 */
	private static void payWith(int method) {
		Comm.pay("gold_100", 600, "100金币");
		shadowOf(latestAlert()).clickOnItem(method);
		idle();
	}

	@Test
	public void paidOrderDeliversReportsAndCounts() {
		start();
		VivoUnionSDK.payResult = 0;
		payWith(1);
		// Item 1 gives pay type 2.
		assertEquals(2, VivoUnionSDK.lastPayType);
		assertTrue(gameHeard("gold_100"));
		// A delivered order clears the saved order number and is reported, leaving nothing
		// unreported.
		assertEquals("", Comm.getSp("sp_cpOrderNumber"));
		assertTrue(VivoUnionSDK.unreported.isEmpty());
		// The 600 fen paid is added to the month total.
		assertEquals(600, Comm.sp.getLong("fcm_month_pay", 0));
		assertEquals("支付成功!", message(latestAlert()));
	}

	@Test
	public void unpaidCancelledAndUnknownPayments() {
		start();
		// With the default payResult the payment fails: no delivery and no saved order.
		payWith(0);
		assertEquals("支付失败!", message(latestAlert()));
		assertFalse(gameHeard("gold_100"));
		assertEquals("", Comm.getSp("sp_cpOrderNumber"));

		VivoUnionSDK.payResult = -1;
		payWith(0);
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		assertEquals("", Comm.getSp("sp_cpOrderNumber"));

		// An unknown result keeps the order number saved for a later look-up and counts nothing as
		// paid.
		VivoUnionSDK.payResult = -100;
		payWith(0);
		assertEquals("未知状态，请查询订单", ShadowToast.getTextOfLatestToast());
		assertEquals(VivoUnionSDK.lastPayInfo.getCpOrderNo(), Comm.getSp("sp_cpOrderNumber"));
		assertEquals(0, Comm.sp.getLong("fcm_month_pay", 0));
	}

	@Test
	public void minorsPaymentCaps() {
		// With age 7 from the real-name look-up, any payment is refused with a cap message.
		VivoUnionSDK.age = 7;
		start();
		AlertDialog before = latestAlert();
		Comm.pay("gold_100", 100, "金币");
		assertNotEquals(before, latestAlert());
		assertTrue(message(latestAlert()).contains("支付已达上限"));

		// From here FangCM is called directly with the age set by hand. At age 12 the limit is
		// 5000 fen a payment; after 18000 this month, 2000 fits the 20000 cap and 2001 does not.
		FangCM.age = 12;
		assertTrue(FangCM.canPay(5000));
		assertFalse(FangCM.canPay(5001));
		FangCM.updateMonthPay(18000);
		assertTrue(FangCM.canPay(2000));
		assertFalse(FangCM.canPay(2001));
		// At age 17 the limit is 10000 a payment; with 38000 paid, 2001 would pass 40000.
		FangCM.age = 17;
		assertTrue(FangCM.canPay(10000));
		assertFalse(FangCM.canPay(10001));
		FangCM.updateMonthPay(20000);
		assertFalse(FangCM.canPay(2001));
		// An old stored period makes the month total restart, so 10000 fits again.
		Comm.sp.edit().putString("fcm_month_pay_period", "200001").commit();
		assertTrue(FangCM.canPay(10000));
		// From 18 up there is no cap.
		FangCM.age = 18;
		assertTrue(FangCM.canPay(1000000));
	}

	@Test
	public void playersTheRulesKeepOutAreStopped() {
		// Without real name, start ends in the anti-addiction dialog; a failed real-name look-up
		// does the same.
		VivoUnionSDK.isRealName = false;
		start();
		assertEquals("防沉迷提示", title(latestAlert()));

		VivoUnionSDK.isRealName = true;
		VivoUnionSDK.realNameFails = true;
		AlertDialog before = latestAlert();
		start();
		assertNotEquals(before, latestAlert());
		assertEquals("防沉迷提示", title(latestAlert()));

		VivoUnionSDK.realNameFails = false;
		VivoUnionSDK.age = 12;
		TimeZone zone = TimeZone.getDefault();
		// an hour other than 20:00 here, so a minor is outside the allowed hour whatever the day
		TimeZone.setDefault(TimeZone.getTimeZone(Instant.now().atZone(ZoneOffset.UTC).getHour() == 20 ? "GMT+01:00" : "GMT"));
		try {
			before = latestAlert();
			start();
			assertNotEquals(before, latestAlert());
			assertEquals("防沉迷提示", title(latestAlert()));
		} finally {
			// The default zone is restored so later tests use the real one.
			TimeZone.setDefault(zone);
		}
		// minors play Friday to Sunday, whichever day the locale's week starts on
		for (Locale locale : new Locale[] { Locale.US, Locale.FRANCE }) {
			Calendar day = Calendar.getInstance(locale);
			day.set(2026, Calendar.DECEMBER, 10);
			// Whether the week starts on Sunday (US) or Monday (France), the Thursday set here
			// reads 4 and the Sunday 7.
			assertEquals(4, Comm.getDayOfWeek(day));
			day.set(2026, Calendar.DECEMBER, 13);
			assertEquals(7, Comm.getDayOfWeek(day));
		}
	}

	@Test
	public void missedOrderIsReportedAfterLogin() {
		// A paid order not yet reported is reported once login finishes.
		VivoUnionSDK.unreported.add("missed_trans_1");
		start();
		assertTrue(VivoUnionSDK.unreported.isEmpty());
	}

	@Test
	public void orderSignatureFollowsVivoRule() {
		// extInfo is empty and signature and signMethod are signing fields, so all three stay out
		// of the signed text.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("productName", "gold");
		params.put("appId", "105000001");
		params.put("signature", "old");
		params.put("orderAmount", "600");
		params.put("extInfo", "");
		params.put("signMethod", "MD5");
		params.put("cpOrderNumber", "gold_1");
		// md5("appId=105000001&cpOrderNumber=gold_1&orderAmount=600&productName=gold&" + md5("key123")), worked out by hand
		assertEquals("93c5e7225fa5a4ea08ff45fdb5542108", VivoSignUtils.getVivoSign(params, "key123"));
	}
}
