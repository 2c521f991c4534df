/* Stand-in for vivo's ad SDK (ads are not rebuilt): only what Comm calls. */
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoInterstitialAd {
	private final AdParams params;
	private final UnifiedVivoInterstitialAdListener listener;
	private MediaListener mediaListener;

	public UnifiedVivoInterstitialAd(Activity act, AdParams params, UnifiedVivoInterstitialAdListener listener) {
		this.params = params;
		this.listener = listener;
	}
	public void setMediaListener(MediaListener mediaListener) {
		this.mediaListener = mediaListener;
	}
	public void loadAd() {
		if (params.loadError() != null) listener.onAdFailed(params.loadError());
		else listener.onAdReady();
	}
	public void loadVideoAd() {
		loadAd();
		if (params.loadError() == null) mediaListener.onVideoCached();
	}
	public void showAd() {
		listener.onAdShow();
	}
	public void showVideoAd(Activity act) {
		listener.onAdShow();
		mediaListener.onVideoStart();
		mediaListener.onVideoCompletion();
	}
}
