/*
 * Shows the logo image and, when the privacy flag is not yet stored, a dialog that has to be
 * answered: agreeing stores the flag and moves on to MainActivity, and disagreeing closes the
 * logo. The game can show the same dialog again later with only a close button. goMain starts the
 * game only when Comm.isGoMain allows it.
 */
package edu.fenvedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

/** The launcher: shows the logo, asks for the privacy agreement on the first run, then starts the game. */
public class LogoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView logo = new ImageView(this);
		logo.setImageResource(Comm.getResId("logo", "drawable", this));
		setContentView(logo);
		// The preference file and its key are both named by Comm.PRIVATECHECK; a stored true skips
		// the dialog.
		if (getSharedPreferences(Comm.PRIVATECHECK, Context.MODE_PRIVATE).getBoolean(Comm.PRIVATECHECK, false))
			goMain(this);
		else
			alertPrivate(this, true);
	}
	private static void goMain(Activity act) {
		// When Comm refuses, the logo activity stays open and nothing is started.
		if (!Comm.isGoMain()) return;
		act.startActivity(new Intent(act, MainActivity.class));
		// Finishing the logo keeps it out of the back stack.
		act.finish();
	}
	public static void alertPrivate(final Activity act, final boolean isFirst) {
		act.runOnUiThread(() -> {
			AlertDialog.Builder builder = new AlertDialog.Builder(act).setTitle("隐私政策")
					.setMessage("我们仅为登录、支付、防沉迷和广告服务收集必要的设备与账号信息，不会向无关第三方提供您的个人信息。")
					.setCancelable(false);
			if (isFirst) {
				builder.setPositiveButton("同意", (dialog, which) -> {
					// Committed synchronously before goMain, so the flag is stored before the game
					// starts.
					act.getSharedPreferences(Comm.PRIVATECHECK, Context.MODE_PRIVATE).edit()
							.putBoolean(Comm.PRIVATECHECK, true).commit();
					goMain(act);
				});
				// Disagreeing finishes without storing the flag, so the next launch asks again.
				builder.setNegativeButton("不同意", (dialog, which) -> act.finish());
			} else {
				// After agreement the dialog only informs and closes.
				builder.setPositiveButton("关闭", null);
			}
			builder.show();
		});
	}
}
