/* Stand-in for vivo's ad SDK (ads are not rebuilt): only what Comm calls. */
package com.vivo.mobilead.nativead;

import com.vivo.mobilead.unified.base.AdParams;

public class NativeAdParams {
	final AdParams params;

	NativeAdParams(String posId) {
		params = new AdParams.Builder(posId).build();
	}

	public static class Builder {
		private final String posId;

		public Builder(String posId) { this.posId = posId; }
		public NativeAdParams build() { return new NativeAdParams(posId); }
	}
}
