/*
 * Wraps the Play in-app billing service binder: the constructor binds to it, and once the
 * connection callback stores the binder, purchase, loadPrice, queryPurchases and consumePurchases
 * call it with API version 3 for the "inapp" type. Each of those four logs and returns early while
 * the binder is null, so calls made before binding completes, or after a disconnect, do nothing.
 * Purchase results come back through onActivityResult, which forwards them to
 * AppActivity.mActivity.onPayCb on the UI thread.
 */
package jp.talmevan;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {

	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; every billing call
	 * checks it before use.
	 */
	IInAppBillingService billingService;

	boolean logEnabled = true;
	String tag = "GgPay";

	String payload = null;
	/**
	 * Last price found by loadPrice for its sku; stays null until a matching detail entry arrives.
	 */
	String price = null;
	/**
	 * Passed to startIntentSenderForResult and matched in onActivityResult; purchase sets it to -1
	 * when the buy intent request fails.
	 */
	public int requestCode = 10001;
	Context cxt;

	public BillingHelper(Context cxt, String developerPayload) {
		// Holding the application context keeps the binding independent of whatever activity or
		// context the caller passed in.
		this.cxt = cxt.getApplicationContext();
		payload = developerPayload;
		// Binding is asynchronous, so billingService is still null when the constructor returns.
		connectService();
		log("GgPay init complete");
	}

	ServiceConnection serviceConnection;

	public void connectService() {

		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				log("Billing service disconnected.");
				billingService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				log("Billing service connected.");
				billingService = IInAppBillingService.Stub.asInterface(service);
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package limits the bind intent to the Play Store app's service.
		serviceIntent.setPackage("com.android.vending");

		PackageManager packageManager = cxt.getPackageManager();
		// Checks that some service answers the intent before binding; if none does, billingService
		// stays null unless connectService is called again.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(serviceIntent, 0);
		if (resolveInfo == null || resolveInfo.isEmpty()) {
			// 当设备上没有Google
			// Play服务时，无法处理应用内商品。你可以在这个时候优雅地在你的应用中处理它，比如隐藏“购买”按钮，或显示一个消息给用户。
			log("Billing service unavailable on device.");
		} else {
			cxt.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

	}

	public void consumePurchases(final String[] tokens) {
		if (billingService == null) {
			log("===false====google Paly  mService  is   null");

			return;
		}
		// consumePurchase is a blocking binder call, so tokens are consumed one at a time on a new
		// thread; a failure on one token is logged and the loop moves on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String token : tokens) {
					try {
						int response = billingService.consumePurchase(3, cxt.getPackageName(), token);
						// A response of 0 means the consume succeeded; any other code is only
						// logged.
						if (response == 0) {
							log("Successfully consumed token: " + token);
						} else {
							log("Error consuming consuming token: " + token);
						}
					} catch (RemoteException e) {
						log("Error consuming consuming RemoteException token: " + token);
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) throws JSONException {
		// Results for other request codes are left for the caller to handle.
		if (requestCode != this.requestCode) {
			return false;
		}
		// A missing RESPONSE_CODE extra defaults to 0, so resultCode alone decides in that case.
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// Both outcomes hand the purchase data and signature to onPayCb on the UI thread; only
		// success returns true.
		if (resultCode == Activity.RESULT_OK && responseCode == 0) {
			AppActivity.mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AppActivity.mActivity.onPayCb(true, purchaseData, dataSignature);
				}
			});

			return true;
		}
		AppActivity.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AppActivity.mActivity.onPayCb(false, purchaseData, dataSignature);
			}
		});
		return false;
	}

	public boolean purchase(Activity activity, String productId, String payload)
			throws RemoteException, IntentSender.SendIntentException {
		if (billingService == null) {
			log("===false====google Paly  mService  is   null");

			return false;
		}
		// Asks the service for a buy intent for one "inapp" product, carrying the caller's payload
		// argument.
		Bundle buyIntentBundle = billingService.getBuyIntent(3, cxt.getPackageName(), productId, "inapp", payload);
		int response = buyIntentBundle.getInt("RESPONSE_CODE");
		if (response != 0) {
			this.requestCode = -1;
			return false;
		}
		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		AppActivity.mActivity.isReallyNeedPause = false;
		// The purchase screen runs as another activity; its result reaches that activity's
		// onActivityResult under this.requestCode.
		activity.startIntentSenderForResult(pendingIntent.getIntentSender(), this.requestCode, new Intent(),
				0, 0, 0);
		return true;
	}

	public boolean loadPrice(String sku) throws RemoteException, JSONException {
		if (billingService == null) {
			log("===false====google Paly  mService  is   null");

			return false;
		}
		// Builds the ITEM_ID_LIST bundle getSkuDetails expects, holding just the one sku.
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(sku);
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		String packageName = cxt.getPackageName();
		Bundle skuDetails = billingService.getSkuDetails(3, // int apiVersion
				packageName, // String packageName
				"inapp", // String "subs" or "inapp"
				querySkus // Bundle skusBundle
		);
		int response = skuDetails.getInt("RESPONSE_CODE");
		if (response != 0) {
			return false;
		}
		ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
		// Each entry is a JSON object; e.g. for sku "gem_100", an entry with productId "gem_100"
		// and price "¥120" sets price to "¥120". If several match, the last wins; true is returned
		// even when none match, leaving price unchanged.
		for (String thisResponse : responseList) {
			JSONObject object = new JSONObject(thisResponse);
			String productId = object.getString("productId");
			String price = object.getString("price");
			if (productId.equals(sku)) {
				this.price = price;
			}
		}
		return true;
	}

	public String queryPurchases() throws RemoteException, JSONException {

		if (billingService == null) {
			log("===false====google Paly  mService  is   null");
			// Both this and a non-zero response return "", while success with no owned items
			// returns "[]".
			return "";
		}

		JSONArray purchasesJsonArray = null;
		// A null continuation token asks for the first page of owned items.
		Bundle ownedItems = billingService.getPurchases(3, cxt.getPackageName(), "inapp", null);
		int response = ownedItems.getInt("RESPONSE_CODE");
		if (response != 0) {
			// error
			return "";
		}
		// purchase
		ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		purchasesJsonArray = new JSONArray();
		// The three lists are read in parallel by index; each output element holds only the
		// purchase data and signature, e.g. two owned items give a two-element JSON array.
		for (int i = 0; i < purchaseDataList.size(); ++i) {
			String purchaseData = purchaseDataList.get(i);
			String signature = signatureList.get(i);
			String sku = ownedSkus.get(i);

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject();

				jsonObject.put("INAPP_PURCHASE_DATA", purchaseData);
				jsonObject.put("INAPP_DATA_SIGNATURE", signature);
				purchasesJsonArray.put(i, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// if continuationToken != null, call getPurchases again
		// and pass in the token to retrieve more items

		if (purchasesJsonArray == null) {
			return "";
		}
		return purchasesJsonArray.toString();

	}

	/**
	 * Messages go to Logcat at debug level under tag GgPay only while logEnabled is true.
	 */
	void log(String ms) {
		if (logEnabled) {
			Log.d(tag, ms);
		}
	}

}
