/* Stand-in for Umeng's analytics agent: it only logs. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onKillProcess(Context ctx) {
		Log.i("MobclickAgent", "onKillProcess");
	}
}
