/* Stand-in for vivo's ad SDK (ads are not rebuilt): only what Comm calls. */
package com.vivo.mobilead.nativead;

import android.app.Activity;
import android.graphics.Bitmap;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.unified.base.VivoAdError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class VivoNativeAd {
	/** The material the next load answers; its image is a file on this machine. */
	public static final NativeResponse next = new NativeResponse();
	private final NativeAdParams params;
	private final NativeAdListener listener;

	public VivoNativeAd(Activity act, NativeAdParams params, NativeAdListener listener) {
		this.params = params;
		this.listener = listener;
	}
	public void loadAd() {
		VivoAdError error = params.params.loadError();
		if (error != null) {
			listener.onNoAD(new AdError(error.getCode(), error.getMsg()));
			return;
		}
		if (next.imgUrl == null) next.imgUrl = Collections.singletonList(writeImage());
		next.listener = listener;
		listener.onADLoaded(Collections.singletonList(next));
	}
	private String writeImage() {
		File file = new File(System.getProperty("java.io.tmpdir"), "vivo_native_ad.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap bitmap = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xFF1565C0);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file.toURI().toString();
	}
}
