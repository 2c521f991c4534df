/* Stand-in for vivo's ad SDK (ads are not rebuilt): only what Comm calls. */
package com.vivo.mobilead.unified.banner;

import android.view.View;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface UnifiedVivoBannerAdListener {
	void onAdShow();
	void onAdFailed(VivoAdError adError);
	void onAdReady(View adView);
	void onAdClick();
	void onAdClose();
}
