/* Stand-in for vivo's union SDK (sign-in and billing are not rebuilt): only what Comm calls. */
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
	void process(List orderResultInfos);
}
