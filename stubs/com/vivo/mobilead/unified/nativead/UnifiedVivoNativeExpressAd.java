/* Stand-in for vivo's ad SDK (ads are not rebuilt): only what Comm calls. */
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;

public class UnifiedVivoNativeExpressAd {
	private final Activity act;
	private final AdParams params;
	private final UnifiedVivoNativeExpressAdListener listener;

	public UnifiedVivoNativeExpressAd(Activity act, AdParams params, UnifiedVivoNativeExpressAdListener listener) {
		this.act = act;
		this.params = params;
		this.listener = listener;
	}
	public void loadAd() {
		if (params.loadError() != null) {
			listener.onAdFailed(params.loadError());
			return;
		}
		final VivoNativeExpressView view = new VivoNativeExpressView(act);
		view.setOnClickListener(v -> listener.onAdClick(view));
		listener.onAdReady(view);
		listener.onAdShow(view);
	}
}
