/*
 * Stand-in (stubs/): the market's in-app billing service (a service on the device: not rebuilt).
 * purchase(productId) answers null (not paid) unless a test's own call to setPurchase(productId,
 * orderId) set a purchase of that product; a purchase is answered once, then used up.
 * Nothing in the app calls setPurchase.
 * originalJson = {"orderId":..,"productId":..,"purchaseTime":..};
 * signature = Base64 (no line breaks) of the SHA-256 of originalJson's UTF-8 bytes.
 */
package com.android.vending.billing;

import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;

public class StoreStandIn {

	public static class Purchase {
		public String strProductId, strOriginalJson, strSignature, strOrderId;
		public long longTime;
	}

	private static String strSetProductId, strSetOrderId;

	/** 테스트 전용: 다음 purchase(productId) 가 결제된 것으로 답함 (null 이면 지움). */
	public static synchronized void setPurchase(String productId, String orderId) {
		strSetProductId = productId;
		strSetOrderId = orderId;
	}

	public static synchronized Purchase purchase(String productId) {
		if (productId == null || !productId.equals(strSetProductId)) {
			return null;
		}
		Purchase p = new Purchase();
		p.strProductId = productId;
		p.strOrderId = strSetOrderId;
		p.longTime = System.currentTimeMillis();
		strSetProductId = null;
		strSetOrderId = null;
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", p.strOrderId);
			json.put("productId", p.strProductId);
			json.put("purchaseTime", p.longTime);
			p.strOriginalJson = json.toString();
			byte[] arrHash = MessageDigest.getInstance("SHA-256").digest(p.strOriginalJson.getBytes("UTF-8"));
			// The store signs originalJson with its RSA key; this is an unkeyed SHA-256 digest
			// instead.
			p.strSignature = Base64.encodeToString(arrHash, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
		return p;
	}
}
