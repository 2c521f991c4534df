/* Stand-in for vivo's ad SDK (ads are not rebuilt): only what Comm calls. */
package com.vivo.ad.nativead;

import android.widget.Button;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import java.util.List;

/** One native ad's material; a test's own call may set any of it. */
public class NativeResponse {
	public int adType = 1;
	public int materialMode = 1;
	public List<String> imgUrl;
	public String iconUrl, title = "本地广告", desc = "本机的原生广告素材", adMarkUrl = "", adMarkText = "vivo", adTag = "广告";
	public NativeAdListener listener;

	public int getAdType() { return adType; }
	public int getMaterialMode() { return materialMode; }
	public List<String> getImgUrl() { return imgUrl; }
	public String getIconUrl() { return iconUrl; }
	public String getTitle() { return title; }
	public String getDesc() { return desc; }
	public String getAdMarkUrl() { return adMarkUrl; }
	public String getAdMarkText() { return adMarkText; }
	public String getAdTag() { return adTag; }

	/** The click view reports onClick; the ad counts as shown. */
	public void registerView(VivoNativeAdContainer container, FrameLayout.LayoutParams lp, Button clickView) {
		clickView.setOnClickListener(v -> listener.onClick(this));
		listener.onAdShow(this);
	}
}
