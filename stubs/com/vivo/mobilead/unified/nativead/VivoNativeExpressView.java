/* Stand-in for vivo's ad SDK (ads are not rebuilt): only what Comm calls. */
package com.vivo.mobilead.unified.nativead;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;

public class VivoNativeExpressView extends FrameLayout {
	public VivoNativeExpressView(Context ctx) {
		super(ctx);
		addView(AdParams.placeholder(ctx, 0xFF00695C, "express"), new LayoutParams(-1, -1));
	}
	public void destroy() {
		if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
	}
}
