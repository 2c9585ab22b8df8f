/*
 * Stand-in (stubs/): the ONE store billing library's PurchaseData (not to be had here; this build
 * is market "1", so the app never gets one). Only the getters HttpProtocol.setOneCharge and
 * setOneChargeGacha read.
 */
package com.onestore.iap.api;

/**
 * Nothing sets the fields, so getters give null and 0, unlike the store's class, which carries the
 * purchase's values.
 */
public class PurchaseData {
	private String orderId;
	private String productId;
	private long purchaseTime;

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}
}
