/* Stand-in for vivo's union SDK (sign-in and billing are not rebuilt): only what Comm calls. */
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
	void onVivoAccountLogin(String userName, String openId, String authToken);
	void onVivoAccountLogout(int logoutCode);
	void onVivoAccountLoginCancel();
}
