/*
 * Keeps anti-addiction totals in Comm.sp: one month's payments and one day's play time, each
 * restarting when its date pattern changes. canPay reads the month total and updateMonthPay adds a
 * finished payment to it, while updatePlayTime adds the time since its last call. age decides the
 * payment rules and must be set from the real-name answer before canPay gives a useful result.
 */
package edu.fenvedor;

import android.app.Activity;
import android.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Anti-addiction: stops a player the rules keep out, caps minors' payments, keeps the play time. */
public class FangCM {
	/** The player's age from the real-name look-up; 0 until it answers. */
	public static int age = 0;
	/**
	 * Set at class load, so the first updatePlayTime counts from then.
	 */
	private static long lastPlayTime = System.currentTimeMillis();

	public static void exitWithAlert(final Activity act) {
		act.runOnUiThread(() -> new AlertDialog.Builder(act).setTitle("防沉迷提示")
				.setMessage("根据国家防沉迷规定，您当前无法进行游戏，游戏即将退出。")
				.setCancelable(false)
				.setPositiveButton("退出游戏", (dialog, which) -> {
					// The dialog can't be cancelled, so this button is its only way out; finish
					// runs before the process ends.
					act.finish();
					System.exit(0);
				}).show());
	}
	/** price in fen: under 8 no payment; 8-15 at most 50 yuan a payment, 200 a month; 16-17 100 and 400. */
	public static boolean canPay(int price) {
		if (age >= 18) return true;
		if (age < 8) return false;
		// once is the largest single payment, and the month cap is four times it, 20000 or 40000
		// fen. Example: age 12 with 18000 already paid this month allows 2000 (a total of 20000)
		// but not 2001.
		int once = age < 16 ? 5000 : 10000;
		// Adding 0 reads the current month's total, restarting it when the month has changed.
		return price <= once && addToPeriod("fcm_month_pay", "yyyyMM", 0) + price <= once * 4;
	}
	public static void updateMonthPay(int price) {
		addToPeriod("fcm_month_pay", "yyyyMM", price);
	}
	public static void updatePlayTime() {
		// Without the preferences nothing is saved and lastPlayTime is not moved, so the elapsed
		// time is counted at the next call.
		if (Comm.sp == null) return;
		long now = System.currentTimeMillis();
		addToPeriod("fcm_play_time", "yyyyMMdd", now - lastPlayTime);
		lastPlayTime = now;
	}
	/** Adds value to the total kept under key, which starts again when the period (a date pattern) changes. */
	private static long addToPeriod(String key, String period, long value) {
		// Locale.US keeps the digits of the stored period the same whatever the device locale.
		String now = new SimpleDateFormat(period, Locale.US).format(new Date());
		// A stored period that differs from now means the total belongs to an older period, so it
		// restarts from value.
		long total = (now.equals(Comm.getSp(key + "_period")) ? Comm.sp.getLong(key, 0) : 0) + value;
		// commit writes synchronously, so the next call reads the new total at once.
		Comm.sp.edit().putString(key + "_period", now).putLong(key, total).commit();
		return total;
	}
}
