/* Stand-in for vivo's union SDK (sign-in and billing are not rebuilt): only what Comm calls. */
package com.vivo.unionsdk.open;

public class OrderResultInfo {
	private final String transNo;

	public OrderResultInfo(String transNo) {
		this.transNo = transNo;
	}
	public String getTransNo() {
		return transNo;
	}
	@Override
	public String toString() {
		return "OrderResultInfo{transNo=" + transNo + "}";
	}
}
