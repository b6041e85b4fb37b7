// Stand-in for the Play billing service, which no machine here has: it sells the products it is
// given at their prices and keeps what is owned in memory. Its checkout answers unpaid; only a
// test sets paid.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {

	public static final String CHECKOUT = "com.android.vending.billing.CHECKOUT";

	public boolean paid = false;

	final Context context;
	final Map<String, String> prices;
	/** Purchase token to product id and to purchase data, for what is owned. */
	final Map<String, String> ownedSkus = new LinkedHashMap<>();
	final Map<String, String> ownedData = new LinkedHashMap<>();
	int orders;

	public PlayBillingService(Context context, Map<String, String> prices) {
		this.context = context;
		this.prices = prices;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (prices.containsKey(sku)) {
				details.add(json("productId", sku, "type", type, "price", prices.get(sku)));
			}
		}
		Bundle answer = answer(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!prices.containsKey(sku)) {
			return answer(4);
		}
		if (ownedSkus.containsValue(sku)) {
			return answer(7);
		}
		Intent checkout = new Intent(CHECKOUT).putExtra("packageName", packageName).putExtra("productId", sku)
				.putExtra("developerPayload", developerPayload);
		Bundle answer = answer(0);
		answer.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(context, 0, checkout, PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	/**
	 * The checkout's answer to the intent that BUY_INTENT started: puts the result's extras into
	 * result and returns the activity result code.
	 */
	public int checkout(Intent request, Intent result) {
		// On Play, checkout is the store's own payment screen. Here a checkout left unpaid always
		// cancels and records nothing.
		if (!paid) {
			result.putExtra("RESPONSE_CODE", 1);
			return Activity.RESULT_CANCELED;
		}
		String token = "token" + ++orders;
		String sku = request.getStringExtra("productId");
		ownedSkus.put(token, sku);
		ownedData.put(token, json("orderId", "order" + orders, "packageName", request.getStringExtra("packageName"),
				"productId", sku, "purchaseTime", String.valueOf(System.currentTimeMillis()), "purchaseState", "0",
				"developerPayload", request.getStringExtra("developerPayload"), "purchaseToken", token));
		result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", ownedData.get(token))
				.putExtra("INAPP_DATA_SIGNATURE", "signature-" + token);
		return Activity.RESULT_OK;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> signatures = new ArrayList<>();
		for (String token : ownedSkus.keySet()) {
			signatures.add("signature-" + token);
		}
		Bundle answer = answer(0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedSkus.values()));
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedData.values()));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		ownedData.remove(purchaseToken);
		return ownedSkus.remove(purchaseToken) != null ? 0 : 8;
	}

	static Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}

	static String json(String... namesAndValues) {
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			map.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return new JSONObject(map).toString();
	}
}
