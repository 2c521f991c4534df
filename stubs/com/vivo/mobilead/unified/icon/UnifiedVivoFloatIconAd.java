/* Stand-in for vivo's ad SDK (ads are not rebuilt): only what Comm calls. */
package com.vivo.mobilead.unified.icon;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.AdParams;

public class UnifiedVivoFloatIconAd {
	private final AdParams params;
	private final UnifiedVivoFloatIconAdListener listener;
	private TextView view;

	public UnifiedVivoFloatIconAd(Activity act, AdParams params, UnifiedVivoFloatIconAdListener listener) {
		this.params = params;
		this.listener = listener;
	}
	public void loadAd() {
		if (params.loadError() != null) listener.onAdFailed(params.loadError());
		else listener.onAdReady();
	}
	/** At the default place: the right edge, half way down. */
	public void showAd(Activity act) {
		show(act, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.CENTER_VERTICAL));
	}
	public void showAd(Activity act, int x, int y) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.TOP);
		lp.setMargins(x, y, 0, 0);
		show(act, lp);
	}
	private void show(Activity act, FrameLayout.LayoutParams lp) {
		view = AdParams.placeholder(act, 0xFF6A1B9A, "icon");
		view.setOnClickListener(v -> listener.onAdClick());
		act.addContentView(view, lp);
		listener.onAdShow();
	}
	public void destroy() {
		if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
	}
}
