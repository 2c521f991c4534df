/* Stand-in for vivo's ad SDK (ads are not rebuilt): only what Comm calls. */
package com.vivo.mobilead.unified.nativead;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface UnifiedVivoNativeExpressAdListener {
	void onAdReady(VivoNativeExpressView view);
	void onAdFailed(VivoAdError adError);
	void onAdClick(VivoNativeExpressView view);
	void onAdShow(VivoNativeExpressView view);
	void onAdClose(VivoNativeExpressView view);
}
