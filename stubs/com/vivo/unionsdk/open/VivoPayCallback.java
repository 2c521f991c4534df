/* Stand-in for vivo's union SDK (sign-in and billing are not rebuilt): only what Comm calls. */
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
	void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo);
}
