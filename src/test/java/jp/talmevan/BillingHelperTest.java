/*
 * Drives BillingHelper against the in-memory PlayBillingService under Robolectric. The store is
 * registered as the service that the billing bind intent resolves to, and then the activity, which
 * builds the helper, is started. checkout() plays the store's part: it sends the pending buy
 * intent, has the store answer the started intent, and feeds that answer back through
 * onActivityResult. What the script would receive is read from the bridge stub's log, so a test
 * that reads a second call must clear the log first.
 */
package jp.talmevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;

import java.util.Collections;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

	/**
	 * The action the package manager filter and the bind mapping below both match. A bind intent
	 * with another action or package finds no service.
	 */
	static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

	PlayBillingService store;
	AppActivity activity;
	BillingHelper billing;

	/** The host's part: the device's package manager and bindService serve the store stand-in. */
	public static PlayBillingService installPlayBilling() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Only "gem" has a price, so the store refuses a buy intent for any other product id.
		PlayBillingService store = new PlayBillingService(app, Collections.singletonMap("gem", "¥120"));
		ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.Service");
		// Registering the component and its filter lets the BIND intent resolve, and the bind
		// mapping then hands the store's binder to the connection for that exact intent, package
		// included.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(BIND));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BIND).setPackage("com.android.vending"), component, store);
		return store;
	}

	@Before
	public void start() throws Exception {
		// This must come before setupActivity, because onCreate builds the helper, and the
		// connection only exists if the store is already in place.
		store = installPlayBilling();
		activity = Robolectric.setupActivity(AppActivity.class);
		// Idling the main looper lets the service connection be delivered before any test uses the
		// helper.
		shadowOf(Looper.getMainLooper()).idle();
		billing = activity.billingHelper;
	}

	/** Answers the open checkout and delivers its result back to the activity. */
	IntentSenderRequest checkout() {
		// The last IntentSenderRequest is the store's BUY_INTENT. Sending it starts the CHECKOUT
		// intent, whose extras carry the product id and payload that store.checkout reads.
		IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		request.send();
		Intent result = new Intent();
		int resultCode = store.checkout(shadowOf(activity.getApplication()).getNextStartedActivity(), result);
		shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, result);
		// Runs anything queued on the main thread, so the script call is logged before a test
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return request;
	}

	static String script() {
		// Takes only the first entry, whose message is the function name, a space, and then the
		// value.
		return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").get(0).msg;
	}

	@Test
	public void loadPriceStoresPrice() throws Exception {
		assertTrue(billing.loadPrice("gem"));
		assertEquals("¥120", billing.price);
	}

	@Test
	public void purchaseHandsCheckoutResultToScript() throws Exception {
		assertTrue(billing.purchase(activity, "gem", "p1"));
		// purchase clears this flag once the checkout is about to be shown.
		assertFalse(activity.isReallyNeedPause);
		assertEquals(billing.requestCode, checkout().requestCode);
		// The unpaid checkout answers RESULT_CANCELED with no purchase data, so only the success
		// flag reaches the script.
		assertEquals("onPayCb {\"success\":false}", script());

		ShadowLog.clear();
		JSONObject data = buyGem();
		assertEquals("gem", data.getString("productId"));
		// The payload is "p" from this purchase, not "p1" from the cancelled one, so each buy
		// intent carries its own payload.
		assertEquals("p", data.getString("developerPayload"));
	}

	/** Buys a gem at a checkout set to paid and answers the purchase data that the script got. */
	JSONObject buyGem() throws Exception {
		store.paid = true;
		assertTrue(billing.purchase(activity, "gem", "p"));
		checkout();
		// Strips "onPayCb " so that only the JSON value is parsed.
		JSONObject paid = new JSONObject(script().substring("onPayCb ".length()));
		assertTrue(paid.getBoolean("success"));
		return new JSONObject(paid.getString("purchaseData"));
	}

	@Test
	public void queryPurchasesListsOwned() throws Exception {
		String token = buyGem().getString("purchaseToken");
		// queryPurchases answers a JSON array string of objects, each holding the raw purchase
		// data under INAPP_PURCHASE_DATA.
		JSONArray owned = new JSONArray(billing.queryPurchases());
		assertEquals(1, owned.length());
		assertEquals(token, new JSONObject(owned.getJSONObject(0).getString("INAPP_PURCHASE_DATA"))
				.getString("purchaseToken"));
	}

	@Test
	public void consumePurchasesConsumesAtStore() throws Exception {
		String token = buyGem().getString("purchaseToken");
		// "unknown" is not owned, so the store's consumePurchase answers a non-zero code for it,
		// and the helper logs an error.
		billing.consumePurchases(new String[] { token, "unknown" });
		// Polls for up to 200 rounds of 10 ms, which is 2 s, until the error for the second token
		// appears. The assertion that follows assumes the first token was handled by then.
		for (int i = 0; i < 200 && ShadowLog.getLogsForTag("GgPay").stream()
				.noneMatch(log -> log.msg.equals("Error consuming consuming token: unknown")); i++) {
			Thread.sleep(10);
		}
		assertTrue(ShadowLog.getLogsForTag("GgPay").stream()
				.anyMatch(log -> log.msg.equals("Successfully consumed token: " + token)));
		// After consuming, the store owns nothing, which gives "[]". Without a service the answer
		// is "" instead, as AppActivityTest shows.
		assertEquals("[]", billing.queryPurchases());
	}

	@Test
	public void refusedBuyIntentAnswersFalse() throws Exception {
		assertFalse(billing.purchase(activity, "unknown", "p"));
		// A refused buy intent means no IntentSenderRequest is ever made, so the last one is still
		// null.
		assertEquals(null, shadowOf(activity).getLastIntentSenderRequest());
	}

	@Test
	public void resultWithOtherRequestCodeIsNotTaken() throws Exception {
		// Request code 1 is not the helper's, so it returns false and nothing reaches the script.
		assertFalse(billing.onActivityResult(1, Activity.RESULT_OK, new Intent()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").isEmpty());
	}
}
