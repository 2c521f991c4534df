/* Stand-in for vivo's ad SDK (ads are not rebuilt): only what Comm calls. */
package com.vivo.mobilead.unified.reward;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface UnifiedVivoRewardVideoAdListener {
	void onAdReady();
	void onAdFailed(VivoAdError adError);
	void onAdShow();
	void onAdClick();
	void onAdClose();
	void onRewardVerify();
}
