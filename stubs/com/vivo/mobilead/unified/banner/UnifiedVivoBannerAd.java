/* Stand-in for vivo's ad SDK (ads are not rebuilt): only what Comm calls. */
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.AdParams;

public class UnifiedVivoBannerAd {
	private final Activity act;
	private final AdParams params;
	private final UnifiedVivoBannerAdListener listener;
	private TextView view;

	public UnifiedVivoBannerAd(Activity act, AdParams params, UnifiedVivoBannerAdListener listener) {
		this.act = act;
		this.params = params;
		this.listener = listener;
	}
	/** Hands over a plain banner; a click on it is its close mark. */
	public void loadAd() {
		if (params.loadError() != null) {
			listener.onAdFailed(params.loadError());
			return;
		}
		view = AdParams.placeholder(act, 0xFFE65100, "广告 banner  关闭");
		view.setOnClickListener(v -> {
			destroy();
			listener.onAdClose();
		});
		listener.onAdReady(view);
		listener.onAdShow();
	}
	public void destroy() {
		if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
	}
}
