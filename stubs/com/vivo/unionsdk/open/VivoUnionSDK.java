/* Stand-in for vivo's union SDK (sign-in and billing are not rebuilt): only what Comm calls. */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VivoUnionSDK {
	/** A test's own calls: cancel the next logins; the real-name answer; the payment result (unpaid by default). */
	public static boolean cancelLogin = false;
	public static boolean realNameFails = false;
	public static boolean isRealName = true;
	public static int age = 18;
	public static int payResult = -2;
	/** Paid orders whose transNo was not yet reported complete. */
	public static final List<String> unreported = new ArrayList<String>();
	/** The last order handed to payNowV2, and the method chosen. */
	public static VivoPayInfo lastPayInfo;
	public static int lastPayType;
	private static VivoAccountCallback accountCallback;
	private static MissOrderEventHandler missOrderHandler;
	private static int orders = 0;

	public static void registerAccountCallback(Activity act, VivoAccountCallback callback) {
		accountCallback = callback;
	}
	public static void registerMissOrderEventHandler(Context ctx, MissOrderEventHandler handler) {
		missOrderHandler = handler;
	}
	public static void login(Activity act) {
		Log.i("VivoUnionSDK", "login, cancel:" + cancelLogin);
		if (cancelLogin) accountCallback.onVivoAccountLoginCancel();
		else accountCallback.onVivoAccountLogin("local_player", "local_openid", "local_token");
	}
	public static void getRealNameInfo(Activity act, VivoRealNameInfoCallback callback) {
		if (realNameFails) callback.onGetRealNameInfoFailed();
		else callback.onGetRealNameInfoSucc(isRealName, age);
	}
	public static void queryMissOrderResult(String openId) {
		List<OrderResultInfo> missed = new ArrayList<OrderResultInfo>();
		for (String transNo : unreported) missed.add(new OrderResultInfo(transNo));
		if (missOrderHandler != null) missOrderHandler.process(missed);
	}
	public static void reportOrderComplete(List<String> transNos, boolean isMissOrder) {
		Log.i("VivoUnionSDK", "reportOrderComplete " + transNos + ", missed:" + isMissOrder);
		unreported.removeAll(transNos);
	}
	public static void payNowV2(Activity act, VivoPayInfo info, VivoPayCallback callback, int payType) {
		lastPayInfo = info;
		lastPayType = payType;
		String transNo = payResult == 0 ? "local_trans_" + (++orders) : "";
		if (payResult == 0) unreported.add(transNo);
		callback.onVivoPayResult(payResult, new OrderResultInfo(transNo));
	}
	public static void exit(Activity act, final VivoExitCallback callback) {
		new AlertDialog.Builder(act).setMessage("确定要退出游戏吗？").setCancelable(false)
				.setPositiveButton("退出", (dialog, which) -> callback.onExitConfirm())
				.setNegativeButton("取消", (dialog, which) -> callback.onExitCancel()).show();
	}
}
