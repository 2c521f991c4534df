/* Stand-in for vivo's ad SDK (ads are not rebuilt): only what Comm calls. */
package com.vivo.mobilead.unified.reward;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoRewardVideoAd {
	private final AdParams params;
	private final UnifiedVivoRewardVideoAdListener listener;
	private MediaListener mediaListener;

	public UnifiedVivoRewardVideoAd(Activity act, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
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
	/** Plays the video through to its reward, then closes. */
	public void showAd(Activity act) {
		listener.onAdShow();
		mediaListener.onVideoStart();
		mediaListener.onVideoCompletion();
		listener.onRewardVerify();
		listener.onAdClose();
	}
}
