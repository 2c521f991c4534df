/* Stand-in for vivo's union SDK (sign-in and billing are not rebuilt): only what Comm calls. */
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
	void onExitConfirm();
	void onExitCancel();
}
