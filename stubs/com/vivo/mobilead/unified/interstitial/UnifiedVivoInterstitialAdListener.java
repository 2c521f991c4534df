/* Stand-in for vivo's ad SDK (ads are not rebuilt): only what Comm calls. */
package com.vivo.mobilead.unified.interstitial;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface UnifiedVivoInterstitialAdListener {
	void onAdReady();
	void onAdFailed(VivoAdError adError);
	void onAdClick();
	void onAdShow();
	void onAdClose();
}
