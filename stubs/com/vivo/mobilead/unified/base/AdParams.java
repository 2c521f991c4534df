/* Stand-in for vivo's ad SDK (ads are not rebuilt): only what Comm calls. */
package com.vivo.mobilead.unified.base;

import android.content.Context;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class AdParams {
	/** Position ids that a test's own call marks as unfilled: their loads fail. */
	public static final Set<String> UNFILLED = new HashSet<String>();
	public final String posId;

	AdParams(String posId) {
		this.posId = posId;
	}
	/** The load's failure for an unfilled position id, else null. */
	public VivoAdError loadError() {
		return UNFILLED.contains(posId) ? new VivoAdError(40218, "no ad for " + posId) : null;
	}
	/** The plain coloured view that stands for an ad on screen. */
	public static TextView placeholder(Context ctx, int color, String text) {
		TextView view = new TextView(ctx);
		view.setText(text);
		view.setTextColor(0xFFFFFFFF);
		view.setBackgroundColor(color);
		view.setPadding(16, 16, 16, 16);
		return view;
	}

	/** Refresh, video policy and express size change nothing in this stand-in. */
	public static class Builder {
		private final AdParams params;

		public Builder(String posId) { params = new AdParams(posId); }
		public Builder setRefreshIntervalSeconds(int v) { return this; }
		public Builder setVideoPolicy(int v) { return this; }
		public Builder setNativeExpressWidth(int v) { return this; }
		public Builder setNativeExpressHegiht(int v) { return this; }
		public AdParams build() { return params; }
	}
}
